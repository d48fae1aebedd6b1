/*
 * A Swing panel where the user picks how cases are retrieved and how field weights are built.
 * Retrieval is either k nearest neighbours with a K value or a threshold with a percentage.
 * Weights are flat, taken from the key list, taken from a GA, or typed in by hand. Each
 * radio-button click sets which text fields can be edited, then calls getWeights, which builds the
 * weight array and writes it back into the weight field. setCBData must be called before any
 * button is clicked, and setGAPanel before GA is chosen, because getWeights reads both. Callers
 * then read getRMethod, getRMethodParameter and getWeights.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class CBRControlPanel extends JPanel {

    /**
     * Only used by getPreferredSize to fix the panel's requested size.
     */
    public int width, height;
    JTextField ktext,thtext,wtext; //parameters for retrieval and weighting
    JRadioButton knnbox,thbox,wfbox,wkbox,wgbox,wcbox; //buttons determining retrieval and weighting methods

    /**
     * These defaults are written back into the K or threshold field each time the retrieval mode
     * is switched.
     */
    public String DEFAULTTH="75";
    public String DEFAULTK="5";
    GAPanel gapanel;
    CBData cbdata;
    KeyList keylist;

    public CBRControlPanel(int w,int h) {
        width=w;
        height=h;
        // A single GridBagLayout instance is shared by several panels; constrain casts each
        // container's layout to GridBagLayout, so every panel passed to it must use this layout.
        GridBagLayout gbl1=new GridBagLayout();
        JPanel jp1=new JPanel();
        JPanel jp2=new JPanel();
        JPanel rmp=new JPanel();
        JPanel kp=new JPanel();
        JPanel jp4=new JPanel();
        JPanel thp=new JPanel();
        JPanel wp=new JPanel();
        JPanel wcp=new JPanel();
        JLabel jl;

        jp1.setLayout(new BorderLayout(15,15));
        rmp.setLayout(gbl1);
        jp2.setLayout(gbl1);
        jp2.setBorder(new LineBorder(Color.black));
        jp4.setLayout(gbl1);
        jp4.setBorder(new LineBorder(Color.black));
        thp.setLayout(gbl1);
        kp.setLayout(gbl1);
        wp.setLayout(gbl1);
        wcp.setLayout(new BorderLayout(15,15));
        wcp.setBorder(new LineBorder(Color.black));

        ButtonGroup rmbg=new ButtonGroup(); //retrieval method panel
        knnbox=new JRadioButton("K-NN Retrieval");
        thbox=new JRadioButton("Threshold Retrieval");
        rmbg.add(knnbox);
        rmbg.add(thbox);
        knnbox.setSelected(true);
        jl=new JLabel(" K ");
        ktext=new JTextField(4);
        ktext.setText(DEFAULTK);
        ktext.setEditable(true);
        JLabel jl1=new JLabel("Threshold (%)");
        thtext=new JTextField(4);
        ButtonGroup wbg=new ButtonGroup(); //weighting method panel
        JLabel jl2=new JLabel("Weights: ");
        wfbox=new JRadioButton("Flat");
        wkbox=new JRadioButton("Key");
        wgbox=new JRadioButton("GA");
        wcbox=new JRadioButton("Custom");
        wbg.add(wfbox);
        wbg.add(wkbox);
        wbg.add(wgbox);
        wbg.add(wcbox);
        wfbox.setSelected(true);
        wtext=new JTextField(30);
        wtext.setEditable(false);

        knnbox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    ktext.setText(DEFAULTK);
                    // The unused field gets a blank, which is never parsed, because
                    // getRMethodParameter reads only the field that matches the selected button.
                    thtext.setText(" ");
                    ktext.setEditable(true);
                    thtext.setEditable(false);
                    // getWeights dereferences cbdata at once, so a click before setCBData throws a
                    // NullPointerException.
                    getWeights(); //recalculate default weights
                }});
        thbox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    ktext.setText(" ");
                    thtext.setText(DEFAULTTH);
                    ktext.setEditable(false);
                    thtext.setEditable(true);
                    getWeights(); //recalculate default weights
                }});
        wfbox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    wtext.setText("");
                    wtext.setEditable(false);
                    getWeights(); //recalculate default weights
                }});
        // Custom keeps whatever text is showing, so the last weights displayed become the starting
        // values the user edits.
        wcbox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    wtext.setEditable(true);
                    // With Custom selected, this parses the current text; if the token count is
                    // wrong, the field is overwritten with "ERROR " plus the text.
                    getWeights(); //recalculate default weights
                }});
        wkbox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    wtext.setText("");
                    wtext.setEditable(false);
                    getWeights(); //recalculate default weights
                }});
        wgbox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    wtext.setText("");
                    wtext.setEditable(false);
                    getWeights(); //recalculate best weights
                }});

        //use the java class Colour
        Color col=new Color(180,220,250);
        wfbox.setBackground(col);
        wkbox.setBackground(col);
        wgbox.setBackground(col);
        wcbox.setBackground(col);
        wp.setBackground(col);
        jp2.setBackground(col);
        knnbox.setBackground(col);
        thp.setBackground(col);
        kp.setBackground(col);
        thbox.setBackground(col);
        jp4.setBackground(col);
        rmp.setBackground(col);
        wcp.setBackground(col);
        jp1.setBackground(col);
        this.setBackground(col);

        //inside kp
        constrain(kp,jl,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(kp,ktext,1,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);

        constrain(jp2,knnbox,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        // NONE keeps the K label-and-field row at its preferred size instead of stretching it to
        // the cell.
        constrain(jp2,kp,0,1,1,1,GridBagConstraints.NONE,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        //inside thp
        constrain(thp,jl1,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(thp,thtext,1,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);

        constrain(jp4,thbox,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(jp4,thp,0,1,1,1,GridBagConstraints.NONE,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        //inside rmp
        constrain(rmp,jp2,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(rmp,jp4,1,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);

        constrain(wp,jl2,0,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(wp,wfbox,1,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(wp,wkbox,2,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(wp,wgbox,3,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        constrain(wp,wcbox,4,0,1,1,GridBagConstraints.BOTH,GridBagConstraints.WEST,0.0,0.0,1,1,1,1);
        wcp.add("Center",wp);

        wcp.add("South",wtext);
        jp1.add("Center",rmp);
        jp1.add("South",wcp);
        this.add("Center",jp1);
    }

    //constraining method
    public void constrain(Container container, Component component,
                              int grid_x, int grid_y,
                              int grid_width, int grid_height,
                              int fill, int anchor, double weight_x, double weight_y,
                              int top, int left, int bottom, int right) {
        // A fresh constraints object per call, so settings from one component never leak to the
        // next.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = grid_x;
        c.gridy = grid_y;
        c.gridwidth = grid_width;
        c.gridheight = grid_height;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weight_x;
        c.weighty = weight_y;
        // Insets are applied only when their sum is positive; all zeros leave the default empty
        // insets, and 1,1,1,1 gives Insets(1,1,1,1).
        if (top + bottom + left + right > 0)
            c.insets = new Insets(top, left, bottom, right);
        ((GridBagLayout)container.getLayout()).setConstraints(component, c);
        container.add(component);
    }

    public void setGAPanel(GAPanel gapanel) {
        this.gapanel=gapanel;
    }

    public void setCBData(CBData cbdata) {
        this.cbdata=cbdata;
    }

    /**
     * Returns the static key list held by CBData, not this panel's keylist field.
     */
    public KeyList getKeyList() {
        return CBData.keylist;
    }

    /**
     * For {1.0, 0.5} the text becomes "1.0 0.5 "; the trailing space adds no token when the Custom
     * parser splits on spaces.
     */
    public void setWeightText(double[] w) {
        String s="";
        for(int i=0;i<w.length;i++) {
            s=s+w[i]+" ";
        }
        wtext.setText(s);
    }

    //retrieve weights according to the state of the weighting setup; second functionality is to
    //set up weight text on display for the case.
    public double[] getWeights() {
        int i;
        // Sized to the case field count and filled with zeros, so a branch that assigns nothing
        // returns all zeros; for example, Key mode with a null key list gives zeros.
        double[] weights=new double[cbdata.getNoOfFields()];
        // The branches are separate ifs, but the button group lets only one of them run.
        if(wfbox.isSelected()) { //flat weights
            for(i=0;i<weights.length;i++) {
                weights[i]=1.0;
            }
        }

        if(wgbox.isSelected()) { //GA
            // If the GA is not set up, the error message stays in the field and the zero array is
            // returned without being displayed.
            if(gapanel.isSetup) {
                weights=gapanel.ga.getBestWeights();
            } else {
                wtext.setText("ERROR: GA not setup");
                return weights;
            }
        }
        if(wkbox.isSelected()) { //Key
            keylist=getKeyList();
            if(keylist != null)
                weights=keylist.getWeights();
        }
        if(wcbox.isSelected()) { //Custom
            String s=wtext.getText();
            Vector v1=new Vector();
            StringTokenizer st=new StringTokenizer(s," ");
            while(st.hasMoreElements()) {
                v1.addElement(st.nextToken());
            }
            // Example: 4 fields and the text "1 1 0.5" gives 3 tokens, so the field shows "ERROR 1
            // 1 0.5" and zeros are returned.
            if(cbdata.getNoOfFields()!=v1.size()) {
                wtext.setText("ERROR "+s);
                return weights;
            } else {
                for(i=0;i<(weights.length);i++) {
                    // A token that is not a number throws NumberFormatException, and nothing here
                    // catches it.
                    weights[i]=(new Double(((String) v1.elementAt(i)))).doubleValue();
                }
            }
        }
        // The same array that is returned is also shown, so the text field always reflects the
        // last successful result.
        setWeightText(weights);
        return weights;
    }

    //getters
    public String getRMethod() {
        // "knn" is the fallback whenever the threshold button is not selected.
        String s="knn";
        if(thbox.isSelected()) s="threshold";
        return s;
    }

    public double getRMethodParameter() {
        Double d;
        if(thbox.isSelected()) {
            // The threshold is returned as a percentage, so "75" gives 75.0 rather than 0.75;
            // blank or non-numeric text throws NumberFormatException.
            d=new Double(thtext.getText());
        } else {
            // K is returned as a double, so "5" gives 5.0, and the caller must convert it to a
            // count.
            d=new Double(ktext.getText());
        }
        return d.doubleValue();
    }

    /**
     * The fixed width and height from the constructor are reported regardless of content.
     */
    public Dimension getPreferredSize() {
        return new Dimension(width,height);
    }

}

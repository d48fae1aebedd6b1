/*
 * Builds the case-based reasoning window, with tabs for progress, controls and the optimiser plus
 * Load and Quit buttons. It runs either as an applet or inside a frame created by main. The
 * constructor creates one CBData and links it with the three panels, so loading, stepping and
 * optimising all share it. Whether a frame is passed sets the static inAnApplet flag, which also
 * decides how CBData reads the key file and how loading gets its text.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CBRApplet extends JApplet {
    public static boolean inAnApplet;
    CBData cbdata;
    ProgressPanel progresspanel;
    GAPanel gapanel;
    CBRControlPanel cbrcontrolpanel;
    JPanel mainpanel;

    public CBRApplet() { // used by applet
	this(null);
    }
    
    /**
     * A null frame means applet mode: the content goes into the applet itself, and Quit is neither
     * shown nor active. Otherwise the content goes into the frame's content pane.
     */
    public CBRApplet(JFrame frame) { // frame is null when run as an applet
	if(frame != null) inAnApplet = false;
	else inAnApplet =true;
        if(inAnApplet) {
        	getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
        }
	ImageIcon icon = null;
	Color uicolor = new Color(180,220,250);
	// If the icon fails to load, the error is only printed and the tabs are added with a null
	// icon.
	try {
	    URL i0 = new URL("http://www.lab.example/~user/AKT/images/aiaivsmall.gif");
	    icon = new ImageIcon(i0);
	} catch (Exception e) {
	    System.out.println("image icon problem");
	}
	cbdata = new CBData();
	mainpanel = new JPanel();
	JLabel mainlabel = new JLabel("Case-based Reasoning Shell");
	GridBagLayout gridbag = new GridBagLayout();
        mainpanel.setLayout(gridbag);
	Color buttoncolor = new Color(224,224,224);
	JButton lb = new JButton("Load"); lb.setBackground(buttoncolor);
	JButton qb = new JButton("Quit"); qb.setBackground(buttoncolor);
	lb.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    loadcb();
		}
	    });
	qb.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if(!inAnApplet) System.exit(0);
		}
	    });
		
	progresspanel = new ProgressPanel(400,450);
	cbrcontrolpanel = new CBRControlPanel(400,450);
	gapanel = new GAPanel(400,450);
	JTabbedPane usertabbedpane = new JTabbedPane();
        usertabbedpane.addTab("CBR", icon, progresspanel,
			    "Case-based Reasoner");
	usertabbedpane.addTab("Controls", icon, cbrcontrolpanel,
			    "Set the CBR parameters");
	usertabbedpane.addTab("Optimiser", icon, gapanel,
			    "Setup the Genetic Algorithm");
	usertabbedpane.setSelectedIndex(0);
	usertabbedpane.setBackground(uicolor);
	progresspanel.setBackground(uicolor);
	cbrcontrolpanel.setBackground(uicolor);
	gapanel.setBackground(uicolor);
       	constrain(mainpanel, mainlabel, 0, 0, 1, 1,
		  GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 
		  0.0, 0.0, 1, 1, 1, 1);
	constrain(mainpanel,usertabbedpane, 0, 1, 2, 1,
		  GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 
		  0.0, 0.0, 1, 1, 1, 1);
	constrain(mainpanel, lb, 0, 2, 1, 1,
		  GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 
		  0.0, 0.0, 1, 1, 1, 1);
	if(!inAnApplet) constrain(mainpanel, qb, 1, 2, 1, 1,
		  GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 
		  0.0, 0.0, 1, 1, 1, 1); 
	mainpanel.setBackground(Color.white);
	// These links must be made before any Load, because loading writes to the progress panel and
	// refreshes the GA panel's label.
	progresspanel.setCBData(cbdata);
	cbdata.setCBRControlPanel(cbrcontrolpanel);
	cbdata.setProgressPanel(progresspanel);
	cbdata.setGAPanel(gapanel);
	gapanel.setCBData(cbdata);
       	cbrcontrolpanel.setCBData(cbdata);
	cbrcontrolpanel.setGAPanel(gapanel);
	getContentPane().setLayout(new GridLayout(1, 1));
        getContentPane().setBackground(Color.white);
        setBackground(Color.white);
        if(inAnApplet) getContentPane().add(mainpanel);
        else frame.getContentPane().add(mainpanel);
    }
 
    // reset minimum size for application so that cpanel visible
    public Dimension getMinimumSize() {
        return new Dimension(700, 600);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }


    /**
     * Adds component to a GridBagLayout container at the given cell. Insets are set only when the
     * four margins add up to more than zero; otherwise the default of zero applies. The
     * container's layout must be a GridBagLayout, or the cast fails.
     */
    public void constrain(Container container, Component component,
                                 int gridx, int gridy,
                                 int gridwidth, int gridheight,
                                 int fill, int anchor,
                                 double weightx, double weighty,
				       int top, int left, int bottom, int right) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weightx;
        c.weighty = weighty;
	if (top+bottom+left+right>0) c.insets = new Insets(top,left,bottom,right);
        ((GridBagLayout)container.getLayout()).setConstraints(component, c);
        container.add(component);
    }

    /**
     * The application loads through a file dialog. The applet asks for a URL in a popup, fetches
     * the text with PopupURL.postQuery and passes it on with the URL, whose directory then serves
     * as the key-file location.
     */
    public void loadcb() {
	if(! inAnApplet) {
	    cbdata.loadCasebase();
	} else {
 	    Frame f = new Frame();
	    ActionListener al = new ActionListener() {
		    public void actionPerformed(ActionEvent e) { 
			// The popup signals a cancel with this action command; otherwise the event source
			// carries the chosen URL string.
			if (! (e.getActionCommand()).equals("_usercancels_")) {
			    String url = (String)e.getSource();
			    System.out.println(url);
			    String indbstring=PopupURL.postQuery(url);
			    System.out.println(indbstring); 
			    cbdata.loadCasebase(indbstring,url);
			}
		    }
		};
	    PopupURL pu = new PopupURL(f,"CBR Applet Demo","http://www.lab.example/~user/CBRDistrib/CBRData/iris-casebase",al);
	    pu.show();
	}
    }
    
    /**
     * Starts the application version: passing the frame puts the shell into application mode, and
     * closing the window exits the JVM.
     */
    public static void main(String[] args){
	JFrame app = new JFrame("Application version: CBR Applet");
        app.addWindowListener(new WindowAdapter() {
 		public void windowClosing(WindowEvent we) {
		    System.exit(0);
		}
	    });
     	// The constructor itself adds the panel to the frame, so only pack and show remain.
     	CBRApplet ca = new CBRApplet(app); 
	app.pack();
	app.setVisible(true);
    }
}

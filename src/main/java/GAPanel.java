/*
 * Builds a Swing panel that sets up and drives a genetic algorithm which tunes one weight per data
 * field. It has fields for population size, mutation rate, word length and a value mapping, labels
 * for generation and fitness, and Step, Run, Stop and Reset buttons that call stepga, runga,
 * stopga and resetga. Step and Run call setupGA when nothing is set up; setupGA parses the fields
 * and starts a new GeneticAlg thread, and the button then passes that thread a mode its loop picks
 * up. setCBData must come before setup, since the field count and scoring come from that data, and
 * the GA reports progress back through setValueLabels.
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GAPanel extends JPanel
{

  /**
   * Returned by getPreferredSize, so the parent layout sizes the panel from the constructor
   * arguments.
   */
  public int width;
  public int height;
  /**
   * Replaced by each setupGA; after resetga it still refers to the stopped thread, so isSetup is
   * what tells whether it is live.
   */
  public GeneticAlg ga;
  /**
   * True from a completed setupGA until resetga; while false, stepga and runga build a new GA
   * first.
   */
  public boolean isSetup;
  public boolean suspended = false;
  /**
   * Supplies the field and case counts and scores weight arrays; must be set before setup or any
   * count is read.
   */
  public CBData cbdata;
  JTextField nochrom;
  JTextField mutate;
  JTextField wordlength;
  JTextField mapping;
  JLabel genvalue;
  JLabel maxvalue;
  JLabel meanvalue;
  JLabel titlelabel;
  JLabel toplabel;

  public GAPanel(int panelwidth, int panelheight)
  {

    this.width = panelwidth;
    this.height = panelheight;

    // One GridBagLayout object serves the north, setup and run panels; constrain reads it back
    // from each container.
    GridBagLayout gbl = new GridBagLayout();

    // add panels

    JPanel centrepanel = new JPanel();
    JPanel ldsetuppanel = new JPanel();
    JPanel ldrunpanel = new JPanel();
    centrepanel.setLayout(new BorderLayout(15,15));
    ldsetuppanel.setLayout(gbl);
    ldrunpanel.setLayout(gbl);
    
    // add controls centrepanel

    titlelabel = new JLabel("Genetic Algorithm Weight Optimiser");
    toplabel = new JLabel("No. Cases:    No. Fields:   ");

    // add controls to setup panel

    JPanel northpanel = new JPanel();
    northpanel.setLayout(gbl);
    // Defaults give 20 chromosomes, a 0.05 % mutation rate, 2-bit words, and four mapping values,
    // one for each 2-bit code 0 to 3.
    nochrom = new JTextField("20");
    JLabel nochromlabel = new JLabel("No. Chromosomes");
    mutate = new JTextField("0.05");
    JLabel mutatelabel = new JLabel("Mutation Rate (%)");
    wordlength = new JTextField("2");
    JLabel wordlengthlabel = new JLabel("Word Length (bits)");
    mapping = new JTextField("0.0 1.0 2.0 4.0      ");
    JLabel mappinglabel = new JLabel("Mapping");
    
    JButton setupgabutton = new JButton("Setup GA");
    
    JLabel generationlabel = new JLabel("Generation:");
    genvalue = new JLabel("       ");
    JLabel maxlabel = new JLabel("Max Fitness:");
    maxvalue = new JLabel("       ");
    JLabel meanlabel = new JLabel("Mean Fitness:");
    meanvalue = new JLabel("      ");
    

    // add controls to run panel

    JButton stepbutton = new JButton("Step");
    JButton runbutton = new JButton("Run");
    JButton stopbutton = new JButton("Stop");
    JButton resetbutton = new JButton("Reset");
    
    // set colors

    Color buttoncolor = new Color(224,224,224);

    stepbutton.setBackground(buttoncolor);
    runbutton.setBackground(buttoncolor);
    stopbutton.setBackground(buttoncolor);
    resetbutton.setBackground(buttoncolor);

    // set actions

    setupgabutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent poEvent) {
        setupGA();
      }
    });
    stepbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent poEvent) {
        stepga();
      }
    });
    runbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent poEvent) {
        runga();
      }
    });
    stopbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent poEvent) {
        stopga();
      }
    });
    resetbutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent poEvent) {
        resetga();
      }
    });

    // layout panel - using gridbag

    Color lightblue = new Color(180,220,250);

    ldsetuppanel.setBackground(lightblue);
    ldrunpanel.setBackground(lightblue);
    centrepanel.setBackground(lightblue);

    northpanel.setBackground(lightblue);

    // Every cell uses fill BOTH, no extra weight and 1-pixel insets; gridx is the column and gridy
    // the row, so the setup grid has labels in column 0 and inputs or values in column 1, and the
    // run panel puts its four buttons in one row.
    constrain(northpanel,titlelabel,0,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
    constrain(northpanel,toplabel,0,1,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);

  constrain(ldsetuppanel,nochromlabel,0,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,nochrom,1,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,mutatelabel,0,1,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,mutate,1,1,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,wordlengthlabel,0,2,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,wordlength,1,2,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,mappinglabel,0,3,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,mapping,1,3,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,setupgabutton,1,4,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);

  constrain(ldsetuppanel,generationlabel,0,5,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,genvalue,1,5,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,maxlabel,0,6,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,maxvalue,1,6,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,meanlabel,0,7,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldsetuppanel,meanvalue,1,7,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);

  constrain(ldrunpanel,stepbutton,0,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldrunpanel,runbutton,1,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldrunpanel,stopbutton,2,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);
  constrain(ldrunpanel,resetbutton,3,0,1,1,GridBagConstraints.BOTH,
               GridBagConstraints.NORTHWEST,0.0,0.0,1,1,1,1);

  centrepanel.add("North",northpanel);
  centrepanel.add("Center",ldsetuppanel);
  centrepanel.add("South",ldrunpanel);
  add(centrepanel); 

  isSetup = false;

  }



/**
 * Builds constraints from the arguments and adds the component. The container's layout must be a
 * GridBagLayout or the cast throws ClassCastException. Insets are set only when the four margins
 * sum above zero, so all-zero margins keep the default.
 */
public void constrain ( Container container, Component component, int gridx,
int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx,
double weighty, int top, int left, int bottom, int right) {

    GridBagConstraints cstr = new GridBagConstraints();
    cstr.gridx = gridx;
    cstr.gridy = gridy;
    cstr.gridwidth = gridwidth;
    cstr.gridheight = gridheight;
    cstr.fill = fill;
    cstr.anchor = anchor;
    cstr.weightx = weightx;
    cstr.weighty = weighty;
    if(top + bottom + left + right > 0) {
      cstr.insets = new Insets(top,left,bottom,right);
    }

    GridBagLayout gridbag = (GridBagLayout) container.getLayout();
    gridbag.setConstraints(component, cstr);
    container.add(component);

}

 /**
  * Splits on spaces and parses each token as a double, e.g. "0.0 1.0 2.0 4.0      " gives {0.0,
  * 1.0, 2.0, 4.0}; runs of spaces yield no empty tokens, blank text gives an empty array and a
  * non-number throws NumberFormatException. The GA indexes this array by each decoded word, so it
  * needs 2 to the power of the word length values.
  */
 private double[] decodeMapping(String text)
 {
   Vector vec = new Vector();
   StringTokenizer st = new StringTokenizer(text," ");
   while (st.hasMoreElements())
   {
     vec.addElement(st.nextToken());
   }
   double[] result = new double[vec.size()];
   for (int i=0;i<vec.size();i++)
   {
     String token = (String)vec.elementAt(i);
     result[i] = (new Double(token)).doubleValue();
   }
   return result;
 }


 /**
  * Mode 1 makes the GA thread's loop start a step worker for one generation. If setup throws, the
  * exception leaves here before the mode is set.
  */
 public void stepga()
 {
   if (! isSetup)
   {
     setupGA();
   }
      ga.setMode(1);
 }

 
 /**
  * Mode 2 makes the GA thread start a run worker that evolves generations 0 to 100, replacing any
  * worker already going.
  */
 public void runga()
 {
   if (! isSetup)
   {
     setupGA();
   }
   ga.setMode(2);

}

 /**
  * Stops only the workers; the GA thread and its population stay, so a later Step or Run carries
  * on from the current population.
  */
 public void stopga()
 {
   if (isSetup)
   {
    ga.stopthread();
   }
}

 /**
  * Stops and waits for the GA thread, then stops its workers, so the next action builds a fresh
  * GA from the current field values. If stop or join throws, isSetup stays as it was.
  */
 public void resetga()
 {
   try
   {
     if (isSetup)
     {
       // The GA thread's polling loop is ended first and join waits until that thread has finished
       // before its workers are stopped.
       ga.stop();
       ga.join();
       ga.stopthread();
     }
     isSetup = false;
   }
   catch (Exception e)
   {
      System.out.println(e);
   }
 }
  
 
 /**
  * Parses the text fields, resets any GA and starts a new GA thread. A bad number throws
  * NumberFormatException before any GA is made or reset. The GA gets one weight per data field.
  */
 public void setupGA()

 {

   Integer ipop = new Integer(nochrom.getText());
   Double mrate = new Double(mutate.getText());
   Integer iwl = new Integer(wordlength.getText());
 
   // Needs cbdata set; otherwise this throws NullPointerException before the old GA is reset.
   int iweights = getNoOfFields();

   double[] dmapping = decodeMapping(mapping.getText());


   resetga();
   ga = new GeneticAlg(this, cbdata, ipop.intValue(),mrate.doubleValue(), iwl.intValue(), iweights, dmapping);

   // The GA thread polls its mode in an endless loop, so it runs at the lowest priority.
   ga.setPriority(Thread.MIN_PRIORITY);
   ga.start();
   isSetup = true;
  
 }



  
  public Dimension getPreferredSize() 
  {
    return new Dimension(width, height);
  } 

    /**
     * Reads both counts from cbdata, so setCBData must have been called.
     */
    public void setLabel()
  {

  int cases = getNoOfCases();
  int fields = getNoOfFields();
  toplabel.setText("No. Cases: "+cases + " No. Fields: "+fields);
  }
  
 
  /**
   * Called by the GA after each evaluation. Max and mean are cut to seven characters, e.g.
   * 0.123456789 shows as 0.12345; the generation is shown in full.
   */
  public void setValueLabels(int gen, double max, double mean)
{

  String gens = "" + gen;
  String maxs = "" + max;
  String means = "" + mean;

  //for now, just trim if too long

  if (maxs.length() > 7)
  {
    maxs = maxs.substring(0,7);
  }  
  if (means.length() > 7)
  {
    means = means.substring(0,7);
  }

  genvalue.setText(gens);
  maxvalue.setText(maxs);
  meanvalue.setText(means);

}
  

 public void setCBData(CBData in)
 {
   cbdata = in;
 }

 /**
  * Both counts delegate to cbdata, so calling either before setCBData throws NullPointerException.
  */
 public int getNoOfCases()
 {
   return cbdata.getNoOfCases();
 }

 public int getNoOfFields()
 {
   return cbdata.getNoOfFields();
 }



}

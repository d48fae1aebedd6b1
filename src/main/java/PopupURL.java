import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// PopupURL
// Popup dialog for entering a URL to load

public class PopupURL extends JDialog {
    
    JLabel infoLabel;
    JButton select, cancel;
    JPanel buttonPanel, contentPanel;
    JTextField text;

    // Keep track of the URL entered by the user
    String currentSelection = "";
    ActionListener popuplistener = null;
    
    Color colour;
    Color activecolour;

    public PopupURL(Frame owner, String title, String urlName, ActionListener al) {
	
	// false makes the dialog non-modal, so the constructor and show() do not block the owner
	// frame.
	super(owner, title, false);
	
	getContentPane().setLayout(new BorderLayout(15, 15));
	
	popuplistener = al;
	
	// GridBagLayout keeps constraints per component, so one instance can lay out both panels.
	GridBagLayout gc = new GridBagLayout();
	
	buttonPanel = new JPanel();
	contentPanel = new JPanel();
	text = new JTextField(40);
	text.setText(urlName);

	buttonPanel.setLayout(gc);
	contentPanel.setLayout(gc);
	
	// Create the label
	
	JLabel infoLabel = new JLabel(" Enter a URL ");
	

	cancel = new JButton( "Dismiss");
	cancel.addActionListener (
				  new ActionListener() {
				      public void actionPerformed(ActionEvent e) {
					  // Dismiss closes the dialog without notifying the listener.
					  dispose();
				      }
				  } );

	select = new JButton( "Load");
	select.addActionListener (
				  new ActionListener() {
				      public void actionPerformed(ActionEvent e) {
					  currentSelection = text.getText();
					  // Empty text or no listener means no event is sent, but the dialog is still
					  // disposed. The event source is the entered text, so receivers read the URL
					  // through getSource(). The constructor's listener hears first, then those
					  // added with addActionListener.
					  if (!currentSelection.equals("") &&
					      (popuplistener != null)) {
					      // Generate an action event to pass to listeners
                                              
					      popuplistener.actionPerformed(new ActionEvent(currentSelection, e.getID(), "select"));
					  }
					  if (!currentSelection.equals("") && (listeners != null)) {
					      listeners.actionPerformed(new ActionEvent(currentSelection, e.getID(), "select"));
					  }
					  dispose();
				      }
				  } );
	
	// The text field below spans two columns.
	constrain(buttonPanel, select, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0.0, 0.0, 1, 1, 1, 1);
	constrain(buttonPanel, cancel, 1, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0.0, 0.0, 1, 1, 1, 1);

	constrain(contentPanel, infoLabel, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0.0, 0.0, 1, 1, 1, 1);		  
	constrain(contentPanel, text, 0, 1, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0.0, 0.0, 1, 1, 1, 1);
	constrain(contentPanel, buttonPanel, 0, 2, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0.0, 0.0, 1, 1, 1, 1);

	getContentPane().add(contentPanel);
	
	// pack() takes the window's preferred size, which is fixed at 500x200 below.
	pack();
    }

    protected ActionListener listeners = null;

    public void addActionListener(ActionListener l) {
	listeners = AWTEventMulticaster.add(listeners, l);
    }

    public void removeActionListener(ActionListener l) {
	listeners = AWTEventMulticaster.remove(listeners, l);
    }

    public Dimension getPreferredSize() {
	return new Dimension(500,200);
    }

    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    /**
     * The container must already use a GridBagLayout, or the cast below throws ClassCastException.
     */
    public void constrain (Container container, Component component,
			   int grid_x, int grid_y,
			   int grid_width, int grid_height,
			   int fill, int anchor, double weight_x, double weight_y,
			   int top, int left, int bottom, int right) {
	GridBagConstraints c = new GridBagConstraints();
	
	c.gridx = grid_x; c.gridy = grid_y;
	c.gridwidth = grid_width; c.gridheight = grid_height;
	c.fill = fill; c.anchor = anchor;
	c.weightx = weight_x; c.weighty = weight_y;
	// Insets are replaced only when the four values sum above zero. Otherwise the default zero
	// insets stay.
	if (top + left + bottom + right > 0) {
	    c.insets = new Insets(top, left, bottom, right);
	}
	((GridBagLayout)container.getLayout()).setConstraints(component, c);
	container.add(component);
    }

    /**
     * Any exception prints a message and returns "", so a failed fetch looks the same as an empty
     * response. Text read before the failure is dropped, and the stream is closed either way.
     */
    public static String postQuery(String srcURL) {
	
	String textLine = new String();
	String allText = new String();
	BufferedReader in = null;
	
	try {
	    URL url = new URL(srcURL);
	    in = new BufferedReader(
						   new InputStreamReader(url.openStream()));
	    
	    // readLine strips the line terminators, so every line is rejoined with "\n" whatever the
	    // source used.
	    while((textLine = in.readLine() ) != null)
		allText += (textLine + "\n");
	    in.close();
	}
	catch(Exception e) {
	    System.out.println("error"+e.toString());
	    return "";
	}
	finally {
	    try {
		if (in != null) in.close();
	    } catch (IOException ignored) {}
	}
	
	return allText;
    }

    public static void main(String [] argv) {
	if (argv.length != 0) {
	    System.err.println("Usage: cmd");
	    System.exit(1);
	}
	Frame mai = new Frame();
	ActionListener popuplistener = new ActionListener() {
		public void actionPerformed (ActionEvent e) {
		    // The dialog sends the "select" command, so the listener fetches and prints the URL
		    // the user entered.
		    if (!e.getActionCommand().equals("_usercancels_")) {
			System.out.println(e.getSource().toString());
			String str = postQuery(e.getSource().toString());
			System.out.println(str);
		    }
		}
	    };
	PopupURL d = new PopupURL(mai, "title", "http://cbr.example/CBRData/iris-casebase", popuplistener);
	d.show();
    }



}

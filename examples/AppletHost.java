import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Stands in for the browser: no applet host runs on Java 17, so this does the host's part and no
 * more. It creates the applet as a browser would, calls init and start, and shows it in a window
 * that exits when closed. Run after the build: java -cp target/classes examples/AppletHost.java
 */
public class AppletHost {
    public static void main(String[] args) {
	CBRApplet applet = new CBRApplet();
	applet.init();
	applet.start();
	JFrame frame = new JFrame("CBR Applet");
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
		    System.exit(0);
		}
	    });
	frame.getContentPane().add(applet);
	frame.pack();
	frame.setVisible(true);
    }
}

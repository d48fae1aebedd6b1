/*
 * Shows text results, or a bar chart, in a scrolling pane above Step, Run, Stop and Reset buttons
 * that forward to the CBData object given through setCBData. Text reaches the inner ResultsPane
 * through setText, which splits it into lines and repaints. paint then draws either those lines or
 * the bars in plotarray, and resizes the pane to fit the lines it drew.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ProgressPanel extends JPanel {

    CBData cbdata;
    protected ResultsPane resultsPane;
    protected JScrollPane resultsScrollPane;
    public int width;
    public int height;

    public ProgressPanel(int w, int h) {

	width = w;
	height = h;

	JPanel mainLayout = new JPanel();
	JPanel butts = new JPanel();
	mainLayout.setLayout(new BorderLayout(15, 15));
	butts.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

	resultsPane = new ResultsPane(400, 400);
	resultsPane.setMinimumSize(new Dimension(300, 300));
	resultsPane.setBackground(Color.white);

	resultsScrollPane = new JScrollPane(resultsPane);
	resultsScrollPane.setMinimumSize(new Dimension(300, 200));
	// The viewport leaves room for the button row: a 600 by 500 panel gives a 580 by 400 scroll
	// pane.
	resultsScrollPane.setPreferredSize(new Dimension(width-20, height-100));
	resultsScrollPane.setVerticalScrollBarPolicy(
						     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	resultsScrollPane.setHorizontalScrollBarPolicy(
						       JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

	JButton b1 = new JButton("Step");
        JButton b2 = new JButton("Run");
        JButton b3 = new JButton("Stop");
        JButton b4 = new JButton("Reset");

	Color cc = new Color(224,224,224);
	
	b1.setBackground(cc);	
        b2.setBackground(cc);
	b3.setBackground(cc);
        b4.setBackground(cc);

        // Each handler calls cbdata directly, so setCBData must be called before any button is
        // pressed.
        b1.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbdata.step();
                }
            } );
        b2.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbdata.run();
                }
            } );
        b3.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbdata.stop();
                }
            } );
        b4.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cbdata.reset();
                }
            } );

	Color bg = new Color(180,220,250);
	mainLayout.setBackground(bg);
	butts.setBackground(bg);

        butts.add(b1);
        butts.add(b2);
	butts.add(b3);
        butts.add(b4);

	mainLayout.add("Center", resultsScrollPane);
	mainLayout.add("South", butts);

	add(mainLayout);
    }

    public void setCBData(CBData cb) {
	cbdata = cb;
    }

    public void setText(String s) {
	resultsPane.setText(s);
    }

    public Dimension getPreferredSize() {
	return new Dimension(width,height);
    }

    static class ResultsPane extends JPanel {
	
	int width;
	int height;
	Vector lines;
	int plotarray[];
	boolean plot;
	
	public ResultsPane(int w, int h) {
	    plot = false;
	    width = w;
	    height = h;
	    lines = new Vector();
	}
	
	/**
	 * StringTokenizer skips empty tokens, so blank lines are dropped rather than drawn as gaps.
	 */
	public void setText(String s) {
	    lines.removeAllElements();
	    StringTokenizer st = new StringTokenizer(s, "\n");
	    while(st.hasMoreElements()) {
		lines.addElement(st.nextToken());
	    }
	    repaint();
	}
	
	public void setPlotarray(int ar[]) {
	    plotarray = ar;
	}
	
	/**
	 * Refills lines without calling repaint, so the new text appears only on the next paint.
	 */
	public void setText(String s, boolean p) {
	    lines.removeAllElements();
	    StringTokenizer st = new StringTokenizer(s, "\n");
	    while(st.hasMoreElements()) {
		lines.addElement(st.nextToken());
	    }
	}
	
	/**
	 * Rounds the largest value up to a multiple of 5, with 5 as the minimum: a max of 12 gives 15,
	 * 10 gives 10, and 0 or less gives 5.
	 */
	public int getTopScaleValue() {
	    int max = getMax();
	    int i = 0;
	    while((i*5) < max)
		i++;
	    if(i == 0)
		i = 1;
	    return(i*5);
	}

	/**
	 * plotarray must be set first; an empty array gives 0.
	 */
	public int getMax() {
	    int max = 0;
	    if (plotarray.length > 0)
		max = plotarray[0];
	    for (int i=0; i<plotarray.length; i++)
		if (plotarray[i] > max)
		    max = plotarray[i];
	    return max;
	}

	/**
	 * When p is true, maps an x coordinate to a 15-pixel slot, so 47 gives 3; otherwise it returns
	 * -1.
	 */
	public int getIndex(boolean p, int val, int xarg) {
	    if (p)
		return xarg / 15;
	    else
		return -1;
	}
	
	public Dimension getPreferredSize() {
	    return new Dimension(width,height);
	}
	
	public void paint(Graphics g) {
	    g.setColor(Color.white);
	    g.fillRect(0,0,getSize().width,getSize().height);
	    int i=0;
	    g.setColor(Color.black);
	    if(plot) {
		int width = 400;
		int graphHeight = 200;
		int boxWidth = 0;
		int scaleHeight = 0;
		int startX = 100;
		int endY = 300;
		int border = 2;
		if(plotarray.length != 0)
		    boxWidth = width/plotarray.length;
		// This is also integer division, so a top of 15 gives 13 pixels per unit and the tallest
		// bar reaches 195 of the 200 pixels.
		scaleHeight = graphHeight/getTopScaleValue();
		g.drawString(""+getTopScaleValue(), startX-20, endY-graphHeight);
		g.drawString("0", startX-20, endY);
		g.drawLine(startX, endY, startX, endY-graphHeight);
		g.drawLine(startX, endY, startX+width, endY);
		g.setColor(Color.blue);
		int skip = 1;
		for(int j=0; j<plotarray.length; j+=skip) {
		    g.fillRect(j*boxWidth+startX+border, endY-(plotarray[j]*scaleHeight), boxWidth-2*border, plotarray[j]*scaleHeight);
		}
		g.setColor(Color.black);
}
	    else {
		if(lines.size() != 0)
		    for(i=0; i<lines.size(); i++)
			g.drawString((String) lines.elementAt(i), 20, 15*(i+1));
		else
		    g.drawString(" ", 30, 30);
	    }
	    // i is the number of text lines drawn, or 0 in plot mode. This line uses the field width,
	    // because the local 400 exists only in the plot branch. With a height of 400, 30 lines
	    // need 480 pixels, so the pane grows; otherwise it returns to its set height.
	    if((i+2)*15 > height)
		setSize(width,((i+2)*15));
	    else
		setSize(width,height);
	}
    }
}

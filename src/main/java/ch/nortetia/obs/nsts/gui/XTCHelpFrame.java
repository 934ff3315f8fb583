/*
 * Shows a fixed legend window that explains each column abbreviation of the results table, as a
 * two-column MigLayout grid of abbreviation and description labels. The frame holds no state and
 * takes no input. It is built entirely in the constructor, which does not make it visible.
 */
package ch.nortetia.obs.nsts.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class XTCHelpFrame extends JFrame
{
	/**
	 * Fixed frame size in pixels. The constructor also uses it to centre the frame on the screen.
	 */
	private static final int WIDTH  = 550;
	private static final int HEIGHT = 550;
	
	
	/**
	 * Each row is one abbreviation label followed by its description. The "wrap" constraint on the
	 * second label ends the row, so the next pair starts on a new line.
	 */
	public XTCHelpFrame()
	{
		this.setSize(new Dimension(WIDTH, HEIGHT));
		// Centres the frame by subtracting half the frame size from the screen midpoint. On a
		// 1920x1080 screen this gives x = 960 - 275 = 685 and y = 540 - 275 = 265. Integer
		// division rounds down, and on a screen smaller than 550 pixels the offset goes negative.
		this.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2 - WIDTH/2, Toolkit.getDefaultToolkit().getScreenSize().height/2 - HEIGHT/2);
		this.setTitle("Table Legend");
		this.setLayout(new MigLayout());
		
		this.add(new JLabel("Order:")); this.add(new JLabel("Order number of echelle spectrum"), "wrap");
		this.add(new JLabel("λMinTS:")); this.add(new JLabel("Min wavelength in order"), "wrap");
		this.add(new JLabel("λMaxTS:")); this.add(new JLabel("Max wavelength in order"), "wrap");
		this.add(new JLabel("λCent:")); this.add(new JLabel("Central wavelength of order"), "wrap");
		this.add(new JLabel("λMinFSR:")); this.add(new JLabel("Min wavelength in Free Spectral Range"), "wrap");
		this.add(new JLabel("λMaxFSR:")); this.add(new JLabel("Max wavelength in Free Spectral Range"), "wrap");
		this.add(new JLabel("Eff λMin:")); this.add(new JLabel("Efficiency at minimum of Free Spectral Range"), "wrap");
		this.add(new JLabel("Eff λCent:")); this.add(new JLabel("Efficiency at center of order"), "wrap");
		this.add(new JLabel("Eff λMax:")); this.add(new JLabel("Efficiency at maximum of Free Spectral Range"), "wrap");
		this.add(new JLabel("Obj C. λMin:")); this.add(new JLabel("Object counts at minimum of Free Spectral Range"), "wrap");
		this.add(new JLabel("Obj C. λCent:")); this.add(new JLabel("Object counts at center of order"), "wrap");
		this.add(new JLabel("Obj C. λMax:")); this.add(new JLabel("Object counts at maximum of Free Spectral Range"), "wrap");
		this.add(new JLabel("Sky C. λMin:")); this.add(new JLabel("Sky counts at minimum of Free Spectral Range"), "wrap");
		this.add(new JLabel("Sky C. λCent:")); this.add(new JLabel("Sky counts at center of order"), "wrap");
		this.add(new JLabel("Sky C. λMax:")); this.add(new JLabel("Sky counts at maximum of Free Spectral Range"), "wrap");
		this.add(new JLabel("Total C. λMin:")); this.add(new JLabel("Total counts (Object + Sky) at minimum of Free Spectral Range"), "wrap");
		// The trailing spaces make this the widest entry in the first column, which MigLayout
		// sizes to its widest component, so they leave a gap before the description column.
		this.add(new JLabel("Total C. λCent:   ")); this.add(new JLabel("Total counts (Object + Sky) at center of order"), "wrap");
		this.add(new JLabel("Total C. λMax:")); this.add(new JLabel("Total counts (Object + Sky) at maximum of Free Spectral Range"), "wrap");
		this.add(new JLabel("SNR λMin:")); this.add(new JLabel("Signal-to-noise ratio at minimum of Free Spectral Range"), "wrap");
		this.add(new JLabel("SNR λCent:")); this.add(new JLabel("Signal-to-noise ratio at center of order"), "wrap");
		this.add(new JLabel("SNR λMax:")); this.add(new JLabel("Signal-to-noise ratio at maximum of Free Spectral Range"), "wrap");
		this.add(new JLabel("dlTS:")); this.add(new JLabel("Total spectral range of order"), "wrap");
		this.add(new JLabel("dlFSR:")); this.add(new JLabel("Free spectral range of order"), "wrap");
		this.add(new JLabel("dl/dPix:")); this.add(new JLabel("Spatial dispersion at center"), "wrap");
	}
}

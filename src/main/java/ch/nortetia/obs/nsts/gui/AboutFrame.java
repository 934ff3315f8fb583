package ch.nortetia.obs.nsts.gui;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Small window naming the program and what it does.
 */
public class AboutFrame extends JFrame {

	/**
	 * Class constructor: the frame is built hidden and shown on demand.
	 */
	public AboutFrame() {
		this.setTitle("About NSTS");
		JLabel label = new JLabel("<html><b>NSTS</b><br>Night scheduler for echelle spectrographs:<br>"
				+ "builds and checks the observation blocs of a night<br>"
				+ "and sends them to the sequencer.</html>");
		label.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		this.add(label);
		// Packing first gives the frame its final size, which setLocationRelativeTo needs to
		// centre it.
		this.pack();
		this.setLocationRelativeTo(null);
	}
}

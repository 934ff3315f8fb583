package ch.nortetia.obs.nsts.gui;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window listing the targets found in several Observation Blocs, one line per target:
 * "target:   id,id,...".
 */
public class CheckDuplicateFrame extends JFrame {

	private JTextArea textArea = new JTextArea();

	/**
	 * Class constructor: the frame is built hidden and shown on demand.
	 */
	public CheckDuplicateFrame() {
		this.setTitle("Duplicate targets");
		this.textArea.setEditable(false);
		this.add(new JScrollPane(this.textArea));
		this.setSize(new Dimension(400, 300));
		// Sized before centring, so the centre is computed with the final size.
		this.setLocationRelativeTo(null);
	}

	/**
	 * Sets the list of duplicates to show.
	 * 
	 * @param duplicates
	 *            one line per duplicated target
	 */
	public void setDuplicates(List<String> duplicates) {
		// An empty list shows a sentence instead of a blank area.
		this.textArea.setText(duplicates.isEmpty() ? "No duplicate target."
				: String.join("\n", duplicates));
	}
}

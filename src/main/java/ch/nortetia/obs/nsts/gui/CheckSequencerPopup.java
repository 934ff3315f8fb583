package ch.nortetia.obs.nsts.gui;

import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;

import javax.swing.JOptionPane;

/**
 * Modal popup shown when the sequencer does not answer: Retry, or Work offline, which sets the
 * scheduler mode to Offline so that the bundled configuration is used.
 */
public class CheckSequencerPopup {

	/**
	 * Shows the popup and waits for the choice. Closing it counts as Work offline.
	 */
	public CheckSequencerPopup() {
		String[] options = { "Retry", "Work offline" };
		int choice = JOptionPane.showOptionDialog(null, "The sequencer does not answer.", "Sequencer",
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		// Only Retry gives 0; Work offline gives 1 and closing the dialog gives CLOSED_OPTION
		// (-1), so both of these switch to Offline.
		if (choice != 0) {
			PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Offline");
		}
	}
}

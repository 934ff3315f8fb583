/*
 * Tests that preferences survive a write and a read through the properties file under the user's
 * home, and that the preferences window refuses a text that is not a number for a numeric
 * preference. Both tests share the PreferencesReadWrite and PreferencesConfiguration singletons
 * and the one file on disk. The second test reads the file first and compares it byte for byte
 * after the refused save.
 */
package ch.nortetia.obs.nsts.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.controllers.PreferencesController;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PreferencesReadWriteTest {

	@Test
	public void preferencesPersistAcrossStarts() {
		File file = new File(System.getProperty("user.home") + "/.NSTS/preferences.properties");
		// Deleting the file first makes the next read take the missing-file path.
		file.delete();
		PreferencesConfiguration preferences = PreferencesConfiguration.getInstance();

		// First start: the missing file is created with the defaults
		PreferencesReadWrite.getInstance().readPreferences();
		assertTrue(file.exists());

		// Changed and saved, then changed again without saving: a new read gives the saved values
		preferences.setStringPreference(Preference.INSTRUMENT, "GIANO");
		preferences.setStringPreference(Preference.MAX_TEXP, "1200");
		preferences.setStringPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS, "true");
		// Only this write reaches the file; the three changes after it stay in memory, and the
		// next read must replace them.
		PreferencesReadWrite.getInstance().writePreferences();
		preferences.setStringPreference(Preference.INSTRUMENT, "HARPS");
		preferences.setStringPreference(Preference.MAX_TEXP, "1");
		preferences.setStringPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS, "false");

		PreferencesReadWrite.getInstance().readPreferences();
		assertEquals("GIANO", preferences.getStringPreference(Preference.INSTRUMENT));
		assertEquals(1200, preferences.getDoublePreference(Preference.MAX_TEXP), 0);
		assertTrue(preferences.getBooleanPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS));
		// SCHEDULER_MODE is never changed by these steps, so the saved file holds Offline.
		assertEquals("Offline", preferences.getStringPreference(Preference.SCHEDULER_MODE));
	}

	@Test
	public void aNumberPreferenceThatHoldsNoNumberIsRefused() throws Exception {
		Dialogs.autoClose();
		File file = new File(System.getProperty("user.home") + "/.NSTS/preferences.properties");
		PreferencesReadWrite.getInstance().readPreferences();
		String saved = new String(Files.readAllBytes(file.toPath()));
		// The window is built and driven on the Swing event thread, and invokeAndWait keeps the
		// assertions below from running before the click is handled.
		SwingUtilities.invokeAndWait(() -> {
			new PreferencesController(null, null, null).showPreferencesFrame();
			for (Frame frame : Frame.getFrames()) {
				if ("Preferences".equals(frame.getTitle()) && frame.isShowing()) {
					// a label and its field for each preference in turn, then the Save button
					Container content = ((JFrame) frame).getContentPane();
					((JTextField) content.getComponent(2 * Preference.MAX_TEXP.ordinal() + 1)).setText("abc");
					((JButton) content.getComponent(content.getComponentCount() - 1)).doClick();
					// A refused save leaves the window open.
					assertTrue(frame.isShowing());
				}
			}
		});
		assertEquals(Arrays.asList("Value \"abc\" refused for preference MAX_TEXP"), Dialogs.messages);
		// The file is byte for byte the same as before, so nothing was written.
		assertEquals(saved, new String(Files.readAllBytes(file.toPath())));
	}
}

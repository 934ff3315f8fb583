package ch.nortetia.obs.nsts.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;

import java.io.File;

import org.junit.Test;

public class PreferencesReadWriteTest {

	@Test
	public void preferencesPersistAcrossStarts() {
		File file = new File(System.getProperty("user.home") + "/.NSTS/preferences.properties");
		file.delete();
		PreferencesConfiguration preferences = PreferencesConfiguration.getInstance();

		// First start: the missing file is created with the defaults
		PreferencesReadWrite.getInstance().readPreferences();
		assertTrue(file.exists());

		// Changed and saved, then changed again without saving: a new read gives the saved values
		preferences.setStringPreference(Preference.INSTRUMENT, "GIANO");
		preferences.setStringPreference(Preference.MAX_TEXP, "1200");
		preferences.setStringPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS, "true");
		PreferencesReadWrite.getInstance().writePreferences();
		preferences.setStringPreference(Preference.INSTRUMENT, "HARPS");
		preferences.setStringPreference(Preference.MAX_TEXP, "1");
		preferences.setStringPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS, "false");

		PreferencesReadWrite.getInstance().readPreferences();
		assertEquals("GIANO", preferences.getStringPreference(Preference.INSTRUMENT));
		assertEquals(1200, preferences.getDoublePreference(Preference.MAX_TEXP), 0);
		assertTrue(preferences.getBooleanPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS));
		assertEquals("Offline", preferences.getStringPreference(Preference.SCHEDULER_MODE));
	}
}

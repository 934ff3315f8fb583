/*
 * Runs the instrument configuration parser with the scheduler mode preference set to Online, once
 * against a FakeSequencer on port 3000 that serves the GIANO configuration from the test
 * resources, and once with nothing listening. Before each test the instrument and mode preferences
 * are set on the shared preferences singleton. After each test the mode goes back to Offline, so
 * Online does not carry into later tests.
 */
package ch.nortetia.obs.nsts.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.communication.FakeSequencer;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InstrumentConfigParserOnlineTest {

	@Before
	public void online() {
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, "HARPS-N");
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Online");
	}

	@After
	public void offline() {
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Offline");
	}

	@Test
	public void configurationFromSequencer() throws Exception {
		String giano = new String(getClass().getResourceAsStream("/config/GianoConfig.xml").readAllBytes(),
				StandardCharsets.UTF_8);
		// The fake answers the ALIVE request with Alive and every other request with the GIANO
		// XML. It is closed before the assertion, which only reads the singleton that the parse
		// filled.
		try (FakeSequencer sequencer = new FakeSequencer(3000, request -> request.equals("ALIVE") ? "Alive" : giano)) {
			new InstrumentConfigParser().parseConfigurationFile();
		}
		assertEquals("GIANO", InstrumentConfiguration.getInstance().getConfigName());
	}

	@Test
	public void sequencerDownWorkOffline() {
		Dialogs.autoClose();
		// With no answer the parser shows the warning, switches the mode preference to Offline and
		// loads the bundled HARPS-N file, as the three assertions check.
		new InstrumentConfigParser().parseConfigurationFile();
		assertTrue(Dialogs.messages.contains("The sequencer does not answer."));
		assertEquals("Offline", PreferencesConfiguration.getInstance().getStringPreference(Preference.SCHEDULER_MODE));
		assertEquals("HARPS-N", InstrumentConfiguration.getInstance().getConfigName());
	}
}

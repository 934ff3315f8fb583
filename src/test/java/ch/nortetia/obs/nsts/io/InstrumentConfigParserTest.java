/*
 * Checks that the instrument configuration parser fills the InstrumentConfiguration singleton from
 * each bundled instrument file, and from an XML file given by path. Each parse starts from
 * emptyConfiguration, which clears the singleton's private static field by reflection so that
 * getInstance builds a new one. The parser fills that same instance, so the reference returned
 * before the parse can be read after it. The faulty-file test reads its warnings back from the
 * program's log directory under the user's home. The class teardown loads HARPS-N again, so later
 * test classes find that configuration.
 */
package ch.nortetia.obs.nsts.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.enums.Constraint;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.ScienceObservationBloc;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class InstrumentConfigParserTest {

	@BeforeClass
	public static void closeDialogs() {
		// Set once for the class before any parse, so warnings raised while parsing go to
		// Dialogs.messages instead of waiting on a user.
		Dialogs.autoClose();
	}

	/** Leaves the default configuration loaded for the tests that follow. */
	@AfterClass
	public static void defaultConfiguration() throws Exception {
		// The reset comes first so that HARPS-N fills a new instance rather than the one the last
		// test left behind.
		emptyConfiguration();
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, "HARPS-N");
		new InstrumentConfigParser().parseConfigurationFile();
	}

	/** Starts from an empty configuration, as a fresh program does. */
	private static InstrumentConfiguration emptyConfiguration() throws Exception {
		// getDeclaredField reaches the private static field; setting it with a null target clears
		// it, so the next getInstance call builds a fresh configuration.
		Field instance = InstrumentConfiguration.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return InstrumentConfiguration.getInstance();
	}

	@Test
	public void bundledConfigurations() throws Exception {
		// instrument, default acquisition, default observation, one more template, telescope diameter
		String[][] cases = { { "HARPS-N", "HARPN_ech_acq_objA", "HARPN_ech_obs_all", "HARPN_sol_obs_all", "3.58" },
				{ "GIANO", "GIANO_acq_nodAB", "GIANO_obs_nodAB", "GIANO_obs_stareSky", "3.58" },
				{ "HARPS", "HARPS_ech_acq_objA", "HARPS_ech_obs_all", "HARPS_pol_obs_all", "3.57" },
				{ "SOPHIE", "SOPHIE_acq_HR_objAB", "SOPHIE_obs_all", "SOPHIE_cal_thoAB", "1.93" },
				{ "ESPRESSO", "ESPRESSO_singleHR_acq_obsky", "ESPRESSO_single_obs", "ESPRESSO_cal_fp", "8.2" } };
		// In Offline mode the parser reads the bundled file for the chosen instrument rather than
		// asking the sequencer.
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Offline");
		for (String[] c : cases) {
			// The reference is taken before parsing, and the assertions below read what the parser
			// put into this instance.
			InstrumentConfiguration configuration = emptyConfiguration();
			PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, c[0]);
			new InstrumentConfigParser().parseConfigurationFile();

			assertEquals(c[0], configuration.getConfigName());
			AbstractTemplate acquisition = configuration.getDefaultAcquisitionTemplate();
			assertEquals(c[1], acquisition.getName());
			// general keywords: of all templates (the name keyword takes the template's name), of acquisitions
			assertEquals(c[1], acquisition.getKeywordValue("TPL.ID"));
			assertTrue(acquisition.containsKeyword(Parameter.ALPHA.getKeywordMapping()));
			AbstractTemplate observation = configuration.getDefaultObservationTemplate();
			assertEquals(c[2], observation.getName());
			assertTrue(observation.containsKeyword(Parameter.TEXP.getKeywordMapping()));
			assertNotNull(configuration.getTemplateByName(c[3]));
			// The default observation template's name is not found among acquisition templates, so
			// that lookup keeps the two kinds apart.
			assertNull(configuration.getAcquisitionTemplateByName(c[2]));

			ScienceObservationBloc science = configuration.getBasicScienceObservationBloc();
			assertNotNull(science.getKeyword(Parameter.PROG_ID.getKeywordMapping()));
			// Each call hands out a new bloc, so editing one leaves the next untouched.
			assertNotSame(science, configuration.getBasicScienceObservationBloc());
			assertNotNull(configuration.getBasicCalibrationObservationBloc());
			assertNotNull(configuration.getBasicTechnicalObservationBloc());
			assertNotNull(configuration.getBasicSolarObservationBloc());
			// TELESCOPE_DIAMETER is a static field that each parse overwrites with the file's
			// constant, for example 8.2 after ESPRESSO, so it is checked inside the loop for each
			// instrument.
			assertEquals(Double.parseDouble(c[4]), InstrumentConfiguration.TELESCOPE_DIAMETER, 0);
			// Every bundled file yields exactly four main keyword names.
			assertEquals(4, configuration.getMainKeywordNames().size());
		}
		// the templates MainFrameController names for HARPS (still loaded) and a prebuilt bloc
		InstrumentConfiguration configuration = emptyConfiguration();
		// HARPS is parsed again into a fresh instance to check the lookups by short name, which
		// only find templates of the matching kind.
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, "HARPS");
		new InstrumentConfigParser().parseConfigurationFile();
		assertEquals("HARPS_eggs_acq_objAB", configuration.getEggsAcquisitionTemplateByShortName("eggs_acq_objAB").getName());
		assertEquals("HARPS_pol_acq_circ", configuration.getPolAcquisitionTemplateByShortName("pol_acq_circ").getName());
		assertNull(configuration.getEchAcquisitionTemplateByShortName("pol_acq_circ"));
		assertNotNull(configuration.getObservationTemplateByName("HARPS_eggs_obs_all"));
		// a template's own keyword wins over the general one
		assertEquals("STAR,SKY,G2", configuration.getEchAcquisitionTemplateByShortName("ech_acq_objAB")
				.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping()));
		// A prebuilt calibration bloc, whose first child is its calibration template.
		AbstractObservationBloc calibration = configuration.getObservationByName("OB_Calib_ThAr");
		assertEquals("ThAr", calibration.getKeywordValue(Parameter.TARGETNAME.getKeywordMapping()));
		assertEquals("HARPS_ech_cal_thoAB", ((AbstractTemplate) calibration.getChildAt(0)).getName());
	}

	@Test
	public void fileByPathWithFaults() throws Exception {
		// Three faults in one small file: an unknown constraint name, a telescope diameter that is
		// not a number, and an image quality constant with no value. Each fault is logged and
		// skipped while the other entries still load.
		File file = File.createTempFile("config", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<configuration instrument=\"HARPS\"><constraints>"
				+ "<constraint name=\"MOON_DISTANCE\" min=\"30\"/><constraint name=\"AIRMASS\" max=\"1.8\"/></constraints>"
				+ "<template name=\"T_acq\" type=\"acq\" default=\"true\"/>"
				+ "<constants><constant name=\"TELESCOPE_DIAMETER\" value=\"big\"/><constant name=\"IMAGE_QUALITY\"/>"
				+ "<constant name=\"FIBER_DIAMETER\" value=\"2.5\"/></constants></configuration>").getBytes());
		InstrumentConfiguration configuration = emptyConfiguration();
		// Set beforehand so that the last assertion can show the bad value left the field at 3.6.
		InstrumentConfiguration.TELESCOPE_DIAMETER = 3.6;
		new InstrumentConfigParser().parseConfigurationFile(file.getPath());

		StringBuilder log = new StringBuilder();
		// The text of every file in the log directory is joined, so the check does not depend on
		// which log file this run wrote to.
		for (File logFile : new File(System.getProperty("user.home") + "/.NSTS/log").listFiles()) {
			log.append(new String(Files.readAllBytes(logFile.toPath())));
		}
		assertTrue(log.toString().contains("Unknown name for constraint found in configuration file -> MOON_DISTANCE"));
		assertTrue(log.toString().contains("One constants has a wrong format inside config file -> TELESCOPE_DIAMETER"));
		assertTrue(log.toString().contains("One constants has a wrong format inside config file -> IMAGE_QUALITY"));
		// the rest is loaded
		assertTrue(Constraint.AIRMASS.isSet());
		assertEquals(1.8, Constraint.AIRMASS.getMaxValue(), 0);
		assertEquals("T_acq", configuration.getDefaultAcquisitionTemplate().getName());
		assertEquals(2.5, InstrumentConfiguration.FIBER_DIAMETER, 0);
		assertEquals(3.6, InstrumentConfiguration.TELESCOPE_DIAMETER, 0);
	}
}

/*
 * Tests the saving and reloading of observation lists, and the OBD text written for one bloc. The
 * class setup loads the HARPS-N configuration offline once, so that star() and the calibration
 * lookup can take prebuilt blocs from the configuration singleton. The first test inserts two
 * edited blocs through MainFrameController, reopens the list from the temporary save, and compares
 * the loaded blocs field by field with assertSameBloc and assertSameKeywords. The second test
 * checks which keywords ListWriter puts into the text of a single bloc.
 */
package ch.nortetia.obs.nsts.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.controllers.MainFrameController;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.model.XTCDataModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;
import ch.nortetia.obs.nsts.structures.keywords.RegexpKeyword;

import java.awt.Color;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ListFilesTest {

	@BeforeClass
	public static void configure() {
		Dialogs.autoClose();
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, "HARPS-N");
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Offline");
		new InstrumentConfigParser().parseConfigurationFile();
	}

	private static AbstractObservationBloc star() {
		// A target name is set so the bloc carries a value that both the saved text and the
		// reloaded list must keep.
		AbstractObservationBloc star = InstrumentConfiguration.getInstance().getObservationByName("OB_Star_objA");
		star.setKeywordValue("OBS.TARG.NAME", "HD 1");
		return star;
	}

	@Test
	public void temporarySaveReopensTheList() {
		ObserverModel observer = new ObserverModel();
		ObservationsListModel list = new ObservationsListModel();
		// The checker singleton is given the same list and observer models that the controller is
		// built on, before any insert.
		ModelChecker.getInstance().setModels(list, observer);
		MainFrameController controller = new MainFrameController(list, observer, new XTCDataModel());
		AbstractObservationBloc star = star();
		// Colors, a keyword value and a comment are set on the bloc and its template, so the
		// reload has to carry more than the defaults.
		star.setDisplayedColor(Color.RED);
		AbstractTemplate acquisition = (AbstractTemplate) star.getChildAt(0);
		acquisition.setKeywordValue("TEL.TARG.ALPHA", "01:02:03.000");
		acquisition.setComment("check the guiding");
		acquisition.setDisplayedColor(Color.BLUE);
		AbstractObservationBloc calibration = InstrumentConfiguration.getInstance().getObservationByName(
				"OB_Calib_ThAr");
		// A DONE state checks that the processing state is saved as well.
		calibration.setProcessingState(ProcessingState.DONE);

		// Each change writes the temporary save, which the list is then opened from
		controller.insertNewObservation(star);
		controller.insertNewObservation(calibration);
		controller.openObservationList(true);

		// The reopened list must hold both blocs, in the order they were inserted.
		assertEquals(2, list.getRoot().getChildCount());
		assertSameBloc(star, (AbstractObservationBloc) list.getRoot().getChildAt(0));
		assertSameBloc(calibration, (AbstractObservationBloc) list.getRoot().getChildAt(1));
	}

	private static void assertSameBloc(AbstractObservationBloc expected, AbstractObservationBloc actual) {
		// assertNotSame shows that the list holds objects read back from the save, not the ones
		// that were inserted.
		assertNotSame(expected, actual);
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getProcessingState(), actual.getProcessingState());
		assertEquals(expected.getCheckState(), actual.getCheckState());
		assertEquals(expected.getDisplayedColor(), actual.getDisplayedColor());
		assertSameKeywords(expected.getKeywordsList(), actual.getKeywordsList());
		// The child counts are compared first, so the loop below stays in range for both blocs.
		assertEquals(expected.getChildCount(), actual.getChildCount());
		for (int index = 0; index < expected.getChildCount(); index++) {
			AbstractTemplate expectedTemplate = (AbstractTemplate) expected.getChildAt(index);
			AbstractTemplate actualTemplate = (AbstractTemplate) actual.getChildAt(index);
			assertEquals(expectedTemplate.getName(), actualTemplate.getName());
			assertEquals(expectedTemplate.getDisplayedColor(), actualTemplate.getDisplayedColor());
			assertEquals(expectedTemplate.getComment(), actualTemplate.getComment());
			assertSameKeywords(expectedTemplate.getKeywordsList(), actualTemplate.getKeywordsList());
		}
	}

	/**
	 * Keywords are compared in order, by name and by string value, so a reload that reorders them
	 * fails.
	 */
	private static void assertSameKeywords(List<AbstractKeyword> expected, List<AbstractKeyword> actual) {
		assertEquals(expected.size(), actual.size());
		for (int index = 0; index < expected.size(); index++) {
			assertEquals(expected.get(index).getName(), actual.get(index).getName());
			assertEquals(expected.get(index).getCurrentValueToString(), actual.get(index).getCurrentValueToString());
		}
	}

	@Test
	public void obdTextHoldsTheSentKeywordsOfTheBlocAndOfEachTemplate() {
		AbstractObservationBloc star = star();
		AbstractTemplate observation = (AbstractTemplate) star.getChildAt(1);
		// Its last constructor argument is false, where the other keywords in these tests use
		// true, and the text is expected to leave it out.
		observation.addKeyword(new RegexpKeyword("INS.LOCAL", "Local", "true", "x", ".*", "false"));

		String text = ListWriter.getInstance().getObdText(star);

		// The text opens with a header block, and the bloc's name and target follow its end
		// marker.
		assertTrue(text.startsWith("PAF.HDR.START;\n"));
		assertTrue(text.contains("PAF.HDR.END;\nOBS.NAME \"OB_Star_objA\"\nOBS.TARG.NAME \"HD 1\"\n"));
		assertTrue(text.contains("TPL.ID \"HARPN_ech_acq_objA\"\nTPL.NAME \"HARPN_ech_acq_objA\"\n"));
		assertTrue(text.contains("TPL.ID \"HARPN_ech_obs_all\"\n"));
		// The expected value is read from the template, so the check does not fix a number.
		assertTrue(text.contains("DET.WIN1.UIT1 \"" + observation.getKeywordValue("DET.WIN1.UIT1") + "\"\n"));
		assertFalse(text.contains("INS.LOCAL"));
		// Splitting yields one more piece than there are matches, so 3 pieces mean two TPL.ID
		// lines: one for the acquisition template and one for the observation template.
		assertEquals(2, text.split("TPL.ID").length - 1);
	}
}

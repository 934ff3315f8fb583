/*
 * Checks what ModelChecker lays out for blocs built from HARPS-N's configuration: each template's
 * start time and airmass, and each bloc's check state, with the observer's time fixed at J2000.
 * The instrument and Offline mode are set once, and the configuration is parsed before any bloc is
 * taken from it. Each test then points the shared checker at its own list and observer.
 */
package ch.nortetia.obs.nsts.computations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.controllers.MainFrameController;
import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.io.InstrumentConfigParser;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.model.XTCDataModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModelCheckerTest {

	/** 2000-01-01 12:00 UT, Julian day 2451545.0 */
	private static final Date J2000 = new Date(946728000000L);

	@BeforeClass
	public static void configure() {
		Dialogs.autoClose();
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, "HARPS-N");
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Offline");
		new InstrumentConfigParser().parseConfigurationFile();
	}

	/**
	 * Takes the configuration's OB_Star_objA and writes the coordinates, as sexagesimal strings,
	 * into its first child, the acquisition template.
	 */
	private static AbstractObservationBloc star(String alpha, String delta) {
		AbstractObservationBloc star = InstrumentConfiguration.getInstance().getObservationByName("OB_Star_objA");
		AbstractTemplate acquisition = (AbstractTemplate) star.getChildAt(0);
		acquisition.setKeywordValue(Parameter.ALPHA.getKeywordMapping(), alpha);
		acquisition.setKeywordValue(Parameter.DELTA.getKeywordMapping(), delta);
		return star;
	}

	private static AbstractTemplate template(AbstractObservationBloc obBloc, int index) {
		return (AbstractTemplate) obBloc.getChildAt(index);
	}

	/**
	 * By hand, at the HARPS-N site (latitude 28.754, longitude -17.889): at J2000 the mean sidereal
	 * time at Greenwich is 280.46061837 deg, the local one 280.46061837 - 17.889 = 262.57161837 deg
	 * = 17h30m17.188s. A target at alpha 17:30:17.188 transits; at delta 28.754 - 30 = -1.246 deg
	 * (-01:14:45.60) its zenith distance is 30 deg, its airmass 1 / cos(30 deg) = 1.1547.
	 */
	@Test
	public void eachInsertGivesStartTimesAirmassesAndCheckStates() {
		ObserverModel observer = new ObserverModel();
		ObservationsListModel list = new ObservationsListModel();
		ModelChecker.getInstance().setModels(list, observer);
		MainFrameController controller = new MainFrameController(list, observer, new XTCDataModel());
		// The first laid-out bloc is expected to start at this time.
		observer.setCurrentTime(J2000);

		AbstractObservationBloc transit = star("17:30:17.188", "-01:14:45.60");
		// Declination -80 at latitude 28.754 culminates at 90 - (28.754 + 80) = -18.754 deg, so
		// this target is below the horizon whatever the time.
		AbstractObservationBloc low = star("05:30:17.188", "-80:00:00.00");
		controller.insertNewObservation(transit);
		controller.insertNewObservation(low);

		assertEquals(J2000, template(transit, 0).getStartTime());
		// 1 / cos(30 deg) = 1.15470; the 0.0005 tolerance covers rounding at the fourth decimal.
		assertEquals(1.1547, template(transit, 0).getAirmass(), 0.0005);
		// Acquisition: pointing 300 s + setup 60 s; observation: flush 5 + TEXP 900 + low read 90
		// + disk 3 s
		assertEquals(J2000.getTime() + 360000, template(transit, 1).getStartTime().getTime());
		// The second bloc starts where the first ends: 360 + 5 + 900 + 90 + 3 = 1358 s after
		// J2000.
		assertEquals(J2000.getTime() + 1358000, template(low, 0).getStartTime().getTime());
		assertEquals(CheckState.OK, transit.getCheckState());
		// Below the horizon: the configuration's AIRMASS constraint (max 2.0, ERROR) is broken
		assertTrue(Double.isInfinite(template(low, 0).getAirmass()));
		assertEquals(CheckState.ERROR, low.getCheckState());
	}

	@Test
	public void sentBlocIsNotLaidOutAndBlocWithoutTargetStaysOk() {
		ObserverModel observer = new ObserverModel();
		ObservationsListModel list = new ObservationsListModel();
		ModelChecker.getInstance().setModels(list, observer);
		observer.setCurrentTime(J2000);
		AbstractObservationBloc sent = star("05:30:17.188", "-80:00:00.00");
		sent.setProcessingState(ProcessingState.SENT);
		AbstractObservationBloc calibration = InstrumentConfiguration.getInstance().getObservationByName(
				"OB_Calib_ThAr");
		list.insertObservation(sent, 0);
		list.insertObservation(calibration, 1);

		// The check runs directly, with no controller, on blocs inserted straight into the list.
		ModelChecker.getInstance().checkModel();

		assertNull(template(sent, 0).getStartTime());
		// The sent bloc gets no start time and stays OK even though its target is below the
		// horizon.
		assertEquals(CheckState.OK, sent.getCheckState());
		// The calibration starts at J2000 because the sent bloc before it takes no time; having no
		// target, its airmass is 0.
		assertEquals(J2000, template(calibration, 0).getStartTime());
		assertEquals(0, template(calibration, 0).getAirmass(), 0);
		assertEquals(CheckState.OK, calibration.getCheckState());
	}
}

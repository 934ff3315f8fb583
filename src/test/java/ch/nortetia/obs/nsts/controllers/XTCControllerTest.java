package ch.nortetia.obs.nsts.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.model.XTCDataModel;

import org.junit.Test;

public class XTCControllerTest {

	private XTCDataModel model = new XTCDataModel();
	private XTCController controller = new XTCController(model);

	/** The exposure time computed for an SNR gives that SNR back; the table is told of each. */
	@Test
	public void exposureTimeForSnrGivesBackSnr() {
		// A one-slot array lets the listener lambda count events, since a lambda may only capture
		// effectively final locals.
		int[] tableEvents = { 0 };
		model.addTableModelListener(e -> tableEvents[0]++);
		// Field 6 takes the SNR; the single table event shows the derived exposure time is set in
		// the same update.
		controller.setValueInModel(6, "80");
		assertEquals(1, tableEvents[0]);
		double texp = model.getExposureTime();
		assertTrue(texp > 0);
		controller.setValueInModel(5, "" + texp);
		assertEquals(texp, model.getExposureTime(), 0);
		// Only near 80, because the SNR is computed back from the exposure time.
		assertEquals(80, model.getSnr(), 0.1);
	}

	/** A field value that is not a number is refused with a warning. */
	@Test
	public void badFieldValueRefused() {
		// Set first so the warning for "abc" can be read from Dialogs.messages below.
		Dialogs.autoClose();
		controller.setValueInModel(2, "abc");
		assertEquals(5, model.getObjectMagnitude(), 0);
		assertTrue(Dialogs.messages.toString().contains("abc"));
	}
}

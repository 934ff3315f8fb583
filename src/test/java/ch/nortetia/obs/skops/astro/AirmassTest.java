package ch.nortetia.obs.skops.astro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AirmassTest {

	@Test
	public void checkTrajectoryOfTonight() {
		// Latitude 28.754 sets the altitudes worked out in the comments below.
		Airmass.setObservatory(28.754, -17.889, 2387);
		// Delta +89 stays between 27.75 and 29.75 deg high all night: airmass 2.02 to 2.15
		assertTrue(Airmass.checkTrajectory(0, 89, 2.5));
		assertFalse(Airmass.checkTrajectory(0, 89, 1.5));
		// Delta -80 culminates at 90 - 28.754 - 80 < 0 deg: never up
		assertFalse(Airmass.checkTrajectory(0, -80, 10));
	}
}

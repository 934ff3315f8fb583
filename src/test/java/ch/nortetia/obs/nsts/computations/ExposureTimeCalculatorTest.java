package ch.nortetia.obs.nsts.computations;

import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.model.InstrumentConfiguration;

import org.junit.Test;

public class ExposureTimeCalculatorTest {

	/** A fainter star, a higher SNR and a worse seeing each ask a longer exposure. */
	@Test
	public void texpGrowsWithMagnitudeSnrAndSeeing() {
		double texp = texp(8, 100, 1.0);
		assertTrue(texp > 0);
		assertTrue(texp(9, 100, 1.0) > texp);
		assertTrue(texp(8, 150, 1.0) > texp);
		assertTrue(texp(8, 100, 2.0) > texp);
	}

	/**
	 * Every argument but magnitude, SNR and seeing is fixed, so each assertion changes one input
	 * at a time.
	 */
	private static double texp(double magnitude, double snr, double seeing) {
		return ExposureTimeCalculator.computeTexp(InstrumentConfiguration.DEFAULT_ORDER, 5500.0,
				"G0", 1.2, magnitude, 0, "Low", snr, seeing, false);
	}
}

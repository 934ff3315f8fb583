package ch.nortetia.obs.nsts.computations;

import ch.nortetia.obs.nsts.model.InstrumentConfiguration;

import java.util.List;

/**
 * Photon budget of the echelle spectrograph: object and sky counts per pixel, signal-to-noise
 * ratio, and the exposure time that reaches a wanted signal-to-noise ratio.
 */
public class ExposureTimeCalculator {

	/** Photons s-1 cm-2 A-1 of a star of magnitude V = 0 at 5500 A (Vega zero point). */
	private static final double ZERO_POINT_FLUX = 1000.0;
	/** The spectral types of the XTC and their effective temperatures [K]. */
	private static final String[] SPECTRAL_TYPES = { "F0", "G0", "K0", "M0" };
	/**
	 * Same index as SPECTRAL_TYPES.
	 */
	private static final double[] TEMPERATURES = { 7200, 5900, 5200, 3850 };
	/** Share of the fibre light that the narrower slit of the HR mode lets through. */
	private static final double HR_TRANSMISSION = 0.6;

	/**
	 * @return the XTC spectral type (F0, G0, K0, M0) nearest to the given type by its letter,
	 *         G0 when the letter is unknown
	 */
	public static String nearestSpectralType(String spectralType) {
		return SPECTRAL_TYPES[typeIndex(spectralType)];
	}

	private static int typeIndex(String spectralType) {
		// Index in "OBAFGKMLTY" minus 3, kept within 0..3: O, B, A, F give F0, K2V gives K0, M, L,
		// T, Y give M0. Null, empty or an unknown letter gives 1, G0.
		int index = spectralType == null || spectralType.isEmpty() ? -1
				: "OBAFGKMLTY".indexOf(Character.toUpperCase(spectralType.charAt(0)));
		return index < 0 ? 1 : Math.max(0, Math.min(3, index - 3));
	}

	/**
	 * Computes the exposure time [s] that gives the wanted SNR per pixel at the wavelength lambda
	 * [Angstrom] of the given echelle order.
	 */
	public static double computeTexp(int order, double lambda,
			String spectralType, double airmass, double magnitude,
			int daysFromNewMoon, String detReadSpeed, double snr,
			double seeing, boolean hrMode) {
		// The row whose order number is nearest to the given one; a tie keeps the earlier row.
		double[] spectralOrder = null;
		for (double[] candidate : SpectralData.getInstance().getSpectralOrders()) {
			if (spectralOrder == null
					|| Math.abs(candidate[0] - order) < Math.abs(spectralOrder[0] - order)) {
				spectralOrder = candidate;
			}
		}
		double[] rates = rates(spectralOrder, lambda, spectralType, airmass,
				magnitude, daysFromNewMoon, seeing, hrMode);
		// snr = O t / sqrt((O + S) t + RON^2), solved for t
		double b = snr * snr * (rates[1] + rates[2]);
		double ron = readNoise(detReadSpeed);
		return (b + Math.sqrt(b * b + 4 * Math.pow(rates[1] * snr * ron, 2)))
				/ (2 * rates[1] * rates[1]);
	}

	/**
	 * Computes the 24 columns of {@link ch.nortetia.obs.nsts.model.XTCDataModel} for each echelle
	 * order and the given exposure time [s].
	 */
	public static double[][] computeData(String spectralType, double airmass,
			double magnitude, int daysFromNewMoon, String detReadSpeed,
			double exposureTime, double seeing, boolean hrMode) {
		List<double[]> orders = SpectralData.getInstance().getSpectralOrders();
		// Column 0 order, 1 lambda min total, three groups of six at 2, 8 and 14, then 20 to 23.
		double[][] data = new double[orders.size()][24];
		double ron = readNoise(detReadSpeed);
		for (int i = 0; i < data.length; i++) {
			double[] order = orders.get(i);
			double[] row = data[i];
			row[0] = order[0];
			row[1] = order[1];
			// Lambda max total, total width, free spectral range width, dispersion.
			row[20] = order[5];
			row[21] = round(order[5] - order[1]);
			row[22] = round(order[4] - order[2]);
			row[23] = order[6];
			// Lambda min of the free spectral range, centre and lambda max, at columns 2, 8, 14
			for (int j = 0; j < 3; j++) {
				// j = 0, 1, 2 takes order[2], order[3], order[4]: FSR min, centre, FSR max.
				double[] rates = rates(order, order[2 + j], spectralType, airmass,
						magnitude, daysFromNewMoon, seeing, hrMode);
				double object = rates[1] * exposureTime;
				double sky = rates[2] * exposureTime;
				row[2 + 6 * j] = order[2 + j];
				row[3 + 6 * j] = round(rates[0]);
				row[4 + 6 * j] = round(object);
				row[5 + 6 * j] = round(sky);
				row[6 + 6 * j] = round(object + sky);
				// The SNR column is capped at SNR_SATURATION.
				row[7 + 6 * j] = round(Math.min(InstrumentConfiguration.SNR_SATURATION,
						object / Math.sqrt(object + sky + ron * ron)));
			}
		}
		return data;
	}

	/**
	 * @return the average RV precision [m/s] from the SNR at the centres of the orders
	 */
	public static double computeRvPrecision(double[][] computedData) {
		double snr = 0;
		for (double[] row : computedData) {
			// Column 13 is the SNR at the order centre (7 + 6). An empty table leaves snr at 0 and
			// the result at infinity.
			snr += row[13] / computedData.length;
		}
		return InstrumentConfiguration.RV_CONSTANT / snr;
	}

	/**
	 * @return total efficiency [%], object and sky photoelectrons per second and pixel at lambda
	 */
	private static double[] rates(double[] order, double lambda,
			String spectralType, double airmass, double magnitude,
			int daysFromNewMoon, double seeing, boolean hrMode) {
		// Blaze function, sinc^2 of pi m (1 - lambdaCentre / lambda), 0.41 at the FSR limits
		double x = Math.PI * order[0] * (1 - order[3] / lambda);
		// order[7] is the peak efficiency in percent. At the centre x is 0 and the blaze is taken
		// as 1, avoiding 0/0.
		double instrument = order[7] / 100 * (x == 0 ? 1 : Math.pow(Math.sin(x) / x, 2))
				* (hrMode ? HR_TRANSMISSION : 1);
		// Gaussian image of FWHM seeing (+) image quality on the fibre entrance
		double fwhm = Math.hypot(seeing, InstrumentConfiguration.IMAGE_QUALITY);
		// Share of a Gaussian image inside a fibre of diameter D: 1 - 2^-(D/FWHM)^2, so 0.5 when D
		// equals the FWHM.
		double injection = 1 - Math.pow(2, -Math.pow(InstrumentConfiguration.FIBER_DIAMETER / fwhm, 2));
		// Extinction [mag/airmass]: Rayleigh term and a flat aerosol term
		double atmosphere = Math.pow(10, -0.4 * airmass * (0.11 * Math.pow(5500 / lambda, 4) + 0.02));
		// Flux times area times dispersion [A/pixel] gives photons per second and pixel.
		double collected = ZERO_POINT_FLUX * Math.PI
				* Math.pow(50 * InstrumentConfiguration.TELESCOPE_DIAMETER, 2)
				* InstrumentConfiguration.TELESCOPE_RATIO_SURFACE * instrument * order[6];
		// Sky V [mag/arcsec^2] from 21.8 at new moon to 20.0 at full moon, solar spectrum
		double skyMagnitude = 21.8 - 0.0092 * daysFromNewMoon * daysFromNewMoon;
		double fiberArea = Math.PI * Math.pow(InstrumentConfiguration.FIBER_DIAMETER / 2, 2);
		return new double[] { 100 * instrument * injection * atmosphere,
				collected * injection * atmosphere * Math.pow(10, -0.4 * magnitude)
						* photons(TEMPERATURES[typeIndex(spectralType)], lambda),
				collected * fiberArea * Math.pow(10, -0.4 * skyMagnitude) * photons(5900, lambda) };
	}

	/** Black body photon flux at lambda [Angstrom] relative to 5500 A. */
	private static double photons(double temperature, double lambda) {
		// 1.4388e8 is hc/k in Angstrom kelvin. The ratio is 1 at 5500 A for any temperature.
		return Math.pow(5500 / lambda, 4) * Math.expm1(1.4388e8 / (5500 * temperature))
				/ Math.expm1(1.4388e8 / (lambda * temperature));
	}

	private static double readNoise(String detReadSpeed) {
		// Any value starting with "high", case ignored, is high; null or anything else is low.
		// getDuration uses the same rule.
		return detReadSpeed != null && detReadSpeed.toLowerCase().startsWith("high")
				? InstrumentConfiguration.DET_READ_HIGH_RON
				: InstrumentConfiguration.DET_READ_LOW_RON;
	}

	private static double round(double value) {
		// Four decimals: 1.23456 gives 1.2346.
		return Math.round(value * 1e4) / 1e4;
	}
}

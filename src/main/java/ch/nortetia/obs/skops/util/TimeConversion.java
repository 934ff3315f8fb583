package ch.nortetia.obs.skops.util;

/**
 * Conversions of sexagesimal strings to seconds.
 */
public class TimeConversion {

	private TimeConversion() {
	}

	/**
	 * "HH:MM:SS.s" to seconds of time.
	 */
	public static double convertFormattedHourToSecOfTime(String formattedHour) {
		return convertSexagesimal(formattedHour);
	}

	/**
	 * "+-DD:MM:SS.s" to seconds of arc; the sign applies to the whole value, also for "-00:..".
	 */
	public static double convertFormattedAngleToSecOfAngle(String formattedAngle) {
		return convertSexagesimal(formattedAngle);
	}

	/**
	 * Up to three fields separated by ':' (units, minutes, seconds), an optional sign in front.
	 */
	private static double convertSexagesimal(String value) {
		value = value.trim();
		// The sign is taken from the text, not the first field, so "-00:30:00" gives -1800 rather
		// than +1800.
		double sign = value.startsWith("-") ? -1. : 1.;
		if (value.startsWith("-") || value.startsWith("+")) {
			value = value.substring(1);
		}
		String[] fields = value.split(":");
		double seconds = 0.;
		double factor = 3600.;
		for (String field : fields) {
			// Each field weighs 60 times less than the one before: "01:02:03" gives 3600 + 120 + 3
			// = 3723.
			seconds += Double.parseDouble(field) * factor;
			factor /= 60.;
		}
		return sign * seconds;
	}
}

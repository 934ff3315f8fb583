/*
 * Right ascension checked as an unsigned sexagesimal value below 24 hours and within optional
 * bounds. A min or max that does not parse becomes null, and that side then has no bound.
 */
package ch.nortetia.obs.nsts.structures.keywords;

/**
 * Right ascension, "HH:MM:SS.sss" (any number of decimals), within min and max when given.
 */
public class AlphaKeyword extends AbstractKeyword {

	private Double minSeconds;
	private Double maxSeconds;

	public AlphaKeyword(String name, String label, String setable, String defaultValue,
			String minValue, String maxValue, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.minSeconds = parseSexagesimal(minValue);
		this.maxSeconds = parseSexagesimal(maxValue);
	}

	/** @return the value as "HH:MM:SS.sss" */
	public String getCurrentValueWithHMSFormat() {
		Double seconds = parseSexagesimal(currentValue);
		if (seconds == null) {
			return currentValue;
		}
		// Rounds to milliseconds and then splits the value: 37230.5 seconds gives 10:20:30.500.
		long millis = Math.round(Math.abs(seconds) * 1000);
		return String.format("%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60,
				millis / 1000 % 60, millis % 1000);
	}

	@Override
	protected boolean isValid(String value) {
		Double seconds = parseSexagesimal(value);
		// The leading digit test refuses a signed value such as "+01:00:00", which
		// parseSexagesimal alone would take.
		return seconds != null && Character.isDigit(value.charAt(0)) && seconds < 24 * 3600
				&& isInRange(seconds, minSeconds, maxSeconds);
	}
}

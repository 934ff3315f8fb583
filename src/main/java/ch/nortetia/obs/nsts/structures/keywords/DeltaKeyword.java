package ch.nortetia.obs.nsts.structures.keywords;

/**
 * Declination, "+DD:MM:SS.ss" (sign optional, any number of decimals), between -90 and +90
 * degrees and within min and max when given.
 */
public class DeltaKeyword extends AbstractKeyword {

	private Double minSeconds;
	private Double maxSeconds;

	public DeltaKeyword(String name, String label, String setable, String defaultValue,
			String minValue, String maxValue, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.minSeconds = parseSexagesimal(minValue);
		this.maxSeconds = parseSexagesimal(maxValue);
	}

	@Override
	protected boolean isValid(String value) {
		Double seconds = parseSexagesimal(value);
		// 90 degrees is 324000 arc seconds, so "+90:00:00" is accepted and "+90:00:01" refused.
		// The sign is optional here.
		return seconds != null && Math.abs(seconds) <= 90 * 3600
				&& isInRange(seconds, minSeconds, maxSeconds);
	}
}

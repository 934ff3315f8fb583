package ch.nortetia.obs.nsts.structures.keywords;

/**
 * Declination, "+DD:MM:SS.ss" (sign optional, any number of decimals), between -90 and +90
 * degrees and within min and max when given.
 */
public class DeltaKeyword extends AbstractKeyword {

	private String currentValue;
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
	public String getCurrentValueToString() {
		return currentValue;
	}

	@Override
	protected boolean acceptValue(String value) {
		Double seconds = parseSexagesimal(value);
		if (seconds == null || Math.abs(seconds) > 90 * 3600
				|| (minSeconds != null && seconds < minSeconds)
				|| (maxSeconds != null && seconds > maxSeconds)) {
			return false;
		}
		currentValue = value;
		return true;
	}
}

package ch.nortetia.obs.nsts.structures.keywords;

/**
 * An integer between min and max.
 */
public class IntegerKeyword extends AbstractKeyword {

	private int currentValue;
	private int minValue;
	private int maxValue;

	public IntegerKeyword(String name, String label, String setable, int defaultValue,
			int minValue, int maxValue, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getCurrentValueToString() {
		return String.valueOf(currentValue);
	}

	@Override
	protected boolean acceptValue(String value) {
		try {
			int number = Integer.parseInt(value.trim());
			if (number < minValue || number > maxValue) {
				return false;
			}
			currentValue = number;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

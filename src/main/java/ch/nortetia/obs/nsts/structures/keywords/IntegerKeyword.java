/*
 * Integer keyword whose value must parse as an int within the inclusive bounds. The default is
 * stored as its decimal string without that check.
 */
package ch.nortetia.obs.nsts.structures.keywords;

/**
 * An integer between min and max.
 */
public class IntegerKeyword extends AbstractKeyword {

	private int minValue;
	private int maxValue;

	public IntegerKeyword(String name, String label, String setable, int defaultValue,
			int minValue, int maxValue, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = String.valueOf(defaultValue);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected boolean isValid(String value) {
		try {
			// Text such as "2.5", and numbers beyond the int range, throw here and are refused.
			int number = Integer.parseInt(value);
			return number >= minValue && number <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

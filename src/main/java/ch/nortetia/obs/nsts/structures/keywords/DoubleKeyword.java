package ch.nortetia.obs.nsts.structures.keywords;

/**
 * A real number between min and max.
 */
public class DoubleKeyword extends AbstractKeyword {

	private double minValue;
	private double maxValue;

	public DoubleKeyword(String name, String label, String setable, double defaultValue,
			double minValue, double maxValue, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		// Stored as text, so a default of 2 becomes "2.0".
		this.currentValue = String.valueOf(defaultValue);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public double getCurrentValue() {
		// The value always parses: it comes from a double or has passed isValid.
		return Double.parseDouble(currentValue);
	}

	/** Sets the value if it lies between min and max, otherwise a warning log. */
	public void setCurrentValue(double value) {
		setCurrentValueFromString(String.valueOf(value));
	}

	@Override
	protected boolean isValid(String value) {
		try {
			double number = Double.parseDouble(value);
			// Bounds are inclusive. NaN fails both comparisons and is refused.
			return number >= minValue && number <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

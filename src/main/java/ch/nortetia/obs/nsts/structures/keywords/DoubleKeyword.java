package ch.nortetia.obs.nsts.structures.keywords;

/**
 * A real number between min and max.
 */
public class DoubleKeyword extends AbstractKeyword {

	private double currentValue;
	private double minValue;
	private double maxValue;

	public DoubleKeyword(String name, String label, String setable, double defaultValue,
			double minValue, double maxValue, String sendingFlag) {
		super(name, label, setable, sendingFlag);
		this.currentValue = defaultValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public double getCurrentValue() {
		return currentValue;
	}

	/** Sets the value if it lies between min and max, otherwise a warning log. */
	public void setCurrentValue(double value) {
		setCurrentValueFromString(String.valueOf(value));
	}

	@Override
	public String getCurrentValueToString() {
		return String.valueOf(currentValue);
	}

	@Override
	protected boolean acceptValue(String value) {
		try {
			double number = Double.parseDouble(value);
			if (Double.isNaN(number) || number < minValue || number > maxValue) {
				return false;
			}
			currentValue = number;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}

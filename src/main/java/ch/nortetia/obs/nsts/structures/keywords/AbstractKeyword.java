package ch.nortetia.obs.nsts.structures.keywords;

import ch.nortetia.obs.nsts.io.LogWriter;
import ch.nortetia.obs.skops.util.TimeConversion;

/**
 * A keyword of a template or an observation bloc: a name, a label and a current value that each
 * type checks against its own rule.
 */
public abstract class AbstractKeyword implements Cloneable {

	private String name;
	private String label;
	private boolean settable;
	private boolean sent;

	/** The value, as the rule of the keyword took it */
	protected String currentValue;

	/**
	 * @param setable
	 *            the user may edit the value unless this is "false"
	 * @param sendingFlag
	 *            the keyword is written to the OBD and sent unless this is "false"
	 */
	public AbstractKeyword(String name, String label, String setable, String sendingFlag) {
		this.name = name;
		this.label = label;
		// Any flag other than "false", in any case, including null, means true.
		this.settable = !"false".equalsIgnoreCase(setable);
		this.sent = !"false".equalsIgnoreCase(sendingFlag);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/** @return true when the user may edit the value */
	public boolean isSettable() {
		return settable;
	}

	/** @return true when the keyword is written to the OBD and sent to the sequencer */
	public boolean isSent() {
		return sent;
	}

	public String getCurrentValueToString() {
		return currentValue;
	}

	/**
	 * Checks the value against the rule of the keyword and sets it when it fits it.
	 * 
	 * @return true when set; false, with a warning log, when refused (the value is unchanged)
	 */
	public boolean setCurrentValueFromString(String value) {
		// Null is refused before isValid, so subclasses may assume a non-null value. Defaults set
		// by constructors skip this check.
		if (value != null && isValid(value)) {
			currentValue = value;
			return true;
		}
		LogWriter.getInstance().printWarningLog(
				"Value \"" + value + "\" refused for keyword " + name);
		return false;
	}

	/**
	 * @return true when the value fits the rule of the keyword
	 */
	protected abstract boolean isValid(String value);

	/** @return a keyword of the same type and value, independent of this one */
	public AbstractKeyword copy() {
		try {
			// Object.clone is shallow: the String value is immutable, so it stays independent, but
			// fields such as a list of possible values are shared with the copy.
			return (AbstractKeyword) clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so clone never throws here.
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads "[+-]DD:MM:SS[.s...]".
	 * 
	 * @return the value in seconds (of time or of arc), null when the format does not fit
	 */
	static Double parseSexagesimal(String value) {
		// The first field needs exactly two digits, minutes and seconds 00 to 59. A trailing point
		// with no digits, as in "12:30:00.", is accepted.
		if (value == null || !value.matches("[+-]?\\d{2}:[0-5]\\d:[0-5]\\d(\\.\\d*)?")) {
			return null;
		}
		return TimeConversion.convertFormattedAngleToSecOfAngle(value);
	}

	/** @return true when the seconds lie within the bounds that are given (null: none) */
	static boolean isInRange(double seconds, Double minSeconds, Double maxSeconds) {
		// Both bounds are inclusive.
		return (minSeconds == null || seconds >= minSeconds) && (maxSeconds == null || seconds <= maxSeconds);
	}
}

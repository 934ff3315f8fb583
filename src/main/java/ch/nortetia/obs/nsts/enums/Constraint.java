package ch.nortetia.obs.nsts.enums;

/**
 * Observation constraints. The configuration file sets which ones apply, their bounds and the
 * state an observation bloc takes when it breaks them.
 */
public enum Constraint {
	AIRMASS, HOUR_ANGLE;

	/**
	 * Enum constants exist once, so these settings are shared by the whole program: setting a
	 * bound on a constant changes it for every user.
	 */
	private boolean isSet = false;
	/**
	 * Double.MIN_VALUE is the smallest positive double, so the open lower bound has to be
	 * -Double.MAX_VALUE.
	 */
	private double minValue = -Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;
	/**
	 * A constraint that is not configured makes a breaking bloc a WARNING.
	 */
	private CheckState stateType = CheckState.WARNING;

	/**
	 * @param name
	 *            name of the constraint, in any case
	 * @return the constraint of that name, null when unknown
	 */
	public static Constraint getConstraintFromName(String name) {
		for (Constraint constraint : values()) {
			if (constraint.name().equalsIgnoreCase(name)) {
				return constraint;
			}
		}
		return null;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setIsSet(boolean isSet) {
		this.isSet = isSet;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMin(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	/** @return the state a bloc takes when it breaks this constraint */
	public CheckState getStateType() {
		return stateType;
	}

	public void setStateType(CheckState stateType) {
		this.stateType = stateType;
	}
}

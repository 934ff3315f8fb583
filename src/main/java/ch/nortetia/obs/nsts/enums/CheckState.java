package ch.nortetia.obs.nsts.enums;

/**
 * Result of the check of an observation bloc against the constraints.
 */
public enum CheckState {
	OK, WARNING, ERROR;

	/**
	 * @param name
	 *            name of the state, in any case
	 * @return the state of that name, null when unknown
	 */
	public static CheckState getCheckStateFromName(String name) {
		for (CheckState checkState : values()) {
			// A null name matches no state, so it gives null rather than an exception.
			if (checkState.name().equalsIgnoreCase(name)) {
				return checkState;
			}
		}
		return null;
	}
}

package ch.nortetia.obs.nsts.enums;

/**
 * User preferences, each with its default value.
 */
public enum Preference {
	INSTRUMENT("HARPS-N"),
	/** "Offline" or "Online" (reads the configuration from and sends blocs to the sequencer) */
	SCHEDULER_MODE("Offline"),
	/** seconds */
	MAX_TEXP("3600"),
	/**
	 * Defaults are strings; whoever reads a preference parses it, here as a number or a boolean.
	 */
	TEXP_MULTIPLICATION_FACTOR("2"),
	AVERAGE_AIRMASS("1.2"),
	/** arcseconds */
	AVERAGE_SEEING("1.0"),
	COMPUTE_TEXP_FIXED_AIRMASS("false"),
	/**
	 * Read once when the enum is loaded; a later change of user.home is not seen.
	 */
	CATALOG_FOLDER(System.getProperty("user.home"));

	private final String defaultValue;

	private Preference(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}

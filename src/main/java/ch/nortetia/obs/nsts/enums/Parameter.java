package ch.nortetia.obs.nsts.enums;

/**
 * Parameters the program reads or sets in templates and blocs. The configuration file maps each
 * local name (the constant's name) to the keyword name of the instrument.
 */
public enum Parameter {
	ACCESS_STATUS, ALPHA, ALPHAPM, BV, CATALOG, DELTA, DELTAPM, DETREADMODE, DPRTYPE, EPOCH,
	EQUINOX, GIANO_NGROUPS, GIANO_NPAIRS, GIANO_TEXP, INSFIBER, MAGNITUDE, MAGNITUDE_Z, PROG_ID,
	RADIALVELOCITY, SPECTRALTYPE, TARGETNAME, TEXP;

	/**
	 * Null until the configuration sets it, and shared program-wide because each constant exists
	 * once.
	 */
	private String keywordMapping;

	/**
	 * @param name
	 *            local name of the parameter
	 * @return the parameter of that name, null when unknown
	 */
	public static Parameter getParameterFromName(String name) {
		for (Parameter parameter : values()) {
			// Unlike the lookups of CheckState and Constraint, this one is case-sensitive.
			if (parameter.name().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	/** @return the keyword name mapped by the configuration, null when not mapped */
	public String getKeywordMapping() {
		return keywordMapping;
	}

	public void setKeywordMapping(String keywordMapping) {
		this.keywordMapping = keywordMapping;
	}
}

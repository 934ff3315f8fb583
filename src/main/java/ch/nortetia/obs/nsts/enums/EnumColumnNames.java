package ch.nortetia.obs.nsts.enums;

/**
 * Symbolic names of the catalog columns that the catalog import reads. Each constant carries the
 * name of its column in the catalog file: the constant's name in lower case.
 */
public enum EnumColumnNames {
	TARGETNAME, PINAME, PROGID, ACCESS_STATUS, ALPHA, DELTA, EQUINOX, EPOCH, ALPHAPM, DELTAPM,
	MAGNITUDE, MAGNITUDE_Z, SPECTRALTYPE, RADIALVELOCITY, BV, REMARKS, EXPTIME, CCD_READ_MODE,
	HARPS_ACQUISITION, HARPS_SNR, HARPN_ACQUISITION, HARPN_SNR, GIANO_NPAIRS, GIANO_NGROUPS;

	/**
	 * @return the name of the column in the catalog file
	 */
	public String getColumnName() {
		return name().toLowerCase();
	}
}

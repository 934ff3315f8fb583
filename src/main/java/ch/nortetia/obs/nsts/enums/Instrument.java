package ch.nortetia.obs.nsts.enums;

/**
 * Instruments the program can be configured for, with the position of their observatory
 * (latitude and longitude in degrees, east positive, altitude in metres).
 */
public enum Instrument {
	HARPS("HARPS", -29.2567, -70.7300, 2400),
	HARPN("HARPS-N", 28.7540, -17.8890, 2387),
	SOPHIE("SOPHIE", 43.9317, 5.7122, 650),
	ESPRESSO("ESPRESSO", -24.6272, -70.4042, 2635),
	/**
	 * GIANO has the same position as HARPN.
	 */
	GIANO("GIANO", 28.7540, -17.8890, 2387);

	/**
	 * This field hides nothing of Enum.name(): name() still gives HARPN, while getName() gives
	 * HARPS-N.
	 */
	private final String name;
	private final double latitude;
	private final double longitude;
	private final double altitude;

	private Instrument(String name, double latitude, double longitude, double altitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	/**
	 * @param name
	 *            name of the instrument, as in the configuration file
	 * @return the instrument of that name, null when unknown
	 */
	public static Instrument getInstrumentFromName(String name) {
		for (Instrument instrument : values()) {
			// Matches the display name exactly and with case, so "HARPS-N" is found and "HARPN" or
			// "harps-n" is not.
			if (instrument.name.equals(name)) {
				return instrument;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}
}

package ch.nortetia.obs.skops.astro;

import java.util.Date;

/**
 * Astronomy shared by the scheduler and the catalog tool: sidereal time, elevation and airmass of
 * a target, position of the sun and the dark window of a night at the observatory. Angles are in
 * degrees, hours of sidereal time and hour angle in hours. The observatory is set by the observer
 * model.
 */
public class Airmass {

	private static final long MINUTE = 60000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Until setObservatory is called, latitude and longitude are 0.
	 */
	private static double latitude;
	private static double longitude;
	// Sun elevation at sunset and sunrise: refraction and half disc, plus the dip of the horizon
	// seen from the observatory's altitude.
	private static double sunsetElevation = -0.833;

	private Airmass() {
	}

	/**
	 * Sets the observatory.
	 * 
	 * @param latitudeDeg
	 *            latitude, north positive
	 * @param longitudeDeg
	 *            longitude, east positive
	 * @param altitudeM
	 *            altitude in metres
	 */
	public static void setObservatory(double latitudeDeg, double longitudeDeg,
			double altitudeM) {
		latitude = latitudeDeg;
		longitude = longitudeDeg;
		// The dip grows with the root of the altitude: at 2400 m, 0.0347 × 49.0 ≈ 1.70, giving
		// -2.53 degrees.
		sunsetElevation = -0.833 - 0.0347 * Math.sqrt(altitudeM);
	}

	/**
	 * Julian day of a time.
	 */
	private static double getJulianDay(Date time) {
		// Milliseconds since the Unix epoch over one day, plus the Julian day of that epoch.
		return time.getTime() / (double) DAY + 2440587.5;
	}

	/**
	 * Local sidereal time at the observatory (Meeus, mean sidereal time at Greenwich plus the
	 * longitude).
	 * 
	 * @return hours in [0, 24)
	 */
	public static double getSiderealTime(Date time) {
		// Days since J2000.0, and Julian centuries for the small terms.
		double d = getJulianDay(time) - 2451545.0;
		double t = d / 36525.0;
		double gmst = 280.46061837 + 360.98564736629 * d + 0.000387933 * t * t
				- t * t * t / 38710000.0;
		// An east longitude adds to Greenwich time. The result is brought into [0, 360) degrees,
		// then divided by 15 to give hours.
		return normalize(gmst + longitude, 360) / 15.0;
	}

	/**
	 * Hour angle of a right ascension at a time.
	 * 
	 * @return hours in [-12, 12)
	 */
	public static double getHourAngle(double alphaDeg, Date time) {
		// Adding 12 before and taking it off after centres the range. Sidereal time 1 h and alpha
		// 345 degrees (23 h) give 1 - 23 + 12 = -10, which becomes 14, minus 12 = 2 h.
		return normalize(getSiderealTime(time) - alphaDeg / 15.0 + 12, 24) - 12;
	}

	/**
	 * Elevation above the horizon of (alpha, delta) at a time.
	 */
	public static double getElevation(double alphaDeg, double deltaDeg, Date time) {
		double h = Math.toRadians(getHourAngle(alphaDeg, time) * 15);
		double phi = Math.toRadians(latitude);
		double delta = Math.toRadians(deltaDeg);
		// asin keeps the result within [-90, 90] degrees.
		return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(delta)
				+ Math.cos(phi) * Math.cos(delta) * Math.cos(h)));
	}

	/**
	 * Airmass of (alpha, delta) at a time: 1 / sin(elevation), infinite when the target is not
	 * above the horizon.
	 */
	public static double getAirmass(double alphaDeg, double deltaDeg, Date time) {
		double elevation = getElevation(alphaDeg, deltaDeg, time);
		// At 30 degrees the airmass is 2. At an elevation of exactly 0 it is infinite as well.
		return elevation > 0 ? 1 / Math.sin(Math.toRadians(elevation))
				: Double.POSITIVE_INFINITY;
	}

	/**
	 * Elevation of the sun at a time, from its low precision position (Astronomical Almanac,
	 * about 0.01 degree).
	 */
	public static double getSunElevation(Date time) {
		double n = getJulianDay(time) - 2451545.0;
		double l = 280.460 + 0.9856474 * n;
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		double lambda = Math.toRadians(l + 1.915 * Math.sin(g) + 0.020
				* Math.sin(2 * g));
		double epsilon = Math.toRadians(23.439 - 0.0000004 * n);
		double alpha = Math.toDegrees(Math.atan2(Math.cos(epsilon)
				* Math.sin(lambda), Math.cos(lambda)));
		double delta = Math.toDegrees(Math.asin(Math.sin(epsilon)
				* Math.sin(lambda)));
		return getElevation(alpha, delta, time);
	}

	/**
	 * Local mean noon at the observatory that begins the night holding a time (the night's date
	 * changes at noon).
	 */
	public static Date getNightNoon(Date time) {
		// Longitude 15 east is one hour ahead of UTC.
		long offset = (long) (longitude / 15 * HOUR);
		// Taking off 12 hours moves the date boundary to local noon. floorDiv also rounds times
		// before the epoch down. At longitude -70, 03:00 UTC is 22:20 local, so the night began at
		// 16:40 UTC the day before.
		long local = time.getTime() + offset - 12 * HOUR;
		return new Date(Math.floorDiv(local, DAY) * DAY + 12 * HOUR - offset);
	}

	/**
	 * The times of a night at the observatory, searched minute by minute over the 24 hours
	 * following a noon. A time is null when the sun does not reach that elevation.
	 * 
	 * @param noon
	 *            local noon that begins the night
	 * @return sunset, evening twilight, morning twilight, sunrise (twilights: sun at -18 degrees,
	 *         the dark window lies between them)
	 */
	public static Date[] getNight(Date noon) {
		// 1441 samples, one per minute, both ends of the 24 hours included.
		double[] elevations = new double[(int) (DAY / MINUTE) + 1];
		for (int i = 0; i < elevations.length; i++) {
			elevations[i] = getSunElevation(new Date(noon.getTime() + i * MINUTE));
		}
		// Callers read the array by index in this order: 0 sunset, 1 evening twilight, 2 morning
		// twilight, 3 sunrise.
		return new Date[] { crossing(noon, elevations, sunsetElevation, false),
				crossing(noon, elevations, -18, false),
				crossing(noon, elevations, -18, true),
				crossing(noon, elevations, sunsetElevation, true) };
	}

	/**
	 * Tells if a target reaches an airmass at most the limit during the dark window of the
	 * current night (from the system clock), looked at every five minutes.
	 */
	public static boolean checkTrajectory(double alphaDeg, double deltaDeg,
			double limitAirmass) {
		// Uses the system clock, not a time set on the observer model.
		Date[] night = getNight(getNightNoon(new Date()));
		// No astronomical darkness, for instance in a high-latitude summer, means no window to
		// check.
		if (night[1] == null || night[2] == null) {
			return false;
		}
		// Five-minute steps from the start of the window; the last step may fall up to five
		// minutes before its end.
		for (long time = night[1].getTime(); time <= night[2].getTime(); time += 5 * MINUTE) {
			if (getAirmass(alphaDeg, deltaDeg, new Date(time)) <= limitAirmass) {
				return true;
			}
		}
		return false;
	}

	// First minute after noon where the sun passes the elevation in the given direction, refined
	// by linear interpolation between the two minutes.
	private static Date crossing(Date noon, double[] elevations, double elevation,
			boolean rising) {
		for (int i = 1; i < elevations.length; i++) {
			double before = elevations[i - 1] - elevation;
			double after = elevations[i] - elevation;
			// A sample exactly at the elevation counts as above in both directions, so the same
			// passage cannot match as both rising and setting.
			if (rising ? before < 0 && after >= 0 : before >= 0 && after < 0) {
				// Always within (0, 1]. With 0.2 degrees above and 0.1 below, the fraction is 0.2
				// / 0.3 = 0.667, which is 40 seconds after minute i - 1.
				double fraction = before / (before - after);
				return new Date(noon.getTime() + (long) ((i - 1 + fraction) * MINUTE));
			}
		}
		return null;
	}

	private static double normalize(double value, double range) {
		// Java's % keeps the sign of the value, so adding the range and taking % again lands in
		// [0, range): -30 becomes 330 for 360.
		return ((value % range) + range) % range;
	}
}

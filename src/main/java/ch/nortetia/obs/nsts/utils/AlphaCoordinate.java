package ch.nortetia.obs.nsts.utils;

import ch.nortetia.obs.skops.util.TimeConversion;

/**
 * A right ascension read from "HH:MM:SS.sss".
 */
public class AlphaCoordinate {

	private double totalSeconds;

	public AlphaCoordinate(String hms) {
		// In seconds of time: 240 of them make one degree.
		totalSeconds = TimeConversion.convertFormattedHourToSecOfTime(hms);
	}

	/** @return the right ascension in seconds of time */
	public double getTotalSeconds() {
		return totalSeconds;
	}
}

package ch.nortetia.obs.nsts.utils;

/**
 * A right ascension read from "HH:MM:SS.sss".
 */
public class AlphaCoordinate {

	private int hours;
	private int minutes;
	private double seconds;

	public AlphaCoordinate(String hms) {
		String[] fields = hms.split(":");
		hours = Integer.parseInt(fields[0]);
		minutes = Integer.parseInt(fields[1]);
		seconds = Double.parseDouble(fields[2]);
	}

	/** @return the right ascension in seconds of time */
	public double getTotalSeconds() {
		return hours * 3600 + minutes * 60 + seconds;
	}
}

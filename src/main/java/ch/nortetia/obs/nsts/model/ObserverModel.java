package ch.nortetia.obs.nsts.model;

import ch.nortetia.obs.nsts.enums.Instrument;
import ch.nortetia.obs.skops.astro.Airmass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The observer: the site of the loaded instrument, the date of the night with its sun set, sun
 * rise and astronomical twilights, and the current time (the system clock unless a time was set).
 * Change listeners are told of each change.
 */
public class ObserverModel {

	private Instrument instrument;
	private Date fixedTime;
	private Date nightDate;
	private Date[] night;
	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	/**
	 * Sets the site from the loaded configuration and the night to the current one.
	 */
	public ObserverModel() {
		// The instrument must be set before setNightDate, which reads its longitude.
		instrument = Instrument.getInstrumentFromName(InstrumentConfiguration
				.getInstance().getConfigName());
		// Airmass holds one observatory for the whole process; the night below is worked out for
		// this site, so this call comes first.
		Airmass.setObservatory(instrument.getLatitude(),
				instrument.getLongitude(), instrument.getAltitude());
		// The night that holds the current system time; its date changes at local noon.
		setNightDate(Airmass.getNightNoon(new Date()));
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public Instrument getInstrument() {
		return instrument;
	}

	/**
	 * @return the set time, or the system clock when none is set
	 */
	public Date getCurrentTime() {
		return fixedTime != null ? fixedTime : new Date();
	}

	/**
	 * @param currentTime
	 *            time to use from now on, null to go back to the system clock
	 */
	public void setCurrentTime(Date currentTime) {
		fixedTime = currentTime;
		fireStateChanged();
	}

	/**
	 * @return local sidereal time of the current time at the site, in hours
	 */
	public double getSiderealTime() {
		return Airmass.getSiderealTime(getCurrentTime());
	}

	public Date getNightDate() {
		return nightDate;
	}

	/**
	 * Sets the night by the date (in the default time zone) of its evening, and works out its sun
	 * set, sun rise and twilights.
	 */
	public void setNightDate(Date nightDate) {
		this.nightDate = nightDate;
		// The calendar day is read in the default time zone, so the same instant can give another
		// night on a machine with another zone.
		Calendar day = Calendar.getInstance();
		day.setTime(nightDate);
		// Local mean noon of that day: 12:00 UTC less the longitude in hours. Longitude 15 east
		// gives 11:00 UTC; longitude -70 gives 16:40 UTC.
		Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		noon.clear();
		noon.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH), 12, 0);
		night = Airmass.getNight(new Date(noon.getTimeInMillis()
				- (long) (instrument.getLongitude() / 15 * 3600000)));
		fireStateChanged();
	}

	public Date getSunSet() {
		// Null when the sun does not reach that elevation during the night, as for the other three
		// times.
		return night[0];
	}

	public Date getEveningTwilight() {
		return night[1];
	}

	public Date getMorningTwilight() {
		return night[2];
	}

	public Date getSunRise() {
		return night[3];
	}

	private void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		// Listeners are told in the order they were added; none is ever removed.
		for (ChangeListener listener : changeListeners) {
			listener.stateChanged(event);
		}
	}
}

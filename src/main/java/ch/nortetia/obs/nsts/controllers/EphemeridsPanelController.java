package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.enums.Instrument;
import ch.nortetia.obs.nsts.model.ObserverModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * This controller shows the ephemerides of the night (site, date, UT, sidereal time, sun set and
 * rise, twilights, in UT). A one-minute tick moves the clock and checks the list again.
 */
public class EphemeridsPanelController {

	private ObserverModel observerModel;
	private JPanel ephemeridsPanel = new JPanel(new MigLayout("", "[][right]"));
	/**
	 * One value label per name, in the order of names.
	 */
	private JLabel[] valueLabels = new JLabel[8];
	// The night is named by the date of its evening in the default time zone, as the observer
	// model takes it.
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Times show in UTC, unlike the night date.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Class constructor.
	 * 
	 * @param observerModel
	 *            observer whose night is shown
	 * @param mainFrameController
	 *            controller whose list is checked at each tick
	 */
	public EphemeridsPanelController(ObserverModel observerModel,
			final MainFrameController mainFrameController) {
		this.observerModel = observerModel;
		this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.ephemeridsPanel.setBorder(BorderFactory
				.createTitledBorder("Ephemerides"));
		String[] names = { "Site", "Night", "UT", "LST", "Sun set",
				"Evening twilight", "Morning twilight", "Sun rise" };
		for (int index = 0; index < names.length; index++) {
			this.valueLabels[index] = new JLabel();
			this.ephemeridsPanel.add(new JLabel(names[index] + ":"));
			this.ephemeridsPanel.add(this.valueLabels[index], "wrap");
		}
		refresh();

		observerModel.addChangeListener(event -> refresh());
		// A Swing timer runs on the event thread; the first tick comes after one minute and the
		// timer is never stopped. The list is checked after the panel shows the new time.
		new Timer(60000, event -> {
			refresh();
			mainFrameController.checkAndRefresh();
		}).start();
	}

	// A time the sun never reaches that night is shown as "-".
	private String time(Date date) {
		// Null shows "-".
		return date == null ? "-" : this.timeFormat.format(date);
	}

	private void refresh() {
		Instrument instrument = this.observerModel.getInstrument();
		double lst = this.observerModel.getSiderealTime();
		this.valueLabels[0].setText(instrument.getName()
				+ String.format(" (%.2f, %.2f)", instrument.getLatitude(),
						instrument.getLongitude()));
		this.valueLabels[1].setText(this.dateFormat.format(this.observerModel
				.getNightDate()));
		this.valueLabels[2].setText(time(this.observerModel.getCurrentTime()));
		// Hours: 5.5 gives 05:30:00.
		this.valueLabels[3].setText(String.format("%02d:%02d:%02d", (int) lst,
				(int) (lst * 60) % 60, (int) (lst * 3600) % 60));
		this.valueLabels[4].setText(time(this.observerModel.getSunSet()));
		this.valueLabels[5].setText(time(this.observerModel
				.getEveningTwilight()));
		this.valueLabels[6].setText(time(this.observerModel
				.getMorningTwilight()));
		this.valueLabels[7].setText(time(this.observerModel.getSunRise()));
	}

	/**
	 * @return the ephemerides panel
	 */
	public JPanel getEphemeridsPanel() {
		return this.ephemeridsPanel;
	}
}

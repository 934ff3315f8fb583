package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.enums.Instrument;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.io.LogWriter;
import ch.nortetia.obs.nsts.io.PreferencesReadWrite;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;

import java.util.Date;
import java.util.EnumMap;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * This controller owns the preferences frame (one field per {@link Preference}, saved to the
 * preferences file), the time setter (fixes the current time or goes back to the system clock)
 * and the calendar (date of the night).
 */
public class PreferencesController {

	private MainFrameController mainFrameController;
	private ObserverModel observerModel;
	private JFrame preferencesFrame = new JFrame("Preferences");
	/**
	 * One field per preference. Its kind, found again by instanceof when saving and showing, is
	 * chosen in the constructor loop.
	 */
	private EnumMap<Preference, JComponent> fields = new EnumMap<Preference, JComponent>(
			Preference.class);
	private JFrame timeSetterFrame = new JFrame("Time Setter");
	private JSpinner timeSpinner = dateSpinner("yyyy-MM-dd HH:mm:ss", true);
	private JFrame calendarFrame = new JFrame("Calendar");
	private JSpinner nightSpinner = dateSpinner("yyyy-MM-dd", false);

	/**
	 * Class constructor.
	 * 
	 * @param mainFrameController
	 *            controller whose list is checked again after a time or date change
	 * @param observationsListModel
	 *            not used: the list is checked through the controller
	 * @param observerModel
	 *            observer whose time and night are set
	 */
	public PreferencesController(MainFrameController mainFrameController,
			ObservationsListModel observationsListModel,
			ObserverModel observerModel) {
		this.mainFrameController = mainFrameController;
		this.observerModel = observerModel;

		this.preferencesFrame.setLayout(new MigLayout("", "[][grow,fill]"));
		// INSTRUMENT and SCHEDULER_MODE get combo boxes, COMPUTE_TEXP_FIXED_AIRMASS a check box,
		// every other preference a text field.
		for (Preference preference : Preference.values()) {
			JComponent field;
			if (preference == Preference.INSTRUMENT) {
				JComboBox<String> comboBox = new JComboBox<String>();
				for (Instrument instrument : Instrument.values()) {
					comboBox.addItem(instrument.getName());
				}
				field = comboBox;
			} else if (preference == Preference.SCHEDULER_MODE) {
				field = new JComboBox<String>(new String[] { "Offline", "Online" });
			} else if (preference == Preference.COMPUTE_TEXP_FIXED_AIRMASS) {
				field = new JCheckBox();
			} else {
				field = new JTextField(20);
			}
			this.fields.put(preference, field);
			this.preferencesFrame.add(new JLabel(preference.name()));
			// "wrap" ends the row. The second column grows and fills the frame's width.
			this.preferencesFrame.add(field, "wrap");
		}
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(event -> savePreferences());
		this.preferencesFrame.add(saveButton, "span, right");
		this.preferencesFrame.pack();

		JButton setTimeButton = new JButton("Set");
		setTimeButton.addActionListener(event -> setCurrentTime((Date) this.timeSpinner
				.getValue()));
		JButton clockButton = new JButton("System Clock");
		// A null time goes back to the system clock.
		clockButton.addActionListener(event -> setCurrentTime(null));
		this.timeSetterFrame.setLayout(new MigLayout());
		this.timeSetterFrame.add(new JLabel("UT:"));
		this.timeSetterFrame.add(this.timeSpinner, "wrap");
		this.timeSetterFrame.add(setTimeButton, "span, split 2, right");
		this.timeSetterFrame.add(clockButton);
		this.timeSetterFrame.pack();

		JButton setNightButton = new JButton("Set");
		setNightButton.addActionListener(event -> {
			this.observerModel.setNightDate((Date) this.nightSpinner.getValue());
			this.mainFrameController.checkAndRefresh();
		});
		this.calendarFrame.setLayout(new MigLayout());
		this.calendarFrame.add(new JLabel("Night of:"));
		this.calendarFrame.add(this.nightSpinner, "wrap");
		this.calendarFrame.add(setNightButton, "span, right");
		this.calendarFrame.pack();
	}

	/**
	 * Only the time spinner is read and shown in UTC, to match its "UT:" label. The night spinner
	 * uses the default time zone.
	 */
	private static JSpinner dateSpinner(String pattern, boolean utc) {
		JSpinner spinner = new JSpinner(new SpinnerDateModel());
		JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, pattern);
		if (utc) {
			// The time zone changes only how the editor shows and parses the date, not the instant
			// the Date holds.
			editor.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		spinner.setEditor(editor);
		return spinner;
	}

	private void setCurrentTime(Date time) {
		this.observerModel.setCurrentTime(time);
		this.mainFrameController.checkAndRefresh();
	}

	// Sets each preference from its field, writes the preferences file and closes the frame. A
	// number field that holds no number is refused with a warning, and nothing is written.
	private void savePreferences() {
		// These four preferences must be text fields for the casts. All are checked before any
		// preference is set, so a refused value sets and writes nothing. Double.parseDouble
		// ignores surrounding whitespace and also accepts "NaN" and "Infinity".
		for (Preference preference : new Preference[] { Preference.MAX_TEXP,
				Preference.TEXP_MULTIPLICATION_FACTOR, Preference.AVERAGE_AIRMASS,
				Preference.AVERAGE_SEEING }) {
			String value = ((JTextField) this.fields.get(preference)).getText();
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e) {
				LogWriter.getInstance().printWarningLog(
						"Value \"" + value + "\" refused for preference " + preference.name());
				// The frame stays open on a refused value.
				return;
			}
		}
		PreferencesConfiguration configuration = PreferencesConfiguration
				.getInstance();
		for (Preference preference : Preference.values()) {
			JComponent field = this.fields.get(preference);
			// A combo box stores its selected item, a check box "true" or "false", a text field
			// its text as typed.
			configuration.setStringPreference(preference,
					field instanceof JComboBox ? (String) ((JComboBox<?>) field)
							.getSelectedItem()
							: field instanceof JCheckBox ? ""
									+ ((JCheckBox) field).isSelected()
									: ((JTextField) field).getText());
		}
		PreferencesReadWrite.getInstance().writePreferences();
		this.preferencesFrame.setVisible(false);
	}

	/**
	 * Shows the preferences frame with the current preferences.
	 */
	public void showPreferencesFrame() {
		PreferencesConfiguration configuration = PreferencesConfiguration
				.getInstance();
		for (Preference preference : Preference.values()) {
			JComponent field = this.fields.get(preference);
			if (field instanceof JComboBox) {
				((JComboBox<?>) field).setSelectedItem(configuration
						.getStringPreference(preference));
			} else if (field instanceof JCheckBox) {
				((JCheckBox) field).setSelected(configuration
						.getBooleanPreference(preference));
			} else {
				((JTextField) field).setText(configuration
						.getStringPreference(preference));
			}
		}
		this.preferencesFrame.setVisible(true);
	}

	/**
	 * Shows the time setter at the current time.
	 */
	public void showTimeSetterFrame() {
		this.timeSpinner.setValue(this.observerModel.getCurrentTime());
		this.timeSetterFrame.setVisible(true);
	}

	/**
	 * Shows the calendar at the date of the night.
	 */
	public void showCalendarSetterFrame() {
		this.nightSpinner.setValue(this.observerModel.getNightDate());
		this.calendarFrame.setVisible(true);
	}
}

/*
 * Keeps one string per preference in a single instance that is created on first use and starts
 * with each preference's default. The typed getters parse the stored string on every call, so a
 * value set through setStringPreference is only checked when it is read.
 */
package ch.nortetia.obs.nsts.model;

import ch.nortetia.obs.nsts.enums.Preference;

import java.util.EnumMap;

/**
 * Singleton holding the current value of each preference, its default until set.
 */
public class PreferencesConfiguration {

	private static PreferencesConfiguration instance;

	private EnumMap<Preference, String> values = new EnumMap<Preference, String>(Preference.class);

	private PreferencesConfiguration() {
		for (Preference preference : Preference.values()) {
			values.put(preference, preference.getDefaultValue());
		}
	}

	/**
	 * Singleton getter
	 * 
	 * @return newly created or existing instance
	 */
	public static PreferencesConfiguration getInstance() {
		if (instance == null) {
			instance = new PreferencesConfiguration();
		}
		return instance;
	}

	public String getStringPreference(Preference preference) {
		return values.get(preference);
	}

	public double getDoublePreference(Preference preference) {
		// Throws NumberFormatException when the stored text is not a number, for instance after
		// setStringPreference was given text.
		return Double.parseDouble(values.get(preference));
	}

	public boolean getBooleanPreference(Preference preference) {
		// Gives false for anything other than "true" in any case.
		return Boolean.parseBoolean(values.get(preference));
	}

	public void setStringPreference(Preference preference, String value) {
		values.put(preference, value);
	}
}

package ch.nortetia.obs.nsts.io;

import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Singleton reading and writing the preferences in the $HOME/.NSTS/preferences.properties file.
 */
public class PreferencesReadWrite {

	private static PreferencesReadWrite instance;

	/**
	 * The file is resolved once, when the single instance is built.
	 */
	private File preferencesFile = ListWriter.getNstsFile("preferences.properties");

	private PreferencesReadWrite() {
	}

	/**
	 * Singleton getter
	 * 
	 * @return newly created or existing instance
	 */
	public static PreferencesReadWrite getInstance() {
		if (instance == null) {
			instance = new PreferencesReadWrite();
		}
		return instance;
	}

	/**
	 * Sets the preferences found in the file; the others keep their value. A missing file is
	 * created with the current values.
	 */
	public void readPreferences() {
		// With no file, nothing is read: every preference keeps its value, and writing now puts
		// every key in the new file.
		if (!preferencesFile.exists()) {
			writePreferences();
			return;
		}
		Properties properties = new Properties();
		try (InputStream is = new FileInputStream(preferencesFile)) {
			properties.load(is);
		} catch (IOException e) {
			LogWriter.getInstance().printErrorLog("Can't read preferences file " + preferencesFile);
			// A failed read applies nothing, not even the keys loaded before the failure.
			return;
		}
		for (Preference preference : Preference.values()) {
			String value = properties.getProperty(preference.name());
			// Keys missing from the file keep their current value. Keys in the file that match no
			// Preference are ignored.
			if (value != null) {
				PreferencesConfiguration.getInstance().setStringPreference(preference, value);
			}
		}
	}

	/** Writes every preference to the file. */
	public void writePreferences() {
		Properties properties = new Properties();
		for (Preference preference : Preference.values()) {
			properties.setProperty(preference.name(), PreferencesConfiguration.getInstance()
					.getStringPreference(preference));
		}
		// The result of mkdirs is not checked. If the folder can't be made, the open below fails
		// and is logged.
		preferencesFile.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(preferencesFile)) {
			// The whole file is rewritten from the enum, so keys that match no Preference are
			// dropped.
			properties.store(os, "NSTS preferences");
		} catch (IOException e) {
			LogWriter.getInstance().printErrorLog("Can't write preferences file " + preferencesFile);
		}
	}
}

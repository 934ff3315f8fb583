package ch.nortetia.obs.nsts.computations;

import ch.nortetia.obs.nsts.io.LogWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the echelle orders of the spectrograph, read once from the bundled file
 * /data/EchelleOrders.txt.
 */
public class SpectralData {

	private static SpectralData instance;
	private List<double[]> spectralOrders = new ArrayList<double[]>();

	private SpectralData() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				SpectralData.class.getResourceAsStream("/data/EchelleOrders.txt")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines starting with "#" and blank lines are skipped; fields are split on
				// whitespace. Callers read up to index 7, so a row needs at least 8 fields.
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					String[] fields = line.trim().split("\\s+");
					double[] order = new double[fields.length];
					for (int i = 0; i < fields.length; i++) {
						order[i] = Double.parseDouble(fields[i]);
					}
					spectralOrders.add(order);
				}
			}
		} catch (IOException e) {
			// On a read error the orders read so far are kept and no retry is made.
			LogWriter.getInstance().printErrorLog("Error while reading the echelle orders file");
		}
	}

	/**
	 * Singleton getter
	 * @return newly created or existing instance
	 */
	public static SpectralData getInstance() {
		if (instance == null) {
			instance = new SpectralData();
		}
		return instance;
	}

	/**
	 * @return one array per echelle order: order number, lambda min of the total and of the free
	 *         spectral range, centre, lambda max of the free and of the total spectral range
	 *         [Angstrom], dispersion [Angstrom/pixel], peak efficiency [%]
	 */
	public List<double[]> getSpectralOrders() {
		// The list itself is returned; all callers share it.
		return spectralOrders;
	}
}

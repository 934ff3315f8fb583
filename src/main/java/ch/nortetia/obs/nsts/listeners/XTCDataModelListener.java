package ch.nortetia.obs.nsts.listeners;

/**
 * Listener of {@link ch.nortetia.obs.nsts.model.XTCDataModel}: told of the input values and of
 * the computed data.
 */
public interface XTCDataModelListener {

	/**
	 * Called when an input value of the model changed; all values are given.
	 */
	void inputDataChanged(String objectId, String spectralType, double magnitude,
			double airmass, String ccdReadMode, double exposureTime, double snr,
			int daysFromNewMoon, double seeing, double rvPrecision);

	/**
	 * Called with the newly computed data, one row per echelle order.
	 */
	void computedDataChanged(double[][] computedData);
}

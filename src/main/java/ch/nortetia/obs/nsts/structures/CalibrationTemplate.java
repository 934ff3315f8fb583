/*
 * Calibration template whose copy keeps its name and computable flag, then takes every value
 * through copyTo.
 */
package ch.nortetia.obs.nsts.structures;

/**
 * A calibration template.
 */
public class CalibrationTemplate extends AbstractTemplate {

	public CalibrationTemplate(String name, boolean texpComputable) {
		super(name, texpComputable);
	}

	@Override
	public CalibrationTemplate copy() {
		return copyTo(new CalibrationTemplate(getName(), isTexpComputable()));
	}
}

/*
 * Calibration bloc whose copy is a bloc of the same name with a new id, holding copied keywords
 * and templates.
 */
package ch.nortetia.obs.nsts.structures;

/**
 * A calibration observation bloc.
 */
public class CalibrationObservationBloc extends AbstractObservationBloc {

	public CalibrationObservationBloc(String name) {
		super(name);
	}

	@Override
	public CalibrationObservationBloc copy() {
		return copyTo(new CalibrationObservationBloc(getName()));
	}
}

package ch.nortetia.obs.nsts.structures;

/**
 * A solar observation bloc; takes only solar templates.
 */
public class SolarObservationBloc extends AbstractObservationBloc {

	public SolarObservationBloc(String name) {
		super(name);
	}

	@Override
	public SolarObservationBloc copy() {
		// The copy gets a new id and starts NOTSENT.
		return copyTo(new SolarObservationBloc(getName()));
	}
}

package ch.nortetia.obs.nsts.structures;

/**
 * A technical observation bloc; takes only technical templates.
 */
public class TechnicalObservationBloc extends AbstractObservationBloc {

	public TechnicalObservationBloc(String name) {
		super(name);
	}

	@Override
	public TechnicalObservationBloc copy() {
		// The copy gets a new id and starts NOTSENT.
		return copyTo(new TechnicalObservationBloc(getName()));
	}
}

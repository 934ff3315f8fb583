package ch.nortetia.obs.nsts.structures;

/**
 * A science observation bloc: an acquisition (first child) and the templates observing its target.
 */
public class ScienceObservationBloc extends AbstractObservationBloc {

	public ScienceObservationBloc(String name) {
		super(name);
	}

	@Override
	public ScienceObservationBloc copy() {
		// The copy gets a new id and keeps the order of its templates.
		return copyTo(new ScienceObservationBloc(getName()));
	}
}

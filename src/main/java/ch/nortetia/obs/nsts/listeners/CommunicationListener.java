package ch.nortetia.obs.nsts.listeners;

import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;

/**
 * Listener of the {@link ch.nortetia.obs.nsts.communication.CommunicationManager}: play mode and
 * processing states of the observation blocs sent to the sequencer.
 */
public interface CommunicationListener {

	/**
	 * Called when play mode starts or stops.
	 * 
	 * @param playMode
	 *            true when observations are being sent to the sequencer
	 */
	void playModeChanged(boolean playMode);

	/**
	 * Called when the processing state of an observation bloc changed.
	 * 
	 * @param observationBloc
	 *            the observation bloc
	 */
	void observationStateChanged(AbstractObservationBloc observationBloc);
}

package ch.nortetia.obs.nsts.communication;

import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.io.ListWriter;
import ch.nortetia.obs.nsts.io.LogWriter;
import ch.nortetia.obs.nsts.listeners.CommunicationListener;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * Singleton sending the observation blocs of the list to the sequencer. In play mode (scheduler
 * mode Online) it sends the first NOTSENT bloc of the list, marks it SENT, asks the sequencer for
 * its state until it is done, marks it DONE and goes on with the next one. Play stops before a
 * paused bloc, at the end of the list, on stop, or when the sequencer fails.
 */
public class CommunicationManager {

	/** Time between two state requests to the sequencer, in milliseconds */
	private static final long POLL_INTERVAL = 1000;

	private static CommunicationManager instance;

	/** Listeners of play mode and processing states */
	private final List<CommunicationListener> communicationListeners = new ArrayList<CommunicationListener>();

	/** Client of the sequencer */
	private final SequencerCommunicationClient client = new SequencerCommunicationClient("localhost", 3000);

	/** The list of observations to send */
	private ObservationsListModel observationsListModel;

	/** True while observations are sent */
	private boolean playMode;

	/** Thread sending the observations, null when none runs */
	private Thread playThread;

	private CommunicationManager() {
	}

	/**
	 * Singleton getter
	 * 
	 * @return newly created or existing instance
	 */
	public static CommunicationManager getInstance() {
		if (instance == null) {
			instance = new CommunicationManager();
		}
		return instance;
	}

	/**
	 * @param communicationListener
	 *            listener told of play mode and processing state changes
	 */
	public void addCommunicationListener(CommunicationListener communicationListener) {
		this.communicationListeners.add(communicationListener);
	}

	/**
	 * @param observationsListModel
	 *            the list of observations to send
	 */
	public void setObservationsListModel(ObservationsListModel observationsListModel) {
		this.observationsListModel = observationsListModel;
	}

	/**
	 * Starts or stops sending observations. Stop lets the bloc being run finish and sends no other
	 * one. In Offline scheduler mode play gives a warning and does not start.
	 * 
	 * @param playMode
	 *            true to play, false to stop
	 */
	public void setPlayMode(boolean playMode) {
		boolean online = PreferencesConfiguration.getInstance().getStringPreference(Preference.SCHEDULER_MODE)
				.equals("Online");
		// Stop always goes through; play starts only when the mode is exactly "Online", case
		// included. The warning comes after the change, so listeners have already been told false.
		changePlayMode(playMode && online);
		if (playMode && !online) {
			LogWriter.getInstance().printWarningLog(
					"Scheduler mode is Offline: observations are not sent to the sequencer");
		}
	}

	/**
	 * Toggles the pause of an observation bloc: play stops before a paused bloc.
	 * 
	 * @param observationBloc
	 *            the observation bloc
	 */
	public void setPauseToObservation(AbstractObservationBloc observationBloc) {
		// nextObservation also clears the pause when play stops before this bloc, so one toggle
		// holds play only once.
		observationBloc.setPaused(!observationBloc.isPaused());
	}

	/**
	 * Sets the play mode, starts the sending thread when none runs and tells the listeners.
	 */
	private synchronized void changePlayMode(boolean playMode) {
		// playThread is read here and cleared in nextObservation under the same lock, so at most
		// one sending thread exists. A play given while it still runs reuses it.
		this.playMode = playMode;
		if (playMode && this.playThread == null) {
			this.playThread = new Thread(this::play, "Sequencer communication");
			this.playThread.start();
		}
		// Listeners are always told on the event thread, even when play stops from the sending
		// thread.
		SwingUtilities.invokeLater(() -> {
			for (CommunicationListener communicationListener : this.communicationListeners) {
				communicationListener.playModeChanged(playMode);
			}
		});
	}

	/**
	 * Sends the observations one after the other until {@link #nextObservation()} gives none.
	 */
	private void play() {
		AbstractObservationBloc observationBloc;
		// A stop takes effect only between blocs: nextObservation sees playMode false and returns
		// null.
		while ((observationBloc = nextObservation()) != null) {
			String obId = String.valueOf(observationBloc.getObId());
			try {
				// A refused bloc stays NOTSENT and is sent again on the next play.
				if (!this.client.sendObservation(obId, ListWriter.getInstance().getObdText(observationBloc))) {
					throw new IOException("observation " + obId + " refused");
				}
				setProcessingState(observationBloc, ProcessingState.SENT);
				String state;
				do {
					// The sequencer gets one second before the first poll. Polling has no limit
					// while the state is SENT or RUNNING.
					Thread.sleep(POLL_INTERVAL);
					state = this.client.getObservationState(obId);
				} while (state.equals("SENT") || state.equals("RUNNING"));
				// "UNKNOWN" or any other reply stops play and leaves the bloc SENT, so no later
				// play sends it again.
				if (!state.equals("DONE")) {
					throw new IOException("observation " + obId + " is " + state);
				}
				setProcessingState(observationBloc, ProcessingState.DONE);
			} catch (IOException | InterruptedException e) {
				// Play mode only is cleared here; the loop goes on once, nextObservation returns
				// null and the thread ends.
				changePlayMode(false);
				LogWriter.getInstance().printErrorLog("Communication with the sequencer failed: " + e.getMessage());
			}
		}
	}

	/**
	 * Gives the first NOTSENT observation of the list while in play mode. Play stops at the end of
	 * the list and before a paused observation, whose pause is then used up so that the next play
	 * sends it.
	 * 
	 * @return the observation to send, or null when the sending thread ends
	 */
	private synchronized AbstractObservationBloc nextObservation() {
		TreeTableNode root = this.observationsListModel.getRoot();
		// SENT and DONE blocs are skipped, so blocs go out in list order and each at most once.
		for (int index = 0; this.playMode && index < root.getChildCount(); index++) {
			AbstractObservationBloc observationBloc = (AbstractObservationBloc) root.getChildAt(index);
			if (observationBloc.getProcessingState() == ProcessingState.NOTSENT) {
				if (!observationBloc.isPaused()) {
					return observationBloc;
				}
				// The pause is used up so the next play sends this bloc.
				observationBloc.setPaused(false);
				SwingUtilities.invokeLater(this.observationsListModel::refreshAllObservations);
				break;
			}
		}
		// Cleared inside the lock before returning, so a play given after this point starts a new
		// thread.
		this.playThread = null;
		// After a stop, play mode is already false and the listeners are not told a second time.
		if (this.playMode) {
			changePlayMode(false);
		}
		return null;
	}

	/**
	 * Sets the processing state of an observation, then refreshes the list and tells the
	 * listeners on the event thread.
	 */
	private void setProcessingState(AbstractObservationBloc observationBloc, ProcessingState state) {
		// The state is set on the sending thread; only the refresh and the listeners run on the
		// event thread.
		observationBloc.setProcessingState(state);
		SwingUtilities.invokeLater(() -> {
			this.observationsListModel.refreshAllObservations();
			for (CommunicationListener communicationListener : this.communicationListeners) {
				communicationListener.observationStateChanged(observationBloc);
			}
		});
	}
}

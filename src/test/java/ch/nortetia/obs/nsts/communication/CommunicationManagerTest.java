/*
 * Drives the shared communication manager's play mode against a FakeSequencer, or against no
 * server at all, and checks the requests, listener events, bloc states and dialog messages. play
 * builds a list of the three science blocs A, B and C, then sets the scheduler mode and the list
 * before switching play on. Because the manager is a single shared instance, the mode is put back
 * to Offline after every test.
 */
package ch.nortetia.obs.nsts.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.io.ListWriter;
import ch.nortetia.obs.nsts.listeners.CommunicationListener;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.ScienceObservationBloc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommunicationManagerTest {

	private final CommunicationManager manager = CommunicationManager.getInstance();

	private final AbstractObservationBloc[] blocs = { new ScienceObservationBloc("A"),
			new ScienceObservationBloc("B"), new ScienceObservationBloc("C") };

	@BeforeClass
	public static void closeDialogs() {
		Dialogs.autoClose();
	}

	@After
	public void offline() {
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, "Offline");
	}

	private void play(String schedulerMode) throws Exception {
		ObservationsListModel list = new ObservationsListModel();
		for (int index = 0; index < blocs.length; index++) {
			list.insertObservation(blocs[index], index);
		}
		PreferencesConfiguration.getInstance().setStringPreference(Preference.SCHEDULER_MODE, schedulerMode);
		manager.setObservationsListModel(list);
		manager.setPlayMode(true);
	}

	@Test
	public void playSendsBlocsUntilPausedOne() throws Exception {
		List<String> events = new ArrayList<String>();
		manager.addCommunicationListener(new CommunicationListener() {
			public void playModeChanged(boolean playMode) {
				events.add("play " + playMode);
			}

			public void observationStateChanged(AbstractObservationBloc ob) {
				events.add(ob.getName() + " " + ob.getProcessingState());
			}
		});
		manager.setPauseToObservation(blocs[2]);
		// A one-element array lets the lambda count STATE polls, which alternate RUNNING and DONE:
		// A gets poll 0 RUNNING and poll 1 DONE, B gets poll 2 RUNNING and poll 3 DONE. That gives
		// the two STATE requests per bloc expected below.
		int[] polls = { 0 };
		try (FakeSequencer sequencer = new FakeSequencer(3000, request -> request.startsWith("OB") ? "OK"
				: polls[0]++ % 2 == 0 ? "RUNNING" : "DONE")) {
			play("Online");
			// Waits at most 100 x 100 ms = 10 s for play to stop at the paused bloc C.
			for (int wait = 0; wait < 100 && !events.contains("play false"); wait++) {
				Thread.sleep(100);
			}
			// An empty task on the event thread returns only after every task queued before it, so
			// events delivered there are listed before the list is read.
			SwingUtilities.invokeAndWait(() -> {
			});
			int a = blocs[0].getObId(), b = blocs[1].getObId();
			// Each OB request is the id line followed by the OBD text, as FakeSequencer joins the
			// lines up to END; it is checked while the server is still open.
			assertEquals(Arrays.asList("OB " + a + "\n" + ListWriter.getInstance().getObdText(blocs[0]),
					"STATE " + a, "STATE " + a, "OB " + b + "\n" + ListWriter.getInstance().getObdText(blocs[1]),
					"STATE " + b, "STATE " + b), sequencer.requests);
		}
		assertEquals(Arrays.asList("play true", "A SENT", "A DONE", "B SENT", "B DONE", "play false"), events);
		assertEquals(ProcessingState.NOTSENT, blocs[2].getProcessingState());
		assertFalse(blocs[2].isPaused());
	}

	@Test
	public void offlineGivesWarning() throws Exception {
		play("Offline");
		// The message is read right after play returns, with no wait.
		assertTrue(Dialogs.messages.contains("Scheduler mode is Offline: observations are not sent to the sequencer"));
	}

	@Test
	public void unreachableSequencerStopsPlay() throws Exception {
		int dialogs = Dialogs.messages.size();
		play("Online");
		// No FakeSequencer is started in this test; it waits up to 10 s for one new dialog
		// message.
		for (int wait = 0; wait < 100 && Dialogs.messages.size() == dialogs; wait++) {
			Thread.sleep(100);
		}
		assertEquals(ProcessingState.NOTSENT, blocs[0].getProcessingState());
		assertEquals(dialogs + 1, Dialogs.messages.size());
	}
}

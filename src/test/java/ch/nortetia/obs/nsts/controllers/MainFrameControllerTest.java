/*
 * Each test inserts blocs from the HARPS configuration through the controller, selects tree nodes
 * and runs one controller job. It then checks the list's order and contents, the selection, or the
 * messages in Dialogs.messages. The configuration is parsed once, while start builds fresh models
 * on the event thread before every test and empties the message list, so each test sees only its
 * own messages. run, select and insert all go through the event thread, and ob(i) is the i-th
 * top-level bloc.
 */
package ch.nortetia.obs.nsts.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.communication.CommunicationManager;
import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.gui.CheckDuplicateFrame;
import ch.nortetia.obs.nsts.gui.ProgressionFrame;
import ch.nortetia.obs.nsts.io.InstrumentConfigParser;
import ch.nortetia.obs.nsts.io.ListReader;
import ch.nortetia.obs.nsts.io.PreferencesReadWrite;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.model.XTCDataModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.keywords.DoubleKeyword;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of {@link MainFrameController} on HARPS, with the models built as the start builds
 * them; each job runs on the event thread as a menu item runs it.
 */
public class MainFrameControllerTest {

	private ObservationsListModel list;
	private MainFrameController controller;

	@BeforeClass
	public static void configure() {
		Dialogs.autoClose();
		PreferencesReadWrite.getInstance().readPreferences();
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, "HARPS");
		new InstrumentConfigParser().parseConfigurationFile();
	}

	@Before
	public void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ObserverModel observer = new ObserverModel();
			list = new ObservationsListModel();
			ModelChecker.getInstance().setModels(list, observer);
			CommunicationManager.getInstance().setObservationsListModel(list);
			controller = new MainFrameController(list, observer, new XTCDataModel());
		});
		Dialogs.messages.clear();
	}

	// Runs a job on the event thread, then lets the tree view select again after the refresh.
	private void run(Runnable job) throws Exception {
		SwingUtilities.invokeAndWait(job);
		// invokeAndWait runs its task after every event queued earlier, so this empty task lets
		// work the job posted with invokeLater finish first.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private void select(DefaultMutableTreeTableNode... nodes) throws Exception {
		TreePath[] paths = new TreePath[nodes.length];
		for (int index = 0; index < nodes.length; index++) {
			// getPathToRoot gives the nodes from the root down to the node, which is what TreePath
			// needs.
			paths[index] = new TreePath(list.getPathToRoot(nodes[index]));
		}
		run(() -> list.setSelectedTreePaths(paths));
	}

	private AbstractObservationBloc insert(String name) throws Exception {
		AbstractObservationBloc obBloc = InstrumentConfiguration.getInstance().getObservationByName(name);
		// Inserted through the controller, so where it lands and what gets selected depend on the
		// current selection.
		run(() -> controller.insertNewObservation(obBloc));
		return obBloc;
	}

	private AbstractObservationBloc ob(int index) {
		return (AbstractObservationBloc) list.getRoot().getChildAt(index);
	}

	private static AbstractTemplate child(AbstractObservationBloc obBloc, int index) {
		return (AbstractTemplate) obBloc.getChildAt(index);
	}

	@Test
	public void insertGoesAfterSelectedOrBeforeFirstNotSentAndIsSelected() throws Exception {
		// Trace: [first]; second goes after the selected first; third goes after the reselected
		// first, giving [first, third, second]. With first SENT and selected, fourth goes right
		// after it, ahead of third, the first bloc not sent, giving [first, fourth, third,
		// second].
		AbstractObservationBloc first = insert("OB_Star_objA");
		AbstractObservationBloc second = insert("OB_Star_objA");
		select(first);
		AbstractObservationBloc third = insert("OB_Star_objA");
		first.setProcessingState(ProcessingState.SENT);
		select(first);
		AbstractObservationBloc fourth = insert("OB_Calib_ThAr");

		assertSame(first, ob(0));
		assertSame(fourth, ob(1));
		assertSame(third, ob(2));
		assertSame(second, ob(3));
		assertSame(fourth, list.getSelectedTreePaths()[0].getLastPathComponent());
	}

	@Test
	public void insertTemplateFollowsKindRules() throws Exception {
		AbstractObservationBloc science = insert("OB_Star_objA");
		// OB_Star_objA holds an acquisition and an observation template. With the observation
		// template selected, both a technical template and a second acquisition are refused, so
		// the count stays 2.
		select(child(science, 1));
		run(() -> controller.insertNewTemplate("HARPS_ech_tec_dark"));
		run(() -> controller.insertNewTemplate("HARPS_ech_acq_objAB"));
		assertEquals(2, science.getChildCount());
		assertTrue(Dialogs.messages.contains("New template can't be inserted into Non-Technical Observation Bloc"));
		assertTrue(Dialogs.messages.contains(
				"Some Blocs already have an Acquisition. Remove it before insert a new one or change the Acquisition"));

		run(() -> controller.insertNewTemplate("HARPS_eggs_obs_all"));
		// An observation template is accepted and placed after the selected one, at index 2.
		assertEquals("HARPS_eggs_obs_all", child(science, 2).getName());

		AbstractObservationBloc empty = insert("OB_Science");
		run(() -> controller.insertNewTemplate("HARPS_ech_obs_all"));
		select(empty);
		run(() -> controller.insertNewTemplate("HARPS_ech_acq_objA"));
		// With the bloc selected, the acquisition ends up as its first child.
		assertEquals("HARPS_ech_acq_objA", child(empty, 0).getName());

		AbstractObservationBloc technical = insert("OB_Technical");
		run(() -> controller.insertNewTemplate("HARPS_ech_obs_all"));
		assertTrue(Dialogs.messages.contains("New template can't be inserted into Technical Observation Bloc"));
		select(technical);
		run(() -> controller.insertNewTemplate("HARPS_ech_tec_dark"));
		// The technical template is accepted only into the Technical bloc, which then has exactly
		// one child.
		assertEquals(1, technical.getChildCount());
	}

	@Test
	public void changeAcquisitionKeepsValuesAndMergesHarpsDprType() throws Exception {
		AbstractObservationBloc obBloc = insert("OB_Star_objA");
		child(obBloc, 0).setKeywordValue("DPR.TYPE", "STAR,DARK,K5");
		child(obBloc, 0).setKeywordValue(Parameter.ALPHA.getKeywordMapping(), "10:00:00.000");
		select(child(obBloc, 1));
		// Only the second comma field of DPR.TYPE changes, from DARK to SKY, while STAR, K5 and
		// ALPHA are kept. The bloc still has 2 children, so the acquisition was replaced rather
		// than added.
		run(() -> controller.changeAcquisition("HARPS_ech_acq_objAB"));

		AbstractTemplate acquisition = child(obBloc, 0);
		assertEquals("HARPS_ech_acq_objAB", acquisition.getName());
		assertEquals("STAR,SKY,K5", acquisition.getKeywordValue("DPR.TYPE"));
		assertEquals("10:00:00.000", acquisition.getKeywordValue(Parameter.ALPHA.getKeywordMapping()));
		assertEquals(2, obBloc.getChildCount());
	}

	@Test
	public void removeTakesOnlyNotSentItems() throws Exception {
		AbstractObservationBloc sent = insert("OB_Star_objA");
		AbstractObservationBloc kept = insert("OB_Star_objA");
		AbstractObservationBloc removed = insert("OB_Star_objA");
		sent.setProcessingState(ProcessingState.SENT);
		// Selected: the sent bloc, its observation template, kept's observation template and the
		// whole removed bloc.
		select(sent, child(sent, 1), child(kept, 1), removed);
		run(() -> controller.removeSelectedItems());

		// Only the removed bloc and kept's template go; sent keeps both templates, leaving [sent,
		// kept] with kept down to 1 child.
		assertEquals(2, list.getRoot().getChildCount());
		assertSame(sent, ob(0));
		assertEquals(2, sent.getChildCount());
		assertEquals(1, kept.getChildCount());
	}

	@Test
	public void copyPutsCopiesAfterOriginalsWithoutAcquisitions() throws Exception {
		AbstractObservationBloc first = insert("OB_Star_objA");
		AbstractObservationBloc second = insert("OB_Star_objA");
		select(first, child(second, 0), child(second, 1));
		run(() -> controller.copySelectedItem());

		// The copy of first lands right after it, with a new id and the same name. Of second's two
		// selected templates only the observation template is copied, to index 2, so second ends
		// with 3 children rather than 4.
		assertEquals(3, list.getRoot().getChildCount());
		assertSame(first, ob(0));
		assertNotEquals(first.getObId(), ob(1).getObId());
		assertEquals(first.getName(), ob(1).getName());
		assertSame(second, ob(2));
		assertEquals(3, second.getChildCount());
		assertEquals("HARPS_ech_obs_all", child(second, 2).getName());
	}

	@Test
	public void sortByRaReordersOnlySelectedScienceBlocs() throws Exception {
		String[] alphas = { "20:00:00.000", "05:00:00.000", "10:00:00.000", "01:00:00.000" };
		AbstractObservationBloc[] blocs = new AbstractObservationBloc[alphas.length];
		for (int index = 0; index < alphas.length; index++) {
			blocs[index] = insert("OB_Star_objA");
			child(blocs[index], 0).setKeywordValue(Parameter.ALPHA.getKeywordMapping(), alphas[index]);
		}
		// A selected template counts for its bloc, so blocs 0, 2 and 3 (20h, 10h, 01h) are sorted
		// within their own slots 0, 2 and 3 as 3, 2, 0. Bloc 1 (05h) stays in slot 1.
		select(blocs[0], blocs[2], child(blocs[3], 1));
		run(() -> controller.sortAlpha());

		assertSame(blocs[3], ob(0));
		assertSame(blocs[1], ob(1));
		assertSame(blocs[2], ob(2));
		assertSame(blocs[0], ob(3));
	}

	@Test
	public void duplicatesFrameNamesTheBlocsOfOneTarget() throws Exception {
		AbstractObservationBloc first = insert("OB_Star_objA");
		insert("OB_Calib_ThAr");
		AbstractObservationBloc third = insert("OB_Star_objA");
		first.setKeywordValue("OBS.TARG.NAME", "HD1");
		third.setKeywordValue("OBS.TARG.NAME", "HD1");
		// Only the two star blocs share the target name HD1, so the calibration between them is
		// not listed.
		run(() -> controller.checkDuplicates());

		String text = null;
		// The frame is found among the showing windows; its text area sits in the scroll pane that
		// is the first component of its content pane. The window is disposed after reading.
		for (Window window : Window.getWindows()) {
			if (window instanceof CheckDuplicateFrame && window.isShowing()) {
				text = ((JTextArea) ((JScrollPane) ((CheckDuplicateFrame) window).getContentPane()
						.getComponent(0)).getViewport().getView()).getText();
				window.dispose();
			}
		}
		assertEquals("HD1:   " + first.getObId() + "," + third.getObId(), text);
	}

	@Test
	public void nextBlocGoesBeforeFirstNotSentForASingleBloc() throws Exception {
		AbstractObservationBloc sent = insert("OB_Star_objA");
		AbstractObservationBloc second = insert("OB_Star_objA");
		AbstractObservationBloc third = insert("OB_Star_objA");
		sent.setProcessingState(ProcessingState.SENT);
		select(third);
		// Sent is at 0 and second is the first bloc not sent, so third moves to index 1, ahead of
		// it.
		run(() -> controller.setToNextOb());
		assertSame(third, ob(1));
		assertSame(second, ob(2));

		select(second, sent);
		// With two blocs selected nothing moves, and third stays at index 1.
		run(() -> controller.setToNextOb());
		assertSame(third, ob(1));
	}

	@Test
	public void maxThenMultipliedTexp() throws Exception {
		PreferencesConfiguration.getInstance().setStringPreference(Preference.MAX_TEXP, "600");
		PreferencesConfiguration.getInstance().setStringPreference(Preference.TEXP_MULTIPLICATION_FACTOR, "2");
		AbstractObservationBloc obBloc = insert("OB_Star_objA");
		DoubleKeyword texp = (DoubleKeyword) child(obBloc, 1).getKeyword(Parameter.TEXP.getKeywordMapping());
		select(obBloc);
		// Selecting the bloc is enough to reach its observation template: TEXP becomes MAX_TEXP,
		// 600.
		run(() -> controller.computeMaxTexpForSelectedTemplates());
		assertEquals(600, texp.getCurrentValue(), 0);

		select(child(obBloc, 1));
		run(() -> controller.multiplyTexpForSelectedTemplates());
		// Then 600 x TEXP_MULTIPLICATION_FACTOR 2 = 1200 on the selected template.
		assertEquals(1200, texp.getCurrentValue(), 0);
	}

	@Test
	public void computedTexpIsInTheTemporarySave() throws Exception {
		// at the average airmass: the bloc's target need not be up now
		PreferencesConfiguration.getInstance().setStringPreference(Preference.COMPUTE_TEXP_FIXED_AIRMASS, "true");
		AbstractObservationBloc obBloc = insert("OB_Star_objA");
		String texp = Parameter.TEXP.getKeywordMapping();
		// 1 is a marker, and the loop below waits until the computed value replaces it.
		child(obBloc, 1).setKeywordValue(texp, "1");
		select(obBloc);
		run(() -> controller.computeTexpForSelectedTemplates());
		// the task has ended when the computed value is set and its progression frame is hidden
		for (int wait = 0 ; wait < 100 && ("1".equals(child(obBloc, 1).getKeywordValue(texp))
				|| ProgressionFrame.getInstance().isVisible()) ; wait++) {
			Thread.sleep(100);
		}
		ObservationsListModel saved = new ObservationsListModel();
		// Read back into a fresh model on the event thread, the save must carry the same computed
		// TEXP as the live bloc.
		run(() -> ListReader.getInstance().readList(saved, true));
		assertNotEquals("1", child(obBloc, 1).getKeywordValue(texp));
		assertEquals(child(obBloc, 1).getKeywordValue(texp),
				child((AbstractObservationBloc) saved.getRoot().getChildAt(0), 1).getKeywordValue(texp));
	}

	@Test
	public void writeObdNeedsOneSelectedBloc() throws Exception {
		AbstractObservationBloc first = insert("OB_Star_objA");
		AbstractObservationBloc second = insert("OB_Star_objA");
		// selected through the tree table, as the user selects
		run(() -> list.fireSelectNodes(Arrays.asList(first, second)));
		run(() -> controller.saveObdFile());
		run(() -> list.fireSelectNodes(new ArrayList<AbstractObservationBloc>()));
		run(() -> controller.saveObdFile());
		// The list holds exactly these two because start emptied it: one from two selected blocs,
		// then one from none.
		assertEquals(Arrays.asList("Please select a single OB to write OBD file !", "Please select an OB !"),
				Dialogs.messages);
	}
}

/*
 * Imports rows of catalog.rdb into the observation list through the target selection frame and
 * MainFrameController, for several instruments. send builds fresh models and a frame, runs a
 * selection job and clicks a send button on the event thread, then polls until blocs arrive. The
 * tests compare each bloc's acquisition template, right ascension and target name with its catalog
 * row. They also search the log for a format error and check that the list changed only on the
 * event thread.
 */
package ch.nortetia.obs.nsts.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.communication.CommunicationManager;
import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.enums.EnumColumnNames;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.io.CatalogManagement;
import ch.nortetia.obs.nsts.io.InstrumentConfigParser;
import ch.nortetia.obs.nsts.io.PreferencesReadWrite;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.model.XTCDataModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.skops.ioSwing.TargetSelectionToolFrame;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

public class CatalogImportTest {

	/**
	 * Replaced by each send call; the tests read the blocs it ends up holding.
	 */
	private ObservationsListModel list;

	private TargetSelectionToolFrame<EnumColumnNames> frame;

	// set when the list is changed off the event thread, which paints it
	private volatile boolean changedOffEventThread;

	// Joins the program for the instrument as nsts.NSTS joins it, opens the catalog as
	// MainFrameController.readTable opens it, then runs the job and clicks the button under the
	// table (0 SEND, 1 SEND ALL, 2 SEND ALL OBSERVABLE) on the event thread and waits for the blocs.
	private void send(String instrument, Runnable job, int button) throws Exception {
		Dialogs.autoClose();
		// The catalog is a test resource, opened by its file path.
		String path = new File(getClass().getResource("/catalog.rdb").toURI()).getPath();
		PreferencesReadWrite.getInstance().readPreferences();
		// Set after the saved preferences are read, so the read cannot override it, and before the
		// configuration is parsed.
		PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, instrument);
		new InstrumentConfigParser().parseConfigurationFile();
		ObserverModel observerModel = new ObserverModel();
		list = new ObservationsListModel();
		list.addTreeModelListener(new TreeModelListener() {
			public void treeNodesInserted(TreeModelEvent event) {
				// The flag is or-assigned, so one insertion off the event thread keeps it set for
				// the rest of the test; removals and value changes are not tracked.
				changedOffEventThread |= !SwingUtilities.isEventDispatchThread();
			}

			public void treeStructureChanged(TreeModelEvent event) {
				treeNodesInserted(event);
			}

			public void treeNodesRemoved(TreeModelEvent event) {
			}

			public void treeNodesChanged(TreeModelEvent event) {
			}
		});
		// The shared checker and communication manager are pointed at the new list before the
		// controller is built.
		ModelChecker.getInstance().setModels(list, observerModel);
		CommunicationManager.getInstance().setObservationsListModel(list);
		MainFrameController controller = new MainFrameController(list, observerModel, new XTCDataModel());
		SwingUtilities.invokeAndWait(() -> {
			frame = CatalogManagement.getInstance().openCatalogOnGui(null, path,
					new ArrayList<EnumColumnNames>(Arrays.asList(EnumColumnNames.values())), null,
					EnumColumnNames.ALPHA, EnumColumnNames.DELTA, false);
			frame.addValueListener(controller);
			job.run();
			// The panel in the south of the frame's BorderLayout holds the buttons.
			JPanel buttons = (JPanel) ((BorderLayout) frame.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.SOUTH);
			((JButton) buttons.getComponent(button)).doClick();
		});
		// The click may return before the import ends, so this waits up to 100 x 100 ms = 10 s for
		// the first bloc.
		for (int wait = 0 ; wait < 100 && list.getRoot().getChildCount() == 0 ; wait++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void sendImportsRowsWithTheBranchOfEachInstrument() throws Exception {
		// instrument, first and last row sent, acquisition template built; the configuration keeps
		// the templates of every parse, so each row names a template that no earlier one has
		Object[][] cases = { { "HARPS-N", 0, 1, "HARPN_ech_acq_objA" }, { "HARPS", 2, 2, "HARPS_eggs_acq_objAB" },
				{ "ESPRESSO", 3, 3, "ESPRESSO_singleHR_acq_obsky" }, { "SOPHIE", 4, 4, "SOPHIE_acq_HR_objAB" },
				{ "GIANO", 5, 5, "GIANO_acq_stare" } };
		for (Object[] instrumentCase : cases) {
			// Copied to locals because the selection lambda needs effectively final values. For
			// HARPS-N, rows 0 to 1 give 2 blocs, with bloc k coming from row first + k.
			int first = (Integer) instrumentCase[1];
			int last = (Integer) instrumentCase[2];
			send((String) instrumentCase[0], () -> frame.getJTable().setRowSelectionInterval(first, last), 0);
			assertEquals(last - first + 1, list.getRoot().getChildCount());
			for (int row = first ; row <= last ; row++) {
				AbstractObservationBloc bloc = (AbstractObservationBloc) list.getRoot().getChildAt(row - first);
				AbstractTemplate acquisition = (AbstractTemplate) bloc.getChildAt(0);
				assertEquals(instrumentCase[3], acquisition.getName());
				assertEquals(frame.getRdbFile().getContent(EnumColumnNames.ALPHA, row),
						acquisition.getKeywordValue(Parameter.ALPHA.getKeywordMapping()));
				// GIANO's target name is checked on its acquisition template; every other
				// instrument's is checked on the bloc.
				String targetName = "GIANO".equals(instrumentCase[0])
						? acquisition.getKeywordValue(Parameter.TARGETNAME.getKeywordMapping())
						: bloc.getKeywordValue("OBS.TARG.NAME");
				assertEquals(frame.getRdbFile().getContent(EnumColumnNames.TARGETNAME, row), targetName);
			}
		}
		// the second HARPS-N row has a bad SNR: its error is logged and it is imported all the same
		StringBuilder log = new StringBuilder();
		// Every file in the program's log directory under the user's home is read and searched as
		// one text.
		for (File file : new File(System.getProperty("user.home"), ".NSTS/log").listFiles()) {
			log.append(new String(Files.readAllBytes(file.toPath())));
		}
		assertTrue(log.toString().contains("Error --> SNR coming from catalog has a wrong format -> abc"));
	}

	@Test
	public void sendAllObservableImportsOnlyTheTickedRows() throws Exception {
		// Ticks the first column of row 0, then clicks SEND ALL OBSERVABLE; only that row, HD1, is
		// imported.
		send("HARPS-N", () -> frame.getRdbTableModel().setValueAt(Boolean.TRUE, 0, 0), 2);
		assertEquals(1, list.getRoot().getChildCount());
		assertEquals("HD1", ((AbstractObservationBloc) list.getRoot().getChildAt(0)).getKeywordValue("OBS.TARG.NAME"));
		assertFalse(changedOffEventThread);
	}
}

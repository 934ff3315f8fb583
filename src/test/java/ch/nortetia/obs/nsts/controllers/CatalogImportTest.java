package ch.nortetia.obs.nsts.controllers;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;

public class CatalogImportTest {

	@Test
	public void sendImportsRowsWithTheBranchOfEachInstrument() throws Exception {
		Dialogs.autoClose();
		String path = new File(getClass().getResource("/catalog.rdb").toURI()).getPath();
		PreferencesReadWrite.getInstance().readPreferences();
		// instrument, first and last row sent, acquisition template built; the configuration keeps
		// the templates of every parse, so each row names a template that no earlier one has
		Object[][] cases = { { "HARPS-N", 0, 1, "HARPN_ech_acq_objA" }, { "HARPS", 2, 2, "HARPS_eggs_acq_objAB" },
				{ "ESPRESSO", 3, 3, "ESPRESSO_singleHR_acq_obsky" }, { "SOPHIE", 4, 4, "SOPHIE_acq_HR_objAB" },
				{ "GIANO", 5, 5, "GIANO_acq_stare" } };
		for (Object[] instrumentCase : cases) {
			// joined as nsts.NSTS joins the program
			PreferencesConfiguration.getInstance().setStringPreference(Preference.INSTRUMENT, (String) instrumentCase[0]);
			new InstrumentConfigParser().parseConfigurationFile();
			ObserverModel observerModel = new ObserverModel();
			ObservationsListModel list = new ObservationsListModel();
			XTCDataModel xtcDataModel = new XTCDataModel();
			ModelChecker.getInstance().setModels(list, observerModel);
			CommunicationManager.getInstance().setObservationsListModel(list);
			MainFrameController controller = new MainFrameController(list, observerModel, xtcDataModel);
			int first = (Integer) instrumentCase[1];
			int last = (Integer) instrumentCase[2];
			TargetSelectionToolFrame<EnumColumnNames>[] frame = new TargetSelectionToolFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				// as MainFrameController.readTable opens a catalog
				frame[0] = CatalogManagement.getInstance().openCatalogOnGui(null, path,
						new ArrayList<EnumColumnNames>(Arrays.asList(EnumColumnNames.values())), null,
						EnumColumnNames.ALPHA, EnumColumnNames.DELTA, false);
				frame[0].addValueListener(controller);
				frame[0].getJTable().setRowSelectionInterval(first, last);
				JPanel buttons = (JPanel) ((BorderLayout) frame[0].getContentPane().getLayout())
						.getLayoutComponent(BorderLayout.SOUTH);
				((JButton) buttons.getComponent(0)).doClick();
			});
			for (int wait = 0 ; wait < 100 && list.getRoot().getChildCount() <= last - first ; wait++) {
				Thread.sleep(100);
			}
			assertEquals(last - first + 1, list.getRoot().getChildCount());
			for (int row = first ; row <= last ; row++) {
				AbstractObservationBloc bloc = (AbstractObservationBloc) list.getRoot().getChildAt(row - first);
				AbstractTemplate acquisition = (AbstractTemplate) bloc.getChildAt(0);
				assertEquals(instrumentCase[3], acquisition.getName());
				assertEquals(frame[0].getRdbFile().getContent(EnumColumnNames.ALPHA, row),
						acquisition.getKeywordValue(Parameter.ALPHA.getKeywordMapping()));
				String targetName = "GIANO".equals(instrumentCase[0])
						? acquisition.getKeywordValue(Parameter.TARGETNAME.getKeywordMapping())
						: bloc.getKeywordValue("OBS.TARG.NAME");
				assertEquals(frame[0].getRdbFile().getContent(EnumColumnNames.TARGETNAME, row), targetName);
			}
		}
		// the second HARPS-N row has a bad SNR: its error is logged and it is imported all the same
		StringBuilder log = new StringBuilder();
		for (File file : new File(System.getProperty("user.home"), ".NSTS/log").listFiles()) {
			log.append(new String(Files.readAllBytes(file.toPath())));
		}
		assertTrue(log.toString().contains("Error --> SNR coming from catalog has a wrong format -> abc"));
	}
}

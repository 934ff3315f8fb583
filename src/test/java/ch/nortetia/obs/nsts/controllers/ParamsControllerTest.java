/*
 * Builds a list holding the configuration's basic science bloc with its default acquisition
 * template, then selects that template so ParamsController shows its keywords. The keywords are
 * edited through the table model of the editor's second tab. The instrument is whichever one the
 * saved preferences name.
 */
package ch.nortetia.obs.nsts.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.io.InstrumentConfigParser;
import ch.nortetia.obs.nsts.io.PreferencesReadWrite;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The keyword editor: only settable keywords are editable, and a value goes through the
 * keyword's rule.
 */
public class ParamsControllerTest {

	@Test
	public void editsSettableKeywordsThroughTheirRule() throws Exception {
		Dialogs.autoClose();
		PreferencesReadWrite.getInstance().readPreferences();
		new InstrumentConfigParser().parseConfigurationFile();
		ObservationsListModel list = new ObservationsListModel();
		ModelChecker.getInstance().setModels(list, new ObserverModel());
		ParamsController paramsController = new ParamsController(list);
		AbstractObservationBloc obBloc = InstrumentConfiguration.getInstance().getBasicScienceObservationBloc();
		AbstractTemplate acquisition = InstrumentConfiguration.getInstance().getDefaultAcquisitionTemplate();
		list.insertObservation(obBloc, 0);
		list.insertTemplate(obBloc, acquisition, 0);
		list.setSelectedTreePaths(new TreePath[] { new TreePath(list.getPathToRoot(acquisition)) });

		// Column 0 holds the keyword name and column 2 its value.
		TableModel table = ((JTable) ((JScrollPane) paramsController.getTabbedPane()
				.getComponentAt(1)).getViewport().getView()).getModel();
		int nameRow = -1;
		int alphaRow = -1;
		// Every row is scanned, and a keyword that is not found leaves its index at -1.
		for (int row = 0; row < table.getRowCount(); row++) {
			nameRow = "TPL.NAME".equals(table.getValueAt(row, 0)) ? row : nameRow;
			alphaRow = "TEL.TARG.ALPHA".equals(table.getValueAt(row, 0)) ? row : alphaRow;
		}
		assertFalse(table.isCellEditable(nameRow, 2));
		assertTrue(table.isCellEditable(alphaRow, 2));

		int row = alphaRow;
		int warnings = Dialogs.messages.size();
		// 25 is past the last hour, so the stored value becomes 00:00:00.000 and exactly one
		// message is recorded.
		SwingUtilities.invokeAndWait(() -> table.setValueAt("25:00:00", row, 2));
		assertEquals("00:00:00.000", acquisition.getKeywordValue("TEL.TARG.ALPHA"));
		assertEquals(warnings + 1, Dialogs.messages.size());
		// A valid value is kept as typed, with its two decimals, not padded to three.
		SwingUtilities.invokeAndWait(() -> table.setValueAt("01:44:04.08", row, 2));
		assertEquals("01:44:04.08", acquisition.getKeywordValue("TEL.TARG.ALPHA"));
	}
}

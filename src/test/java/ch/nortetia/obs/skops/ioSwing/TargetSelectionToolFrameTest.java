/*
 * Drives the catalog selection window that CatalogManagement opens on the bundled catalog.rdb
 * resource, all on the Swing event thread. open stores the window in the frame field, and menuItem
 * finds an item by its text across the menu bar. One test removes the remarks column and checks
 * that the row selected under a descending sort is still selected after the table is rebuilt. The
 * other test ticks two rows, removes the column, exports, and checks the written file, with a
 * helper thread answering the file chooser.
 */
package ch.nortetia.obs.skops.ioSwing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ch.nortetia.obs.nsts.Dialogs;
import ch.nortetia.obs.nsts.enums.EnumColumnNames;
import ch.nortetia.obs.nsts.io.CatalogManagement;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TargetSelectionToolFrameTest {

	private TargetSelectionToolFrame<EnumColumnNames> frame;

	/**
	 * The resource URL becomes a file path, and every EnumColumnNames value is passed as the
	 * column list.
	 */
	private void open() throws Exception {
		String path = new File(getClass().getResource("/catalog.rdb").toURI()).getPath();
		frame = CatalogManagement.getInstance().openCatalogOnGui(null, path,
				new ArrayList<EnumColumnNames>(Arrays.asList(EnumColumnNames.values())), null,
				EnumColumnNames.ALPHA, EnumColumnNames.DELTA, false);
	}

	private JMenuItem menuItem(String text) {
		for (int i = 0 ; i < frame.getJMenuBar().getMenuCount() ; i++) {
			for (Component component : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (component instanceof JMenuItem && ((JMenuItem) component).getText().equals(text)) {
					return (JMenuItem) component;
				}
			}
		}
		// Gives null when no item has that text.
		return null;
	}

	@Test
	public void columnChangeWithoutOwnerRebuildsTheTableAndKeepsTheSelectedRows() throws Exception {
		// Checked exceptions are wrapped because the Runnable given to invokeAndWait cannot throw
		// them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				open();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			int columns = frame.getRdbTableModel().getColumnCount();
			// the last row of the file comes first when sorted down by name
			JTable table = frame.getJTable();
			int name = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndex("targetname"));
			// A descending sort on the targetname model column puts the file's last row on top, so
			// view row 0 and model row 0 differ.
			table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(name, SortOrder.DESCENDING)));
			table.setRowSelectionInterval(0, 0);
			int last = frame.getRdbTableModel().getRowCount() - 1;
			assertEquals(last, table.convertRowIndexToModel(0));
			// The click leaves the model with one column fewer.
			menuItem("remarks").doClick();
			assertEquals(columns - 1, frame.getRdbTableModel().getColumnCount());
			// getSelectedRows answers in model indices: the last file row, not view row 0.
			assertArrayEquals(new int[] { last }, frame.getSelectedRows());
			assertEquals(last, frame.getJTable().convertRowIndexToModel(frame.getJTable().getSelectedRow()));
		});
	}

	@Test
	public void exportWritesTheCheckedRows() throws Exception {
		Dialogs.autoClose();
		File output = File.createTempFile("selection", ".rdb");
		output.deleteOnExit();
		// The file's name is reserved and then the file is deleted, so its existence later shows
		// that the export wrote it.
		output.delete();
		// Every 100 ms until the file exists, queues a lookup on the event thread for a showing
		// dialog whose first content component is a JFileChooser, then selects the output file
		// there and approves it.
		Thread approver = new Thread(() -> {
			while (!output.exists()) {
				SwingUtilities.invokeLater(() -> {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()
								&& ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
							JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
							chooser.setSelectedFile(output);
							chooser.approveSelection();
						}
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM running if the file never appears.
		approver.setDaemon(true);
		approver.start();
		// The export click opens the chooser inside this task; the approver's queued lookups still
		// run because a modal dialog keeps handling events while it waits.
		SwingUtilities.invokeAndWait(() -> {
			try {
				open();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Column 0 holds the tick, and model rows 1 and 4 are ticked.
			frame.getRdbTableModel().setValueAt(Boolean.TRUE, 1, 0);
			frame.getRdbTableModel().setValueAt(Boolean.TRUE, 4, 0);
			// the ticks outlive the rebuild of a column change
			menuItem("remarks").doClick();
			menuItem("Export Selected lines").doClick();
		});
		List<String> lines = Files.readAllLines(output.toPath());
		// The header, the dashes line and the two ticked rows, in model order.
		assertEquals(4, lines.size());
		assertEquals(String.join("\t", frame.getRdbFile().getAllKeys()), lines.get(0));
		assertEquals("----------\t------", lines.get(1).substring(0, 17));
		assertEquals("HD2\tVerdi\t", lines.get(2).substring(0, 10));
		assertEquals("HD5\tMoreau\t", lines.get(3).substring(0, 11));
	}
}

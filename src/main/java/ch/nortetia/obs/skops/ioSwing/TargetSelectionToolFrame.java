/*
 * Shows the rows of an rdb catalog in a Swing table and lets the user pick rows to send to
 * listeners or export. createGui builds the table model, menus, table columns and buttons. The
 * columns are the name translator's selected columns plus file columns that are flagged as
 * displayed in the user preferences. With check-box selection on, a SELECT column at model index 0
 * holds a Boolean per row, which the airmass selection, select-all and export read or write.
 * Changing the displayed columns rebuilds the whole frame through frameInit and createGui,
 * restores the row selection, then notifies the owner.
 */
package ch.nortetia.obs.skops.ioSwing;

import ch.nortetia.obs.skops.astro.Airmass;
import ch.nortetia.obs.skops.gui.LogMessagesFrame;
import ch.nortetia.obs.skops.ioCatalog.NameTranslator;
import ch.nortetia.obs.skops.ioCatalog.RdbFileSymbolic;
import ch.nortetia.obs.skops.util.FileFilterGeneral;
import ch.nortetia.obs.skops.util.TimeConversion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Generic over the enum of symbolic column names; each frame wraps one RdbFileSymbolic and owns
 * the table model built from it.
 */
public class TargetSelectionToolFrame <EnumColumnNames extends Enum<EnumColumnNames>> extends JFrame {

	private static final long serialVersionUID = -4013927718209007585L;

	/**
	 * Told through configurationTableChanged after each column rebuild; may be null, in which case
	 * nobody is notified.
	 */
	private InterfaceConfigurationTableChanged<EnumColumnNames> owner;

	/**
	 * Kept so that a column rebuild can call createGui again with the same name.
	 */
	private String fileName;

	private RdbTableModel<EnumColumnNames> rdbTableModel;

	private JTable jTable;

	private RdbFileSymbolic<EnumColumnNames> rdbFile;

	/**
	 * View row indices captured by fireValueChanged or by a refresh; getSelectedRows turns them
	 * into model indices.
	 */
	private int[] selectedRows;

	/**
	 * Lowest selected row index, updated only by the selection listener that createGui installs in
	 * group mode.
	 */
	private int currentSelectedLine;

	/**
	 * Group mode adds a reference-symbol column, forces single selection and sets no row sorter.
	 * It also makes doSelection copy a target line's status to the lines that follow it.
	 */
	private boolean groupMode;

	/**
	 * When true, createGui adds neither the send button panel nor the right-click SEND popup.
	 */
	private boolean sendMode;

	private boolean singleSelectionMode;

	/**
	 * When true, the model gets a SELECT column at index 0, and the Selection and Export menus and
	 * the criteria dialog are created.
	 */
	private boolean useCheckBoxSelectionMode;

	private boolean addButtonSendAllObservable;

	/**
	 * Gives the order in which the selected translator columns appear in the table.
	 */
	private ArrayList<EnumColumnNames> EnumColumnNamesList;

	/**
	 * Column read by doSelection as a right ascension in formatted hours.
	 */
	private EnumColumnNames enumForAlpha;

	/**
	 * Column read by doSelection as a declination in formatted angle.
	 */
	private EnumColumnNames enumForDelta;

	/**
	 * Column whose content lets isTargetStar tell target lines from the lines grouped under them;
	 * also passed to the table model.
	 */
	private EnumColumnNames enumForKindOfLine;

	private DialogDefineSelectionCriteria defineSelectionCriteriaDialog;

	private JPopupMenu popup;

	private ColumnCheckBoxDialog columnCheckBoxDialog;

	/**
	 * Holds the InterfaceRdbTableListener registrations served by fireValueChanged.
	 */
	protected EventListenerList listeners = new EventListenerList();

	/**
	 * Check boxes of the column dialog, appended to by createColumnCheckBoxPanel and read back
	 * when the dialog is validated.
	 */
	private ArrayList<JCheckBox> jcbArrayList = new ArrayList<JCheckBox>();

	/**
	 * Stores every flag before calling createGui, because createGui reads them. Since createGui
	 * also shows the frame, the frame is visible when the constructor returns.
	 */
	public TargetSelectionToolFrame(InterfaceConfigurationTableChanged<EnumColumnNames> owner, String fileName,
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic, boolean groupMode, boolean sendMode,
			boolean singleSelectionMode, boolean useCheckBoxSelectionMode,
			ArrayList<EnumColumnNames> enumColumnNamesList, EnumColumnNames enumForAlpha, EnumColumnNames enumForDelta,
			EnumColumnNames enumForKindOfLine, boolean addButtonSendAllObservable) {
		super("Target Selection Tool - " + fileName);
		this.owner = owner;
		this.rdbFile = rdbFileSymbolic;
		this.groupMode = groupMode;
		this.sendMode = sendMode;
		this.singleSelectionMode = singleSelectionMode;
		this.useCheckBoxSelectionMode = useCheckBoxSelectionMode;
		this.EnumColumnNamesList = enumColumnNamesList;
		this.enumForAlpha = enumForAlpha;
		this.enumForDelta = enumForDelta;
		this.enumForKindOfLine = enumForKindOfLine;
		this.addButtonSendAllObservable = addButtonSendAllObservable;
		createGui(fileName, rdbFileSymbolic);
	}

	/**
	 * Returns true when the name equals the user name of any column description known to the name
	 * translator. Such columns are shown according to the description's selected flag; all other
	 * file columns are shown according to the preferences. Scans the whole map on each call.
	 */
	private boolean isAColumnTool(String name) {
		NameTranslator<EnumColumnNames> nameTranslator = rdbFile.getNameTranslator();
		for (EnumColumnNames key : nameTranslator.getHashMapSymbolicNameColumnDescription().keySet()) {
			if (nameTranslator.getHashMapSymbolicNameColumnDescription().get(key).getUserName()
					.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the constructor and by refreshAccordingToPreferences after frameInit. Model column
	 * order is: optional SELECT, one service column ("" in group mode, NLINE otherwise), the
	 * selected translator columns in EnumColumnNamesList order, then the extra preference columns
	 * in file order. Every call replaces rdbTableModel and jTable with new objects.
	 */
	private void createGui(String fileName, RdbFileSymbolic<EnumColumnNames> rdbFile) {
		this.fileName = fileName;

		String[] columnNamesOnRdbFile = rdbFile.getAllKeys();
		int index;

		NameTranslator<EnumColumnNames> nameTranslator = rdbFile.getNameTranslator();

		//==============count additional columns ================//
		int nb_extraColumn = 0;
		// First pass over the file columns only counts the extra columns, so that the columnNames
		// array can be sized before it is filled.
		Preferences preferences = getPreferences();
		for (int i = 0 ; i < columnNamesOnRdbFile.length ; i++) {
			if (!isAColumnTool(columnNamesOnRdbFile[i])) {
				// Preference key is the file column name plus a suffix, e.g. a column "Comment"
				// uses "Comment_DISPLAYED". The default false keeps a column hidden until it is
				// ticked.
				String preferencesKey = columnNamesOnRdbFile[i] + "_DISPLAYED";  
				boolean displayed=preferences.getBoolean(preferencesKey, false);
				if (displayed) {
					nb_extraColumn++;
				}
			}
		}

		//=========== creating columns titles   =============== //
		index = 0;
		// Counts translator columns that exist in the file and are selected; this sizes the array
		// together with the service and extra columns.
		int nbColumnSelected = getNbSelected(rdbFile);
		int nbServiceColumns;
		int columnTargetReferenceNumber;
		String[] columnNames;
		// Array size example: 5 selected columns, check boxes on and 2 extra columns give 5 + 2 +
		// 2 = 9 names, with index at 2 after the service columns.
		if (groupMode) {
			// in group mode, we add one column for the reference symbol and, optionally,
			// one for the check-box
			nbServiceColumns = 1;
			if (useCheckBoxSelectionMode) {
				nbServiceColumns++;
			}
			// Passed to the model; being different from -1 it also turns on the selection listener
			// installed further down.
			columnTargetReferenceNumber = 1;
			columnNames = new String[nbColumnSelected + nbServiceColumns + nb_extraColumn];
			if (useCheckBoxSelectionMode) {
				columnNames[index++] = "SELECT";
			}
			columnNames[index++] = "";
		} else {
			// in "line" mode, we add one column for the line number and, optionally,
			// one for the check-box
			nbServiceColumns = 1;
			if (useCheckBoxSelectionMode) {
				nbServiceColumns++;
			}
			columnTargetReferenceNumber = -1;
			columnNames = new String[nbColumnSelected + nbServiceColumns + nb_extraColumn];
			if (useCheckBoxSelectionMode) {
				columnNames[index++] = "SELECT";
			}
			columnNames[index++] = "NLINE";
		}
		// For each requested symbolic name, the inner loop looks for the same translator key. The
		// key must exist in the file and be selected, and the loop stops at the first match.
		for (EnumColumnNames symbolicName : EnumColumnNamesList) {
			Iterator<EnumColumnNames> i = nameTranslator.getHashMapSymbolicNameColumnDescription().keySet()
					.iterator();
			while (i.hasNext()) {
				EnumColumnNames key = i.next();
				if ((symbolicName == key) && rdbFile.columnExists(key)) {
					if (nameTranslator.getColumnDescriptionFromSymbolicName(key).isSelected()) {
						columnNames[index++] = nameTranslator.getUserNameFromSymbolicName(key);
						break;
					}
				}
			}
		}

		// now adding the preference columns
		for (int i = 0 ; i < columnNamesOnRdbFile.length ; i++) {
			if (!isAColumnTool(columnNamesOnRdbFile[i])) {
				String preferencesKey = columnNamesOnRdbFile[i] + "_DISPLAYED";  
				boolean displayed=preferences.getBoolean(preferencesKey, false);
				if (displayed) {
					columnNames[index++] = columnNamesOnRdbFile[i];
				}
			}
		}

		// The model receives the service column count so it can map table columns past the service
		// ones onto file content.
		rdbTableModel = new RdbTableModel<EnumColumnNames>(rdbFile, columnNames, nbServiceColumns, columnTargetReferenceNumber,
				groupMode, useCheckBoxSelectionMode, enumForKindOfLine);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu menu;
		// These menus read and write model column 0 as a Boolean, so they exist only when the
		// SELECT column does.
		if (useCheckBoxSelectionMode) {
			menu = createMenuSelection();
			menuBar.add(menu);
			menu = createMenuExport();
			menuBar.add(menu);
		}
		menu = createMenuColumnSelector(columnNamesOnRdbFile);
		menuBar.add(menu);
		menu = createMenuWindows();
		menuBar.add(menu);

		if (useCheckBoxSelectionMode) {
			// doSelection and the criteria menu item both use this dialog, and both are reachable
			// only in this mode.
			defineSelectionCriteriaDialog = new DialogDefineSelectionCriteria(this);
			defineSelectionCriteriaDialog.pack();
		}

		jTable = new JTable();
		jTable.setGridColor(Color.black);
		jTable.setShowGrid(true);

		// Turning auto-creation off before setModel keeps JTable from building default columns, so
		// only the TableColumns created below, with their widths and renderers, are shown.
		jTable.setAutoCreateColumnsFromModel(false);
		jTable.setModel(rdbTableModel);
		int size;
		int maxSize = 0;
		// Widths are 50 for SELECT and NLINE and 80 otherwise, and the total is capped at 1400.
		// Example: SELECT, NLINE and 7 more columns give 2*50 + 7*80 = 660.
		for (int k = 0 ; k < rdbTableModel.getColumnCount() ; k++) {
			String columnName = rdbTableModel.getColumnName(k);
			size = 80;
			if (columnName.compareTo("SELECT") == 0) {
				size = 50;
			}
			if (columnName.compareTo("NLINE") == 0) {
				size = 50;
			}
			TableCellRenderer renderer;
			if (columnName.compareTo("SELECT") == 0) {
				renderer = new CheckCellRenderer();
			} else {
				renderer = new ColoredTableCellRenderer();
			}
			// Column k of the table maps to model column k; the SELECT column is painted by
			// CheckCellRenderer, every other column by ColoredTableCellRenderer.
			TableColumn column = new TableColumn(k, size, renderer, null);
			jTable.addColumn(column);
			maxSize += size;
		}
		maxSize = maxSize > 1400 ? 1400 : maxSize;
		System.out.println("setPreferredScrollableViewportSize=" + maxSize);
		jTable.setPreferredScrollableViewportSize(new Dimension(maxSize, 150));

		// Multiple-interval selection is allowed only in line mode with singleSelectionMode off.
		if (!groupMode && !singleSelectionMode) {
			jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		} else {
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		// On each non-empty selection change, the listener maps the lowest selected row to its
		// target line. It clears every reference icon first, so icons of the previous target do
		// not remain, then marks the target and its references.
		if (columnTargetReferenceNumber != -1) {
			//Ask to be notified of selection changes.
			ListSelectionModel rowSM = jTable.getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					if (!lsm.isSelectionEmpty()) {
						currentSelectedLine = lsm.getMinSelectionIndex();
						System.out
						.println("ListSelectionListener:**************** currentSelectedLine = "
								+ currentSelectedLine + "  source="
								+ e.getSource());
						int targetLine = rdbTableModel.getTargetLineFromLine(currentSelectedLine);
						rdbTableModel.clearAllReferenceIcon();
						rdbTableModel.setTargetIcon(targetLine);
						rdbTableModel.setAllReferenceIconFromTargetLine(targetLine);
					}
				}
			}
					);	
		}

		JScrollPane scrollPane = new JScrollPane(jTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// SEND, SEND ALL and, if asked, SEND ALL OBSERVABLE go in a panel at the bottom, but only
		// when sendMode is false.
		if (!sendMode) {
			JPanel jpane = new JPanel();
			jpane.add(createButtonSend());
			jpane.add(createButtonSendAll());
			if (addButtonSendAllObservable) {
				jpane.add(createButtonSendAllObservable());
			}
			getContentPane().add(jpane, BorderLayout.SOUTH);
		}

		// pack sizes the frame from the preferred viewport width computed above, before the frame
		// is shown.
		pack();

		setTargetSelectionToolVisible(true);
		rdbTableModel.setAssociatedTargetSelectionToolFrame(this);

		// In group mode no sorter is set, so view rows and model rows stay the same; in line mode
		// a click on a header sorts the view.
		if (!groupMode) {
			jTable.setAutoCreateRowSorter(true);
			TableRowSorter<RdbTableModel<EnumColumnNames>> tableRowSorter = new TableRowSorter<RdbTableModel<EnumColumnNames>>(
					rdbTableModel);
			jTable.setRowSorter(tableRowSorter);
			Comparator<String> doubleComparator = new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return Double.valueOf(s1).compareTo(Double.valueOf(s2));
				}
			};
		}

		// The SEND popup opens from both the table body and the column header.
		if (!sendMode) {
			createPopupMenu();
			MouseListener popupListener = new PopupListener();
			jTable.addMouseListener(popupListener);
			jTable.getTableHeader().addMouseListener(popupListener);
		}

	}

	private void refreshAccordingToPreferences() {
		// The selection is saved as model indices before frameInit and createGui rebuild the frame
		// and table, whose rows are not sorted any more. It is re-applied afterwards with toggle
		// set, so every saved row is added back.
		selectedRows = jTable.getSelectedRows();
		selectedRows = getSelectedRows();
		if (selectedRows.length!=0) {
			System.out.println("refreshAccordingToPreferences: "+selectedRows[0]);
		}
		// frameInit gives the frame a fresh root pane, which drops the old menu bar, table and
		// buttons before createGui adds new ones.
		frameInit();
		createGui(fileName, rdbFile);
		if (selectedRows.length!=0) {
			for (int i=0 ; i < selectedRows.length ; i++) {
				jTable.changeSelection(selectedRows[i], 0, true, false);	
			}
		}
		// After the rebuild, jTable and rdbTableModel are new objects, so the owner is told to
		// fetch them again.
		if (owner != null) {
			owner.configurationTableChanged(this);
		}
	}


	/**
	 * Restoring the NORMAL state brings an iconified frame back when it is shown.
	 */
	public void setTargetSelectionToolVisible(boolean flag) {
		setVisible(flag);
		if (flag) {
			setExtendedState(JFrame.NORMAL);
		}
	}

	/**
	 * One node per package: every frame of this class shares the displayed-column flags, which
	 * persist across runs.
	 */
	private Preferences getPreferences() {
		return Preferences.userNodeForPackage(TargetSelectionToolFrame.class);
	}

	/**
	 * Must agree with the test used in createGui, since the count sizes the column name array.
	 */
	private int getNbSelected(RdbFileSymbolic<EnumColumnNames> rdbFile) {
		int nbSelected = 0;
		NameTranslator<EnumColumnNames> nameTranslator = rdbFile.getNameTranslator();
		Iterator<EnumColumnNames> i = nameTranslator.getHashMapSymbolicNameColumnDescription().keySet()
		.iterator();
		while (i.hasNext()) {
			EnumColumnNames key = i.next();
			if (rdbFile.columnExists(key)) {
				if (nameTranslator.getColumnDescriptionFromSymbolicName(key).isSelected()) {
					nbSelected++;
				}
			}
		}

		return nbSelected;
	}

	/**
	 * Writes TRUE into model column 0 of every row; this relies on the SELECT column being at
	 * index 0.
	 */
	private void selectAll() {
		for (int i = 0 ; i < rdbTableModel.getRowCount() ; i++) {
			rdbTableModel.setValueAt(new Boolean(true), i, 0);
		}
	}

	private void unselectAll() {
		for (int i = 0 ; i < rdbTableModel.getRowCount() ; i++) {
			rdbTableModel.setValueAt(new Boolean(false), i, 0);
		}
	}

	/**
	 * Ticks rows by airmass. Right ascension goes to degrees as seconds of time * 15 / 3600, e.g.
	 * 2h00m00s = 7200 s gives 30 degrees. Declination goes to degrees as seconds of arc / 3600.
	 * Airmass.checkTrajectory, with the dialog's limit, gives the status. With addFlag, rows
	 * already ticked are skipped, so ticks are only added. Without it, each evaluated row is
	 * overwritten. Rows with a blank alpha or delta keep their tick.
	 */
	private void doSelection(boolean addFlag) {
		double limitAirmass = defineSelectionCriteriaDialog.getCriteria();
		boolean status = false;
		for (int nRowModel = 0 ; nRowModel < rdbTableModel.getRowCount() ; nRowModel++) {
			// Boolean columns are 0th
			if (!groupMode || rdbFile.isTargetStar(enumForKindOfLine, nRowModel)) {
				Boolean selectedFlag = ((Boolean) rdbTableModel.getValueAt(nRowModel, 0)).booleanValue();
				if (!addFlag || !selectedFlag) {
					String alpha = rdbFile.getContent(enumForAlpha, nRowModel);
					if (alpha.trim().length() != 0) {
						String delta = rdbFile.getContent(enumForDelta, nRowModel);
						if (delta.trim().length() != 0) {
							double alphaDegre = TimeConversion.convertFormattedHourToSecOfTime(alpha)
							* 15. / 3600.;
							double deltaDegre = TimeConversion.convertFormattedAngleToSecOfAngle(delta)
							/ 3600.;
							status = Airmass.checkTrajectory(alphaDegre, deltaDegre, limitAirmass);
							rdbTableModel.setValueAt(new Boolean(status), nRowModel, 0);
							// Example: target at row 3, rows 4 and 5 not targets, row 6 a target:
							// rows 4 and 5 take row 3's status, and the loop stops at row 6 or at
							// the end of the table.
							if (groupMode) {
								// give the same status to the following lines until a target line is reached
								int counter = 1;
								while (((nRowModel + counter) < rdbTableModel.getRowCount())
										&& !rdbFile.isTargetStar(enumForKindOfLine, nRowModel + counter)) {
									rdbTableModel.setValueAt(new Boolean(status), nRowModel + counter, 0);
									counter++;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the current selection with the single view row given.
	 */
	private void selectARow(int lineNumber) {
		System.out.println("!!!!!!TargetSelectionToolFrame:selectARow:line = " + lineNumber);
		jTable.setRowSelectionInterval(lineNumber, lineNumber);
	}

	/**
	 * Refuses to open the chooser when no row is ticked. Otherwise it proposes selection.rdb in
	 * the working directory and writes only if the user approves.
	 */
	private void saveAs() {
		if (!isAtLeastOneSelectedLine()) {
			// pops up a warning message
			JOptionPane.showMessageDialog(
					null,
					"No line selected (in the SELECT column)" + ","
					+ " No file written" + "\n",
					"No File written",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		JFileChooser fc = new JFileChooser(".");

		// Create a file filter:
		FileFilterGeneral filter = new FileFilterGeneral();
		filter.addExtension("rdb");
		filter.setDescription("Output catalog (rdb or starlink compatible)");
		fc.setFileFilter(filter);
		File outputFile = new File("./selection.rdb");
		fc.setSelectedFile(outputFile);

		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			saveSelection(file.getAbsolutePath());
		} else {
			System.out.println("Save command cancelled by user.");
		}
	}

	/**
	 * Only a NO answer stops an overwrite; YES or closing the dialog lets the file be written. All
	 * file columns are written, not only the displayed ones, in tab-separated rdb form with a
	 * dashed line under the header.
	 */
	private void saveSelection(String outFileName) {
		String line;

		String underLine = "------------------------------------------------------------------";

		File outputRdbFile = new File(outFileName);

		if (outputRdbFile.exists()) {
			int answer = JOptionPane.showConfirmDialog(null,
					"The file \"" + outputRdbFile.getAbsolutePath() + "\" allready exists\n"
					+ "OK to overwrite?\n", "File exists", JOptionPane.YES_NO_OPTION);
			System.out.println("answer = " + answer);
			if (answer == JOptionPane.NO_OPTION) {
				return;
			}
		}

		// Try-with-resources closes both writers whether the write succeeds or throws.
		try (FileWriter rdbFW = new FileWriter(outputRdbFile);
				BufferedWriter buff = new BufferedWriter(rdbFW)) {

			String header = new String("");
			String subheader = new String("");
			String[] keys = rdbFile.getAllKeys();
			for (int i = 0 ; i < keys.length ; i++) {
				String columnName = keys[i];
				header += columnName + "\t";
				// Each dash run has the length of its column name, e.g. "ALPHA" gives "-----".
				subheader += underLine.substring(0, columnName.length()) + "\t";
			}
			// Writing length - 1 characters drops the trailing tab added after the last field.
			buff.write(header, 0, header.length() - 1);
			buff.write("\n", 0, 1);
			buff.write(subheader, 0, subheader.length() - 1);
			buff.write("\n", 0, 1);

			// Only rows ticked in model column 0 are written, and each uses its model index as the
			// file row.
			for (int j = 0 ; j < rdbTableModel.getRowCount() ; j++) {
				Boolean selectedFlag = ((Boolean) rdbTableModel.getValueAt(j, 0)).booleanValue();
				if (selectedFlag) {
					line = "";
					for (int i = 0 ; i < keys.length ; i++) {
						line += rdbFile.getContent(keys[i], j) + "\t";
					}
					buff.write(line, 0, line.length() - 1);
					buff.write("\n", 0, 1);
				}
			}
		} catch (IOException e) {
			System.out.println("*--ERREUR--writeFile--*:" + e);
			JOptionPane.showMessageDialog(null, "IOException when writing on:\n" + outputRdbFile.getAbsolutePath() + "\n"
					+ "The error is:" + e + "\n", "IOException",
					JOptionPane.ERROR_MESSAGE);
			// Returning here skips the success message below.
			return;
		}
		JOptionPane.showMessageDialog(null, "Catalog written on:\n" + outputRdbFile.getAbsolutePath() + "\n",
				"File written",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Returns false for an empty table.
	 */
	private boolean isAtLeastOneSelectedLine() {
		for (int j = 0 ; j < rdbTableModel.getRowCount() ; j++) {
			Boolean selectedFlag = ((Boolean) rdbTableModel.getValueAt(j, 0)).booleanValue();
			if (selectedFlag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends "SEND" with whatever rows are selected in the table.
	 */
	private JButton createButtonSend() {
		String command = "SEND";
		JButton button = new JButton(command);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = "SEND";
				System.out.println(command);
				fireValueChanged(command);
			}
		}
				);
		return button;
	}

	/**
	 * Selects every row first, then fires the same "SEND" command as the SEND button, so listeners
	 * see it as a send of all rows.
	 */
	private JButton createButtonSendAll() {
		String command = "SEND ALL";
		JButton button = new JButton(command);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = "SEND";
				jTable.selectAll();
				System.out.println(command);
				fireValueChanged(command);
			}
		}
				);
		return button;
	}

	/**
	 * Selects every row, then fires "SEND_OBSERVABLE", a command distinct from "SEND".
	 */
	private JButton createButtonSendAllObservable() {
		String command = "SEND ALL OBSERVABLE";
		JButton button = new JButton(command);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = "SEND_OBSERVABLE";
				jTable.selectAll();
				System.out.println(command);
				fireValueChanged(command);
			}
		}
				);
		return button;
	}

	
	// Menu Selection

	private JMenu createMenuSelection() {
		JMenu menu = new JMenu("Selection");
		JMenuItem menuItem = createMenuItemDefineSelectionCriteria();
		menu.add(menuItem);
		menuItem = createMenuItemDoSelection();
		menu.add(menuItem);
		menuItem = createMenuItemAddSelection();
		menu.add(menuItem);
		menuItem = createMenuItemSelectAll();
		menu.add(menuItem);
		menuItem = createMenuItemUnSelectAll();
		menu.add(menuItem);
		return menu;
	}

	/**
	 * Saves the current limit before showing the dialog, so that a Cancel answer puts it back.
	 * resetValue clears the answer for the next use.
	 */
	private JMenuItem createMenuItemDefineSelectionCriteria() {
		JMenuItem menuItem = new JMenuItem("Define selection criteria");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				double limitAirmass = defineSelectionCriteriaDialog.getCriteria();
				defineSelectionCriteriaDialog.setVisible(true);
				if (defineSelectionCriteriaDialog.getValue().compareTo("Cancel") == 0) {
					defineSelectionCriteriaDialog.setCriteria(limitAirmass);
				}
				defineSelectionCriteriaDialog.resetValue();
			}
		}
				);
		return menuItem;
	}

	/**
	 * Re-evaluates every eligible row, replacing its tick.
	 */
	private JMenuItem createMenuItemDoSelection() {
		JMenuItem menuItem = new JMenuItem("Selects Observable target (for the current day)");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelection(false);
			}
		}
				);
		return menuItem;
	}

	/**
	 * Adds ticks for observable rows without removing existing ones.
	 */
	private JMenuItem createMenuItemAddSelection() {
		JMenuItem menuItem = new JMenuItem("Selects and Adds Observable target (for the current day)");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelection(true);
			}
		}
				);
		return menuItem;
	}

	private JMenuItem createMenuItemSelectAll() {
		JMenuItem menuItem = new JMenuItem("Selects all target");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		}
				);
		return menuItem;
	}

	private JMenuItem createMenuItemUnSelectAll() {
		JMenuItem menuItem = new JMenuItem("Unselects all target");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unselectAll();
			}
		}
				);
		return menuItem;
	}

	
	// Menu Export

	private JMenu createMenuExport() {
		JMenu menu = new JMenu("Export");
		JMenuItem menuItem = createMenuItemExportSelection();
		menu.add(menuItem);
		return menu;
	}

	private JMenuItem createMenuItemExportSelection() {
		JMenuItem menuItem = new JMenuItem("Export Selected lines");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		}
				);
		return menuItem;
	}

	
	// Menu Windows

	private JMenu createMenuWindows() {
		JMenu menu = new JMenu("Windows");
		JMenuItem menuItem = createMenuItemLogView();
		menu.add(menuItem);
		return menu;
	}

	/**
	 * Shows the shared log window from LogMessagesFrame.getInstance.
	 */
	private JMenuItem createMenuItemLogView() {
		JMenuItem menuItem = new JMenuItem("View Log Book");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LogMessagesFrame.getInstance().setVisible(true);
			}
		}
				);
		return menuItem;
	}

	
	// Menu Columns

	private JMenu createMenuColumnSelector(String[] columnNamesOnRdbFile) {
		JPanel columnCheckBoxPanel = createColumnCheckBoxPanel(columnNamesOnRdbFile);
		columnCheckBoxDialog = new ColumnCheckBoxDialog(columnCheckBoxPanel);
		JMenu menu = new JMenu("Columns");
		JMenuItem menuItem;
		menuItem = new JMenuItem("Select ...");
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				columnCheckBoxDialog.pack();
				columnCheckBoxDialog.setVisible(true);
				String value = columnCheckBoxDialog.getValue();
				columnCheckBoxDialog.resetValue();
				// On Validate, every check box is written back first, and then a single rebuild
				// follows.
				if (value.compareTo("Validate") == 0) {
					Iterator<JCheckBox> jcbIter;
					jcbIter = jcbArrayList.iterator();
					// il suffit de repositionner les selections dans les preferences
					while (jcbIter.hasNext()) {
						JCheckBox jcb = jcbIter.next();
						setSelectedFromUserName(jcb.getText(), jcb.isSelected());
					}
					refreshAccordingToPreferences();
				}
				if (value.compareTo("Cancel") == 0) {
					// on ne fait rien
				}
			}
		}
				);

		menu.addSeparator();
		// Each item's text is the file column name. That text becomes the action command, which
		// setSelectedFromUserName looks up.
		for (int i = 0 ; i < columnNamesOnRdbFile.length ; i++) {
			JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem(
					columnNamesOnRdbFile[i],
					isSelectedFromUserName(columnNamesOnRdbFile[i]));
			menu.add(cbMenuItem);
			cbMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedFromUserName(e.getActionCommand(),
							((JCheckBoxMenuItem) e.getSource()).getState());
					refreshAccordingToPreferences();
				}
			}
					);
		}

		MenuScroller.setScrollerFor(menu, 25, 125);

		return menu;
	}

	private JPanel createColumnCheckBoxPanel(String[] columnNamesOnRdbFile) {
		// Splits the boxes into about eight groups laid side by side: 20 names give maxLines 3, so
		// a new group starts every 3 boxes, giving 7 groups. An empty array gives maxLines 0, but
		// then the loop never runs, so no modulo by zero happens.
		int maxLines = (int) Math.ceil(((double) columnNamesOnRdbFile.length) / 8.);
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		JPanel verticalPpane = new JPanel();
		JPanel listPane = null;
		for (int i = 0 ; i < columnNamesOnRdbFile.length ; i++) {
			if (i % maxLines == 0) {
				if (listPane != null) {
					verticalPpane.add(listPane);
					pane.add(verticalPpane);
				}
				listPane = new JPanel();
				listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
			}
			JCheckBox jcb = new JCheckBox(
					columnNamesOnRdbFile[i],
					isSelectedFromUserName(columnNamesOnRdbFile[i]));
			jcb.setFocusable(false);
			listPane.add(jcb);
			jcbArrayList.add(jcb);
		}
		// Adds the last, possibly partial, group that the loop did not flush.
		if (listPane != null) {
			verticalPpane.add(listPane);
			pane.add(verticalPpane);
		}
		// These buttons only change the check boxes; nothing is stored until the dialog is
		// validated.
		JButton selectAll = new JButton("Select all");
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Iterator<JCheckBox> jcbIter;
				jcbIter = jcbArrayList.iterator();
				while (jcbIter.hasNext()) {
					JCheckBox jcb = jcbIter.next();
					jcb.setSelected(true);
				}
			}
		}
				);
		JButton unSelectAll = new JButton("Unselect all");
		unSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Iterator<JCheckBox> jcbIter;
				jcbIter = jcbArrayList.iterator();
				while (jcbIter.hasNext()) {
					JCheckBox jcb = jcbIter.next();
					jcb.setSelected(false);
				}
			}
		}
				);
		JPanel commandPane = new JPanel();
		commandPane.setLayout(new BoxLayout(commandPane, BoxLayout.X_AXIS));
		commandPane.add(selectAll);
		commandPane.add(unSelectAll);

		JPanel fullPanel = new JPanel();
		fullPanel.setLayout(new BoxLayout(fullPanel, BoxLayout.Y_AXIS));
		fullPanel.add(pane);
		fullPanel.add(Box.createVerticalStrut(20));
		fullPanel.add(commandPane);

		fullPanel.setBorder(
				BorderFactory.createTitledBorder("Please, select the columns to display"));
		return fullPanel;
	}

	/**
	 * For a translator column, this sets the description's selected flag in memory. Any other
	 * column is stored in the preferences under its name plus "_DISPLAYED", which isAColumnTool
	 * and createGui read back.
	 */
	private void setSelectedFromUserName(String userName, boolean selected) {
		EnumColumnNames symbolicName =
			rdbFile.getNameTranslator().getSymbolicNameFromUserName(userName);
		if (symbolicName != null) {
			rdbFile.getNameTranslator().getColumnDescriptionFromSymbolicName(symbolicName)
			.setSelected(selected);
		}
		else {
			// column unknown to the name translator: its display state is kept in the preferences
			Preferences preferences = getPreferences();
			String preferencesKey = userName + "_DISPLAYED";
			preferences.putBoolean(preferencesKey, selected);
		}
	}

	/**
	 * Mirrors setSelectedFromUserName: a translator flag for known columns, otherwise the
	 * preference with default false.
	 */
	private boolean isSelectedFromUserName(String userName) {
		EnumColumnNames symbolicName =
			rdbFile.getNameTranslator().getSymbolicNameFromUserName(userName);
		if (symbolicName != null) {
			return rdbFile.getNameTranslator().
			getColumnDescriptionFromSymbolicName(symbolicName)
			.isSelected();
		}
		else {
			// column unknown to the name translator: its display state is kept in the preferences

			Preferences preferences = getPreferences();
			String preferencesKey = userName + "_DISPLAYED";
			boolean displayed = preferences.getBoolean(preferencesKey, false);
			return displayed;
		}
	}

	// Button Right of the Mouse

	private class PopupListener implements MouseListener {
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}
	}

	/**
	 * Because only presses arrive here, the BUTTON3 test also opens the popup on platforms that
	 * report the popup trigger on release.
	 */
	private void showPopup(MouseEvent e) {
		if ((e.isPopupTrigger()) || (e.getButton() == MouseEvent.BUTTON3)) {
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private void createPopupMenu() {
		popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("SEND");
		popup.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("SEND");
				fireValueChanged("SEND");
			}
		}
				);
	}

	// Inner class to render a table cell with background 
	// set to a specified color value

	private class ColoredTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -7272725735288258640L;

		public void setValue(Object value) {
			if (value instanceof ColorData) {
				ColorData cvalue = (ColorData) value;
				setForeground(Color.white);
				setBackground(cvalue.getM_color());
			} else {
				super.setValue(value);
			}
		}
	}

	/**
	 * One check box instance paints every SELECT cell. A non-Boolean value leaves the box in its
	 * previous state, and the colors follow the table selection unless the cell has focus.
	 */
	private class CheckCellRenderer extends JCheckBox
	implements TableCellRenderer {

		private static final long serialVersionUID = -6516597020688838301L;

		public CheckCellRenderer() {
			super();

			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int nRow, int nCol) {
			if (value instanceof Boolean) {
				Boolean b = (Boolean) value;
				this.setSelected(b.booleanValue());
			}
			this.setBackground(isSelected && !hasFocus
					? table.getSelectionBackground()
							: table.getBackground());
			this.setForeground(isSelected && !hasFocus
					? table.getSelectionForeground()
							: table.getForeground());
			this.setFont(table.getFont());
			return this;
		}
	}

	/**
	 * Listeners registered here receive the RdbTableSendEvent created by fireValueChanged.
	 */
	public void addValueListener(InterfaceRdbTableListener listener) {
		listeners.add(InterfaceRdbTableListener.class, listener);
	}

	public void removeValueListener(InterfaceRdbTableListener listener) {
		listeners.remove(InterfaceRdbTableListener.class, listener);
	}

	private void fireValueChanged(String command) {
		// Snapshots the view selection before notifying, so any listener calling getSelectedRows
		// sees the rows of this send. Each listener gets its own event object.
		selectedRows = jTable.getSelectedRows();
		InterfaceRdbTableListener[] listenerList = listeners
		.getListeners(InterfaceRdbTableListener.class);
		for (InterfaceRdbTableListener listener : listenerList) {
			listener.valueChanged(new RdbTableSendEvent(this, command));
		}
	}

	/**
	 * Converts the saved view rows to model rows, which differ once the line-mode sorter reorders
	 * the view. Example: after a sort, view row 0 may be model row 7.
	 */
	public int[] getSelectedRows() {
		int[] result = new int[selectedRows.length];
		for (int i = 0 ; i < selectedRows.length ; i++) {
			result[i] = jTable.convertRowIndexToModel(selectedRows[i]);
		}
		return result;
	}

	/**
	 * Returns the current model; a column rebuild replaces it.
	 */
	public RdbTableModel<EnumColumnNames> getRdbTableModel() {
		return rdbTableModel;
	}

	public RdbFileSymbolic<EnumColumnNames> getRdbFile() {
		return rdbFile;
	}

	/**
	 * Returns the current table; a column rebuild replaces it.
	 */
	public JTable getJTable() {
		return jTable;
	}
}

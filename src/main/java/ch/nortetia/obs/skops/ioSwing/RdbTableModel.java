package ch.nortetia.obs.skops.ioSwing;

import ch.nortetia.obs.skops.ioCatalog.RdbFileSymbolic;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a catalog file: the service columns first (the editable SELECT check-boxes when
 * asked, then the line number or, in group mode, the group marks), then the data columns, named
 * after the file's columns.
 */
public class RdbTableModel<E extends Enum<E>> extends AbstractTableModel {

	private static final long serialVersionUID = 3920551185064380213L;

	private static final ColorData NO_MARK = new ColorData(Color.white);

	private static final ColorData TARGET_MARK = new ColorData(Color.red);

	private static final ColorData REFERENCE_MARK = new ColorData(Color.blue);

	private RdbFileSymbolic<E> rdbFile;

	private String[] columnNames;

	private int nbServiceColumns;

	private int columnTargetReferenceNumber;

	private boolean useCheckBoxSelectionMode;

	private E enumForKindOfLine;

	private ColorData[] marks;

	private TargetSelectionToolFrame<E> associatedTargetSelectionToolFrame;

	/**
	 * @param columnTargetReferenceNumber
	 *            index of the group marks column, -1 outside group mode
	 */
	public RdbTableModel(RdbFileSymbolic<E> rdbFile, String[] columnNames, int nbServiceColumns,
			int columnTargetReferenceNumber, boolean groupMode, boolean useCheckBoxSelectionMode,
			E enumForKindOfLine) {
		this.rdbFile = rdbFile;
		this.columnNames = columnNames;
		this.nbServiceColumns = nbServiceColumns;
		this.columnTargetReferenceNumber = columnTargetReferenceNumber;
		this.useCheckBoxSelectionMode = useCheckBoxSelectionMode;
		this.enumForKindOfLine = enumForKindOfLine;
		// One mark per row, sized once from the file's row count.
		marks = new ColorData[rdbFile.getNbRows()];
		Arrays.fill(marks, NO_MARK);
	}

	/**
	 * Sets the frame that shows this model.
	 */
	public void setAssociatedTargetSelectionToolFrame(TargetSelectionToolFrame<E> targetSelectionToolFrame) {
		this.associatedTargetSelectionToolFrame = targetSelectionToolFrame;
	}

	@Override
	public int getRowCount() {
		return rdbFile.getNbRows();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// The check-boxes take column 0, then the group marks column. Any other service column
		// shows Integer line numbers.
		if (useCheckBoxSelectionMode && column == 0) {
			return Boolean.class;
		}
		// A value of -1 outside group mode never matches a column.
		if (column == columnTargetReferenceNumber) {
			return ColorData.class;
		}
		return column < nbServiceColumns ? Integer.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return useCheckBoxSelectionMode && column == 0;
	}

	/**
	 * The line numbers start at 1.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		if (useCheckBoxSelectionMode && column == 0) {
			return rdbFile.isSelected(row);
		}
		if (column == columnTargetReferenceNumber) {
			return marks[row];
		}
		if (column < nbServiceColumns) {
			return row + 1;
		}
		// Looked up by name, so data column names must match the file's keys. Any other name reads
		// "".
		return rdbFile.getContent(columnNames[column], row);
	}

	/**
	 * Sets a SELECT check-box.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// Only the SELECT column is editable, so the value is a Boolean. It is stored in the file
		// so the tick outlives this model.
		rdbFile.setSelected(row, (Boolean) value);
		fireTableCellUpdated(row, column);
	}

	/**
	 * @return the target line of the group the line belongs to: the line itself or the nearest
	 *         target line above it (the line itself when there is none)
	 */
	public int getTargetLineFromLine(int line) {
		for (int row = line ; row >= 0 ; row--) {
			if (rdbFile.isTargetStar(enumForKindOfLine, row)) {
				return row;
			}
		}
		return line;
	}

	/**
	 * Marks the target line of a group.
	 */
	public void setTargetIcon(int targetLine) {
		// Marks on other rows are kept. Only this row changes.
		marks[targetLine] = TARGET_MARK;
		fireTableRowsUpdated(targetLine, targetLine);
	}

	/**
	 * Marks the reference lines of the target line: the lines after it up to the next target line.
	 */
	public void setAllReferenceIconFromTargetLine(int targetLine) {
		int row = targetLine + 1;
		// Stops at the next target or at the end. For example, targets at 0 and 3 mark rows 1 and
		// 2 and update rows 0 to 2.
		while (row < marks.length && !rdbFile.isTargetStar(enumForKindOfLine, row)) {
			marks[row++] = REFERENCE_MARK;
		}
		fireTableRowsUpdated(targetLine, row - 1);
	}

	/**
	 * Clears every group mark, the target's too.
	 */
	public void clearAllReferenceIcon() {
		Arrays.fill(marks, NO_MARK);
		// rows updated, not data changed: a data change would clear the table's selection
		fireTableRowsUpdated(0, marks.length - 1);
	}
}

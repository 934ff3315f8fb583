package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.io.ListWriter;
import ch.nortetia.obs.nsts.listeners.ModelSelectionListener;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;
import ch.nortetia.obs.nsts.structures.keywords.EnumEditableKeyword;
import ch.nortetia.obs.nsts.structures.keywords.EnumKeyword;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * This controller shows the keywords of the selected Observation Bloc and of the selected
 * template (the bloc of a selected template, the first template of a selected bloc) in two tabs.
 * Settable keywords are edited through their own rule; an accepted value is checked, saved and
 * shown in the list.
 */
public class ParamsController implements ModelSelectionListener {

	private ObservationsListModel observationsListModel;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private KeywordTableModel obTableModel = new KeywordTableModel();
	private KeywordTableModel templateTableModel = new KeywordTableModel();

	/**
	 * Class constructor.
	 * 
	 * @param observationsListModel
	 *            list whose selection is shown
	 */
	public ParamsController(ObservationsListModel observationsListModel) {
		this.observationsListModel = observationsListModel;
		this.tabbedPane.addTab("Observation Bloc", new JScrollPane(
				createTable(this.obTableModel)));
		this.tabbedPane.addTab("Template", new JScrollPane(
				createTable(this.templateTableModel)));
		observationsListModel.addModelSelectionListener(this);
	}

	/**
	 * @return the tabbed pane of the keyword tables
	 */
	public JTabbedPane getTabbedPane() {
		return this.tabbedPane;
	}

	private JTable createTable(final KeywordTableModel tableModel) {
		return new JTable(tableModel) {
			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// A new editor is built on every call. Enum keywords get a combo box of their
				// values, and only an EnumEditableKeyword also lets other text be typed. Other
				// keywords use the table's default editor.
				AbstractKeyword keyword = tableModel.keywords.get(row);
				JComboBox<String> comboBox = null;
				if (keyword instanceof EnumKeyword) {
					comboBox = new JComboBox<String>(((EnumKeyword) keyword)
							.getPossibleValues().toArray(new String[0]));
					comboBox.setEditable(keyword instanceof EnumEditableKeyword);
				}
				return comboBox == null ? super.getCellEditor(row, column)
						: new DefaultCellEditor(comboBox);
			}
		};
	}

	/**
	 * Shows the keywords of the last selected node.
	 */
	@Override
	public void selectionChanged(TreePath[] selectedPaths) {
		AbstractObservationBloc obBloc = null;
		AbstractTemplate template = null;

		if (selectedPaths != null && selectedPaths.length > 0) {
			// With several nodes selected, only the last path is shown.
			Object node = selectedPaths[selectedPaths.length - 1]
					.getLastPathComponent();
			if (node instanceof AbstractTemplate) {
				template = (AbstractTemplate) node;
				// A template's parent is its bloc, whose keywords fill the first tab.
				obBloc = (AbstractObservationBloc) template.getParent();
				// Switches to the tab of the kind of node selected.
				this.tabbedPane.setSelectedIndex(1);
			} else if (node instanceof AbstractObservationBloc) {
				obBloc = (AbstractObservationBloc) node;
				// A bloc with no template leaves the Template table empty.
				if (obBloc.getChildCount() > 0) {
					template = (AbstractTemplate) obBloc.getChildAt(0);
				}
				this.tabbedPane.setSelectedIndex(0);
			}
		}

		// A null list empties the table.
		this.obTableModel.setKeywords(obBloc == null ? null : obBloc
				.getKeywordsList());
		this.templateTableModel.setKeywords(template == null ? null : template
				.getKeywordsList());
	}

	/**
	 * Nothing to do: the selection comes back through selectionChanged.
	 */
	@Override
	public void selectNodes(List<? extends DefaultMutableTreeTableNode> nodes) {
	}

	/**
	 * Nothing to do: expanding changes no keyword.
	 */
	@Override
	public void expandObservation(AbstractObservationBloc observationBloc) {
	}

	/**
	 * Table of keywords: name, label, value; only the value of a settable keyword is editable.
	 */
	private class KeywordTableModel extends AbstractTableModel {

		private final String[] columnNames = { "Keyword", "Label", "Value" };
		private List<AbstractKeyword> keywords = new ArrayList<AbstractKeyword>();

		void setKeywords(List<AbstractKeyword> keywords) {
			// Null becomes an empty list, so getRowCount is 0 and getValueAt is never called.
			this.keywords = keywords == null ? new ArrayList<AbstractKeyword>()
					: keywords;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return this.keywords.size();
		}

		@Override
		public int getColumnCount() {
			return this.columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return this.columnNames[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			AbstractKeyword keyword = this.keywords.get(row);
			// Column 0 is the name, column 1 the label, any other column the value.
			return column == 0 ? keyword.getName() : column == 1 ? keyword
					.getLabel() : keyword.getCurrentValueToString();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 2 && this.keywords.get(row).isSettable();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// A refused value keeps the old one; the keyword has logged the warning.
			boolean accepted = this.keywords.get(row)
					.setCurrentValueFromString(String.valueOf(value));
			// The row is redrawn even when the value is refused, so the old value shows again.
			fireTableRowsUpdated(row, row);
			if (accepted) {
				// The list is checked, saved and refreshed only after an accepted value.
				ModelChecker.getInstance().checkModel();
				ListWriter.getInstance().automaticTempSaveList(
						observationsListModel);
				observationsListModel.refreshAllObservations();
			}
		}
	}
}

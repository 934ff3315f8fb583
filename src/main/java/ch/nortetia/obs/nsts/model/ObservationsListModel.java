package ch.nortetia.obs.nsts.model;

import ch.nortetia.obs.nsts.listeners.ModelSelectionListener;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * The observations list: a root whose children are the observation blocs, whose children are
 * their templates. Columns: name, id, state, start UT, airmass, then the main template keywords
 * of the configuration. The model also holds the selection of its view and asks its views to
 * select and expand nodes.
 */
public class ObservationsListModel extends DefaultTreeTableModel {

	/**
	 * Columns 0 to 4 are fixed. From 5 on, each column name is a main keyword name, e.g. main
	 * keywords [K1, K2] give K1 at 5 and K2 at 6.
	 */
	private static final int FIRST_KEYWORD_COLUMN = 5;

	/**
	 * Each model has its own formatter. It is set to UTC in the constructor, so start times show
	 * in UT whatever the local time zone.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private TreePath[] selectedTreePaths;
	private List<ModelSelectionListener> selectionListeners = new ArrayList<ModelSelectionListener>();

	/**
	 * Builds an empty list with the main keywords of the loaded configuration as last columns.
	 */
	public ObservationsListModel() {
		super(new DefaultMutableTreeTableNode("Observations"));
		List<String> columns = new ArrayList<String>();
		Collections.addAll(columns, "Name", "Id", "State", "Start (UT)", "Airmass");
		// The columns are fixed here, so the configuration must be loaded before a model is built.
		// Main keywords added later get no column.
		columns.addAll(InstrumentConfiguration.getInstance().getMainKeywordNames());
		setColumnIdentifiers(columns);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public DefaultMutableTreeTableNode getRoot() {
		return (DefaultMutableTreeTableNode) super.getRoot();
	}

	@Override
	public Object getValueAt(Object node, int column) {
		// The column name is used as the keyword to look up.
		String keywordName = column >= FIRST_KEYWORD_COLUMN ? columnIdentifiers
				.get(column).toString() : null;
		if (node instanceof AbstractObservationBloc) {
			AbstractObservationBloc obBloc = (AbstractObservationBloc) node;
			switch (column) {
			case 0:
				return obBloc.getName();
			case 1:
				return obBloc.getObId();
			case 2:
				// A paused bloc shows its state followed by " (paused)".
				return obBloc.getProcessingState()
						+ (obBloc.isPaused() ? " (paused)" : "");
			case 3:
			case 4:
				return "";
			default:
				// A keyword the node does not hold shows as an empty cell.
				return textOf(obBloc.getKeywordValue(keywordName));
			}
		} else if (node instanceof AbstractTemplate) {
			AbstractTemplate template = (AbstractTemplate) node;
			switch (column) {
			case 0:
				return template.getName();
			case 1:
			case 2:
				return "";
			case 3:
				return template.getStartTime() == null ? "" : timeFormat
						.format(template.getStartTime());
			case 4:
				// 0 for a template without target, infinite for a target below the horizon
				double airmass = template.getAirmass();
				// A negative airmass also shows empty.
				return airmass <= 0 ? "" : Double.isInfinite(airmass) ? "-"
						: "" + Tools.truncateDouble(airmass, 2);
			default:
				return textOf(template.getKeywordValue(keywordName));
			}
		}
		// Any other node, the root included, shows only its column 0, taken from the base model.
		return column == 0 ? super.getValueAt(node, column) : "";
	}

	/**
	 * The list is read only here: keywords are edited in their own panel.
	 */
	@Override
	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	/**
	 * Inserts an observation bloc among the root's children.
	 */
	public void insertObservation(AbstractObservationBloc obBloc, int index) {
		insertNodeInto(obBloc, getRoot(), index);
	}

	/**
	 * Inserts observation blocs one after the other, the first at the index.
	 */
	public void insertMultipleObservationsAtIndex(
			List<AbstractObservationBloc> obBlocs, int index) {
		for (AbstractObservationBloc obBloc : obBlocs) {
			// The index grows with each insert, which keeps the list order. Example: [A, B] at 3
			// puts A at 3 and B at 4.
			insertObservation(obBloc, index++);
		}
	}

	/**
	 * Inserts a template among the children of an observation bloc.
	 */
	public void insertTemplate(AbstractObservationBloc obBloc,
			AbstractTemplate template, int index) {
		insertNodeInto(template, obBloc, index);
	}

	/**
	 * Removes an observation bloc from the list.
	 */
	public void removeObservation(AbstractObservationBloc obBloc) {
		removeNodeFromParent(obBloc);
	}

	/**
	 * Removes observation blocs from the list.
	 */
	public void removeMultipleObservations(List<AbstractObservationBloc> obBlocs) {
		for (AbstractObservationBloc obBloc : obBlocs) {
			removeObservation(obBloc);
		}
	}

	/**
	 * Removes templates of an observation bloc.
	 */
	public void removeMultipleTemplates(AbstractObservationBloc obBloc,
			List<AbstractTemplate> templates) {
		for (AbstractTemplate template : templates) {
			removeNodeFromParent(template);
		}
	}

	/**
	 * Inserts a copy of each template of an observation bloc right after its original.
	 */
	public void copyMultipleSelectedTemplates(AbstractObservationBloc obBloc,
			List<AbstractTemplate> templates) {
		for (AbstractTemplate template : templates) {
			// The index is looked up after each earlier insert, so a copy always lands right after
			// its original. Example: [T1, T2] becomes [T1, T1', T2, T2']. A template that is not a
			// child of the bloc gets index -1, so its copy goes first.
			insertTemplate(obBloc, template.copy(), obBloc.getIndex(template) + 1);
		}
	}

	/**
	 * Inserts a copy of each observation bloc (with a new id) right after its original.
	 */
	public void copyMultipleSelectedObservations(
			List<AbstractObservationBloc> obBlocs) {
		for (AbstractObservationBloc obBloc : obBlocs) {
			// The index is looked up after each earlier insert, so a copy always lands right after
			// its original.
			insertObservation(obBloc.copy(), getRoot().getIndex(obBloc) + 1);
		}
	}

	/**
	 * Tells the views that every node may have changed, structure included.
	 */
	public void refreshAllObservations() {
		// Views reload the whole tree from the root, not just the changed cells.
		modelSupport.fireNewRoot();
	}

	/**
	 * @return the selection of the view, null before any
	 */
	public TreePath[] getSelectedTreePaths() {
		return selectedTreePaths;
	}

	/**
	 * Keeps the selection of the view and tells the selection listeners.
	 */
	public void setSelectedTreePaths(TreePath[] selectedTreePaths) {
		// The array is kept as given. Listeners are told even when the selection did not change.
		this.selectedTreePaths = selectedTreePaths;
		for (ModelSelectionListener listener : selectionListeners) {
			listener.selectionChanged(selectedTreePaths);
		}
	}

	public void addModelSelectionListener(ModelSelectionListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Asks the views to select a node.
	 */
	public void fireSelectNode(DefaultMutableTreeTableNode node) {
		fireSelectNodes(Collections.singletonList(node));
	}

	/**
	 * Asks the views to select nodes.
	 */
	public void fireSelectNodes(List<? extends DefaultMutableTreeTableNode> nodes) {
		for (ModelSelectionListener listener : selectionListeners) {
			listener.selectNodes(nodes);
		}
	}

	/**
	 * Asks the views to expand an observation bloc.
	 */
	public void fireExpandObservation(AbstractObservationBloc obBloc) {
		for (ModelSelectionListener listener : selectionListeners) {
			listener.expandObservation(obBloc);
		}
	}

	private static String textOf(String value) {
		return value == null ? "" : value;
	}
}

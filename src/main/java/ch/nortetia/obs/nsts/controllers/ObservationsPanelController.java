package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.listeners.ModelSelectionListener;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * This controller shows the {@link ObservationsListModel} in a tree table: the user's selection
 * goes into the model, and the nodes the model asks to select or expand are selected or expanded.
 * Each row has the colour chosen for its node; a bloc row's background tells its check state.
 */
public class ObservationsPanelController implements ModelSelectionListener {

	/**
	 * Backgrounds of bloc rows whose check state is WARNING or ERROR. A selected row keeps the
	 * selection colour, so the selection stays visible.
	 */
	private static final Color WARNING_COLOR = new Color(255, 225, 150);
	private static final Color ERROR_COLOR = new Color(255, 170, 170);

	private ObservationsListModel observationsListModel;
	private JXTreeTable treeTable;
	private JPanel observationsPanel;
	/**
	 * True from keepState until restoreState. Meanwhile the tree table's selection does not reach
	 * the model, and selectNodes and expandObservation only record their nodes.
	 */
	private boolean refreshing;
	/**
	 * Blocs to expand again and nodes to select again once the refresh is done.
	 */
	private List<AbstractObservationBloc> expandedNodes = new ArrayList<AbstractObservationBloc>();
	private List<DefaultMutableTreeTableNode> selectedNodes = new ArrayList<DefaultMutableTreeTableNode>();

	/**
	 * Class constructor.
	 * 
	 * @param mainFrameController
	 *            not used: the jobs are reached through the menu
	 * @param observationsListModel
	 *            list shown
	 */
	public ObservationsPanelController(
			final MainFrameController mainFrameController,
			ObservationsListModel observationsListModel) {
		this.observationsListModel = observationsListModel;

		// A refresh gives a new root, which collapses the tree and clears its selection. Tree
		// model listeners are told last added first: the listener added after the tree table
		// keeps the expanded blocs and the selection, the one added before gives them back once
		// the tree table has rebuilt its rows, which it does later on the event queue.
		// Meanwhile the tree table's selection does not reach the model.
		observationsListModel.addTreeModelListener(new StructureListener(
				() -> SwingUtilities.invokeLater(this::restoreState)));
		this.treeTable = new JXTreeTable(observationsListModel);
		observationsListModel.addTreeModelListener(new StructureListener(this::keepState));
		this.treeTable.setRootVisible(false);
		this.treeTable.setShowsRootHandles(true);
		this.treeTable.getColumnModel().getColumn(0).setPreferredWidth(250);

		this.treeTable.addTreeSelectionListener(event -> {
			if (!this.refreshing) {
				TreePath[] paths = this.treeTable.getTreeSelectionModel().getSelectionPaths();
				// an empty selection is handed on as null, which the jobs take for "nothing selected"
				this.observationsListModel.setSelectedTreePaths(paths == null || paths.length == 0 ? null : paths);
			}
		});

		this.treeTable.addHighlighter(new AbstractHighlighter() {
			@Override
			protected Component doHighlight(Component component,
					ComponentAdapter adapter) {
				// adapter.row is a view row. A row with no path keeps its colours.
				TreePath path = treeTable.getPathForRow(adapter.row);
				Object node = path == null ? null : path.getLastPathComponent();
				if (node instanceof AbstractObservationBloc) {
					AbstractObservationBloc obBloc = (AbstractObservationBloc) node;
					component.setForeground(obBloc.getDisplayedColor());
					if (!adapter.isSelected()
							&& obBloc.getCheckState() == CheckState.WARNING) {
						component.setBackground(WARNING_COLOR);
					} else if (!adapter.isSelected()
							&& obBloc.getCheckState() == CheckState.ERROR) {
						component.setBackground(ERROR_COLOR);
					}
				} else if (node instanceof AbstractTemplate) {
					component.setForeground(((AbstractTemplate) node)
							.getDisplayedColor());
				}
				return component;
			}
		});

		observationsListModel.addModelSelectionListener(this);

		this.observationsPanel = new JPanel(new BorderLayout());
		this.observationsPanel.add(new JScrollPane(this.treeTable));
	}

	/**
	 * @return the panel holding the tree table
	 */
	public JPanel getObservationsPanel() {
		return this.observationsPanel;
	}

	/**
	 * The selection came from the tree table itself: nothing to do.
	 */
	@Override
	public void selectionChanged(TreePath[] selectedPaths) {
	}

	/**
	 * Selects the given nodes in the tree table, expanding their blocs when needed; during a
	 * refresh, they are selected once the refresh is done.
	 */
	@Override
	public void selectNodes(List<? extends DefaultMutableTreeTableNode> nodes) {
		if (this.refreshing) {
			// The latest request during a refresh replaces the kept selection. It is kept as a
			// copy, so keepState's clear leaves the caller's list alone.
			this.selectedNodes = new ArrayList<DefaultMutableTreeTableNode>(nodes);
			return;
		}
		TreePath[] paths = new TreePath[nodes.size()];
		for (int index = 0; index < paths.length; index++) {
			paths[index] = new TreePath(this.observationsListModel
					.getPathToRoot(nodes.get(index)));
			// The parent must be expanded for the node's row to exist. For a bloc the parent is
			// the hidden root.
			this.treeTable.expandPath(paths[index].getParentPath());
		}
		// An empty array clears the selection, which the selection listener hands to the model as
		// null.
		this.treeTable.getTreeSelectionModel().setSelectionPaths(paths);
		if (paths.length > 0) {
			this.treeTable.scrollPathToVisible(paths[0]);
		}
	}

	/**
	 * Expands the given bloc in the tree table, once the refresh is done during one.
	 */
	@Override
	public void expandObservation(AbstractObservationBloc observationBloc) {
		if (this.refreshing) {
			this.expandedNodes.add(observationBloc);
		} else {
			this.treeTable.expandPath(new TreePath(this.observationsListModel
					.getPathToRoot(observationBloc)));
		}
	}

	// Keeps the expanded blocs and the model's selection before the tree table forgets them. A
	// refresh during another keeps what the first one kept.
	private void keepState() {
		if (this.refreshing) {
			return;
		}
		this.refreshing = true;
		this.expandedNodes.clear();
		// the root is hidden and templates are leaves: only bloc rows can be expanded
		for (int row = 0; row < this.treeTable.getRowCount(); row++) {
			if (this.treeTable.isExpanded(row)) {
				// The cast relies on the rule above: only bloc rows can be expanded.
				this.expandedNodes.add((AbstractObservationBloc) this.treeTable
						.getPathForRow(row).getLastPathComponent());
			}
		}
		this.selectedNodes.clear();
		// A null model selection means nothing selected, so nothing is kept.
		for (TreePath path : this.observationsListModel.getSelectedTreePaths() == null ? new TreePath[0]
				: this.observationsListModel.getSelectedTreePaths()) {
			this.selectedNodes.add((DefaultMutableTreeTableNode) path.getLastPathComponent());
		}
	}

	// Expands and selects again the kept nodes still in the list.
	private void restoreState() {
		// Cleared first, so expandObservation and selectNodes act now instead of recording the
		// nodes again.
		this.refreshing = false;
		// A new root can rebuild the columns, so the first column's width is set again as in the
		// constructor.
		this.treeTable.getColumnModel().getColumn(0).setPreferredWidth(250);
		// A node taken out of the list no longer leads up to the model's root.
		this.expandedNodes.removeIf(node -> !isInList(node));
		this.expandedNodes.forEach(this::expandObservation);
		this.selectedNodes.removeIf(node -> !isInList(node));
		selectNodes(this.selectedNodes);
	}

	private boolean isInList(DefaultMutableTreeTableNode node) {
		// A detached node's path starts at its own top ancestor, so the identity test fails for
		// it.
		return this.observationsListModel.getPathToRoot(node)[0] == this.observationsListModel
				.getRoot();
	}
}

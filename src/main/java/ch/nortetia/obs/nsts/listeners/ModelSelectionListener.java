package ch.nortetia.obs.nsts.listeners;

import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * Listener of the selection in the observations list model, and of the selections and expansions
 * that the model asks of its views.
 */
public interface ModelSelectionListener {

	/**
	 * The selection held by the model changed.
	 * 
	 * @param selectedPaths
	 *            the new selection
	 */
	void selectionChanged(TreePath[] selectedPaths);

	/**
	 * The views should select these nodes.
	 */
	void selectNodes(List<? extends DefaultMutableTreeTableNode> nodes);

	/**
	 * The views should expand this observation bloc.
	 */
	void expandObservation(AbstractObservationBloc observationBloc);
}

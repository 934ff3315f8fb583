package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.enums.Constraint;
import ch.nortetia.obs.nsts.listeners.ModelSelectionListener;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * This controller shows the constraints of the configuration (set or not, limits, state given
 * when broken) and the check state of the selected Observation Bloc.
 */
public class ConstraintsPanelController implements ModelSelectionListener {

	/**
	 * Five cells per row; "wrap" ends each row.
	 */
	private JPanel constraintsPanel = new JPanel(new MigLayout());
	private JLabel checkStateLabel = new JLabel("-");

	/**
	 * Class constructor.
	 * 
	 * @param observationsListModel
	 *            list whose selected bloc's check is shown
	 */
	public ConstraintsPanelController(ObservationsListModel observationsListModel) {
		this.constraintsPanel.setBorder(BorderFactory
				.createTitledBorder("Constraints"));
		this.constraintsPanel.add(new JLabel("Constraint"));
		this.constraintsPanel.add(new JLabel("Set"));
		this.constraintsPanel.add(new JLabel("Min"));
		this.constraintsPanel.add(new JLabel("Max"));
		this.constraintsPanel.add(new JLabel("Broken gives"), "wrap");
		// Built once from the constraint values at construction; the labels are not updated
		// afterwards.
		for (Constraint constraint : Constraint.values()) {
			this.constraintsPanel.add(new JLabel(constraint.name()));
			this.constraintsPanel.add(new JLabel(constraint.isSet() ? "yes" : "no"));
			this.constraintsPanel.add(new JLabel(limit(constraint.getMinValue())));
			this.constraintsPanel.add(new JLabel(limit(constraint.getMaxValue())));
			this.constraintsPanel.add(new JLabel("" + constraint.getStateType()),
					"wrap");
		}
		this.constraintsPanel.add(new JLabel("Selected bloc:"), "gaptop 10");
		this.constraintsPanel.add(this.checkStateLabel, "span");
		observationsListModel.addModelSelectionListener(this);
	}

	// An unbounded side shows as "-".
	private static String limit(double value) {
		// The test catches plus and minus Double.MAX_VALUE and both infinities.
		return Math.abs(value) >= Double.MAX_VALUE ? "-" : "" + value;
	}

	/**
	 * @return the constraints panel
	 */
	public JPanel getConstraintsPanel() {
		return this.constraintsPanel;
	}

	/**
	 * Shows the check state of the bloc of the last selected node.
	 */
	@Override
	public void selectionChanged(TreePath[] selectedPaths) {
		AbstractObservationBloc obBloc = null;
		if (selectedPaths != null && selectedPaths.length > 0) {
			// With several nodes selected, the last path counts.
			Object node = selectedPaths[selectedPaths.length - 1]
					.getLastPathComponent();
			// A selected template shows its parent bloc.
			obBloc = (AbstractObservationBloc) (node instanceof AbstractTemplate ? ((AbstractTemplate) node)
					.getParent() : node);
		}
		// Shows the check state set by the last checkModel, not a new check.
		this.checkStateLabel.setText(obBloc == null ? "-" : obBloc.getName()
				+ ": " + obBloc.getCheckState());
	}

	/**
	 * Nothing to do: the selection comes back through selectionChanged.
	 */
	@Override
	public void selectNodes(List<? extends DefaultMutableTreeTableNode> nodes) {
	}

	/**
	 * Nothing to do: expanding changes no check.
	 */
	@Override
	public void expandObservation(AbstractObservationBloc observationBloc) {
	}
}

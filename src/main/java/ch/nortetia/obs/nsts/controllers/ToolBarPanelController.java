package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * This controller builds the tool bar: buttons for the jobs used most, calling the same
 * {@link MainFrameController} methods as the menu.
 */
public class ToolBarPanelController {

	private JPanel toolBarPanel = new JPanel(new BorderLayout());
	private JToolBar toolBar = new JToolBar();

	/**
	 * Class constructor.
	 * 
	 * @param mainFrameController
	 *            controller whose jobs the buttons call
	 * @param observationsListModel
	 *            not used: the jobs act through the controller
	 */
	public ToolBarPanelController(final MainFrameController mainFrameController,
			ObservationsListModel observationsListModel) {
		// Not floatable, so the tool bar cannot be dragged out of its panel.
		this.toolBar.setFloatable(false);
		// The basic science bloc is asked of InstrumentConfiguration on each press.
		addButton("New Science OB", event -> mainFrameController
				.insertNewObservation(InstrumentConfiguration.getInstance()
						.getBasicScienceObservationBloc()));
		addButton("Remove", event -> mainFrameController.removeSelectedItems());
		addButton("Copy", event -> mainFrameController.copySelectedItem());
		this.toolBar.addSeparator();
		addButton("Play", event -> mainFrameController
				.setCommunicationManagerToPlayMode());
		addButton("Stop", event -> mainFrameController
				.setCommunicationManagerToStopMode());
		addButton("Pause", event -> mainFrameController.setPauseToSelectedOB());
		addButton("Next OB", event -> mainFrameController.setToNextOb());
		this.toolBar.addSeparator();
		addButton("Compute TEXP", event -> mainFrameController
				.computeTexpForSelectedTemplates());
		addButton("XTC", event -> mainFrameController.showXTC());
		// Added with no constraint, so the tool bar fills the panel's centre.
		this.toolBarPanel.add(this.toolBar);
	}

	/**
	 * Buttons appear in the order of the calls, with separators between the groups.
	 */
	private void addButton(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		this.toolBar.add(button);
	}

	/**
	 * @return the panel holding the tool bar
	 */
	public JPanel getToolBarPanel() {
		return this.toolBarPanel;
	}
}

/*
 * Builds the main window from panels supplied by the caller and adds a menu bar whose items each
 * call one job of the MainFrameController. The constructor lays out the panels, builds the menus,
 * sets the Play/Stop state and title, sends window closing to the controller, and only then shows
 * the frame. The insert and change menus list the bloc and template names that
 * InstrumentConfiguration gives while the frame is being built. As a communication and selection
 * listener, it updates the Run menu and title when the play mode changes, and asks the controller
 * to check, save and refresh when a bloc's state changes; the three selection callbacks do
 * nothing.
 */
package ch.nortetia.obs.nsts.gui;

import ch.nortetia.obs.nsts.controllers.MainFrameController;
import ch.nortetia.obs.nsts.listeners.CommunicationListener;
import ch.nortetia.obs.nsts.listeners.ModelSelectionListener;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AcquisitionTemplate;
import ch.nortetia.obs.nsts.structures.CalibrationObservationBloc;
import ch.nortetia.obs.nsts.structures.CalibrationTemplate;
import ch.nortetia.obs.nsts.structures.ObservationTemplate;
import ch.nortetia.obs.nsts.structures.ScienceObservationBloc;
import ch.nortetia.obs.nsts.structures.SolarObservationBloc;
import ch.nortetia.obs.nsts.structures.SolarTemplate;
import ch.nortetia.obs.nsts.structures.TechnicalObservationBloc;
import ch.nortetia.obs.nsts.structures.TechnicalTemplate;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * The main window: lays the panels out and gives a menu bar whose items call the jobs of the
 * {@link MainFrameController}. Closing the window asks to quit.
 */
public class MainFrame extends JFrame implements CommunicationListener,
		ModelSelectionListener {

	/**
	 * Receives every menu action and the close request. It is assigned first in the constructor
	 * because createMenuBar and the menu lambdas read it.
	 */
	private MainFrameController controller;
	/**
	 * Assigned in createMenuBar and toggled in playModeChanged, so playModeChanged must not run
	 * before the menu bar exists.
	 */
	private JMenuItem playItem;
	private JMenuItem stopItem;

	/**
	 * Class constructor: builds and shows the window.
	 */
	public MainFrame(MainFrameController controller, JComponent toolBarPanel,
			JComponent ephemeridsPanel, JComponent observationsPanel,
			JComponent paramsTabbedPane, JComponent constraintsPanel,
			JComponent elevationPlotPanel) {
		this.controller = controller;

		// Left column: ephemerides at the top, with the constraints panel taking the remaining
		// height.
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(ephemeridsPanel, BorderLayout.NORTH);
		leftPanel.add(constraintsPanel, BorderLayout.CENTER);
		JSplitPane bottomPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				paramsTabbedPane, elevationPlotPanel);
		// A weight of 0.5 shares extra width equally between the parameter tabs and the elevation
		// plot.
		bottomPane.setResizeWeight(0.5);
		JSplitPane centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				observationsPanel, bottomPane);
		// The observations list gets 60% of any extra height and the bottom split gets 40%.
		centerPane.setResizeWeight(0.6);
		this.add(toolBarPanel, BorderLayout.NORTH);
		this.add(leftPanel, BorderLayout.WEST);
		this.add(centerPane, BorderLayout.CENTER);

		this.setJMenuBar(createMenuBar());
		// This must come after createMenuBar, which sets playItem and stopItem. It starts in stop
		// mode with Play enabled, Stop disabled and the title set without the PLAY suffix.
		playModeChanged(false);

		// The close button itself does nothing, so controller.quit alone decides whether and how
		// the program ends.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				MainFrame.this.controller.quit();
			}
		});

		this.setSize(1300, 850);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	private JMenuBar createMenuBar() {
		// Held in a local so the menu lambdas capture the controller directly.
		MainFrameController c = this.controller;
		// Names are read only once, here. Blocs or templates that the configuration gains later
		// appear only in a frame built afterwards.
		InstrumentConfiguration configuration = InstrumentConfiguration.getInstance();
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		item(fileMenu, "Open List...", e -> c.openObservationList(false));
		item(fileMenu, "Open Temporary Save", e -> c.openObservationList(true));
		item(fileMenu, "Save List...", e -> c.saveObservationsList());
		item(fileMenu, "Write OBD File...", e -> c.saveObdFile());
		item(fileMenu, "Open Catalog...", e -> c.openCatalog());
		fileMenu.addSeparator();
		item(fileMenu, "Quit", e -> c.quit());
		menuBar.add(fileMenu);

		JMenu editMenu = new JMenu("Edit");
		JMenu insertObMenu = new JMenu("Insert Observation Bloc");
		obMenu(insertObMenu, "Calibration", configuration
				.getObservationNames(CalibrationObservationBloc.class));
		obMenu(insertObMenu, "Science", configuration
				.getObservationNames(ScienceObservationBloc.class));
		obMenu(insertObMenu, "Technical", configuration
				.getObservationNames(TechnicalObservationBloc.class));
		obMenu(insertObMenu, "Solar", configuration
				.getObservationNames(SolarObservationBloc.class));
		editMenu.add(insertObMenu);
		JMenu insertTemplateMenu = new JMenu("Insert Template");
		templateMenu(insertTemplateMenu, "Acquisition", configuration
				.getTemplateNames(AcquisitionTemplate.class), false);
		templateMenu(insertTemplateMenu, "Observation", configuration
				.getTemplateNames(ObservationTemplate.class), false);
		templateMenu(insertTemplateMenu, "Calibration", configuration
				.getTemplateNames(CalibrationTemplate.class), false);
		templateMenu(insertTemplateMenu, "Technical", configuration
				.getTemplateNames(TechnicalTemplate.class), false);
		templateMenu(insertTemplateMenu, "Solar", configuration
				.getTemplateNames(SolarTemplate.class), false);
		editMenu.add(insertTemplateMenu);
		// This reuses the acquisition template names with change set to true, so each item calls
		// changeAcquisition instead of insertNewTemplate.
		templateMenu(editMenu, "Change Acquisition", configuration
				.getTemplateNames(AcquisitionTemplate.class), true);
		editMenu.addSeparator();
		item(editMenu, "Remove", e -> c.removeSelectedItems());
		item(editMenu, "Copy", e -> c.copySelectedItem());
		item(editMenu, "Color...", e -> c.setColor());
		item(editMenu, "Sort by RA", e -> c.sortAlpha());
		item(editMenu, "Check Duplicates", e -> c.checkDuplicates());
		menuBar.add(editMenu);

		JMenu runMenu = new JMenu("Run");
		// Kept in fields so that playModeChanged can enable one item and disable the other.
		this.playItem = item(runMenu, "Play", e -> c.setCommunicationManagerToPlayMode());
		this.stopItem = item(runMenu, "Stop", e -> c.setCommunicationManagerToStopMode());
		item(runMenu, "Pause", e -> c.setPauseToSelectedOB());
		item(runMenu, "Next OB", e -> c.setToNextOb());
		menuBar.add(runMenu);

		JMenu texpMenu = new JMenu("Exposure");
		item(texpMenu, "Compute TEXP", e -> c.computeTexpForSelectedTemplates());
		item(texpMenu, "Max TEXP", e -> c.computeMaxTexpForSelectedTemplates());
		item(texpMenu, "Multiply TEXP", e -> c.multiplyTexpForSelectedTemplates());
		item(texpMenu, "XTC...", e -> c.showXTC());
		menuBar.add(texpMenu);

		JMenu toolsMenu = new JMenu("Tools");
		item(toolsMenu, "Preferences...", e -> c.showPreferences());
		item(toolsMenu, "Time Setter...", e -> c.displayTimeSetterFrame());
		item(toolsMenu, "Calendar...", e -> c.setCalendar());
		item(toolsMenu, "Logs", e -> c.displayLogFrame());
		menuBar.add(toolsMenu);

		JMenu helpMenu = new JMenu("Help");
		item(helpMenu, "About", e -> c.showAboutFrame());
		menuBar.add(helpMenu);
		return menuBar;
	}

	/**
	 * Returns the item so that callers such as the Run menu can keep a reference to it.
	 */
	private static JMenuItem item(JMenu menu, String text, ActionListener action) {
		JMenuItem menuItem = new JMenuItem(text);
		menuItem.addActionListener(action);
		menu.add(menuItem);
		return menuItem;
	}

	// A sub menu inserting a fresh copy of each named bloc.
	private void obMenu(JMenu menu, String text, List<String> names) {
		JMenu subMenu = new JMenu(text);
		for (String name : names) {
			// The bloc is looked up by name at each click, not once when the menu is built.
			item(subMenu, name, e -> this.controller
					.insertNewObservation(InstrumentConfiguration.getInstance()
							.getObservationByName(name)));
		}
		menu.add(subMenu);
	}

	// A sub menu inserting, or changing the acquisition to, each named template.
	private void templateMenu(JMenu menu, String text, List<String> names,
			boolean change) {
		JMenu subMenu = new JMenu(text);
		for (String name : names) {
			item(subMenu, name, e -> {
				// The change flag is fixed for each submenu. Insert Template submenus pass false;
				// Change Acquisition passes true.
				if (change) {
					this.controller.changeAcquisition(name);
				} else {
					this.controller.insertNewTemplate(name);
				}
			});
		}
		menu.add(subMenu);
	}

	/**
	 * Play and Stop items follow the mode, and the title tells it.
	 */
	@Override
	public void playModeChanged(boolean playMode) {
		// Exactly one of Play and Stop is enabled at any time: in play mode only Stop, otherwise
		// only Play.
		this.playItem.setEnabled(!playMode);
		this.stopItem.setEnabled(playMode);
		// For example, with the configuration name X, play mode gives "NSTS - X - PLAY" and stop
		// mode gives "NSTS - X".
		this.setTitle("NSTS - " + InstrumentConfiguration.getInstance().getConfigName()
				+ (playMode ? " - PLAY" : ""));
	}

	/**
	 * A bloc sent or done moves the start times of the others: the list is checked, saved and
	 * shown again.
	 */
	@Override
	public void observationStateChanged(AbstractObservationBloc observationBloc) {
		// The bloc argument is not used; the controller works on the whole list.
		this.controller.checkSaveAndRefresh();
	}

	/**
	 * Nothing to do: the panels show the selection.
	 */
	@Override
	public void selectionChanged(TreePath[] selectedPaths) {
	}

	/**
	 * Nothing to do: the observations panel selects the nodes.
	 */
	@Override
	public void selectNodes(List<? extends DefaultMutableTreeTableNode> nodes) {
	}

	/**
	 * Nothing to do: the observations panel expands the bloc.
	 */
	@Override
	public void expandObservation(AbstractObservationBloc observationBloc) {
	}
}

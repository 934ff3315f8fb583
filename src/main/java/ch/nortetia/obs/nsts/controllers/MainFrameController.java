package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.communication.CommunicationManager;
import ch.nortetia.obs.nsts.computations.ExposureTimeCalculator;
import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.enums.EnumColumnNames;
import ch.nortetia.obs.nsts.enums.Instrument;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.gui.AboutFrame;
import ch.nortetia.obs.nsts.gui.CheckDuplicateFrame;
import ch.nortetia.obs.nsts.gui.LogDisplay;
import ch.nortetia.obs.nsts.gui.MainFrame;
import ch.nortetia.obs.nsts.gui.ProgressionFrame;
import ch.nortetia.obs.nsts.io.CatalogManagement;
import ch.nortetia.obs.nsts.io.ListReader;
import ch.nortetia.obs.nsts.io.ListWriter;
import ch.nortetia.obs.nsts.io.LogWriter;
import ch.nortetia.obs.nsts.io.PreferencesReadWrite;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.model.XTCDataModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.AcquisitionTemplate;
import ch.nortetia.obs.nsts.structures.CalibrationObservationBloc;
import ch.nortetia.obs.nsts.structures.ObservationTemplate;
import ch.nortetia.obs.nsts.structures.ScienceObservationBloc;
import ch.nortetia.obs.nsts.structures.SolarObservationBloc;
import ch.nortetia.obs.nsts.structures.SolarTemplate;
import ch.nortetia.obs.nsts.structures.TechnicalObservationBloc;
import ch.nortetia.obs.nsts.structures.TechnicalTemplate;
import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;
import ch.nortetia.obs.nsts.structures.keywords.AlphaKeyword;
import ch.nortetia.obs.nsts.structures.keywords.DoubleKeyword;
import ch.nortetia.obs.nsts.utils.AlphaCoordinate;
import ch.nortetia.obs.nsts.utils.Tools;
import ch.nortetia.obs.skops.ioCatalog.RdbFileSymbolic;
import ch.nortetia.obs.skops.ioSwing.InterfaceRdbTableListener;
import ch.nortetia.obs.skops.ioSwing.RdbTableSendEvent;
import ch.nortetia.obs.skops.ioSwing.TargetSelectionToolFrame;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * This controller owns the panel controllers and the main frame, turns menu and tree actions into
 * model changes, and ends each change with a model check, a temporary save and a refresh.
 */
public class MainFrameController implements InterfaceRdbTableListener {

	private MainFrame mainFrame;
	private AboutFrame aboutFrame;
	private CheckDuplicateFrame checkDuplicateFrame;

	// Models
	private ObservationsListModel observationsListModel;
	private ObserverModel observerModel;

	// Controllers
	private EphemeridsPanelController ephemeridsPanelController;
	private ConstraintsPanelController constraintsPanelController;
	private ElevationPlotController elevationPlotController;
	private ToolBarPanelController toolBarPanelController;
	private ParamsController paramsController;
	private ObservationsPanelController observationsPanelController;
	private XTCController extendedTimeCalculatorController;
	private PreferencesController preferencesController;

	/**
	 * Class Constructor.
	 * 
	 * @param observationsListModel
	 *            Instance of {@link ObservationsListModel}
	 */
	public MainFrameController(ObservationsListModel observationsListModel,
			ObserverModel observerModel, XTCDataModel xtcDataModel) {

		// The about and duplicate frames are built once and reused on each show.
		this.aboutFrame = new AboutFrame();
		this.checkDuplicateFrame = new CheckDuplicateFrame();

		// Models
		this.observationsListModel = observationsListModel;
		this.observerModel = observerModel;

		// Controllers for panels
		this.ephemeridsPanelController = new EphemeridsPanelController(
				this.observerModel, this);
		this.constraintsPanelController = new ConstraintsPanelController(
				this.observationsListModel);
		this.elevationPlotController = new ElevationPlotController(
				this.observationsListModel, this.observerModel);
		this.observationsPanelController = new ObservationsPanelController(this,
				this.observationsListModel);
		this.extendedTimeCalculatorController = new XTCController(
				xtcDataModel);
		this.paramsController = new ParamsController(this.observationsListModel);
		this.toolBarPanelController = new ToolBarPanelController(this,
				this.observationsListModel);
		this.preferencesController = new PreferencesController(this,
				this.observationsListModel, this.observerModel);

		// GUI
		this.mainFrame = new MainFrame(this, this.toolBarPanelController
				.getToolBarPanel(), this.ephemeridsPanelController
				.getEphemeridsPanel(), this.observationsPanelController
				.getObservationsPanel(),
				this.paramsController.getTabbedPane(),
				this.constraintsPanelController.getConstraintsPanel(),
				this.elevationPlotController.getElevationPlotPanel());

		// Adding listener to communication manager
		CommunicationManager.getInstance().addCommunicationListener(mainFrame);

		// Adding listener to models
		this.observationsListModel.addModelSelectionListener(mainFrame);
	}

	/**
	 * This method inserts a new {@link AbstractObservationBloc} inside the
	 * {@link ObservationsListModel} instance after the last selected
	 * Observation Bloc, or before the first not sent one if the last selected
	 * Observation Bloc has already been sent.
	 * 
	 * @param obBloc
	 *            {@link AbstractObservationBloc} to insert
	 */
	public void insertNewObservation(AbstractObservationBloc obBloc) {

		// Get selected nodes
		TreePath[] selectedPaths = this.observationsListModel
				.getSelectedTreePaths();
		int endIndex;

		// An empty or null selection appends at the end of the list.
		if (selectedPaths != null && selectedPaths.length > 0) {
			if (selectedPaths[selectedPaths.length - 1].getLastPathComponent() instanceof AbstractObservationBloc) {

				// Calculate end index
				AbstractObservationBloc lastSelectedOb = (AbstractObservationBloc) selectedPaths[selectedPaths.length - 1]
						.getLastPathComponent();

				// New OBs must not go in among OBs already sent, so when the last selection is
				// sent the new OB goes before the first NOTSENT one.
				if (lastSelectedOb.getProcessingState() != ProcessingState.NOTSENT) {

					// -1 marks "no NOTSENT OB found". The list then has only sent OBs, and the new
					// OB is appended.
					endIndex = -1;

					// Find first OB NOTSENT in root
					for (int index = 0; index < this.observationsListModel
							.getRoot().getChildCount(); index++) {
						AbstractObservationBloc lastSentOb = (AbstractObservationBloc) this.observationsListModel
								.getRoot().getChildAt(index);
						if (lastSentOb.getProcessingState() == ProcessingState.NOTSENT) {
							endIndex = this.observationsListModel.getRoot()
									.getIndex(lastSentOb);
							break;
						}
					}

					// Insert at end if index not found
					if (endIndex == -1) {
						endIndex = this.observationsListModel.getRoot()
								.getChildCount();
					}
				} else {
					// A NOTSENT selection puts the new OB directly after it. The last selected
					// path decides this, not the first.
					endIndex = this.observationsListModel.getRoot().getIndex(
							lastSelectedOb) + 1;
				}

			} else {
				// When the last selected path is a template, the decision uses its parent OB with
				// the same rules.
				AbstractTemplate lastSelectedTemplate = (AbstractTemplate) selectedPaths[selectedPaths.length - 1]
						.getLastPathComponent();

				// Calculate end index
				AbstractObservationBloc lastSelectedOb = (AbstractObservationBloc) lastSelectedTemplate
						.getParent();

				if (lastSelectedOb.getProcessingState() != ProcessingState.NOTSENT) {

					endIndex = -1;

					// Find first OB NOTSENT in root
					for (int index = 0; index < this.observationsListModel
							.getRoot().getChildCount(); index++) {
						AbstractObservationBloc lastSentOb = (AbstractObservationBloc) this.observationsListModel
								.getRoot().getChildAt(index);
						if (lastSentOb.getProcessingState() == ProcessingState.NOTSENT) {
							endIndex = this.observationsListModel.getRoot()
									.getIndex(lastSentOb);
							break;
						}
					}

					// Insert at end if index not found
					if (endIndex == -1) {
						endIndex = this.observationsListModel.getRoot()
								.getChildCount();
					}
				} else {
					endIndex = this.observationsListModel.getRoot().getIndex(
							lastSelectedOb) + 1;
				}
			}
		} else {
			endIndex = this.observationsListModel.getRoot().getChildCount();
		}

		this.observationsListModel.insertObservation(obBloc, endIndex);

		// Check model for bugs and refresh
		checkSaveAndRefresh();

		// Expanding and selecting happen after the refresh, so the refresh does not reset them.
		this.observationsListModel.fireExpandObservation(obBloc);
		this.observationsListModel.fireSelectNode(obBloc);

	}

	/**
	 * This methods inserts a new instance of {@link AbstractTemplate} inside
	 * each selected OB (or parent OB of each selected template) of the
	 * {@link ObservationsListModel} object. Acquisitions are inserted at first
	 * position, other templates at end of OB.
	 * 
	 * @param templateName
	 *            Name of template to insert
	 */
	public void insertNewTemplate(String templateName) {

		// Get selected nodes
		TreePath[] selectedPaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedPaths != null) {

			boolean warningTechnicalDone = false;
			boolean warningNonTechnicalDone = false;
			boolean warningAcquisition = false;
			boolean typeCheckOk = true;
			AbstractTemplate templateToInsert = null;
			AbstractObservationBloc selectedOb = null;
			ArrayList<DefaultMutableTreeTableNode> newSelectionNodes = new ArrayList<DefaultMutableTreeTableNode>();
			HashSet<AbstractObservationBloc> processedOb = new HashSet<AbstractObservationBloc>();

			for (TreePath treePath : selectedPaths) {
				// A fresh template instance is fetched for every path, because one tree node can
				// have only one parent.
				templateToInsert = InstrumentConfiguration.getInstance()
						.getTemplateByName(templateName);
				typeCheckOk = true;

				// Check selection
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
					selectedOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					// Technical OBs accept only technical templates, and technical templates go
					// only into technical OBs.
					if (selectedOb instanceof TechnicalObservationBloc
							&& !(templateToInsert instanceof TechnicalTemplate)) {
						typeCheckOk = false;

						if (!warningTechnicalDone) {
							LogWriter
									.getInstance()
									.printWarningLog(
											"New template can't be inserted into Technical Observation Bloc");
							warningTechnicalDone = true;
						}

					} else if (templateToInsert instanceof TechnicalTemplate
							&& !(selectedOb instanceof TechnicalObservationBloc)) {
						typeCheckOk = false;

						if (!warningNonTechnicalDone) {
							LogWriter
									.getInstance()
									.printWarningLog(
											"New template can't be inserted into Non-Technical Observation Bloc");
							warningNonTechnicalDone = true;
						}
					}

					// Solar OBs accept only solar templates and the reverse. The warning flags
					// stop the same warning from repeating for each selected OB.
					if (selectedOb instanceof SolarObservationBloc
							&& !(templateToInsert instanceof SolarTemplate)) {
						typeCheckOk = false;

						if (!warningTechnicalDone) {
							LogWriter
									.getInstance()
									.printWarningLog(
											"New template can't be inserted into Solar Observation Bloc");
							warningTechnicalDone = true;
						}

					} else if (templateToInsert instanceof SolarTemplate
							&& !(selectedOb instanceof SolarObservationBloc)) {
						typeCheckOk = false;

						if (!warningNonTechnicalDone) {
							LogWriter
									.getInstance()
									.printWarningLog(
											"New template can't be inserted into Non-Solar Observation Bloc");
							warningNonTechnicalDone = true;
						}
					} else if (templateToInsert instanceof AcquisitionTemplate
							&& selectedOb.getChildCount() > 0
							&& selectedOb.getChildAt(0) instanceof AcquisitionTemplate) {
						typeCheckOk = false;

						if (!warningAcquisition) {
							LogWriter
									.getInstance()
									.printWarningLog(
											"Some Blocs already have an Acquisition. Remove it before insert a new one or change the Acquisition");
							warningAcquisition = true;
						}
					}

				} else {
					AbstractTemplate template = (AbstractTemplate) treePath
							.getLastPathComponent();
					selectedOb = (AbstractObservationBloc) template.getParent();

					// Type checks are skipped for an OB already handled. The processedOb test
					// below then blocks the insertion anyway.
					if (!processedOb.contains(selectedOb)) {

						if (selectedOb instanceof TechnicalObservationBloc
								&& !(templateToInsert instanceof TechnicalTemplate)) {
							typeCheckOk = false;

							if (!warningTechnicalDone) {
								LogWriter
										.getInstance()
										.printWarningLog(
												"New template can't be inserted into Technical Observation Bloc");
								warningTechnicalDone = true;
							}

						} else if (templateToInsert instanceof TechnicalTemplate
								&& !(selectedOb instanceof TechnicalObservationBloc)) {
							typeCheckOk = false;

							if (!warningNonTechnicalDone) {
								LogWriter
										.getInstance()
										.printWarningLog(
												"New template can't be inserted into Non-Technical Observation Bloc");
								warningNonTechnicalDone = true;
							}
						}

						if (selectedOb instanceof SolarObservationBloc
								&& !(templateToInsert instanceof SolarTemplate)) {
							typeCheckOk = false;

							if (!warningTechnicalDone) {
								LogWriter
										.getInstance()
										.printWarningLog(
												"New template can't be inserted into Solar Observation Bloc");
								warningTechnicalDone = true;
							}
						} else if (templateToInsert instanceof SolarTemplate
								&& !(selectedOb instanceof SolarObservationBloc)) {
							typeCheckOk = false;

							if (!warningNonTechnicalDone) {
								LogWriter
										.getInstance()
										.printWarningLog(
												"New template can't be inserted into Non-Solar Observation Bloc");
								warningNonTechnicalDone = true;
							}
						} else if (templateToInsert instanceof AcquisitionTemplate
								&& selectedOb.getChildCount() > 0
								&& selectedOb.getChildAt(0) instanceof AcquisitionTemplate) {
							typeCheckOk = false;

							if (!warningAcquisition) {
								LogWriter
										.getInstance()
										.printWarningLog(
												"Some Blocs already have an Acquisition. Remove it before insert a new one or change the Acquisition");
								warningAcquisition = true;
							}
						}
					}
				}

				// Each OB receives at most one new template, even when it and several of its
				// templates are selected.
				if (typeCheckOk && !processedOb.contains(selectedOb)) {

					// Acquisitions go to position 0 so they stay the first child. Every other
					// template is appended.
					if (templateToInsert instanceof AcquisitionTemplate) {
						this.observationsListModel.insertTemplate(selectedOb,
								templateToInsert, 0);
					} else {
						this.observationsListModel.insertTemplate(selectedOb,
								templateToInsert, selectedOb.getChildCount());
					}

					processedOb.add(selectedOb);
					newSelectionNodes.add(templateToInsert);
				}
			}

			// Check model for bugs and refresh
			checkSaveAndRefresh();

			// The new templates are selected after the refresh.
			this.observationsListModel.fireSelectNodes(newSelectionNodes);
		}
	}

	/**
	 * This method replaces the {@link AcquisitionTemplate} of each selected OB
	 * (or parent OB of each selected template) with supplied Acquisition type.
	 * Keyword values of old Acquisition are copied to new one, except
	 * "TPL.NAME" and "TPL.ID". For HARPS, "DPR.TYPE" keeps the two first
	 * tokens of new Acquisition and the third token of old one.
	 * 
	 * @param acquisitionName
	 *            Name of new Acquisition
	 */
	public void changeAcquisition(String acquisitionName) {

		// Get selected nodes
		TreePath[] selectedPaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedPaths != null) {
			AbstractObservationBloc parentOb = null;
			AcquisitionTemplate newAcquisitionTemplate = null;
			AbstractTemplate selectedTemplate = null;
			ArrayList<DefaultMutableTreeTableNode> newSelectionNodes = new ArrayList<DefaultMutableTreeTableNode>();
			HashSet<AbstractObservationBloc> processedObservations = new HashSet<AbstractObservationBloc>();

			for (TreePath treePath : selectedPaths) {

				// Only calibration and science OBs are accepted when the OB itself is selected. A
				// template selection goes through the branch below whatever the type of its
				// parent.
				if (treePath.getLastPathComponent() instanceof CalibrationObservationBloc
						|| treePath.getLastPathComponent() instanceof ScienceObservationBloc) {
					parentOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					if (parentOb.getChildCount() > 0
							&& parentOb.getChildAt(0) instanceof AcquisitionTemplate) {

						// Get Acquisition to remove it
						AcquisitionTemplate oldAcquisitionTemplate = (AcquisitionTemplate) parentOb
								.getChildAt(0);

						// Load new instance of selected acquisition
						newAcquisitionTemplate = InstrumentConfiguration
								.getInstance().getAcquisitionTemplateByName(
										acquisitionName);

						// Initialize new Acquisition
						for (AbstractKeyword keyword : oldAcquisitionTemplate
								.getKeywordsList()) {
							// TPL.NAME and TPL.ID must stay those of the new acquisition,
							// otherwise the swap would only relabel the old template.
							if (!keyword.getName().equals("TPL.NAME")
									&& !keyword.getName().equals("TPL.ID")) {
								if (keyword
										.getName()
										.equals(Parameter.DPRTYPE
												.getKeywordMapping())
										&& InstrumentConfiguration
												.getInstance().getConfigName()
												.equals(Instrument.HARPS
														.getName())) {
									// Verify "DPR.TYPE"
									String[] oldAcquisitionTokens = keyword
											.getCurrentValueToString().split(
													",");
									String[] newAcquisitionTokens = newAcquisitionTemplate
											.getKeywordValue(keyword.getName())
											.split(",");

									// The merge runs only when both values have exactly three
									// tokens. Otherwise the new acquisition's own DPR.TYPE is left
									// as loaded.
									if (oldAcquisitionTokens.length == 3
											&& newAcquisitionTokens.length == 3) {
										// For HARPS, DPR.TYPE keeps the first two comma tokens of
										// the new acquisition and the third token of the old one.
										// Example: new "A,B,C" and old "X,Y,Z" give "A,B,Z".
										newAcquisitionTemplate.setKeywordValue(
												keyword.getName(),
												newAcquisitionTokens[0] + ","
														+ newAcquisitionTokens[1]
														+ ","
														+ oldAcquisitionTokens[2]);
									}

								} else {
									// All other keywords carry over as strings, so the user's
									// values survive the acquisition change.
									newAcquisitionTemplate.setKeywordValue(
											keyword.getName(), keyword
													.getCurrentValueToString());
								}
							}
						}

						// The old acquisition is removed before the new one is inserted at 0,
						// which keeps the acquisition as the OB's first child. Many other methods
						// rely on that rule.
						parentOb.remove(0);
						parentOb.insert(newAcquisitionTemplate, 0);
						newSelectionNodes.add(newAcquisitionTemplate);
						// After an OB is handled here, any of its selected templates are skipped
						// by the processedObservations check in the branch below.
						processedObservations.add(parentOb);
					}

				} else if (treePath.getLastPathComponent() instanceof AbstractTemplate) {
					selectedTemplate = (AbstractTemplate) treePath
							.getLastPathComponent();

					parentOb = (AbstractObservationBloc) selectedTemplate
							.getParent();

					// The parent OB is processed only once even if several of its templates are
					// selected, and only if it already has an acquisition at position 0.
					if (parentOb != null
							&& !processedObservations.contains(parentOb)
							&& parentOb.getChildCount() > 0
							&& parentOb.getChildAt(0) instanceof AcquisitionTemplate) {

						// Get Acquisition to remove it
						AcquisitionTemplate oldAcquisitionTemplate = (AcquisitionTemplate) parentOb
								.getChildAt(0);

						// Load new instance of selected acquisition
						newAcquisitionTemplate = InstrumentConfiguration
								.getInstance().getAcquisitionTemplateByName(
										acquisitionName);

						// Initialize new Acquisition
						for (AbstractKeyword keyword : oldAcquisitionTemplate
								.getKeywordsList()) {
							if (!keyword.getName().equals("TPL.NAME")
									&& !keyword.getName().equals("TPL.ID")) {
								if (keyword
										.getName()
										.equals(Parameter.DPRTYPE
												.getKeywordMapping())
										&& InstrumentConfiguration
												.getInstance().getConfigName()
												.equals(Instrument.HARPS
														.getName())) {
									// Verify "DPR.TYPE"
									String[] oldAcquisitionTokens = keyword
											.getCurrentValueToString().split(
													",");
									String[] newAcquisitionTokens = newAcquisitionTemplate
											.getKeywordValue(keyword.getName())
											.split(",");

									if (oldAcquisitionTokens.length == 3
											&& newAcquisitionTokens.length == 3) {
										newAcquisitionTemplate.setKeywordValue(
												keyword.getName(),
												newAcquisitionTokens[0] + ","
														+ newAcquisitionTokens[1]
														+ ","
														+ oldAcquisitionTokens[2]);
									}

								} else {
									newAcquisitionTemplate.setKeywordValue(
											keyword.getName(), keyword
													.getCurrentValueToString());
								}
							}
						}

						parentOb.remove(0);
						parentOb.insert(newAcquisitionTemplate, 0);
						newSelectionNodes.add(newAcquisitionTemplate);
						processedObservations.add(parentOb);
					}
				}
			}

			// Check model and refresh
			checkSaveAndRefresh();

			this.observationsListModel.fireSelectNodes(newSelectionNodes);
		}
	}

	/**
	 * This method removes one or multiple selected items on
	 * {@link ObservationsListModel} object. User can select multiple
	 * {@link AbstractObservationBloc} and/or {@link AbstractTemplate} to
	 * delete. Items are deleted only if processing state of the Observation
	 * Bloc is {@link ProcessingState#NOTSENT}.
	 */
	public void removeSelectedItems() {

		// Get selected nodes
		TreePath[] selectedPaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedPaths != null) {
			HashSet<AbstractObservationBloc> deletedObservations = new HashSet<AbstractObservationBloc>();
			ArrayList<AbstractObservationBloc> obToDelete = new ArrayList<AbstractObservationBloc>();
			ArrayList<AbstractTemplate> templatesToDelete = new ArrayList<AbstractTemplate>();
			AbstractObservationBloc parentOb = null;

			// Get all OB to delete
			for (TreePath treePath : selectedPaths) {
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {

					// Get OB from selection
					AbstractObservationBloc obBloc = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					// Add OB to delete
					if (obBloc.getProcessingState() == ProcessingState.NOTSENT) {
						obToDelete.add(obBloc);
						deletedObservations.add(obBloc);
					}
				}
			}

			// Delete OBs
			this.observationsListModel.removeMultipleObservations(obToDelete);

			// Select all templates
			for (TreePath treePath : selectedPaths) {
				if (treePath.getLastPathComponent() instanceof AbstractTemplate) {

					// Get current selected template
					AbstractTemplate template = (AbstractTemplate) treePath
							.getLastPathComponent();

					// Get parent observation
					AbstractObservationBloc parentObservation = (AbstractObservationBloc) template
							.getParent();

					// Check if template is already marked for deletion or in
					// sent Observation
					if (!deletedObservations.contains(template.getParent())
							&& parentObservation.getProcessingState() == ProcessingState.NOTSENT) {

						// Add node to current parent
						if (template.getParent() != parentOb && parentOb == null) {
							// Templates are grouped into runs of consecutive selections that share
							// a parent, and each run is removed with one call when the parent
							// changes. Example: templates of OB1, OB1, OB2 produce one call for
							// OB1 and then a final call for OB2.
							templatesToDelete.add(template);
						} else if (template.getParent() != parentOb
								&& parentOb != null) {
							// The pending run for the previous parent is flushed before the list
							// is restarted with the new parent.
							this.observationsListModel.removeMultipleTemplates(
									parentOb, templatesToDelete);
							templatesToDelete.clear();
							templatesToDelete.add(template);
						} else {
							// Same parent. Just append node
							templatesToDelete.add(template);
						}

						// Update current parent
						parentOb = (AbstractObservationBloc) template
								.getParent();
					}
				}
			}

			// Delete all selected templates
			if (parentOb != null) {
				this.observationsListModel.removeMultipleTemplates(parentOb,
						templatesToDelete);
			}
		}

		// Check save and refresh
		checkSaveAndRefresh();
	}

	/**
	 * This method can copy multiple items selected on an
	 * {@link ObservationsListModel} object. If {@link AcquisitionTemplate}
	 * objects are selected, item is not included in copy. Templates are copied
	 * only if processing state of parent Observation Bloc is
	 * {@link ProcessingState#NOTSENT}.
	 */
	public void copySelectedItem() {

		// Get selected nodes
		TreePath[] selectedPaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedPaths != null) {
			ArrayList<AbstractObservationBloc> obToCopy = new ArrayList<AbstractObservationBloc>();
			ArrayList<AbstractTemplate> templatesToCopy = new ArrayList<AbstractTemplate>();
			AbstractObservationBloc parentOb = null;

			for (TreePath treePath : selectedPaths) {
				if (treePath.getLastPathComponent() instanceof AbstractTemplate) {
					AbstractTemplate currentTemplate = (AbstractTemplate) treePath
							.getLastPathComponent();

					ProcessingState obCommunicationState = ((AbstractObservationBloc) currentTemplate
							.getParent()).getProcessingState();

					// Check if OB already pushed on server
					if (obCommunicationState == ProcessingState.NOTSENT
							&& !(currentTemplate instanceof AcquisitionTemplate)) {
						// Add node to current parent
						if (currentTemplate.getParent() != parentOb
								&& parentOb == null) {
							templatesToCopy.add(currentTemplate);
						} else if (currentTemplate.getParent() != parentOb
								&& parentOb != null) {
							this.observationsListModel
									.copyMultipleSelectedTemplates(parentOb,
											templatesToCopy);
							templatesToCopy.clear();
							templatesToCopy.add(currentTemplate);
						} else {
							// Same parent. Just append node
							templatesToCopy.add(currentTemplate);
						}

						// Update current parent
						parentOb = (AbstractObservationBloc) currentTemplate
								.getParent();
					}
				}
			}

			// This flushes the last pending group of templates.
			if (parentOb != null) {
				this.observationsListModel.copyMultipleSelectedTemplates(
						parentOb, templatesToCopy);
			}

			for (TreePath treePath : selectedPaths) {
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
					AbstractObservationBloc selectedOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					// Selected OBs are copied whatever their processing state. Only templates are
					// filtered by state.
					obToCopy.add(selectedOb);
				}
			}

			this.observationsListModel.copyMultipleSelectedObservations(obToCopy);

			checkSaveAndRefresh();
		}
	}

	/**
	 * This method gives user the capability to change color for Observation or
	 * Template. If a template is selected, color will not be propagated to
	 * children. If Observation is selected, color will also be propagated to
	 * all children of Observation.
	 */
	public void setColor() {

		// Get selected nodes
		TreePath[] selectedPaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedPaths != null) {

			// Choose new color
			Color newColor = JColorChooser.showDialog(this.mainFrame,
					"Change Color", Color.BLACK);

			// A cancelled colour dialog returns null, and then nothing is recoloured.
			if (newColor != null) {
				for (TreePath treePath : selectedPaths) {
					if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
						AbstractObservationBloc obBloc = (AbstractObservationBloc) treePath
								.getLastPathComponent();

						// Choosing an OB colours the OB and all its templates. Choosing a template
						// colours only that template.
						obBloc.setDisplayedColor(newColor);

						// Propagate color to children
						Enumeration<?> templates = obBloc.children();
						while (templates.hasMoreElements()) {
							AbstractTemplate template = (AbstractTemplate) templates
									.nextElement();
							template.setDisplayedColor(newColor);
						}
					} else {
						AbstractTemplate template = (AbstractTemplate) treePath
								.getLastPathComponent();
						template.setDisplayedColor(newColor);
					}
				}
			}

			// This saves and refreshes even when the dialog was cancelled.
			checkSaveAndRefresh();
		}
	}

	/**
	 * This method orders selected science Observation Blocs in function of
	 * their RA coordinate. Only Observation Blocs having an Acquisition are
	 * ordered.
	 */
	public void sortAlpha() {

		// Get Selected paths
		TreePath[] selectedTreePath = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePath != null) {
			HashSet<AbstractObservationBloc> processedOb = new HashSet<AbstractObservationBloc>();
			ArrayList<Integer> indices = new ArrayList<Integer>();
			DefaultMutableTreeTableNode root = this.observationsListModel
					.getRoot();

			// Get indices of OB to order
			for (TreePath treePath : selectedTreePath) {
				if (treePath.getLastPathComponent() instanceof ScienceObservationBloc) {
					ScienceObservationBloc obBloc = (ScienceObservationBloc) treePath
							.getLastPathComponent();

					// Only science OBs whose first child is an acquisition are collected, because
					// the sort reads alpha from child 0. processedOb stops an OB from being added
					// twice when both the OB and one of its templates are selected.
					if (obBloc.getChildCount() > 0
							&& obBloc.getChildAt(0) instanceof AcquisitionTemplate
							&& !processedOb.contains(obBloc)) {
						// Add to processed Ob list
						processedOb.add(obBloc);

						// Insert index to current index list
						indices.add(obBloc.getParent().getIndex(obBloc));
					}

				} else if (treePath.getLastPathComponent() instanceof AbstractTemplate) {
					AbstractTemplate template = (AbstractTemplate) treePath
							.getLastPathComponent();

					// Selecting a template counts as selecting its parent OB for sorting.
					if (!processedOb.contains(template.getParent())
							&& template.getParent() instanceof ScienceObservationBloc) {
						ScienceObservationBloc obBloc = (ScienceObservationBloc) template
								.getParent();

						// Check if has an Acquisition
						if (obBloc.getChildCount() > 0
								&& obBloc.getChildAt(0) instanceof AcquisitionTemplate) {
							// Add to processed Ob list
							processedOb.add(obBloc);

							// Insert index to current index list
							indices.add(obBloc.getParent().getIndex(obBloc));
						}
					}
				}
			}

			// Now order indices
			boolean swaped = true;

			// The passes repeat until a full pass makes no swap. Each swap puts a smaller RA at a
			// lower position, so the loop always ends.
			while (swaped) {

				swaped = false;

				// This is an exchange sort over the positions collected above. The indices list
				// itself never changes; only the OBs sitting at those positions move. A selection
				// at rows 1, 4 and 7 is therefore reordered among rows 1, 4 and 7 only, and every
				// unselected row keeps its place.
				for (int firstIndex = 0; firstIndex < indices.size() - 1; firstIndex++) {
					for (int secondIndex = firstIndex + 1; secondIndex < indices
							.size(); secondIndex++) {

						// Get Ob and compare alpha for each
						ScienceObservationBloc scienceBloc1 = (ScienceObservationBloc) root
								.getChildAt(indices.get(firstIndex));
						AcquisitionTemplate acquisitionTemplate1 = (AcquisitionTemplate) scienceBloc1
								.getChildAt(0);
						AlphaKeyword alphaKeyword1 = null;
						AlphaCoordinate alphaCoordinate1 = null;

						if (acquisitionTemplate1
								.containsKeyword(Parameter.ALPHA
										.getKeywordMapping())) {
							alphaKeyword1 = (AlphaKeyword) acquisitionTemplate1
									.getKeyword(Parameter.ALPHA
											.getKeywordMapping());
							alphaCoordinate1 = new AlphaCoordinate(
									alphaKeyword1.getCurrentValueWithHMSFormat());
						}

						ScienceObservationBloc scienceBloc2 = (ScienceObservationBloc) root
								.getChildAt(indices.get(secondIndex));
						AcquisitionTemplate acquisitionTemplate2 = (AcquisitionTemplate) scienceBloc2
								.getChildAt(0);
						AlphaKeyword alphaKeyword2 = null;
						AlphaCoordinate alphaCoordinate2 = null;

						if (acquisitionTemplate2
								.containsKeyword(Parameter.ALPHA
										.getKeywordMapping())) {
							alphaKeyword2 = (AlphaKeyword) acquisitionTemplate2
									.getKeyword(Parameter.ALPHA
											.getKeywordMapping());
							alphaCoordinate2 = new AlphaCoordinate(
									alphaKeyword2.getCurrentValueWithHMSFormat());
						}

						// If either OB's acquisition lacks the alpha keyword, the pair is never
						// compared, so such OBs stay in place. The remaining OBs are still ordered
						// by RA.
						if (alphaCoordinate1 != null
								&& alphaCoordinate2 != null) {

							// The comparison is on total seconds of RA, so "01:00:00" (3600 s)
							// sorts before "23:00:00" (82800 s). Only a strictly smaller value
							// triggers a swap, so OBs with equal RA keep their relative order.
							if (alphaCoordinate2.getTotalSeconds() < alphaCoordinate1
									.getTotalSeconds()) {

								// We swap OBs
								swapObservationBlocs(indices.get(firstIndex),
										indices.get(secondIndex));
								swaped = true;
							}
						}
					}
				}
			}

		}

		// Check save and refresh
		checkSaveAndRefresh();
	}

	/**
	 * This method check in ObservationBloc list for duplicate based on Target
	 * name.
	 */
	public void checkDuplicates() {

		HashSet<String> alreadyCheckedTarget = new HashSet<String>();
		ArrayList<String> resumeTab = new ArrayList<String>();

		Enumeration<?> observationBlocs = this.observationsListModel.getRoot()
				.children();

		while (observationBlocs.hasMoreElements()) {

			AbstractObservationBloc currentObBloc = (AbstractObservationBloc) observationBlocs
					.nextElement();
			boolean duplicateFound = false;

			// Each target name is examined once. Later OBs with the same name are skipped because
			// they were already counted as duplicates of the first.
			if (!alreadyCheckedTarget.contains(currentObBloc
					.getKeywordValue(Parameter.TARGETNAME.getKeywordMapping()))) {
				alreadyCheckedTarget.add(currentObBloc
						.getKeywordValue(Parameter.TARGETNAME
								.getKeywordMapping()));

				String currentTargetCheckString = currentObBloc
						.getKeywordValue(Parameter.TARGETNAME
								.getKeywordMapping())
						+ ":   " + currentObBloc.getObId();

				Enumeration<?> internalLoopObservationBlocs = this.observationsListModel
						.getRoot().children();

				while (internalLoopObservationBlocs.hasMoreElements()) {

					AbstractObservationBloc internalLoopObBloc = (AbstractObservationBloc) internalLoopObservationBlocs
							.nextElement();

					// Comparing by identity skips the OB itself but still catches other OBs with
					// an equal target name.
					if (internalLoopObBloc != currentObBloc
							&& internalLoopObBloc.getKeywordValue(
									Parameter.TARGETNAME.getKeywordMapping())
									.equals(
											currentObBloc
													.getKeywordValue(Parameter.TARGETNAME
															.getKeywordMapping()))) {

						// The result line lists the first OB id after the name, then each
						// duplicate id separated by commas, for example "T:   1,4,7".
						currentTargetCheckString += "," + internalLoopObBloc.getObId();
						duplicateFound = true;
					}
				}

				// Duplicate found !
				if (duplicateFound) {
					resumeTab.add(currentTargetCheckString);
				}
			}
		}

		this.checkDuplicateFrame.setDuplicates(resumeTab);
		this.checkDuplicateFrame.setVisible(true);
	}

	/**
	 * This method swaps Observation Blocs to do arrangement for example.
	 */
	private void swapObservationBlocs(int index1, int index2) {

		// An index outside the root's children leaves the list untouched and makes no swap.
		if (index1 >= this.observationsListModel.getRoot().getChildCount()
				|| index2 >= this.observationsListModel.getRoot()
						.getChildCount() || index1 < 0 || index2 < 0) {
			return;
		}

		// Swapping a node with itself would remove it and then reinsert it twice, so equal indices
		// return early.
		if (index1 == index2) {
			return;
		}

		DefaultMutableTreeTableNode root = this.observationsListModel.getRoot();
		AbstractObservationBloc obBloc1 = (AbstractObservationBloc) root
				.getChildAt(index1);
		AbstractObservationBloc obBloc2 = (AbstractObservationBloc) root
				.getChildAt(index2);

		// Both nodes are fetched before anything is removed, and the higher index is removed first
		// so the lower index still points at the right slot. Example: to swap 2 and 5, remove 5,
		// then remove 2, insert the old 5 at 2, then insert the old 2 at 5. After both removals
		// and both insertions the list length is back to what it was.
		if (index1 < index2) {
			root.remove(index2);
			root.remove(index1);
			root.insert(obBloc2, index1);
			root.insert(obBloc1, index2);
		} else {
			root.remove(index1);
			root.remove(index2);
			root.insert(obBloc1, index2);
			root.insert(obBloc2, index1);
		}

	}

	/**
	 * This method sets a pause to selected OBs (or parent OBs of selected
	 * templates) through {@link CommunicationManager}.
	 */
	public void setPauseToSelectedOB() {

		TreePath[] selectedTreePath = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePath != null) {
			AbstractObservationBloc lastObBlocSet = null;

			for (TreePath treePath : selectedTreePath) {
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
					AbstractObservationBloc selectedOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					CommunicationManager.getInstance().setPauseToObservation(
							selectedOb);
					lastObBlocSet = selectedOb;

				} else {
					AbstractTemplate selectedTemplate = (AbstractTemplate) treePath
							.getLastPathComponent();
					AbstractObservationBloc parentObBloc = (AbstractObservationBloc) selectedTemplate
							.getParent();

					// Consecutive templates of the same OB trigger only one pause call. The OB's
					// own path also counts when it comes first.
					if (lastObBlocSet != parentObBloc) {
						CommunicationManager.getInstance()
								.setPauseToObservation(parentObBloc);
						lastObBlocSet = parentObBloc;
					}
				}
			}

			// Check model for bugs and refresh
			checkSaveAndRefresh();
		}
	}

	/**
	 * This method set selected Observation as next Observation to execute in
	 * the list. If multiple OB are selected, method does nothing. If only one
	 * OB is selected, then it is moved just before the first OB to execute.
	 */
	public void setToNextOb() {

		TreePath[] selectedTreePath = this.observationsListModel
				.getSelectedTreePaths();

		// This acts only when the selection is exactly one OB. A single template or a multiple
		// selection does nothing.
		if (selectedTreePath != null && selectedTreePath.length == 1
				&& selectedTreePath[0].getLastPathComponent() instanceof AbstractObservationBloc) {
			AbstractObservationBloc selectedOb = (AbstractObservationBloc) selectedTreePath[0]
					.getLastPathComponent();

			// Move OB just before first to execute
			this.observationsListModel.removeObservation(selectedOb);

			boolean inserted = false;

			for (int index = 0; index < this.observationsListModel.getRoot()
					.getChildCount(); index++) {
				AbstractObservationBloc obBloc = (AbstractObservationBloc) this.observationsListModel
						.getRoot().getChildAt(index);

				// The OB is inserted just before the first NOTSENT OB, which puts it next in
				// execution order.
				if (obBloc.getProcessingState() == ProcessingState.NOTSENT) {
					this.observationsListModel.insertObservation(selectedOb,
							index);
					inserted = true;
					break;
				}
			}

			// No OB left to execute: put it back at end of list
			if (!inserted) {
				this.observationsListModel.insertObservation(selectedOb,
						this.observationsListModel.getRoot().getChildCount());
			}

			this.observationsListModel.fireSelectNode(selectedOb);
			// Check save and refresh
			checkSaveAndRefresh();
		}
	}

	/**
	 * This method sets application to play mode. This value is used by
	 * {@link CommunicationManager}.
	 */
	public void setCommunicationManagerToPlayMode() {
		CommunicationManager.getInstance().setPlayMode(true);
	}

	/**
	 * This method sets application to STOP mode. This value is used by
	 * {@link CommunicationManager}.
	 */
	public void setCommunicationManagerToStopMode() {
		CommunicationManager.getInstance().setPlayMode(false);
	}

	/**
	 * This method calculates exposure time for selected observations. If
	 * multiple Observation are selected, each one is processed. If multiple
	 * templates are selected, templates are processed.
	 */
	public void computeTexpForSelectedTemplates() {

		// Get selected nodes
		TreePath[] selectedTreePath = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePath != null) {

			// Define our task
			MultipleExposureTimeTask multipleExposureTimeTask = this.new MultipleExposureTimeTask(
					selectedTreePath);

			// Add progression listener
			multipleExposureTimeTask.addPropertyChangeListener(ProgressionFrame
					.getInstance());

			// Launch task
			multipleExposureTimeTask.execute();
		}
	}

	/**
	 * This method limits exposition time of selected Templates to the maximum
	 * defined in preferences. This method only computes Templates whose
	 * exposition time is computable.
	 */
	public void computeMaxTexpForSelectedTemplates() {

		// Get selected nodes
		TreePath[] selectedTreePaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePaths != null && selectedTreePaths.length > 0) {
			AbstractObservationBloc parentOb = null;
			ArrayList<AbstractTemplate> templatesToCompute = new ArrayList<AbstractTemplate>();

			// Get all nodes to modify TEXP
			for (TreePath treePath : selectedTreePaths) {
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
					parentOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					// Get all child elements
					Enumeration<?> templates = parentOb.children();
					while (templates.hasMoreElements()) {
						AbstractTemplate template = (AbstractTemplate) templates
								.nextElement();

						if (template.isTexpComputable()) {
							templatesToCompute.add(template);
						}
					}

				} else if (treePath.getLastPathComponent() instanceof AbstractTemplate) {
					AbstractTemplate template = (AbstractTemplate) treePath
							.getLastPathComponent();

					// This uses the same "parent was the last selected OB" test as the exposure
					// task, so a template is added only once when selected together with its OB
					// just before.
					if (template.getParent() != parentOb
							&& template.isTexpComputable()) {
						templatesToCompute.add(template);
					}
				}
			}

			// Set TEXP to max for all selected
			for (AbstractTemplate template : templatesToCompute) {

				if (template.containsKeyword(Parameter.TEXP
						.getKeywordMapping())) {
					AbstractKeyword keyword = template
							.getKeyword(Parameter.TEXP.getKeywordMapping());

					// Keywords that are not DoubleKeyword are ignored, because only those expose a
					// numeric value.
					if (keyword instanceof DoubleKeyword) {
						DoubleKeyword texpKeyword = (DoubleKeyword) keyword;

						// Check texp
						if (texpKeyword.getCurrentValue() > PreferencesConfiguration
								.getInstance().getDoublePreference(
										Preference.MAX_TEXP)) {
							texpKeyword.setCurrentValue(PreferencesConfiguration
									.getInstance().getDoublePreference(
											Preference.MAX_TEXP));
						}
					}
				}
			}

			// Check model for bugs and refresh
			checkSaveAndRefresh();
		}
	}

	/**
	 * This method multiplies TEXP of selected Templates in order to enlarge
	 * exposition time. This method only computes Templates that handle
	 * Exposition time keyword. Multiplication factor is defined in preferences.
	 */
	public void multiplyTexpForSelectedTemplates() {

		// Get selected nodes
		TreePath[] selectedTreePaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePaths != null && selectedTreePaths.length > 0) {
			AbstractObservationBloc parentOb = null;
			ArrayList<AbstractTemplate> templatesToCompute = new ArrayList<AbstractTemplate>();

			// Get all nodes to modify TEXP
			for (TreePath treePath : selectedTreePaths) {
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
					parentOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					// Get all child elements
					Enumeration<?> templates = parentOb.children();
					while (templates.hasMoreElements()) {
						AbstractTemplate template = (AbstractTemplate) templates
								.nextElement();

						if (template.containsKeyword(Parameter.TEXP
								.getKeywordMapping())) {
							templatesToCompute.add(template);
						}
					}

				} else if (treePath.getLastPathComponent() instanceof AbstractTemplate) {
					AbstractTemplate template = (AbstractTemplate) treePath
							.getLastPathComponent();

					// This uses the same last-parent test. Here a template is accepted when it has
					// a TEXP keyword at all, rather than when its TEXP is computable.
					if (template.getParent() != parentOb
							&& template.containsKeyword(Parameter.TEXP
									.getKeywordMapping())) {
						templatesToCompute.add(template);
					}
				}
			}

			// Multiply TEXP for all selected
			for (AbstractTemplate template : templatesToCompute) {

				AbstractKeyword keyword = template
						.getKeyword(Parameter.TEXP.getKeywordMapping());

				if (keyword instanceof DoubleKeyword) {
					DoubleKeyword texpKeyword = (DoubleKeyword) keyword;

					// Check texp
					if (texpKeyword.getCurrentValue() != 0) {
						texpKeyword
								.setCurrentValue(texpKeyword.getCurrentValue()
										* PreferencesConfiguration
												.getInstance()
												.getDoublePreference(
														Preference.TEXP_MULTIPLICATION_FACTOR));
					}
				}
			}

			// Check model for bugs and refresh
			checkSaveAndRefresh();
		}
	}

	/**
	 * This method shows the XTC frame for the first selected Observation Bloc.
	 */
	public void showXTC() {

		// Get selected nodes
		TreePath[] selectedTreePaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePaths != null && selectedTreePaths.length > 0) {

			// Only the first selected path is used. A template selection opens the calculator for
			// its parent OB.
			if (selectedTreePaths[0].getLastPathComponent() instanceof AbstractObservationBloc) {
				AbstractObservationBloc obBloc = (AbstractObservationBloc) selectedTreePaths[0]
						.getLastPathComponent();

				this.extendedTimeCalculatorController.showXTCFrame(obBloc);

			} else if (selectedTreePaths[0].getLastPathComponent() instanceof AbstractTemplate) {
				AbstractTemplate template = (AbstractTemplate) selectedTreePaths[0]
						.getLastPathComponent();

				AbstractObservationBloc obBloc = (AbstractObservationBloc) template
						.getParent();

				this.extendedTimeCalculatorController.showXTCFrame(obBloc);
			}

		} else {
			LogWriter.getInstance().printWarningLog("Please select a target.");
		}
	}

	/**
	 * This method shows {@link AboutFrame}.
	 */
	public void showAboutFrame() {
		this.aboutFrame.setVisible(true);
	}

	/**
	 * This method saves the current observations list.
	 */
	public void saveObservationsList() {
		ListWriter.getInstance().saveList(this.observationsListModel);
	}

	/**
	 * This method is called in order to write OBD file.
	 */
	public void saveObdFile() {

		// Get selected nodes
		TreePath[] selectedTreePaths = this.observationsListModel
				.getSelectedTreePaths();

		if (selectedTreePaths != null) {

			// Launch obd generation if only one OB is selected
			if (selectedTreePaths.length == 1) {

				if (selectedTreePaths[0].getLastPathComponent() instanceof AbstractObservationBloc) {
					AbstractObservationBloc selectedOb = (AbstractObservationBloc) selectedTreePaths[0]
							.getLastPathComponent();

					ListWriter.getInstance().saveObdFile(selectedOb);

				} else {
					AbstractTemplate selectedTemplate = (AbstractTemplate) selectedTreePaths[0]
							.getLastPathComponent();
					AbstractObservationBloc selectedOb = (AbstractObservationBloc) selectedTemplate
							.getParent();

					ListWriter.getInstance().saveObdFile(selectedOb);
				}

			} else {
				LogWriter.getInstance().printWarningLog(
						"Please select a single OB to write OBD file !");
			}
		} else {
			LogWriter.getInstance().printWarningLog(
					"Please select an OB !");
		}
	}

	/**
	 * This method opens a saved list.
	 * 
	 * @param tempSave
	 *            Parameter to know is a temporary save should be opened
	 */
	public void openObservationList(boolean tempSave) {
		ListReader.getInstance().readList(this.observationsListModel, tempSave);
		checkSaveAndRefresh();
	}

	/**
	 * This method quits NSTS application after user confirmation. Current list
	 * and preferences are saved before shut down.
	 */
	public void quit() {
		int confirmation = JOptionPane.showConfirmDialog(null,
				"Are you sure do you want to quit NSTS ?", "Quit NSTS",
				JOptionPane.YES_NO_OPTION);

		// The list and preferences are saved before System.exit, because nothing runs after exit.
		if (confirmation == JOptionPane.YES_OPTION) {
			// File saving
			ListWriter.getInstance().automaticSaveList(
					this.observationsListModel);

			// We save preferences
			PreferencesReadWrite.getInstance().writePreferences();

			// We quit the display
			System.exit(0);
		}
	}

	/**
	 * This method opens a Catalog in order to create OB from it.
	 */
	public void openCatalog() {

		JFileChooser fileChooser = new JFileChooser(
				PreferencesConfiguration.getInstance().getStringPreference(
						Preference.CATALOG_FOLDER));
		fileChooser.setDialogTitle("Open Catalog");

		// A cancel keeps the file highlighted in the dialog as its selected file, so the
		// dialog's answer is read as well.
		int answer = fileChooser.showOpenDialog(null);

		File selectedFile = fileChooser.getSelectedFile();

		if (answer == JFileChooser.APPROVE_OPTION && selectedFile != null && selectedFile.exists()) {
			readTable(selectedFile.getAbsolutePath());
		} else {
			LogWriter.getInstance().printInformationLog(
					"Open catalog cancelled !");
		}
	}

	/**
	 * This method read the table containing symbolic values.
	 * 
	 * @param absolutePath
	 *            absolute path of table
	 */
	private void readTable(String absolutePath) {

		ArrayList<EnumColumnNames> enumColumnNamesList = new ArrayList<EnumColumnNames>();
		for (EnumColumnNames symbolicName : EnumColumnNames.values()) {
			enumColumnNamesList.add(symbolicName);
		}

		// ALPHA and DELTA are passed as the coordinate columns of the catalog view. A null frame
		// means the catalog did not open, and then no listener is added.
		TargetSelectionToolFrame<EnumColumnNames> targetSelectionToolFrame = CatalogManagement
				.getInstance().openCatalogOnGui(null, absolutePath,
						enumColumnNamesList, null, EnumColumnNames.ALPHA,
						EnumColumnNames.DELTA, false);

		if (targetSelectionToolFrame != null) {
			// This controller receives the user's row selection through valueChanged.
			targetSelectionToolFrame.addValueListener(this);
		}
	}

	/**
	 * This method shows preferences frame.
	 */
	public void showPreferences() {
		this.preferencesController.showPreferencesFrame();
	}

	/**
	 * This method shows time setter frame.
	 */
	public void displayTimeSetterFrame() {
		this.preferencesController.showTimeSetterFrame();
	}

	/**
	 * This method displays logs frame.
	 */
	public void displayLogFrame() {
		LogDisplay.getInstance().setVisible(true);
	}

	/**
	 * This method set calendar.
	 */
	public void setCalendar() {
		this.preferencesController.showCalendarSetterFrame();
	}

	/**
	 * This method handles response from catalog and create OB according to
	 * data selected by user.
	 */
	@Override
	public void valueChanged(RdbTableSendEvent event) {

		// Get catalog frame and selected rows
		TargetSelectionToolFrame<EnumColumnNames> targetSelectionToolFrame = (TargetSelectionToolFrame<EnumColumnNames>) event
				.getSource();
		// The source is cast to the catalog frame, because only that frame is registered with this
		// listener.
		int[] selectedRows = targetSelectionToolFrame.getSelectedRows();
		if ("SEND_OBSERVABLE".equals(event.getCommand())) {
			// SEND ALL OBSERVABLE sends only the rows whose SELECT box is ticked
			selectedRows = Arrays.stream(selectedRows).filter(row -> (Boolean) targetSelectionToolFrame
					.getRdbTableModel().getValueAt(row, 0)).toArray();
		}

		// Get RdbFILE containing data
		RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic = targetSelectionToolFrame
				.getRdbFile();

		// Start thread to import data and create OBs
		ImportCatalogTask myTask = new ImportCatalogTask(selectedRows,
				rdbFileSymbolic);

		// Set a listener for progression bar
		myTask.addPropertyChangeListener(ProgressionFrame.getInstance());

		// Run task
		myTask.execute();
	}

	/**
	 * This method fill keyword of {@link AbstractTemplate} with value coming
	 * from catalog file.
	 */
	private void setKeywordFromCatalog(AbstractTemplate template,
			String keywordName, String keywordValue) {

		// The keyword is written only when the template has it and reports it as settable.
		if (template.getKeyword(keywordName) != null
				&& template.getKeyword(keywordName).isSettable()) {
			template.setKeywordValue(keywordName, keywordValue);
		}
	}

	/**
	 * This method creates automatically {@link ScienceObservationBloc} for
	 * ESPRESSO. Exposition time is not computed, we have to use value from
	 * catalog.
	 */
	private AbstractObservationBloc createObBlocForEspresso(
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic,
			int selectedRow, String filename) {

		ObservationTemplate observationTemplate = InstrumentConfiguration
				.getInstance().getDefaultObservationTemplate();
		ScienceObservationBloc newScienceOB = InstrumentConfiguration
				.getInstance().getBasicScienceObservationBloc();

		// Fill common keywords for OB
		newScienceOB.setKeywordValue("OBS.TARG.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.TARGETNAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PI-COI.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.PINAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PROG.ID", rdbFileSymbolic.getContent(
				EnumColumnNames.PROGID, selectedRow));

		// Get acquisition template named in catalog
		AbstractTemplate acquisitionTemplate = InstrumentConfiguration
				.getInstance().getAcquisitionTemplateByName(
						rdbFileSymbolic.getContent(
								EnumColumnNames.HARPS_ACQUISITION, selectedRow));

		// An unknown acquisition name falls back to the instrument's default acquisition after a
		// warning, so an OB is always built.
		if (acquisitionTemplate == null) {
			LogWriter
					.getInstance()
					.printWarningLog(
							"Unknown Acquisition inside catalog! Check configuration file !");
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getDefaultAcquisitionTemplate();
		}

		// Fill keywords inside acquisition
		acquisitionTemplate.setKeywordValue(Parameter.ALPHA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTA.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.DELTA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EQUINOX
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.EQUINOX, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EPOCH.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.EPOCH, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.ALPHAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.MAGNITUDE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.MAGNITUDE, selectedRow));

		// Set spectral type inside DPR.Type
		String spectralType = acquisitionTemplate
				.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping());

		// The catalog spectral type replaces the third comma token. The first two tokens are kept,
		// and any tokens past the third are dropped. Example: "a,b,c,d" becomes "a,b,<catalog
		// spectral type>". A value with fewer than three tokens is left unchanged.
		if (spectralType != null && spectralType.split(",").length >= 3) {
			String[] tokens = spectralType.split(",");
			spectralType = tokens[0]
					+ ","
					+ tokens[1]
					+ ","
					+ rdbFileSymbolic.getContent(EnumColumnNames.SPECTRALTYPE,
							selectedRow);

			// Set dpr type inside acquisition
			acquisitionTemplate.setKeywordValue(Parameter.DPRTYPE
					.getKeywordMapping(), spectralType);
		}

		// Set radial velocity
		acquisitionTemplate.setKeywordValue(Parameter.RADIALVELOCITY
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.RADIALVELOCITY, selectedRow));

		// Set comments
		acquisitionTemplate.setComment(rdbFileSymbolic.getContent(
				EnumColumnNames.REMARKS, selectedRow));

		// Set SNR
		try {
			double snr = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.HARPS_SNR, selectedRow));
			observationTemplate.setDesiredSnr(snr);

		} catch (NumberFormatException e) {
			LogWriter
					.getInstance()
					.printErrorLog(
							"SNR coming from catalog has a wrong format -> "
									+ rdbFileSymbolic.getContent(
											EnumColumnNames.HARPS_SNR,
											selectedRow));
		}

		// Set TEXP
		try {
			double exptime = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.EXPTIME, selectedRow));
			// TEXP is stored as the string of the parsed double, so "300" becomes "300.0".
			observationTemplate.setKeywordValue(Parameter.TEXP
					.getKeywordMapping(), "" + exptime);
		} catch (NumberFormatException e) {
			LogWriter.getInstance().printErrorLog(
					"EXPTIME coming from catalog has a wrong format -> "
							+ rdbFileSymbolic.getContent(EnumColumnNames.EXPTIME,
									selectedRow));
		}

		// The acquisition is added first so it is child 0 of the new OB.
		newScienceOB.add(acquisitionTemplate);
		newScienceOB.add(observationTemplate);

		return newScienceOB;
	}

	/**
	 * This method creates automatically {@link ScienceObservationBloc} for
	 * HARPS. Exposition time is not computed, we have to use value from
	 * catalog. Acquisition template is selected according to column
	 * "HARPS_ACQUISITION" from catalog.
	 */
	private AbstractObservationBloc createObBlocForHarps(
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic,
			int selectedRow, String filename) {

		ScienceObservationBloc newScienceOB;
		AbstractTemplate acquisitionTemplate;
		ObservationTemplate observationTemplate;

		// Create new OB
		newScienceOB = InstrumentConfiguration.getInstance()
				.getBasicScienceObservationBloc();

		// Fill common keywords for OB
		newScienceOB.setKeywordValue("OBS.TARG.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.TARGETNAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PI-COI.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.PINAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PROG.ID", rdbFileSymbolic.getContent(
				EnumColumnNames.PROGID, selectedRow));

		// Get acquisition name
		if (rdbFileSymbolic.getContent(EnumColumnNames.HARPS_ACQUISITION,
				selectedRow).toLowerCase().contains("eggs")) {
			acquisitionTemplate = InstrumentConfiguration
					.getInstance()
					.getEggsAcquisitionTemplateByShortName(
							rdbFileSymbolic.getContent(
									EnumColumnNames.HARPS_ACQUISITION,
									selectedRow));
		} else if (rdbFileSymbolic.getContent(EnumColumnNames.HARPS_ACQUISITION,
				selectedRow).toLowerCase().contains("ech")) {
			acquisitionTemplate = InstrumentConfiguration
					.getInstance()
					.getEchAcquisitionTemplateByShortName(
							rdbFileSymbolic.getContent(
									EnumColumnNames.HARPS_ACQUISITION,
									selectedRow));
		} else if (rdbFileSymbolic.getContent(EnumColumnNames.HARPS_ACQUISITION,
				selectedRow).toLowerCase().contains("pol")) {
			acquisitionTemplate = InstrumentConfiguration
					.getInstance()
					.getPolAcquisitionTemplateByShortName(
							rdbFileSymbolic.getContent(
									EnumColumnNames.HARPS_ACQUISITION,
									selectedRow));
		} else {
			acquisitionTemplate = InstrumentConfiguration
					.getInstance()
					.getEchAcquisitionTemplateByShortName(
							rdbFileSymbolic.getContent(
									EnumColumnNames.HARPS_ACQUISITION,
									selectedRow));
		}

		if (acquisitionTemplate == null) {
			LogWriter
					.getInstance()
					.printWarningLog(
							"Unknown Acquisition inside catalog! Check configuration file !");
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getDefaultAcquisitionTemplate();
		}

		// Fill keywords inside acquisition
		acquisitionTemplate.setKeywordValue(Parameter.ALPHA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTA.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.DELTA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EQUINOX
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.EQUINOX, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EPOCH.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.EPOCH, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.ALPHAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.MAGNITUDE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.MAGNITUDE, selectedRow));

		// Set spectral type inside DPR.Type
		String spectralType = acquisitionTemplate
				.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping());

		// This follows the same three-token rule as the other instrument builders.
		if (spectralType != null && spectralType.split(",").length >= 3) {
			String[] tokens = spectralType.split(",");
			spectralType = tokens[0]
					+ ","
					+ tokens[1]
					+ ","
					+ rdbFileSymbolic.getContent(EnumColumnNames.SPECTRALTYPE,
							selectedRow);

			// Set dpr type inside acquisition
			acquisitionTemplate.setKeywordValue(Parameter.DPRTYPE
					.getKeywordMapping(), spectralType);
		}

		// Set radial velocity
		acquisitionTemplate.setKeywordValue(Parameter.RADIALVELOCITY
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.RADIALVELOCITY, selectedRow));

		// Set comments
		acquisitionTemplate.setComment(rdbFileSymbolic.getContent(
				EnumColumnNames.REMARKS, selectedRow));

		// Get the correct observation template to use
		if (acquisitionTemplate.getName().contains("HARPS_ech")) {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getObservationTemplateByName("HARPS_ech_obs_all");
		} else if (acquisitionTemplate.getName().contains("HARPS_eggs")) {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getObservationTemplateByName("HARPS_eggs_obs_all");
		} else if (acquisitionTemplate.getName().contains("HARPS_pol")) {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getObservationTemplateByName("HARPS_pol_obs_all");
		} else {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getDefaultObservationTemplate();
		}

		// Set SNR
		try {
			double snr = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.HARPS_SNR, selectedRow));
			observationTemplate.setDesiredSnr(snr);

		} catch (NumberFormatException e) {
			LogWriter
					.getInstance()
					.printErrorLog(
							"SNR coming from catalog has a wrong format -> "
									+ rdbFileSymbolic.getContent(
											EnumColumnNames.HARPS_SNR,
											selectedRow));
		}

		// Set TEXP
		try {
			double exptime = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.EXPTIME, selectedRow));
			observationTemplate.setKeywordValue(Parameter.TEXP
					.getKeywordMapping(), "" + exptime);
		} catch (NumberFormatException e) {
			LogWriter.getInstance().printErrorLog(
					"EXPTIME coming from catalog has a wrong format -> "
							+ rdbFileSymbolic.getContent(EnumColumnNames.EXPTIME,
									selectedRow));
		}

		// Check Id
		if (!newScienceOB.getKeyword(Parameter.PROG_ID.getKeywordMapping())
				.getCurrentValueToString().matches(
						"[0-9]{2,4}?\\.C-[0-9]{4}?\\((A|B|C|D|E|F)\\)")) {
			LogWriter.getInstance().printWarningLog(
					"PROG-ID: "
							+ newScienceOB.getKeyword(
									Parameter.PROG_ID.getKeywordMapping())
									.getCurrentValueToString()
							+ " doesn't seem to respect standard format!");
		}

		newScienceOB.add(acquisitionTemplate);
		newScienceOB.add(observationTemplate);

		return newScienceOB;
	}

	/**
	 * This method creates automatically {@link ScienceObservationBloc} for
	 * HARPN. Exposition time is not computed, we have to use value from
	 * catalog. Acquisition template is selected according to column
	 * "HARPN_ACQUISITION" from catalog.
	 */
	private AbstractObservationBloc createObBlocForHarpn(
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic,
			int selectedRow, String filename) {

		ScienceObservationBloc newScienceOB;
		AbstractTemplate acquisitionTemplate;
		ObservationTemplate observationTemplate;

		// Create new OB
		newScienceOB = InstrumentConfiguration.getInstance()
				.getBasicScienceObservationBloc();

		// Fill common keywords for OB
		newScienceOB.setKeywordValue("OBS.TARG.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.TARGETNAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PI-COI.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.PINAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PROG.ID", rdbFileSymbolic.getContent(
				EnumColumnNames.PROGID, selectedRow));

		// Get acquisition name
		acquisitionTemplate = InstrumentConfiguration.getInstance()
				.getEchAcquisitionTemplateByShortName(
						rdbFileSymbolic.getContent(
								EnumColumnNames.HARPN_ACQUISITION, selectedRow));

		if (acquisitionTemplate == null) {
			LogWriter
					.getInstance()
					.printWarningLog(
							"Unknown Acquisition inside catalog! Check configuration file !");
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getDefaultAcquisitionTemplate();
		}

		// Fill keywords inside acquisition
		acquisitionTemplate.setKeywordValue(Parameter.ALPHA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTA.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.DELTA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EQUINOX
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.EQUINOX, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EPOCH.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.EPOCH, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.ALPHAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.MAGNITUDE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.MAGNITUDE, selectedRow));

		// Set spectral type inside correct field
		acquisitionTemplate.setKeywordValue(Parameter.SPECTRALTYPE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.SPECTRALTYPE, selectedRow));

		// Set radial velocity
		acquisitionTemplate.setKeywordValue(Parameter.RADIALVELOCITY
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.RADIALVELOCITY, selectedRow));

		// Set comments
		acquisitionTemplate.setComment(rdbFileSymbolic.getContent(
				EnumColumnNames.REMARKS, selectedRow));

		// Get the correct observation template to use
		observationTemplate = InstrumentConfiguration.getInstance()
				.getDefaultObservationTemplate();

		// Set SNR
		try {
			double snr = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.HARPN_SNR, selectedRow));
			observationTemplate.setDesiredSnr(snr);

		} catch (NumberFormatException e) {
			LogWriter
					.getInstance()
					.printErrorLog(
							"SNR coming from catalog has a wrong format -> "
									+ rdbFileSymbolic.getContent(
											EnumColumnNames.HARPN_SNR,
											selectedRow));
		}

		// Set TEXP
		try {
			double exptime = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.EXPTIME, selectedRow));
			observationTemplate.setKeywordValue(Parameter.TEXP
					.getKeywordMapping(), "" + exptime);
		} catch (NumberFormatException e) {
			LogWriter.getInstance().printErrorLog(
					"EXPTIME coming from catalog has a wrong format -> "
							+ rdbFileSymbolic.getContent(EnumColumnNames.EXPTIME,
									selectedRow));
		}

		newScienceOB.add(acquisitionTemplate);
		newScienceOB.add(observationTemplate);

		return newScienceOB;
	}

	/**
	 * This method creates automatically {@link ScienceObservationBloc} for
	 * SOPHIE. Exposition time is not computed, we have to use value from
	 * catalog.
	 */
	private AbstractObservationBloc createObBlocForSophie(
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic,
			int selectedRow, String filename) {

		ScienceObservationBloc newScienceOB;
		AbstractTemplate acquisitionTemplate;
		ObservationTemplate observationTemplate;

		// Create new OB
		newScienceOB = InstrumentConfiguration.getInstance()
				.getBasicScienceObservationBloc();

		// Fill common keywords for OB
		newScienceOB.setKeywordValue("OBS.TARG.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.TARGETNAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PI-COI.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.PINAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PROG.ID", rdbFileSymbolic.getContent(
				EnumColumnNames.PROGID, selectedRow));
		newScienceOB.setKeywordValue(Parameter.ACCESS_STATUS
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ACCESS_STATUS, selectedRow));

		// Get acquisition name
		acquisitionTemplate = InstrumentConfiguration.getInstance()
				.getAcquisitionTemplateByName(
						rdbFileSymbolic.getContent(
								EnumColumnNames.HARPS_ACQUISITION, selectedRow));

		if (acquisitionTemplate == null) {
			LogWriter
					.getInstance()
					.printWarningLog(
							"Unknown Acquisition inside catalog! Check configuration file !");
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getDefaultAcquisitionTemplate();
		}

		// Fill keywords inside acquisition
		acquisitionTemplate.setKeywordValue(Parameter.ALPHA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTA.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.DELTA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EQUINOX
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.EQUINOX, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EPOCH.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.EPOCH, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.ALPHAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.MAGNITUDE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.MAGNITUDE, selectedRow));

		// Set spectral type inside DPR.Type
		String spectralType = acquisitionTemplate
				.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping());

		// This follows the same three-token rule. SOPHIE also writes the spectral type into its
		// own keyword just below.
		if (spectralType != null && spectralType.split(",").length >= 3) {
			String[] tokens = spectralType.split(",");
			spectralType = tokens[0]
					+ ","
					+ tokens[1]
					+ ","
					+ rdbFileSymbolic.getContent(EnumColumnNames.SPECTRALTYPE,
							selectedRow);

			// Set dpr type inside acquisition
			acquisitionTemplate.setKeywordValue(Parameter.DPRTYPE
					.getKeywordMapping(), spectralType);
		}

		// Set spectral type inside correct field
		acquisitionTemplate.setKeywordValue(Parameter.SPECTRALTYPE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.SPECTRALTYPE, selectedRow));

		// Set radial velocity
		acquisitionTemplate.setKeywordValue(Parameter.RADIALVELOCITY
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.RADIALVELOCITY, selectedRow));

		// Set comments
		acquisitionTemplate.setComment(rdbFileSymbolic.getContent(
				EnumColumnNames.REMARKS, selectedRow));

		// Set B-V and source filename
		acquisitionTemplate.setKeywordValue(Parameter.BV.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.BV, selectedRow));
		// The catalog keyword receives the bare file name, without its folder.
		acquisitionTemplate
				.setKeywordValue(Parameter.CATALOG.getKeywordMapping(),
						filename);

		observationTemplate = InstrumentConfiguration.getInstance()
				.getDefaultObservationTemplate();

		// Set Detector read mode
		observationTemplate.setKeywordValue(Parameter.DETREADMODE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.CCD_READ_MODE, selectedRow));

		// Set SNR
		try {
			double snr = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.HARPS_SNR, selectedRow));
			observationTemplate.setDesiredSnr(snr);

		} catch (NumberFormatException e) {
			LogWriter
					.getInstance()
					.printErrorLog(
							"SNR coming from catalog has a wrong format -> "
									+ rdbFileSymbolic.getContent(
											EnumColumnNames.HARPS_SNR,
											selectedRow));
		}

		// Set TEXP
		try {
			double exptime = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.EXPTIME, selectedRow));
			observationTemplate.setKeywordValue(Parameter.TEXP
					.getKeywordMapping(), "" + exptime);
		} catch (NumberFormatException e) {
			LogWriter.getInstance().printErrorLog(
					"EXPTIME coming from catalog has a wrong format -> "
							+ rdbFileSymbolic.getContent(EnumColumnNames.EXPTIME,
									selectedRow));
		}

		newScienceOB.add(acquisitionTemplate);
		newScienceOB.add(observationTemplate);

		return newScienceOB;
	}

	/**
	 * This method creates automatically {@link ScienceObservationBloc} for
	 * GIANO. Exposition time is not computed, we have to use value from
	 * catalog. Acquisition template is selected according to column
	 * "HARPN_ACQUISITION" from catalog.
	 */
	private AbstractObservationBloc createObBlocForGiano(
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic,
			int selectedRow, String filename) {

		ScienceObservationBloc newScienceOB;
		AbstractTemplate acquisitionTemplate;
		ObservationTemplate observationTemplate;
		ObservationTemplate additionnalObservationTemplate = null;

		// Create new OB
		newScienceOB = InstrumentConfiguration.getInstance()
				.getBasicScienceObservationBloc();

		// Fill common keywords for OB
		newScienceOB.setKeywordValue("OBS.PI-COI.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.PINAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PROG.ID", rdbFileSymbolic.getContent(
				EnumColumnNames.PROGID, selectedRow));

		// Get acquisition name
		acquisitionTemplate = InstrumentConfiguration.getInstance()
				.getAcquisitionTemplateByName(
						rdbFileSymbolic.getContent(
								EnumColumnNames.HARPN_ACQUISITION, selectedRow));

		if (acquisitionTemplate == null) {
			LogWriter
					.getInstance()
					.printWarningLog(
							"Unknown Acquisition inside catalog! Check configuration file !");
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getDefaultAcquisitionTemplate();
		}

		// Fill keywords inside acquisition
		setKeywordFromCatalog(acquisitionTemplate,
				Parameter.TARGETNAME.getKeywordMapping(), rdbFileSymbolic
						.getContent(EnumColumnNames.TARGETNAME, selectedRow));
		setKeywordFromCatalog(acquisitionTemplate, Parameter.ALPHA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHA, selectedRow));
		setKeywordFromCatalog(acquisitionTemplate, Parameter.DELTA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTA, selectedRow));
		setKeywordFromCatalog(acquisitionTemplate, Parameter.EQUINOX
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.EQUINOX, selectedRow));
		setKeywordFromCatalog(acquisitionTemplate, Parameter.ALPHAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHAPM, selectedRow));
		setKeywordFromCatalog(acquisitionTemplate, Parameter.DELTAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTAPM, selectedRow));
		setKeywordFromCatalog(acquisitionTemplate, Parameter.MAGNITUDE_Z
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.MAGNITUDE_Z, selectedRow));

		// Get the correct observation template to use
		if (acquisitionTemplate.getName().contains("acq_nodAB")) {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getObservationTemplateByName("GIANO_obs_nodAB");
		} else if (acquisitionTemplate.getName().contains("acq_stareObjSky")) {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getObservationTemplateByName("GIANO_obs_stareObj");
			// The object-plus-sky acquisition gets a second observation template, filled below
			// with the same catalog values.
			additionnalObservationTemplate = InstrumentConfiguration
					.getInstance().getObservationTemplateByName(
							"GIANO_obs_stareSky");
		} else if (acquisitionTemplate.getName().contains("acq_stare")) {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getObservationTemplateByName("GIANO_obs_stare");
		} else {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getDefaultObservationTemplate();
		}

		// Set giano specifics
		setKeywordFromCatalog(observationTemplate,
				Parameter.GIANO_TEXP.getKeywordMapping(), rdbFileSymbolic
						.getContent(EnumColumnNames.EXPTIME, selectedRow));
		setKeywordFromCatalog(observationTemplate,
				Parameter.GIANO_NPAIRS.getKeywordMapping(), rdbFileSymbolic
						.getContent(EnumColumnNames.GIANO_NPAIRS, selectedRow));
		setKeywordFromCatalog(observationTemplate,
				Parameter.GIANO_NGROUPS.getKeywordMapping(), rdbFileSymbolic
						.getContent(EnumColumnNames.GIANO_NGROUPS, selectedRow));

		newScienceOB.add(acquisitionTemplate);
		newScienceOB.add(observationTemplate);

		// Check if a second observation template should be added
		if (additionnalObservationTemplate != null) {

			// Set giano specifics
			setKeywordFromCatalog(additionnalObservationTemplate,
					Parameter.GIANO_TEXP.getKeywordMapping(), rdbFileSymbolic
							.getContent(EnumColumnNames.EXPTIME, selectedRow));
			setKeywordFromCatalog(additionnalObservationTemplate,
					Parameter.GIANO_NPAIRS.getKeywordMapping(), rdbFileSymbolic
							.getContent(EnumColumnNames.GIANO_NPAIRS,
									selectedRow));
			setKeywordFromCatalog(additionnalObservationTemplate,
					Parameter.GIANO_NGROUPS.getKeywordMapping(), rdbFileSymbolic
							.getContent(EnumColumnNames.GIANO_NGROUPS,
									selectedRow));

			newScienceOB.add(additionnalObservationTemplate);
		}

		return newScienceOB;
	}

	/**
	 * This method is called by catalog input method. It creates a new instance
	 * of {@link AbstractObservationBloc} knowing row data, catalog filename and
	 * selected columns.
	 * 
	 * @param rdbFileSymbolic
	 *            Instance of {@link RdbFileSymbolic} containing data
	 * @param selectedRow
	 *            Index of row
	 * @param filename
	 *            Filename of catalog
	 * @return New Observation Bloc
	 */
	private AbstractObservationBloc createObBlocFromCatalog(
			RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic,
			int selectedRow, String filename) {

		ScienceObservationBloc newScienceOB;
		AbstractTemplate acquisitionTemplate;
		ObservationTemplate observationTemplate;

		// The configurations matched here return from their own builders. The code below runs for
		// any other configuration name.
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPS.getName())) {
			return createObBlocForHarps(rdbFileSymbolic, selectedRow, filename);
		}

		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.ESPRESSO.getName())) {
			return createObBlocForEspresso(rdbFileSymbolic, selectedRow,
					filename);
		}

		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPN.getName())) {
			return createObBlocForHarpn(rdbFileSymbolic, selectedRow, filename);
		}

		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.SOPHIE.getName())) {
			return createObBlocForSophie(rdbFileSymbolic, selectedRow, filename);
		}

		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.GIANO.getName())) {
			return createObBlocForGiano(rdbFileSymbolic, selectedRow, filename);
		}

		// Create new OB
		newScienceOB = InstrumentConfiguration.getInstance()
				.getBasicScienceObservationBloc();

		// Get acquisition name
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPS.getName())) {
			if (rdbFileSymbolic.getContent(EnumColumnNames.HARPS_ACQUISITION,
					selectedRow).toLowerCase().contains("eggs")) {
				acquisitionTemplate = InstrumentConfiguration
						.getInstance()
						.getEggsAcquisitionTemplateByShortName(
								rdbFileSymbolic.getContent(
										EnumColumnNames.HARPS_ACQUISITION,
										selectedRow));
			} else if (rdbFileSymbolic.getContent(
					EnumColumnNames.HARPS_ACQUISITION, selectedRow)
					.toLowerCase().contains("ech")) {
				acquisitionTemplate = InstrumentConfiguration
						.getInstance()
						.getEchAcquisitionTemplateByShortName(
								rdbFileSymbolic.getContent(
										EnumColumnNames.HARPS_ACQUISITION,
										selectedRow));
			} else if (rdbFileSymbolic.getContent(
					EnumColumnNames.HARPS_ACQUISITION, selectedRow)
					.toLowerCase().contains("pol")) {
				acquisitionTemplate = InstrumentConfiguration
						.getInstance()
						.getPolAcquisitionTemplateByShortName(
								rdbFileSymbolic.getContent(
										EnumColumnNames.HARPS_ACQUISITION,
										selectedRow));
			} else {
				acquisitionTemplate = InstrumentConfiguration
						.getInstance()
						.getEchAcquisitionTemplateByShortName(
								rdbFileSymbolic.getContent(
										EnumColumnNames.HARPS_ACQUISITION,
										selectedRow));
			}
		} else if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPN.getName())) {
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getEchAcquisitionTemplateByShortName(
							rdbFileSymbolic.getContent(
									EnumColumnNames.HARPN_ACQUISITION,
									selectedRow));
		} else {
			System.out.println("Get Template: "
					+ rdbFileSymbolic.getContent(
							EnumColumnNames.HARPN_ACQUISITION, selectedRow));
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getAcquisitionTemplateByName(
							rdbFileSymbolic.getContent(
									EnumColumnNames.HARPS_ACQUISITION,
									selectedRow));
		}

		if (acquisitionTemplate == null) {
			LogWriter
					.getInstance()
					.printWarningLog(
							"Unknown Acquisition inside catalog! Check configuration file !");
			acquisitionTemplate = InstrumentConfiguration.getInstance()
					.getDefaultAcquisitionTemplate();
		}

		// Get the correct observation template to use
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPS.getName())) {
			if (acquisitionTemplate.getName().contains("HARPS_ech")) {
				observationTemplate = InstrumentConfiguration.getInstance()
						.getObservationTemplateByName("HARPS_ech_obs_all");
			} else if (acquisitionTemplate.getName().contains("HARPS_eggs")) {
				observationTemplate = InstrumentConfiguration.getInstance()
						.getObservationTemplateByName("HARPS_eggs_obs_all");
			} else if (acquisitionTemplate.getName().contains("HARPS_pol")) {
				observationTemplate = InstrumentConfiguration.getInstance()
						.getObservationTemplateByName("HARPS_pol_obs_all");
			} else {
				observationTemplate = InstrumentConfiguration.getInstance()
						.getDefaultObservationTemplate();
			}
		} else {
			observationTemplate = InstrumentConfiguration.getInstance()
					.getDefaultObservationTemplate();
		}

		// Fill common keywords for OB
		newScienceOB.setKeywordValue("OBS.TARG.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.TARGETNAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PI-COI.NAME", rdbFileSymbolic
				.getContent(EnumColumnNames.PINAME, selectedRow));
		newScienceOB.setKeywordValue("OBS.PROG.ID", rdbFileSymbolic.getContent(
				EnumColumnNames.PROGID, selectedRow));

		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.SOPHIE.getName())) {
			newScienceOB.setKeywordValue(Parameter.ACCESS_STATUS
					.getKeywordMapping(), rdbFileSymbolic.getContent(
					EnumColumnNames.ACCESS_STATUS, selectedRow));
		}

		// Fill keywords inside acquisition
		acquisitionTemplate.setKeywordValue(Parameter.ALPHA
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTA.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.DELTA, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EQUINOX
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.EQUINOX, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.EPOCH.getKeywordMapping(),
				rdbFileSymbolic.getContent(EnumColumnNames.EPOCH, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.ALPHAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.ALPHAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.DELTAPM
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.DELTAPM, selectedRow));
		acquisitionTemplate.setKeywordValue(Parameter.MAGNITUDE
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.MAGNITUDE, selectedRow));

		// Set spectral type according to instrument
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPN.getName())) {
			acquisitionTemplate.setKeywordValue(Parameter.SPECTRALTYPE
					.getKeywordMapping(), rdbFileSymbolic.getContent(
					EnumColumnNames.SPECTRALTYPE, selectedRow));
		} else if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPS.getName())) {
			String spectralType = acquisitionTemplate
					.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping());

			// This follows the same three-token rule as the per-instrument builders.
			if (spectralType != null && spectralType.split(",").length >= 3) {
				String[] tokens = spectralType.split(",");
				spectralType = tokens[0]
						+ ","
						+ tokens[1]
						+ ","
						+ rdbFileSymbolic.getContent(
								EnumColumnNames.SPECTRALTYPE, selectedRow);

				// Set dpr type inside acquisition
				acquisitionTemplate.setKeywordValue(Parameter.DPRTYPE
						.getKeywordMapping(), spectralType);
			}
		} else if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.SOPHIE.getName())) {
			String spectralType = acquisitionTemplate
					.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping());

			if (spectralType != null && spectralType.split(",").length >= 3) {
				String[] tokens = spectralType.split(",");
				spectralType = tokens[0]
						+ ","
						+ tokens[1]
						+ ","
						+ rdbFileSymbolic.getContent(
								EnumColumnNames.SPECTRALTYPE, selectedRow);

				// Set dpr type inside acquisition
				acquisitionTemplate.setKeywordValue(Parameter.DPRTYPE
						.getKeywordMapping(), spectralType);
			}

			// Set spectral type inside correct field
			acquisitionTemplate.setKeywordValue(Parameter.SPECTRALTYPE
					.getKeywordMapping(), rdbFileSymbolic.getContent(
					EnumColumnNames.SPECTRALTYPE, selectedRow));

		} else {
			// Set spectral type inside correct field
			acquisitionTemplate.setKeywordValue(Parameter.SPECTRALTYPE
					.getKeywordMapping(), rdbFileSymbolic.getContent(
					EnumColumnNames.SPECTRALTYPE, selectedRow));
		}

		// Set radial velocity
		acquisitionTemplate.setKeywordValue(Parameter.RADIALVELOCITY
				.getKeywordMapping(), rdbFileSymbolic.getContent(
				EnumColumnNames.RADIALVELOCITY, selectedRow));

		// Set comments
		acquisitionTemplate.setComment(rdbFileSymbolic.getContent(
				EnumColumnNames.REMARKS, selectedRow));

		// Set B-V for SOPHIE
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.SOPHIE.getName())) {
			// Set B-V and source filename
			acquisitionTemplate.setKeywordValue(Parameter.BV.getKeywordMapping(),
					rdbFileSymbolic.getContent(EnumColumnNames.BV, selectedRow));
			acquisitionTemplate.setKeywordValue(Parameter.CATALOG
					.getKeywordMapping(), filename);

			// Set Detector read mode
			observationTemplate.setKeywordValue(Parameter.DETREADMODE
					.getKeywordMapping(), rdbFileSymbolic.getContent(
					EnumColumnNames.CCD_READ_MODE, selectedRow));
		}

		// The acquisition is added before the observation template, so it sits at child 0 as
		// insertion and the sorting code expect.
		newScienceOB.add(acquisitionTemplate);

		// Set SNR
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPS.getName())) {
			try {
				double snr = Double.parseDouble(rdbFileSymbolic.getContent(
						EnumColumnNames.HARPS_SNR, selectedRow));
				observationTemplate.setDesiredSnr(snr);

			} catch (NumberFormatException e) {
				LogWriter
						.getInstance()
						.printErrorLog(
								"SNR coming from catalog has a wrong format -> "
										+ rdbFileSymbolic.getContent(
												EnumColumnNames.HARPS_SNR,
												selectedRow));
			}

		} else {
			try {
				double snr = Double.parseDouble(rdbFileSymbolic.getContent(
						EnumColumnNames.HARPN_SNR, selectedRow));
				observationTemplate.setDesiredSnr(snr);

			} catch (NumberFormatException e) {
				LogWriter
						.getInstance()
						.printErrorLog(
								"SNR coming from catalog has a wrong format -> "
										+ rdbFileSymbolic.getContent(
												EnumColumnNames.HARPN_SNR,
												selectedRow));
			}
		}

		// Set TEXP
		try {
			double exptime = Double.parseDouble(rdbFileSymbolic.getContent(
					EnumColumnNames.EXPTIME, selectedRow));
			observationTemplate.setKeywordValue(Parameter.TEXP
					.getKeywordMapping(), "" + exptime);
		} catch (NumberFormatException e) {
			LogWriter.getInstance().printErrorLog(
					"EXPTIME coming from catalog has a wrong format -> "
							+ rdbFileSymbolic.getContent(EnumColumnNames.EXPTIME,
									selectedRow));
		}

		// Check Id
		if (InstrumentConfiguration.getInstance().getConfigName()
				.equals(Instrument.HARPS.getName())) {
			// This check accepts only 2 or 3 leading digits, unlike the 2-to-4 pattern in the
			// HARPS builder.
			if (!newScienceOB.getKeyword(
					Parameter.PROG_ID.getKeywordMapping())
					.getCurrentValueToString().matches(
							"[0-9]{2,3}?\\.C-[0-9]{4}?\\((A|B|C|D|E|F)\\)")) {
				LogWriter.getInstance().printWarningLog(
						"PROG-ID: "
								+ newScienceOB.getKeyword(
										Parameter.PROG_ID.getKeywordMapping())
										.getCurrentValueToString()
								+ " doesn't seem to respect standard format!");
			}
		}

		// The observation template is added after SNR and TEXP are set, second in the OB.
		newScienceOB.add(observationTemplate);

		return newScienceOB;
	}

	/**
	 * This class is a {@link SwingWorker} used to import data inside a catalog
	 * and create corresponding model {@link AbstractObservationBloc}.
	 */
	class ImportCatalogTask extends SwingWorker<Void, Void> {

		// List of selected rows
		private int[] selectedRows;

		// Catalog instance
		private RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic;

		/**
		 * Class constructor.
		 * 
		 * @param selectedRows
		 *            Selected rows from catalog
		 * @param rdbFileSymbolic
		 *            Instance of catalog
		 */
		public ImportCatalogTask(int[] selectedRows,
				RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic) {
			super();
			this.selectedRows = selectedRows;
			this.rdbFileSymbolic = rdbFileSymbolic;
		}

		/**
		 * This method will automatically be called when calling
		 * {@link SwingWorker#execute()}.
		 */
		@Override
		protected Void doInBackground() throws Exception {

			// Disable main frame
			mainFrame.setEnabled(false);

			// Progression frame
			ProgressionFrame.getInstance().resetProgression();
			ProgressionFrame.getInstance().setInformation(
					"Importing Catalog: ");
			ProgressionFrame.getInstance().setVisible(true);

			// Calculate total OB to import
			double totalOb = selectedRows.length;

			// Get all Observation Blocs we need to process and create
			// observation objects
			ArrayList<AbstractObservationBloc> newObservations = new ArrayList<AbstractObservationBloc>();
			for (int index = 0; index < selectedRows.length; index++) {

				// Create Ob Bloc
				AbstractObservationBloc newObBloc = createObBlocFromCatalog(
						this.rdbFileSymbolic, selectedRows[index], (new File(
								this.rdbFileSymbolic.getName())).getName());

				// A null OB from a builder is skipped, so the inserted list can be shorter than
				// the selected rows.
				if (newObBloc != null) {
					newObservations.add(newObBloc);
				}

				// Increment progression frame
				setProgress((int) (((double) index / totalOb) * 100));
			}

			// Get index where to insert Observations
			TreePath[] selectedPaths = observationsListModel
					.getSelectedTreePaths();
			int endIndex;

			// This uses the same insertion-point rule as insertNewObservation: after the last
			// selected OB if it is NOTSENT, otherwise before the first NOTSENT OB, otherwise at
			// the end.
			if (selectedPaths != null && selectedPaths.length > 0) {
				if (selectedPaths[selectedPaths.length - 1]
						.getLastPathComponent() instanceof AbstractObservationBloc) {

					// Calculate end index
					AbstractObservationBloc lastSelectedOb = (AbstractObservationBloc) selectedPaths[selectedPaths.length - 1]
							.getLastPathComponent();

					if (lastSelectedOb.getProcessingState() != ProcessingState.NOTSENT) {

						endIndex = -1;

						// Find first OB NOTSENT in root
						for (int index = 0; index < observationsListModel
								.getRoot().getChildCount(); index++) {
							AbstractObservationBloc lastSentOb = (AbstractObservationBloc) observationsListModel
									.getRoot().getChildAt(index);
							if (lastSentOb.getProcessingState() == ProcessingState.NOTSENT) {
								endIndex = observationsListModel.getRoot()
										.getIndex(lastSentOb);
								break;
							}
						}

						// Insert at end if index not found
						if (endIndex == -1) {
							endIndex = observationsListModel.getRoot()
									.getChildCount();
						}
					} else {
						endIndex = observationsListModel.getRoot().getIndex(
								lastSelectedOb) + 1;
					}

				} else {
					AbstractTemplate lastSelectedTemplate = (AbstractTemplate) selectedPaths[selectedPaths.length - 1]
							.getLastPathComponent();

					// Calculate end index
					AbstractObservationBloc lastSelectedOb = (AbstractObservationBloc) lastSelectedTemplate
							.getParent();

					if (lastSelectedOb.getProcessingState() != ProcessingState.NOTSENT) {

						endIndex = -1;

						// Find first OB NOTSENT in root
						for (int index = 0; index < observationsListModel
								.getRoot().getChildCount(); index++) {
							AbstractObservationBloc lastSentOb = (AbstractObservationBloc) observationsListModel
									.getRoot().getChildAt(index);
							if (lastSentOb.getProcessingState() == ProcessingState.NOTSENT) {
								endIndex = observationsListModel.getRoot()
										.getIndex(lastSentOb);
								break;
							}
						}

						// Insert at end if index not found
						if (endIndex == -1) {
							endIndex = observationsListModel.getRoot()
									.getChildCount();
						}
					} else {
						endIndex = observationsListModel.getRoot().getIndex(
								lastSelectedOb) + 1;
					}
				}
			} else {
				endIndex = observationsListModel.getRoot().getChildCount();
			}

			// The tree model and its views change on the event thread
			final int insertIndex = endIndex;
			SwingUtilities.invokeAndWait(() -> {
				// Insert created observation in model
				observationsListModel.insertMultipleObservationsAtIndex(
						newObservations, insertIndex);

				// Check model for bugs and refresh
				checkSaveAndRefresh();

				// Update selection after import
				if (newObservations.size() > 0) {
					// Only the last imported OB is selected.
					observationsListModel.fireSelectNode(newObservations
							.get(newObservations.size() - 1));
				}
			});

			return null;
		}

		/**
		 * This method will automatically be called at end of
		 * {@link SwingWorker#doInBackground()} execution.
		 */
		@Override
		protected void done() {
			// done() runs after doInBackground returns or throws, so the frame is re-enabled and
			// the progress dialog hidden in both cases.
			super.done();

			// Hide progression frame
			ProgressionFrame.getInstance().setVisible(false);

			// Enable main frame
			mainFrame.setEnabled(true);

			logFailure(this, "Catalog import");
		}
	}

	/**
	 * This class is a {@link SwingWorker} used to calculate Exposition Time
	 * for multiple selected templates.
	 */
	class MultipleExposureTimeTask extends SwingWorker<Void, Void> {

		// Selected tree path
		private TreePath[] selectedPaths;

		/**
		 * Class constructor.
		 * 
		 * @param selectedPaths
		 *            Array of selected templates to compute
		 */
		public MultipleExposureTimeTask(TreePath[] selectedPaths) {
			super();
			this.selectedPaths = selectedPaths;
		}

		/**
		 * This method will automatically be called when calling
		 * {@link SwingWorker#execute()}.
		 */
		@Override
		protected Void doInBackground() throws Exception {

			// Disable main frame
			mainFrame.setEnabled(false);

			// Progression frame
			ProgressionFrame.getInstance().resetProgression();
			ProgressionFrame.getInstance().setInformation(
					"Compute exposure time: ");
			ProgressionFrame.getInstance().setVisible(true);

			AbstractObservationBloc parentOb = null;
			ArrayList<AbstractTemplate> templatesToCompute = new ArrayList<AbstractTemplate>();

			// Get all nodes to modify TEXP
			for (TreePath treePath : this.selectedPaths) {
				if (treePath.getLastPathComponent() instanceof AbstractObservationBloc) {
					parentOb = (AbstractObservationBloc) treePath
							.getLastPathComponent();

					// Get all child elements
					Enumeration<?> templates = parentOb.children();
					while (templates.hasMoreElements()) {
						AbstractTemplate template = (AbstractTemplate) templates
								.nextElement();

						if (template.isTexpComputable()) {
							templatesToCompute.add(template);
						}
					}

				} else if (treePath.getLastPathComponent() instanceof AbstractTemplate) {
					AbstractTemplate template = (AbstractTemplate) treePath
							.getLastPathComponent();

					// A template is skipped when its parent was the most recently selected OB,
					// because that OB's computable templates were already added. This relies on
					// the OB path coming before its templates in the selection. A parent selected
					// earlier, with another OB in between, does not stop a duplicate.
					if (template.getParent() != parentOb
							&& template.isTexpComputable()) {
						templatesToCompute.add(template);
					}
				}
			}

			double numberOfTemplatesProcessed = 0;

			// Compute TEXP
			for (AbstractTemplate template : templatesToCompute) {

				AbstractObservationBloc parentObservation = (AbstractObservationBloc) template
						.getParent();

				// Templates whose OB has no acquisition at position 0 are skipped entirely and do
				// not advance the progress counter.
				if (parentObservation.getChildAt(0) instanceof AcquisitionTemplate) {

					AcquisitionTemplate acquisitionTemplate = (AcquisitionTemplate) parentObservation
							.getChildAt(0);

					// Initialize default values for exposition time
					String spectralType = "G0";
					double airmass = 1.2;
					double magnitude = 5;
					int daysFromNewMoon = 0;
					String detReadSpeed = "Low";
					double snr = 100;

					// Getting spectral type
					if (acquisitionTemplate
							.containsKeyword(Parameter.SPECTRALTYPE
									.getKeywordMapping())) {
						spectralType = acquisitionTemplate
								.getKeywordValue(Parameter.SPECTRALTYPE
										.getKeywordMapping());

					} else if (acquisitionTemplate
							.containsKeyword(Parameter.DPRTYPE
									.getKeywordMapping())) {
						String[] dprType = acquisitionTemplate
								.getKeywordValue(
										Parameter.DPRTYPE.getKeywordMapping())
								.split(",");
						// The spectral type is taken from the last comma token of DPR.TYPE.
						// "a,b,G2" gives "G2", and a value without commas is used whole.
						spectralType = dprType[dprType.length - 1];
					}

					// Getting airmass
					if (PreferencesConfiguration
							.getInstance()
							.getBooleanPreference(
									Preference.COMPUTE_TEXP_FIXED_AIRMASS)) {
						airmass = PreferencesConfiguration.getInstance()
								.getDoublePreference(Preference.AVERAGE_AIRMASS);
					} else {
						airmass = template.getAirmass();
					}

					// Getting magnitude
					if (acquisitionTemplate
							.containsKeyword(Parameter.MAGNITUDE
									.getKeywordMapping())) {
						try {
							magnitude = Double
									.parseDouble(acquisitionTemplate
											.getKeywordValue(Parameter.MAGNITUDE
													.getKeywordMapping()));
						} catch (NumberFormatException e) {
							// Default magnitude is kept
						}
					}

					// Get CCD reading speed
					if (template
							.containsKeyword(Parameter.DETREADMODE
									.getKeywordMapping())) {
						detReadSpeed = template
								.getKeywordValue(Parameter.DETREADMODE
										.getKeywordMapping());
					}

					// Get SNR
					snr = template.getDesiredSnr();

					// Calculate exposition time
					double texp = 0;

					String hrMode = acquisitionTemplate
							.getKeywordValue(Parameter.INSFIBER
									.getKeywordMapping());
					// The fiber mode test ignores case, so "HR" and "hr" both select the true
					// branch of computeTexp.
					if (hrMode != null && hrMode.toLowerCase().equals("hr")) {

						texp = ExposureTimeCalculator
								.computeTexp(
										InstrumentConfiguration.DEFAULT_ORDER,
										5500.0, spectralType, airmass, magnitude,
										daysFromNewMoon, detReadSpeed, snr,
										PreferencesConfiguration.getInstance()
												.getDoublePreference(
														Preference.AVERAGE_SEEING),
										true);

					} else {

						texp = ExposureTimeCalculator
								.computeTexp(
										InstrumentConfiguration.DEFAULT_ORDER,
										5500.0, spectralType, airmass, magnitude,
										daysFromNewMoon, detReadSpeed, snr,
										PreferencesConfiguration.getInstance()
												.getDoublePreference(
														Preference.AVERAGE_SEEING),
										false);
					}

					// The model changes on the event thread, which reads it
					final String texpValue = "" + Tools.truncateDouble(texp, 2);
					SwingUtilities.invokeAndWait(() -> {
						// Set TEXP
						template.setKeywordValue(Parameter.TEXP
								.getKeywordMapping(), texpValue);

						// Compute changes
						ModelChecker.getInstance().checkModel();
					});

					// Set progression
					setProgress((int) (numberOfTemplatesProcessed
							/ templatesToCompute.size() * 100));
					numberOfTemplatesProcessed++;
				}
			}

			return null;
		}

		/**
		 * This method will automatically be called at end of
		 * {@link SwingWorker#doInBackground()} execution.
		 */
		@Override
		protected void done() {
			super.done();

			// Check model for bugs, save the computed times and refresh
			checkSaveAndRefresh();

			// Hide progression frame
			ProgressionFrame.getInstance().setVisible(false);

			// Enable main frame
			mainFrame.setEnabled(true);

			logFailure(this, "Exposure time computation");
		}
	}

	// Logs the exception that ended a task, which SwingWorker keeps until get() is called
	private void logFailure(SwingWorker<Void, Void> task, String job) {
		try {
			task.get();
		} catch (InterruptedException | ExecutionException e) {
			LogWriter.getInstance().printErrorLog(job + " failed -> " + e.getCause());
		}
	}

	/**
	 * This method check model and update view without any "save" operation.
	 */
	public void checkAndRefresh() {
		// This does the same as checkSaveAndRefresh but skips the temporary save.
		ModelChecker.getInstance().checkModel();
		this.observationsListModel.refreshAllObservations();
	}
	
	/**
	 * This method check model, saves current observations list as temporary
	 * save and update view.
	 */
	public void checkSaveAndRefresh() {
		// The model is checked before the temporary save, so the saved list carries the checker's
		// results.
		ModelChecker.getInstance().checkModel();
		ListWriter.getInstance().automaticTempSaveList(this.observationsListModel);
		this.observationsListModel.refreshAllObservations();
	}
}

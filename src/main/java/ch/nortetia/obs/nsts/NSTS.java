package ch.nortetia.obs.nsts;

import ch.nortetia.obs.nsts.communication.CommunicationManager;
import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.controllers.MainFrameController;
import ch.nortetia.obs.nsts.io.InstrumentConfigParser;
import ch.nortetia.obs.nsts.io.PreferencesReadWrite;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.model.XTCDataModel;

/**
 * Start of the night scheduler: reads the preferences, loads the instrument configuration, builds
 * the models, hands them to the checker and the communication manager and opens the main window.
 */
public class NSTS {

	/**
	 * Builds and joins the parts of the program; the main window shows.
	 * 
	 * @return the main frame controller
	 */
	public static MainFrameController start() {
		// Preferences are read before anything else, since setPlayMode later reads the scheduler
		// mode from them.
		PreferencesReadWrite.getInstance().readPreferences();
		new InstrumentConfigParser().parseConfigurationFile();

		ObserverModel observerModel = new ObserverModel();
		ObservationsListModel observationsListModel = new ObservationsListModel();
		XTCDataModel xtcDataModel = new XTCDataModel();

		// The checker, the communication manager and the main controller must get the same list
		// instance, so that the list shown is the one checked and sent.
		ModelChecker.getInstance().setModels(observationsListModel, observerModel);
		CommunicationManager.getInstance().setObservationsListModel(observationsListModel);

		// The controller receives all three models; it is the only holder of the XTC data model.
		return new MainFrameController(observationsListModel, observerModel, xtcDataModel);
	}

	/**
	 * Program entry point.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		start();
	}
}

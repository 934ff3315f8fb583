package ch.nortetia.obs.nsts.io;

import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.structures.AbstractKeywordNode;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Singleton reading back a list written by {@link ListWriter}, from a file chosen by the user or
 * from the temporary save. The blocs and templates are rebuilt from the loaded configuration by
 * their names, then take the saved keyword values, colours, states and comments.
 */
public class ListReader {

	private static ListReader instance;

	private ListReader() {
	}

	/**
	 * @return the unique instance
	 */
	public static ListReader getInstance() {
		if (instance == null) {
			instance = new ListReader();
		}
		return instance;
	}

	/**
	 * Replaces the content of the list by a saved one. Blocs and templates unknown to the
	 * configuration are left out with a warning.
	 * 
	 * @param tempSave
	 *            true to read the temporary save, false to choose a file
	 */
	@SuppressWarnings("unchecked")
	public void readList(ObservationsListModel observationsListModel, boolean tempSave) {
		// Even when choosing a file, the chooser starts in the folder of the temporary save,
		// ~/.NSTS.
		File file = ListWriter.getNstsFile(ListWriter.TEMPORARY_SAVE);
		if (!tempSave) {
			JFileChooser fileChooser = new JFileChooser(file.getParentFile());
			if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			file = fileChooser.getSelectedFile();
		}
		Element root;
		try {
			// Parsed before the list is cleared, so an unreadable file leaves the current list
			// untouched.
			root = new SAXBuilder().build(file).getRootElement();
		} catch (JDOMException | IOException e) {
			LogWriter.getInstance().printErrorLog("Error while reading list file " + file);
			return;
		}
		// Always removes the first bloc, because the indices shift after each removal.
		while (observationsListModel.getRoot().getChildCount() > 0) {
			observationsListModel.removeObservation((AbstractObservationBloc) observationsListModel
					.getRoot().getChildAt(0));
		}
		for (Element obElement : (List<Element>) root.getChildren("observation")) {
			AbstractObservationBloc obBloc = InstrumentConfiguration.getInstance()
					.getObservationByName(obElement.getAttributeValue("name"));
			// A bloc left out drops its saved templates too.
			if (obBloc == null) {
				LogWriter.getInstance().printWarningLog("Unknown observation bloc "
						+ obElement.getAttributeValue("name") + " left out");
				continue;
			}
			// The saved templates replace those of a prebuilt bloc
			while (obBloc.getChildCount() > 0) {
				obBloc.remove(0);
			}
			// valueOf throws on a name it does not know, while getCheckStateFromName gives null.
			obBloc.setProcessingState(ProcessingState.valueOf(obElement
					.getAttributeValue("state")));
			obBloc.setCheckState(CheckState.getCheckStateFromName(obElement
					.getAttributeValue("check")));
			// The colour was saved as getRGB(); new Color(int) keeps red, green and blue and sets
			// the alpha to opaque, so -16776961 gives blue.
			obBloc.setDisplayedColor(new Color(Integer.parseInt(obElement
					.getAttributeValue("color"))));
			setKeywords(obElement, obBloc);
			for (Element templateElement : (List<Element>) obElement.getChildren("template")) {
				AbstractTemplate template = InstrumentConfiguration.getInstance()
						.getTemplateByName(templateElement.getAttributeValue("name"));
				if (template == null) {
					LogWriter.getInstance().printWarningLog("Unknown template "
							+ templateElement.getAttributeValue("name") + " left out");
					continue;
				}
				template.setDisplayedColor(new Color(Integer.parseInt(templateElement
						.getAttributeValue("color"))));
				template.setComment(templateElement.getAttributeValue("comment"));
				// Written with Double's toString, which parseDouble reads back exactly.
				template.setDesiredSnr(Double.parseDouble(templateElement
						.getAttributeValue("snr")));
				setKeywords(templateElement, template);
				obBloc.add(template);
			}
			// Inserted at the end, so the saved order of the blocs is kept.
			observationsListModel.insertObservation(obBloc, observationsListModel
					.getRoot().getChildCount());
		}
	}

	/**
	 * Sets the saved values of the keywords. Only changed values are set, so a default value that
	 * the keyword's own rule refuses gives no warning.
	 */
	@SuppressWarnings("unchecked")
	private static void setKeywords(Element element, AbstractKeywordNode node) {
		for (Element keywordElement : (List<Element>) element.getChildren("keyword")) {
			String name = keywordElement.getAttributeValue("name");
			String value = keywordElement.getAttributeValue("value");
			if (!value.equals(node.getKeywordValue(name))) {
				node.setKeywordValue(name, value);
			}
		}
	}
}

package ch.nortetia.obs.nsts.io;

import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.swing.JFileChooser;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Singleton writing the observations list as XML (blocs, their templates, keywords, colours,
 * states and comments), to a chosen file or to the fixed files of ~/.NSTS, and one bloc as an OBD
 * text file.
 */
public class ListWriter {

	/**
	 * Package-visible so that ListReader opens the same files.
	 */
	static final String AUTOMATIC_SAVE = "automaticSave.xml";
	static final String TEMPORARY_SAVE = "temporarySave.xml";

	private static ListWriter instance;

	private ListWriter() {
	}

	/**
	 * @return the unique instance
	 */
	public static ListWriter getInstance() {
		if (instance == null) {
			instance = new ListWriter();
		}
		return instance;
	}

	/**
	 * @return a file of the ~/.NSTS folder
	 */
	static File getNstsFile(String name) {
		// Both saves live in the same folder under the user's home.
		return new File(System.getProperty("user.home") + "/.NSTS", name);
	}

	/**
	 * Saves the list in a file chosen by the user.
	 */
	public void saveList(ObservationsListModel observationsListModel) {
		JFileChooser fileChooser = new JFileChooser();
		// The file is written only when a file was approved, and the success line is logged only
		// when writing worked.
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION
				&& writeList(observationsListModel, fileChooser.getSelectedFile())) {
			LogWriter.getInstance().printInformationLog(
					"List saved in " + fileChooser.getSelectedFile());
		}
	}

	/**
	 * Saves the list in the automatic save file of ~/.NSTS (on quit).
	 */
	public void automaticSaveList(ObservationsListModel observationsListModel) {
		writeList(observationsListModel, getNstsFile(AUTOMATIC_SAVE));
	}

	/**
	 * Saves the list in the temporary save file of ~/.NSTS (after each change).
	 */
	public void automaticTempSaveList(ObservationsListModel observationsListModel) {
		writeList(observationsListModel, getNstsFile(TEMPORARY_SAVE));
	}

	/**
	 * Writes the OBD text of a bloc in a file chosen by the user.
	 */
	public void saveObdFile(AbstractObservationBloc obBloc) {
		JFileChooser fileChooser = new JFileChooser();
		// Suggests the bloc's name; the folder is the chooser's default.
		fileChooser.setSelectedFile(new File(obBloc.getName() + ".obd"));
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			try (OutputStream out = new FileOutputStream(fileChooser.getSelectedFile())) {
				// UTF-8 whatever the platform's default charset.
				out.write(getObdText(obBloc).getBytes("UTF-8"));
				LogWriter.getInstance().printInformationLog(
						"OBD file written in " + fileChooser.getSelectedFile());
			} catch (IOException e) {
				LogWriter.getInstance().printErrorLog(
						"Error while writing OBD file " + fileChooser.getSelectedFile());
			}
		}
	}

	/**
	 * @return the OBD text of a bloc: the PAF header, the bloc's name and sent keywords, then each
	 *         template from its TPL.ID with its sent keywords, a line NAME "value" each
	 */
	public String getObdText(AbstractObservationBloc obBloc) {
		StringBuilder text = new StringBuilder("PAF.HDR.START;\n");
		text.append("PAF.TYPE \"OB Description\"\n");
		text.append("PAF.HDR.END;\n");
		text.append("OBS.NAME \"").append(obBloc.getName()).append("\"\n");
		// OBS.NAME is already written above, so the keyword of that name is skipped.
		appendKeywords(text, obBloc.getKeywordsList(), "OBS.NAME");
		for (int index = 0; index < obBloc.getChildCount(); index++) {
			AbstractTemplate template = (AbstractTemplate) obBloc.getChildAt(index);
			String templateId = template.getKeywordValue("TPL.ID");
			// A template without a TPL.ID keyword is written under its name.
			text.append("TPL.ID \"")
					.append(templateId != null ? templateId : template.getName())
					.append("\"\n");
			appendKeywords(text, template.getKeywordsList(), "TPL.ID");
		}
		return text.toString();
	}

	/**
	 * Writes only keywords marked as sent, skipping the one already written under writtenName; a
	 * null value is written as "".
	 */
	private static void appendKeywords(StringBuilder text,
			List<AbstractKeyword> keywords, String writtenName) {
		for (AbstractKeyword keyword : keywords) {
			if (keyword.isSent() && !keyword.getName().equals(writtenName)) {
				String value = keyword.getCurrentValueToString();
				text.append(keyword.getName()).append(" \"")
						.append(value != null ? value : "").append("\"\n");
			}
		}
	}

	/**
	 * Writes the list as XML; an error is logged.
	 * 
	 * @return true when written
	 */
	private boolean writeList(ObservationsListModel observationsListModel, File file) {
		// Each bloc gives an observation element with name, state, check and color attributes,
		// keywords, then its templates in order; ListReader reads this layout back.
		Element root = new Element("observations_list");
		for (int index = 0; index < observationsListModel.getRoot().getChildCount(); index++) {
			AbstractObservationBloc obBloc = (AbstractObservationBloc) observationsListModel
					.getRoot().getChildAt(index);
			Element obElement = new Element("observation");
			obElement.setAttribute("name", obBloc.getName());
			obElement.setAttribute("state", obBloc.getProcessingState().name());
			obElement.setAttribute("check", obBloc.getCheckState().name());
			// getRGB() includes the alpha, so Color.BLUE is written as -16776961.
			obElement.setAttribute("color", "" + obBloc.getDisplayedColor().getRGB());
			addKeywords(obElement, obBloc.getKeywordsList());
			for (int child = 0; child < obBloc.getChildCount(); child++) {
				AbstractTemplate template = (AbstractTemplate) obBloc.getChildAt(child);
				Element templateElement = new Element("template");
				templateElement.setAttribute("name", template.getName());
				templateElement.setAttribute("color", ""
						+ template.getDisplayedColor().getRGB());
				templateElement.setAttribute("comment", template.getComment());
				templateElement.setAttribute("snr", "" + template.getDesiredSnr());
				addKeywords(templateElement, template.getKeywordsList());
				obElement.addContent(templateElement);
			}
			root.addContent(obElement);
		}
		// Creates ~/.NSTS on the first automatic save; a folder that cannot be made shows up as an
		// IOException below.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Saving replaces the whole file.
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
			return true;
		} catch (IOException e) {
			LogWriter.getInstance().printErrorLog("Error while writing list file " + file);
			return false;
		}
	}

	private static void addKeywords(Element element, List<AbstractKeyword> keywords) {
		for (AbstractKeyword keyword : keywords) {
			// Keywords without a value are not written, so on reading they keep the value of the
			// configuration.
			if (keyword.getCurrentValueToString() != null) {
				element.addContent(new Element("keyword").setAttribute("name",
						keyword.getName()).setAttribute("value",
						keyword.getCurrentValueToString()));
			}
		}
	}
}

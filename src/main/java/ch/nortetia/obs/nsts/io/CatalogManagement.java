package ch.nortetia.obs.nsts.io;

import ch.nortetia.obs.nsts.enums.EnumColumnNames;
import ch.nortetia.obs.skops.ioCatalog.NameTranslator;
import ch.nortetia.obs.skops.ioCatalog.RdbFileSymbolic;
import ch.nortetia.obs.skops.ioSwing.InterfaceConfigurationTableChanged;
import ch.nortetia.obs.skops.ioSwing.TargetSelectionToolFrame;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Singleton that opens the catalogs of targets in the target selection tool.
 */
public class CatalogManagement {

	private static CatalogManagement instance;

	private CatalogManagement() {
	}

	/**
	 * Singleton getter
	 * @return newly created or existing instance
	 */
	public static CatalogManagement getInstance() {
		if (instance == null) {
			instance = new CatalogManagement();
		}
		return instance;
	}

	/**
	 * Reads a catalog whose columns are named after the given symbolic names and opens it in a
	 * target selection tool with check-box selection and the SEND ALL OBSERVABLE button.
	 * 
	 * @param enumForKindOfLine
	 *            in group mode, the column telling target lines from reference lines
	 * @return the opened frame, null when the catalog could not be read (the error is logged)
	 */
	public TargetSelectionToolFrame<EnumColumnNames> openCatalogOnGui(
			InterfaceConfigurationTableChanged<EnumColumnNames> owner, String path,
			ArrayList<EnumColumnNames> enumList, EnumColumnNames enumForKindOfLine,
			EnumColumnNames enumForAlpha, EnumColumnNames enumForDelta, boolean groupMode) {
		NameTranslator<EnumColumnNames> nameTranslator = new NameTranslator<EnumColumnNames>();
		for (EnumColumnNames symbolicName : enumList) {
			// Only the listed columns are translated, each to its lower-case file name, e.g. ALPHA
			// to alpha.
			nameTranslator.addColumn(symbolicName, symbolicName.getColumnName());
		}
		RdbFileSymbolic<EnumColumnNames> rdbFile;
		try {
			// The file is read here, so a missing or unreadable catalog ends in the catch below.
			rdbFile = new RdbFileSymbolic<EnumColumnNames>(path, nameTranslator);
		} catch (IOException e) {
			LogWriter.getInstance().printErrorLog("Cannot read the catalog " + path + " -> " + e.getMessage());
			// Callers have to check for null: no frame is opened.
			return null;
		}
		return new TargetSelectionToolFrame<EnumColumnNames>(owner, path, rdbFile, groupMode, false, false,
				true, enumList, enumForAlpha, enumForDelta, enumForKindOfLine, true);
	}
}

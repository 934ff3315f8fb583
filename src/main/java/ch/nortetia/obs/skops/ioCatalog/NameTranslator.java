package ch.nortetia.obs.skops.ioCatalog;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates the symbolic column names of an enum to the user names of a catalog file and back,
 * and keeps a {@link ColumnDescription} per symbolic name.
 */
public class NameTranslator<E extends Enum<E>> {

	private HashMap<E, ColumnDescription> hashMapSymbolicNameColumnDescription = new HashMap<E, ColumnDescription>();

	/**
	 * Declares the column of the given user name for a symbolic name.
	 */
	public void addColumn(E symbolicName, String userName) {
		// A second call for the same symbolic name replaces its description, so its selected flag
		// is reset to true.
		hashMapSymbolicNameColumnDescription.put(symbolicName, new ColumnDescription(userName));
	}

	/**
	 * This is the live map, not a copy: changes made through it change this translator.
	 */
	public HashMap<E, ColumnDescription> getHashMapSymbolicNameColumnDescription() {
		return hashMapSymbolicNameColumnDescription;
	}

	/**
	 * @return the description of the symbolic name, null when it is unknown
	 */
	public ColumnDescription getColumnDescriptionFromSymbolicName(E symbolicName) {
		return hashMapSymbolicNameColumnDescription.get(symbolicName);
	}

	/**
	 * @return the user name of the symbolic name, null when it is unknown
	 */
	public String getUserNameFromSymbolicName(E symbolicName) {
		ColumnDescription columnDescription = hashMapSymbolicNameColumnDescription.get(symbolicName);
		return columnDescription == null ? null : columnDescription.getUserName();
	}

	/**
	 * @return the symbolic name of the user name, null when no symbolic name has it
	 */
	public E getSymbolicNameFromUserName(String userName) {
		// Linear search in HashMap order. When two symbolic names share a user name, which one is
		// returned is unspecified.
		for (Map.Entry<E, ColumnDescription> entry : hashMapSymbolicNameColumnDescription.entrySet()) {
			if (entry.getValue().getUserName().equals(userName)) {
				return entry.getKey();
			}
		}
		return null;
	}
}

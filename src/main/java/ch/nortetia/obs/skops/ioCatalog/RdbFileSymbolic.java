package ch.nortetia.obs.skops.ioCatalog;

import ch.nortetia.obs.skops.gui.LogMessagesFrame;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Catalog file in rdb format: tab-separated, a header line of column names, a line of dashes,
 * then one row per line (blank lines and lines starting with '#' are skipped). Columns are read by
 * their name in the file or by a symbolic name through a {@link NameTranslator}.
 */
public class RdbFileSymbolic<E extends Enum<E>> {

	private String name;

	private NameTranslator<E> nameTranslator;

	private String[] keys;

	private List<String[]> rows = new ArrayList<String[]>();

	private List<Boolean> selected = new ArrayList<Boolean>();

	/**
	 * Reads the file. What the reading reports goes to the {@link LogMessagesFrame}.
	 * 
	 * @throws IOException
	 *             when the file cannot be read or lacks the header and dashes lines
	 */
	public RdbFileSymbolic(String name, NameTranslator<E> nameTranslator) throws IOException {
		this.name = name;
		this.nameTranslator = nameTranslator;
		try (LineNumberReader reader = new LineNumberReader(new FileReader(name))) {
			// Blank and '#' lines are skipped here too, so the header is the first other line and
			// the dashes line is the next one.
			String header = readLine(reader);
			String dashes = readLine(reader);
			// An empty file, or one with only a header, fails here. The header is null only when
			// the dashes line is too, so split(header) never sees null.
			if (dashes == null || !dashes.startsWith("-")) {
				throw new IOException("no header line followed by a dashes line");
			}
			keys = split(header);
			String line;
			while ((line = readLine(reader)) != null) {
				String[] fields = split(line);
				// A row of the wrong length is kept and only logged. getContent returns "" for the
				// fields it lacks.
				if (fields.length != keys.length) {
					// Counts the skipped lines too, so this is the 1-based line of the file.
					LogMessagesFrame.getInstance().addMessage(name + " line " + reader.getLineNumber() + ": "
							+ fields.length + " fields instead of " + keys.length);
				}
				rows.add(fields);
				// One tick per row, all unticked, so selected and rows share their indices.
				selected.add(Boolean.FALSE);
			}
		}
		LogMessagesFrame.getInstance().addMessage(name + ": " + rows.size() + " rows read");
	}

	private static String readLine(BufferedReader reader) throws IOException {
		String line;
		do {
			line = reader.readLine();
		} while (line != null && (line.trim().length() == 0 || line.startsWith("#")));
		return line;
	}

	private static String[] split(String line) {
		// Limit -1 keeps trailing empty fields: "a\tb\t" gives 3 fields, not 2. Empty last columns
		// still count against keys.length.
		String[] fields = line.split("\t", -1);
		for (int i = 0 ; i < fields.length ; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}

	/**
	 * @return the file name as given to the constructor
	 */
	public String getName() {
		return name;
	}

	public NameTranslator<E> getNameTranslator() {
		return nameTranslator;
	}

	/**
	 * @return the column names of the file, in file order
	 */
	public String[] getAllKeys() {
		return keys;
	}

	/**
	 * @return the number of rows under the dashes line
	 */
	public int getNbRows() {
		return rows.size();
	}

	/**
	 * @return the value of the named column in the row, "" when the file has no such column
	 */
	public String getContent(String columnName, int row) {
		// The first column of a duplicated name wins. A null name, from an unknown symbolic name,
		// gives -1 and so "".
		int column = Arrays.asList(keys).indexOf(columnName);
		String[] fields = rows.get(row);
		return column < 0 || column >= fields.length ? "" : fields[column];
	}

	/**
	 * @return the value of the symbolic column in the row, "" when the file has no such column
	 */
	public String getContent(E symbolicName, int row) {
		return getContent(nameTranslator.getUserNameFromSymbolicName(symbolicName), row);
	}

	public boolean columnExists(E symbolicName) {
		// False for a symbolic name the translator does not know.
		return Arrays.asList(keys).contains(nameTranslator.getUserNameFromSymbolicName(symbolicName));
	}

	/**
	 * @return the SELECT tick of the row, kept here so that it outlives a rebuilt table model
	 */
	public Boolean isSelected(int row) {
		return selected.get(row);
	}

	public void setSelected(int row, Boolean flag) {
		selected.set(row, flag);
	}

	/**
	 * In group mode, a target line's kind-of-line value starts with "T" (any case, as "T" or
	 * "target"); the other lines are the reference lines of the target above them.
	 */
	public boolean isTargetStar(E enumForKindOfLine, int row) {
		// A missing kind-of-line column reads "", so no line is a target then.
		return getContent(enumForKindOfLine, row).toLowerCase().startsWith("t");
	}
}

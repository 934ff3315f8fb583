/*
 * Reads small tab-separated catalog files through RdbFileSymbolic, whose columns are found by
 * header name or, through a NameTranslator, by an EnumColumnNames symbol. The first test covers a
 * comment line, the dashes line under the header, trimming, a blank line and a short row. The
 * second test expects an IOException when the dashes line is missing.
 */
package ch.nortetia.obs.skops.ioCatalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.enums.EnumColumnNames;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class RdbFileSymbolicTest {

	/**
	 * Maps every symbol to its column name, so lookups by symbol resolve to the header names in
	 * the file.
	 */
	private NameTranslator<EnumColumnNames> translator() {
		NameTranslator<EnumColumnNames> nameTranslator = new NameTranslator<EnumColumnNames>();
		for (EnumColumnNames symbolicName : EnumColumnNames.values()) {
			nameTranslator.addColumn(symbolicName, symbolicName.getColumnName());
		}
		return nameTranslator;
	}

	@Test
	public void readsColumnsAndContent() throws IOException {
		File file = File.createTempFile("catalog", ".rdb");
		file.deleteOnExit();
		// The header is targetname, alpha and flux, with a comment line before it, a blank line
		// between the two rows, and no flux in the second row.
		Files.write(file.toPath(), ("# comment\ntargetname\talpha\tflux\n----------\t-----\t----\n"
				+ "HD 1 \t10:00:00\t1.5\n\nHD2\t11:00:00\n").getBytes());
		RdbFileSymbolic<EnumColumnNames> rdbFile = new RdbFileSymbolic<EnumColumnNames>(file.getPath(), translator());
		assertArrayEquals(new String[] { "targetname", "alpha", "flux" }, rdbFile.getAllKeys());
		assertEquals(2, rdbFile.getNbRows());
		// The trailing space in HD 1 is dropped, and the blank line was not counted as a row.
		assertEquals("HD 1", rdbFile.getContent(EnumColumnNames.TARGETNAME, 0));
		assertEquals("1.5", rdbFile.getContent("flux", 0));
		// a short row reads "" in its missing fields, an absent column "" in every row
		assertEquals("", rdbFile.getContent("flux", 1));
		assertTrue(rdbFile.columnExists(EnumColumnNames.ALPHA));
		assertFalse(rdbFile.columnExists(EnumColumnNames.DELTA));
		assertEquals("", rdbFile.getContent(EnumColumnNames.DELTA, 1));
	}

	@Test(expected = IOException.class)
	public void refusesAFileWithoutDashesLine() throws IOException {
		File file = File.createTempFile("catalog", ".rdb");
		file.deleteOnExit();
		Files.write(file.toPath(), "targetname\talpha\nHD1\t10:00:00\n".getBytes());
		new RdbFileSymbolic<EnumColumnNames>(file.getPath(), translator());
	}
}

/*
 * Tests table and vector conversions on one CCS attribute object that is built once for the class.
 * Each test reads or writes through that shared object.
 */
package org.renvivel.vlt.base.Ccs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class CcsDbMonitorTest {

	private static final String TABLE = ":Appl_data:TEST:FILTERS.filters";
	private static final String VECTOR = "<offsets>";
	private static CcsDbAttribute db;

	@BeforeClass
	public static void init() throws CcsException {
		// CCS is initialised under a process name before the attribute is created.
		CcsObject.init("ccsTest");
		db = new CcsDbAttribute(VECTOR);
	}

	@Test
	public void tableDisassembledRowByRowAndReassembled() throws CcsException {
		String[][] t = db.dbDisassembleTable(TABLE);
		assertArrayEquals(new String[] {"2", "B", "0.44"}, t[1]);
		// Only row 2, column 1 is changed; reassembling writes the three rows back flat in order,
		// giving nine values.
		t[2][1] = "I";
		db.dbAssembleTable(TABLE, t);
		assertArrayEquals(new String[] {"1", "U", "0.36", "2", "B", "0.44", "3", "I", "0.55"}, db.dbRead(TABLE));
		assertArrayEquals(t, db.dbDisassembleTable(TABLE));
	}

	@Test
	public void vectorAssembledAndDisassembled() throws CcsException {
		db.dbAssembleVector(VECTOR, new String[] {"1.5", "2.5", "3.5", "4.5"});
		assertArrayEquals(new String[] {"1.5", "2.5", "3.5", "4.5"}, db.dbDisassembleVector(VECTOR));
	}

	@Test
	public void typesOfTableColumnsAndVectorElements() throws CcsException {
		// Each type string is prefixed with its column index in parentheses.
		assertArrayEquals(new String[] {"(0) vltINT32", "(1) vltBYTES80", "(2) vltDOUBLE"}, db.dbGetAttrTypes(TABLE));
		String[] v = db.dbGetAttrTypes(VECTOR);
		// The vector reports five element types, so its last index is 4.
		assertEquals(5, v.length);
		assertEquals("(4) vltDOUBLE", v[4]);
	}
}

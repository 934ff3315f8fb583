/*
 * Binds an abstract monitor to one database attribute name and gives subclasses database helpers
 * that forward to CcsJni, passing evl so that most calls go through the semaphore protocol in
 * CcsJni. Subclasses supply getValue and setValue. Helpers without a name argument act on
 * attrName, and the others act on the name given. Most helpers log a failure through CcsDebug and
 * rethrow the same CcsException. The table and vector helpers first fetch the attribute info
 * string and parse its whitespace tokens (a kind, then dimensions) to shape the flat value array.
 */
package org.renvivel.vlt.base.Ccs;

import java.util.StringTokenizer;

abstract class CcsDbMonitor extends CcsEventMonitor {
    
    /**
     * Only stores the name; nothing is opened or read until a helper is called.
     */
    public CcsDbMonitor(String s) throws CcsException {

	attrName = s;
    }

    /**
     * The attribute used by the no-argument read, write and CE helpers; it is public, so callers
     * can point it at another attribute between calls.
     */
    public String attrName;

    /**
     * Returns false for every event; subclasses in this package can override it.
     */
    boolean msgDispatch(CcsMessageEvent evt) {
	return false;
    }
    
    abstract public Object getValue() throws CcsException;
    
    abstract public void setValue(Object o) throws CcsException;

    // database i/f
    protected void dbWrite(String s[]) throws CcsException {
	try {
	    CcsJni.dbWriteSymbolic(attrName, s, evl);
	} 
	catch ( CcsException e ) {
	    CcsDebug.println(5, "CcsDbMonitor::dbWrite: failed - " + e);
	    throw e;
	}
    }

    protected void dbWrite(String name, String s[]) throws CcsException {
	try {
	    CcsJni.dbWriteSymbolic(name, s, evl);
	} 
	catch ( CcsException e ) {
	    CcsDebug.println(5, "CcsDbMonitor::dbWrite: failed - " + e);
	    throw e;
	}
    }

    protected String[] dbRead() throws CcsException {
	String[] str = null;
	try {
	    str = CcsJni.dbReadSymbolic(attrName, evl);
	} 
	catch ( CcsException e ) {
	    CcsDebug.println(0, "CcsDbMonitor::dbRead: failed - " + e.getMessage());
	    throw e;
	}
	return str;
    }

    protected String[] dbRead(String name) throws CcsException {
	String[] str = null;
	try {
	    str = CcsJni.dbReadSymbolic(name, evl);
	} 
	catch ( CcsException e ) {
	    CcsDebug.println(0, "CcsDbMonitor::dbRead: failed - " + e.getMessage());
	    throw e;
	}
	return str;
    }

    public String ccsGetMyEnvName() throws CcsException {
	String envName = new String("");
	try {
	    envName = CcsJni.ccsGetMyEnvName();
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ccsGetMyEnvName failed" + e);
	    throw e;
	}
	return envName;
    }

    public void dbOpen(String name) throws CcsException {
	try {
	    CcsJni.dbOpen(name, evl);
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "dbOpen failed" + e);
	    throw e;
	}
    }

    public void dbExit(String name) throws CcsException {
	// This helper passes no evl and has no catch, so it goes straight to the native dbExit.
	CcsJni.dbExit(name);
    }
    

    public String dbGetCwp(String name) throws CcsException {
	String cwp = new String("");
	try {
	    cwp = CcsJni.dbGetCwp(name, evl);
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ERROR GetCwp:");
	    throw e;
	}
	return cwp;
    }

    public String dbGetCe(String name) throws CcsException {
	String ce = new String("");
	try {
	    ce = CcsJni.dbGetCe(name, evl);
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ERROR GetCe:");
	    throw e;
	}
	return ce;
    }

    public String dbGetCe() throws CcsException {
	String ce = new String("");
	try {
	    ce = CcsJni.dbGetCe(attrName, evl);
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ERROR GetCe:");
	    throw e;
	}
	return ce;
    }

    public void dbSetCe(String name, String val) throws CcsException {
	try {
	    CcsJni.dbSetCe(name, val, evl );
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ERROR GetCe:");
	    throw e;
	}
    }

    public void dbSetCe(String val) throws CcsException {
	try {
	    CcsJni.dbSetCe(attrName, val, evl );
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ERROR SetCe:");
	    throw e;
	}
    }

    public void dbSetCwp(String base) throws CcsException {
	try {
	    CcsJni.dbSetCwp(base, evl );
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "dbSetCwp failed" + e);
	    throw e;
	}
    }
    
    public String[] dbGetFamilyNames(String cwpName, String pattern)
 	throws CcsException {
	// No catch here, so a CcsException from the wrapper reaches the caller without a log line.
	return CcsJni.dbGetFamilyNames(cwpName, pattern, evl);
    }

    public String[] dbGetAttrNames(String fmName) throws CcsException {
	return CcsJni.dbGetAttrNames(fmName, evl);
    }

    public String[] dbGetFieldNames(String attrName) throws CcsException {
	String s[] = {""};
	try {
	    s = CcsJni.dbGetFieldNames(attrName, evl);
	}        
	catch ( CcsException e ) {
	    throw e;
	}
	return s;
    }

    public String dbGetAttrInfo(String attrName) throws CcsException {
	return CcsJni.dbGetAttrInfo(attrName, evl);
    }


    public String dbGetAlias(String attrName) throws CcsException {
	return CcsJni.dbGetAlias(attrName, evl);
    }

    public String[] dbGetAttrTypes(String attrName) throws CcsException {
	// Builds one "(i) typeName" label per column or element from the attribute info tokens. For a
	// key starting with TABLE, the tokens are rows, columns, one skipped token, then one type code
	// per column, so there is one entry per column. For VECTOR, the token after the key is idx and
	// a single type code follows. Any other key reads one type code into a two-slot array and
	// leaves slot 1 null.
	String info = dbGetAttrInfo(attrName);
	StringTokenizer str = new StringTokenizer(info);
	String key = str.nextToken();
	Integer idx = null;
	Integer idy = new Integer("1");
	int nof = 1;
	String[]  types = new String[nof+1];
	// Example: info "TABLE 3 2 x 6 9" gives nof 2 and types ["(0) vltINT32", "(1) vltDOUBLE"].
	if (key.startsWith("TABLE")) {
	    idx = new Integer(str.nextToken());
	    idy = new Integer(str.nextToken());
	    str.nextToken();
	    nof = idy.intValue();
	    types = new String[nof];
	}
	// Example: info "VECTOR 4 8" gives five entries, "(0) vltFLOAT" through "(4) vltFLOAT",
	// because the inner loop runs j from 0 to idx inclusive.
	if (key.startsWith("VECTOR")) {
	    idx = new Integer(str.nextToken());
	    types = new String[idx.intValue()+1];
	    // a vector has a single type token shared by all its elements
	    nof = 1;
	}
	for (int i = 0; i < nof; i++) {
	    // A missing token throws NoSuchElementException from StringTokenizer, so an info string
	    // shorter than its key implies ends the method.
	    String typeString = str.nextToken();
	    types[i] = "(" + i + ")" + " " + dbGetAttrDBTypes(typeString);
	    if (key.startsWith("VECTOR")) {
		for (int j = 0; j <= idx.intValue(); j++) {
		    types[j] = "(" + j + ")" + " " + dbGetAttrDBTypes(typeString);
		}
	    }
	}
	return types;
    }


    /**
     * Maps a type code string to its vlt type name by exact string match. Codes not listed, such
     * as 12 to 15 or 27, and any non-numeric text fall through to "UNDEFINED".
     */
    private String dbGetAttrDBTypes(String s) {

	String dbType = new String("UNDEFINED");

	if ( s.equals("0") )  dbType = "UNDEFINED";
	else if ( s.equals("1") )  dbType = "vltLOGICAL";
	else if ( s.equals("2") )  dbType = "vltINT8";
	else if ( s.equals("3") )  dbType = "vltUINT8";
	else if ( s.equals("4") )  dbType = "vltINT16";
	else if ( s.equals("5") )  dbType = "vltUINT16";
	else if ( s.equals("6") )  dbType = "vltINT32";
	else if ( s.equals("7") )  dbType = "vltUINT32";
	else if ( s.equals("8") )  dbType = "vltFLOAT";
	else if ( s.equals("9") )  dbType = "vltDOUBLE";
	else if ( s.equals("10") )  dbType = "vltPOLAR";
	else if ( s.equals("11") )  dbType = "vltRECTANGULAR";
	else if ( s.equals("16") )  dbType = "vltBYTES4";
	else if ( s.equals("17") )  dbType = "vltBYTES8";
	else if ( s.equals("18") )  dbType = "vltBYTES12";
	else if ( s.equals("19") )  dbType = "vltBYTES16";
	else if ( s.equals("20") )  dbType = "vltBYTES20";
	else if ( s.equals("21") )  dbType = "vltBYTES32";
	else if ( s.equals("22") )  dbType = "vltBYTES48";
	else if ( s.equals("23") )  dbType = "vltBYTES64";
	else if ( s.equals("24") )  dbType = "vltBYTES80";
	else if ( s.equals("25") )  dbType = "vltBYTES128";
	else if ( s.equals("26") )  dbType = "vltBYTES256";
	else if ( s.equals("28") )  dbType = "vltDBXREF";
	else if ( s.equals("29") )  dbType = "vltDATE";
	else if ( s.equals("30") )  dbType = "vltTIME_OF_DAY";
	else if ( s.equals("31") )  dbType = "vltABS_TIME";
	else dbType = "UNDEFINED";	
	return dbType;
    }


    public String[][] dbDisassembleTable(String attrName) throws CcsException {
	// Reads rows (idx) and columns (idy) from the info tokens, then rebuilds the row-major flat
	// array from dbRead into a rows-by-columns matrix. With zero rows, nothing is read and null is
	// returned.
	String info = dbGetAttrInfo(attrName);
	StringTokenizer str = new StringTokenizer(info);
	String key = str.nextToken();
	Integer idx = new Integer(str.nextToken());
	Integer idy = new Integer(str.nextToken());
	int nof = idy.intValue();
	String[][] tReadBack = null;
	if (idx.intValue() > 0) {
	    int count = 0;
	    tReadBack = new String[idx.intValue()][idy.intValue()];
	    String[] dReadBack = null;
	    try {
		dReadBack = dbRead(attrName);
	    }
	    catch ( CcsException e ) {
		CcsDebug.println(0, "ERROR disassembling TABLE");
		throw e;
	    }

	    for (int x = 0; x < idx.intValue(); x++) {
		for (int y = 0; y < idy.intValue(); y++) {
		    // Example with 2 rows and 3 columns: flat index 4 = 3*1+1 lands in [1][1]. A flat
		    // array shorter than rows*columns throws ArrayIndexOutOfBoundsException.
		    tReadBack[x][y] = dReadBack[nof*x+y];
		}
	    }
	}
	return tReadBack;
    }

    public void dbAssembleTable(String attrName, String[][] t) throws CcsException {
	String info = dbGetAttrInfo(attrName);
	StringTokenizer str = new StringTokenizer(info);
	String key = str.nextToken();
	Integer nRow = new Integer(str.nextToken());
	Integer nCol = new Integer(str.nextToken());
	// Sizes come from the attribute info, not from t, so t must be at least nRow by nCol; extra
	// rows or columns in t are ignored.
	String[] tArray = new String[nRow.intValue() * nCol.intValue()];
	for (int i = 0; i < nRow.intValue(); i++) {
	    for (int j = 0; j < nCol.intValue(); j++) {
		// Inverse of dbDisassembleTable: with nCol 3, t[1][2] goes to index 5.
		tArray[j + i * nCol.intValue()] = t[i][j];
	    }
	}
	dbWrite(attrName, tArray);
    }

    public String[] dbDisassembleVector(String attrName) throws CcsException {
	String info = dbGetAttrInfo(attrName);
	StringTokenizer str = new StringTokenizer(info);
	String key = str.nextToken();
	// A second token that is missing or not an integer throws before any read. The array returned
	// is exactly what dbRead yields, with no resizing.
	Integer idx = new Integer(str.nextToken());
	String[] tReadBack = null;
	try {
	    tReadBack = dbRead(attrName);
	}
	catch ( CcsException e ) {
	    CcsDebug.println(0, "ERROR disassembling VECTOR");
	    throw e;
	}
	return tReadBack;
    }

    public void dbAssembleVector(String attrName, String[] v) throws CcsException {
	// Writes v as given, without checking its length against the attribute info.
	dbWrite(attrName, v);
    }
}

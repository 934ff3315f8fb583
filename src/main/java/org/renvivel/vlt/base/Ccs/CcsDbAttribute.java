package org.renvivel.vlt.base.Ccs;

/**
 * A database attribute: its value is the String[] of its elements (tables row-major).
 */
public class CcsDbAttribute extends CcsDbMonitor {

	public CcsDbAttribute(String attrName) throws CcsException {
		super(attrName);
	}

	/**
	 * Reads the attribute; returns a String[].
	 */
	@Override
	public Object getValue() throws CcsException {
		return dbRead();
	}

	/**
	 * Writes a String[], or any other value as the one element of a scalar.
	 */
	@Override
	public void setValue(Object o) throws CcsException {
		// A String[] is written as it is. For example, setValue(13.25) writes {"13.25"}.
		dbWrite(o instanceof String[] ? (String[]) o : new String[] {String.valueOf(o)});
	}
}

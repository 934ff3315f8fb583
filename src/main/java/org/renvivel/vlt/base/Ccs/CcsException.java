package org.renvivel.vlt.base.Ccs;

/**
 * A failure of CCS or of a command.
 */
public class CcsException extends Exception {

	public CcsException(String message) {
		// Keeps a message only, with no cause.
		super(message);
	}
}

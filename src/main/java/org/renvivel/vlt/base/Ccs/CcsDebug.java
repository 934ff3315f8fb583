package org.renvivel.vlt.base.Ccs;

/**
 * Debug output of the binding on standard error, up to the level of the property ccs.debug (0).
 */
public class CcsDebug {

	/**
	 * Read once when the class loads, so later changes to the property are ignored. The default 0
	 * prints only level-0 messages.
	 */
	private static final int LEVEL = Integer.getInteger("ccs.debug", 0);

	/**
	 * Prints the message when its level is at most the debug level.
	 */
	public static void println(int level, String message) {
		if (level <= LEVEL) {
			System.err.println(message);
		}
	}
}

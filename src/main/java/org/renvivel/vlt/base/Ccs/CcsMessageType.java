package org.renvivel.vlt.base.Ccs;

/**
 * The kinds of CCS message the event loop dispatches.
 */
public enum CcsMessageType {
	/**
	 * Commands are matched by name alone (id 0). Replies are matched by name and id.
	 */
	COMMAND, COMMANDREPLY
}

package org.renvivel.vlt.base.Ccs;

/**
 * Base of the monitors: receives from the event loop the messages of the key it registered.
 */
public abstract class CcsEventMonitor {

	CcsEventLoop evl = CcsEventLoop.getInstance();

	/**
	 * A monitor registered for no message (database monitors).
	 */
	public CcsEventMonitor() {
	}

	/**
	 * A monitor registered with the event loop for the messages of this type, command and id.
	 */
	public CcsEventMonitor(CcsMessageType type, String name, int id) {
		// Several monitors may share a key, and each one gets every message of it.
		evl.addMonitor(new CcsMessageKey(type, name, id), this);
	}

	/**
	 * Handles a message; true asks the event loop to exit.
	 */
	abstract boolean msgDispatch(CcsMessageEvent evt);
}

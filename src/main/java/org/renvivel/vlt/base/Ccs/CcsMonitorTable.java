package org.renvivel.vlt.base.Ccs;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The monitors of the event loop by message key.
 */
class CcsMonitorTable extends Hashtable<CcsMessageKey, Vector<CcsEventMonitor>> {

	void addMonitor(CcsMessageKey key, CcsEventMonitor evm) {
		Vector<CcsEventMonitor> v = get(key);
		if (v == null) {
			v = new Vector<CcsEventMonitor>();
			put(key, v);
		}
		v.addElement(evm);
	}

	void removeMonitor(CcsMessageKey key, CcsEventMonitor evm) {
		Vector<CcsEventMonitor> v = get(key);
		if (v != null) {
			v.removeElement(evm);
		}
	}

	void clear(CcsMessageKey key) {
		Vector<CcsEventMonitor> v = get(key);
		if (v != null) {
			// The key stays in the table with an empty vector.
			v.removeAllElements();
		}
	}

	/**
	 * Hands a command to the monitors of its name (id 0), a reply to those of its command and id.
	 * Returns true when one of them asks to exit.
	 */
	boolean notifyMsgRecvd(CcsMessageEvent evt) {
		CcsMessageKey key = evt.getKey();
		if (key.getMsgType() == CcsMessageType.COMMAND) {
			// Command monitors register with id 0, so the incoming id is dropped to find them.
			key = new CcsMessageKey(CcsMessageType.COMMAND, key.getCommand(), 0);
		}
		Vector<CcsEventMonitor> v = get(key);
		boolean exit = false;
		if (v != null) {
			// Iterates a copy, so a monitor may add or remove monitors of this key while it is
			// notified.
			for (CcsEventMonitor m : new Vector<>(v)) {
				// |= rather than ||: every monitor gets the message even after one of them asks to
				// exit.
				exit |= m.msgDispatch(evt);
			}
		}
		return exit;
	}
}

package org.renvivel.vlt.base.Ccs;

/**
 * A message received by the event loop. Its source is null until a monitor dispatches it.
 */
public class CcsMessageEvent {

	private final Object source;
	private final CcsMessageKey key;

	CcsMessageEvent(Object source, CcsMessageType type, String command, int commandId) {
		this.source = source;
		// The key is built once so the event can be looked up in the monitor table.
		key = new CcsMessageKey(type, command, commandId);
	}

	/**
	 * Returns the type, command and command id of this message.
	 */
	public CcsMessageKey getKey() { return key; }

	/**
	 * Returns the monitor that dispatched this message.
	 */
	public Object getSource() { return source; }
}

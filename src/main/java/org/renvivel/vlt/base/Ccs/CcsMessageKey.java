/*
 * Key of the monitor table. Keys are equal when type, command and id all match, so a monitor finds
 * messages whose events build a new key.
 */
package org.renvivel.vlt.base.Ccs;

import java.util.Objects;

/**
 * Identifies a message by type, command and command id; the key of the monitor table.
 */
public class CcsMessageKey {

	private final CcsMessageType msgType;
	private final String command;
	private final int commandId;

	public CcsMessageKey(CcsMessageType msgType, String command, int commandId) {
		this.msgType = msgType;
		this.command = command;
		this.commandId = commandId;
	}

	public CcsMessageType getMsgType() { return msgType; }

	public String getCommand() { return command; }

	public int getCommandId() { return commandId; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CcsMessageKey)) {
			return false;
		}
		CcsMessageKey k = (CcsMessageKey) o;
		// The enum type is compared by identity, and Objects.equals lets a null command match only
		// another null.
		return msgType == k.msgType && commandId == k.commandId && Objects.equals(command, k.command);
	}

	@Override
	public int hashCode() {
		// The hash uses the same three fields as equals, so equal keys hash alike.
		return Objects.hash(msgType, command, commandId);
	}
}

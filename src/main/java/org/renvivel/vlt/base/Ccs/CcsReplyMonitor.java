package org.renvivel.vlt.base.Ccs;

/**
 * Receives the error replies to a command sent with a given command id.
 */
public abstract class CcsReplyMonitor extends CcsEventMonitor {

	public CcsReplyMonitor(String command, int commandId) {
		super(CcsMessageType.COMMANDREPLY, command, commandId);
	}

	@Override
	boolean msgDispatch(CcsMessageEvent m) {
		// Every event of its key is taken as an error reply.
		CcsErrorReplyEvent e = (CcsErrorReplyEvent) m;
		e.setSource(this);
		errorReplyReceived(e);
		// Never asks the event loop to exit.
		return false;
	}

	/**
	 * Called in the event loop for each error reply to the command.
	 */
	public abstract void errorReplyReceived(CcsErrorReplyEvent e);
}

package ch.nortetia.obs.skops.ioSwing;

import java.util.EventObject;

/**
 * Event sent by a {@link TargetSelectionToolFrame} when the user sends lines: its source is the
 * frame, its command tells which button sent them.
 */
public class RdbTableSendEvent extends EventObject {

	private static final long serialVersionUID = -2399488325480131985L;

	/**
	 * Names the sending button, so listeners can tell a plain send from an observable send.
	 */
	private String command;

	public RdbTableSendEvent(Object source, String command) {
		super(source);
		this.command = command;
	}

	/**
	 * @return "SEND" or "SEND_OBSERVABLE"
	 */
	public String getCommand() {
		return command;
	}
}

package ch.nortetia.obs.skops.ioSwing;

import java.util.EventListener;

/**
 * Listener of the lines sent from a {@link TargetSelectionToolFrame}.
 */
public interface InterfaceRdbTableListener extends EventListener {

	/**
	 * The user sent the selected lines of the frame that is the event's source.
	 */
	void valueChanged(RdbTableSendEvent event);
}

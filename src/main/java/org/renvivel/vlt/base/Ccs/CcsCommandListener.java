package org.renvivel.vlt.base.Ccs;

/**
 * Receives the commands of a CcsCommandMonitor. A CcsException thrown here makes the monitor
 * send error reply 1.
 */
public interface CcsCommandListener {

	void cmdReceived(CcsCommandEvent e) throws CcsException;
}

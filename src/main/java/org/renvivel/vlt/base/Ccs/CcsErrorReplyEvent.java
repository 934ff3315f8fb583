package org.renvivel.vlt.base.Ccs;

/**

    class CcsErrorReplyEvent
    <br>
    This class represents a CCS Error Reply Event, used by
    CcsReplyMonitor.
*/

public class CcsErrorReplyEvent extends CcsMessageEvent {
    /**
     * Kept apart from the superclass source: getSource returns null until setSource is called.
     */
    private CcsReplyMonitor source;
    private String buffer;

    CcsErrorReplyEvent(CcsReplyMonitor monitor, String errFrom, int refID, 
		       String errMsg, String command, byte msgType) {
	// Always typed COMMANDREPLY. The command and msgType arguments are not stored.
	super(monitor, CcsMessageType.COMMANDREPLY, errFrom, refID); // source is the issuing CcsReplyMonitor 
	buffer = errMsg;
    }

    void setSource(CcsReplyMonitor src) {
	source = src;
    }

    public Object getSource () { return source; }

    /**
     * Get a string describing error message buffer
     */ 
    public String getBuffer() { return buffer; }

    /**
     * Returns a string containing the message buffer 
     */
    public String toString() {
	return (buffer);
    }
}

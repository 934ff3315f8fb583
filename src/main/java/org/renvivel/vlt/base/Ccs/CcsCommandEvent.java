package org.renvivel.vlt.base.Ccs;

/**
 * This class defines a command event.
 * It also defines some methods to send replies to the command.
 * 
 * @see CcsCommandMonitor
 */
public class CcsCommandEvent extends CcsMessageEvent {

    
    CcsCommandEvent(CcsCommandMonitor monitor, String command, int commandId,
                        String buffer, String envName, byte procNum) {
        super(monitor, CcsMessageType.COMMAND,
                        command, commandId);
        this.buffer = buffer;
        this.envName = envName;
        this.procNum = procNum;
    }
    
    private String buffer, envName;
    private byte procNum;
    
    /**
     * The event source is always a CcsCommandMonitor
     */
    void setSource(CcsCommandMonitor monitor) {
        source = monitor;
    }
    
    /**
     * Sends a reply to this command, specifying if there will be children to 
     * this reply and if this is the last reply to the command.
     * If the previous reply was the last reply to the command, a CcsException
     * is thrown.
     * @param reply the reply to be sent
     * @param lastReplySent if this is the last reply to the command
     * @param hasChildren if this reply has children it true 
     * @exception CcsException raised if the last reply has already been sent
     */
    public void sendReply(String reply, boolean lastReplySent,boolean hasChildren)
    throws CcsException {
        // Once a reply marked as last has gone out, no further reply of any kind is allowed on
        // this event.
        if (this.lastReplySent)
            throw new CcsException("last reply already sent");
        
        // The extra 0 sends an error number of zero, meaning a normal reply, alongside the
        // children flag.
        CcsJni.msgSendReply(envName, procNum, getKey().getCommandId(),
                        getKey().getCommand() , reply, 0, hasChildren, lastReplySent,
                        CcsEventLoop.getInstance());
        // The flag is set only after the native call returns, so a call that throws leaves replies
        // still allowed.
        this.lastReplySent = lastReplySent;
    }
    
    /**
     * Sends a reply to this command, specifying if this is the last reply
     * of the command. If the previous reply was the last reply to the command, 
     * a CcsException is thrown.
     * @param reply the reply to be sent
     * @param lastReplySent if this is the last reply to the command
     * @exception CcsException raised if the last reply has already been sent
     */
    public void sendReply(String reply, boolean lastReplySent)
                    throws CcsException {
        if (this.lastReplySent)
            throw new CcsException("last reply already sent");
        
        CcsJni.msgSendReply(envName, procNum, getKey().getCommandId(),
                        getKey().getCommand() , reply, lastReplySent, CcsEventLoop.getInstance());

        this.lastReplySent = lastReplySent;
    }
    
    /** 
     * Sends the final reply to this command.
     * If the previous reply was the last reply to the command, a CcsException
     * is thrown.
     * @param reply the reply to be sent
     * @exception CcsException raised if the last reply has already been sent
     */
    public void sendReply(String reply) throws CcsException { sendReply(reply,true); }
    
    /**
     * Sends the last reply to this command, specifying also an error code.       
     * If the previous reply was the last reply to the command, a CcsException
     * is thrown.
     * @param reply the text of the last reply
     * @param errorNumber the error number, must not be 0
     * @exception CcsException raised if the last reply has already been sent
     * or the error number is 0
     */
    public void sendErrorReply(String reply, int errorNumber) throws CcsException {
        if (lastReplySent)
            throw new CcsException("last reply already sent");
        // Zero is refused because that value marks a normal, non-error reply; negative numbers
        // pass this check.
        if (errorNumber==0)
            throw new CcsException("error number must be > 0");
        
        CcsJni.msgSendReply(envName, procNum, getKey().getCommandId(),
                        getKey().getCommand() ,reply, errorNumber, CcsEventLoop.getInstance()); 
        // An error reply always ends the command.
        lastReplySent = true;
    }
    
    /**
     * Send a general error code when the message cannot be processed - {@link #sendErrorReply(String, int)}.
     * @param reply String
     */
    public void sendErrorReply(String reply) throws CcsException {
        // 999 is the generic error code used when no specific number applies.
        sendErrorReply(reply, 999);
    }
    
    /**
     * Returns the CcsCommandMonitor which fired this command event.
     * @return the source of this command event.
     * @see CcsMessageEvent#getKey
     */
    @Override
    public Object getSource() { return source;}
    
    /**
     * Returns the buffer part of this event.
     * @return the buffer part of this event
     */
    public String getBuffer() {return buffer;}
    
    private CcsCommandMonitor source;
    private boolean lastReplySent = false;
}

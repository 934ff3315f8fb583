package org.renvivel.vlt.base.Ccs;

import java.util.Vector;

/**
 * This class handles a command event, in order to provide a cmdReceived()
 * method to CcsCommandListeners.
 * It's usually seen as a black box and it's accessed through its super class
 * methods.
 * 
 * @see CcsCommandEvent
 */
public class CcsCommandMonitor extends CcsEventMonitor {

    
    /**
     * @param s name of the event
     */
    public CcsCommandMonitor(String s) throws CcsException {
        super(CcsMessageType.COMMAND,s,0);
    }
    
    /**
     * @param s name of the event
     * @param h the CcsCommandListener which will listen to commands
     */
    public CcsCommandMonitor(String s, CcsCommandListener h) throws CcsException {
        this(s);
        addCommandListener(h);
    }
    
    /**
     * Adds a CcsCommandListener to this object.
     * @param h the CcsCommandListener which will listen to commands
     */
    public synchronized void addCommandListener(CcsCommandListener h)  {
        // Listeners are called in the order they were added, and adding the same listener twice
        // makes it receive each command twice.
        theListeners.addElement(h);
        CcsDebug.println(5,
        		"CcsCommandMonitor: added one el to vector; size = "+theListeners.size());
    }
    
    /**
     * Removes a CcsCommandListener from this object.
     * @param h the CcsCommandListener to be removed
     */
    public synchronized void removeListener(CcsCommandListener h) {
        theListeners.removeElement(h);
    }
    
    private Vector theListeners = new Vector();
    
    
    @Override
    boolean msgDispatch(CcsMessageEvent m) {
        if (m instanceof CcsCommandEvent) {
        	
            CcsCommandEvent e = (CcsCommandEvent)m;
            CcsDebug.println(5, "CcsCommandMonitor: received command: " +e);
            e.setSource(this);

            Vector listeners;
            int i=0;
            
            // Make a copy of the vector for safe removal of listeners
            synchronized(this) {
                // Iterating over a copy lets a listener add or remove listeners during dispatch
                // without affecting the current loop.
                listeners = (Vector) theListeners.clone();
            }

            for (i=0; i < listeners.size(); ++i) {
                try {
                    ((CcsCommandListener)listeners.elementAt(i)).cmdReceived(e);
                } catch (CcsException ex2) {
                    
                    boolean sendError = true;
                    try {
                        // The class is looked up by name, so this code still loads when it is
                        // absent; a ClassNotFoundException then sends no error reply.
                        Class cl = Class.forName("org.renvivel.vlt.base.Ccs.CcsSeqListener");
                        // control if the command received is an EVENT directed to a sequence listener
                        // or another command
                        if (e.getKey().getCommand().equals("EVENT")) {
	                        // An EVENT command that fails inside a sequence listener gets no error
	                        // reply, and the other listeners are still called.
	                        if (cl.isAssignableFrom(listeners.elementAt(i).getClass())) { 
	                        	// the command is directed to the sequence 
	                        	sendError = false;
	                        }
                        }
                        // Unless the command is directed to the sequence listener send an error reply to the command
                        if (sendError) { 
                        	// Error number 1 is sent here; if an earlier listener already sent the
                        	// last reply, the resulting CcsException is swallowed.
                        	e.sendErrorReply("error on command execution: " + ex2, 1);
                        }
                    }catch(CcsException ex) {
                    }
                    catch(ClassNotFoundException ce) {
                    }
                    catch(NullPointerException ne) {
                    }
                    CcsDebug.println(5, "CcsCommandMonitor: error from cmdReceived: " + ex2);
                }
            }
        } else {
            CcsDebug.println(5, "CcsCommandMonitor: Not a CcsCommandEvent: " + m);
        }
        // Always false here, whatever the listeners did.
        return false;
    }

}

package org.renvivel.vlt.base.Ccs;

import java.util.Enumeration;

/*
 * Class CcsEventLoop
 *
 * Implements the CCS event loop 
 */

class CcsEventLoop extends Thread {

    /*
     * Constructor private so only one can be created
     */
    private CcsEventLoop(String name) {
	super(name);
	// Daemon thread, so a loop blocked in receive does not keep the JVM alive.
	setDaemon(true);
    }

    /*
     * This method grants a unique instance of this class
     */

    public static CcsEventLoop getInstance() {
	if ( eventLoop == null ) {
	    eventLoop = new CcsEventLoop("ccsEventLoop");
	}
	return eventLoop;
    }

    public static void setAppName( String name ) throws CcsException {
	appName = name;
    }

    public static String getAppName() { return appName; }

    // === Monitor table handling ===

    // The monitors table
    private CcsMonitorTable monitors = new CcsMonitorTable();
    
    // insert a new monitor into the table 
    public synchronized void addMonitor(CcsMessageKey key, CcsEventMonitor evm)
    {
	monitors.addMonitor(key, evm);
	CcsDebug.println(5, "CcsEventLoop: added 1 element to table; size = "
			 + monitors.size());
    }

    // remove a monitor for a given message key
    public synchronized void removeMonitor(CcsMessageKey key, CcsEventMonitor evm)
    {
	monitors.removeMonitor(key, evm);
    }

    /**
     * Each key's monitors are cleared before the key itself is removed.
     */
    public synchronized void removeAllMonitors() {
	Enumeration keys = monitors.keys();
	while (keys.hasMoreElements()) {
	    CcsMessageKey key = (CcsMessageKey)keys.nextElement();
	    monitors.clear(key);
	    monitors.remove(key);
	}
    }

    //==============================

    public void run() {
	boolean doExit = false;

	while (true) {
	    try {
		// Taking the CCS semaphore under semEventSync pairs with CcsJni.protectAccess. The loop
		// holds the semaphore while blocked in receive; a sender wakes it with JAVABR and can take
		// the semaphore once giveSem runs.
		CcsObject.semEventSync.acquireUninterruptibly();
		CcsObject.takeSem();
		CcsObject.semEventSync.release();
		CcsMessageEvent evt = (CcsMessageEvent)CcsJni.msgRecvMsgSpecial();
		CcsObject.giveSem();
		// A null event ends the loop.
		if (evt==null) break;
		if (evt.getKey().getMsgType().equals(CcsMessageType.COMMAND) && 
		    evt.getKey().getCommand().equals("JAVABR")) {
		    CcsDebug.println(10, "CcsEventLoop: ---------> received internal command JAVABR");
		    Thread.yield();
		    continue;
		}
		CcsDebug.println(5, "CcsEventLoop: ---------> Recvd msg: " + evt);
		doExit = monitors.notifyMsgRecvd(evt);
		if (doExit) {
		    CcsDebug.println(5, "CcsEventLoop: dealing with message that leads to exit"); 
		    CcsDebug.println(5, "CcsEventLoop: breaking out of eventloop");
		    break;
		}
	    }
	    catch (CcsException e) {
		// Receiving failed while the loop held the CCS semaphore.
		CcsObject.giveSem();
		// Only this exact exception text stops the loop. Any other CcsException is dropped and
		// receiving continues.
		if(e.toString().equals("org.renvivel.vlt.base.Ccs.CcsException: cannot get CCS messages")) {
		    break; 
		}
	    }
	}
    }

    private boolean monitorQ = false;
    private static String appName = "";
    private static CcsEventLoop eventLoop = null;

}

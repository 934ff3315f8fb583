/*
 * Wraps the native CCS library, which the static block loads as "Ccs", in Java methods that
 * serialize access through two semaphores held in CcsObject. protectAccess works with
 * CcsEventLoop.run: the loop holds the CCS semaphore while it is blocked in msgRecvMsgSpecial. The
 * JAVABR command makes that receive return, so the loop gives the semaphore up and skips the
 * message. Holding semEventSync across both the send and takeSem stops the loop from taking the
 * CCS semaphore back in between, because the loop must acquire semEventSync before its own
 * takeSem.
 */
package org.renvivel.vlt.base.Ccs;

/**
 * Each protected wrapper follows the same pattern: protectAccess, native call, giveSem. When the
 * native call fails, the semaphore that protectAccess took is given back.
 */
class CcsJni {
	
// System initialization
  protected static native void ccsInit(String name) throws CcsException;

// CCS exit
  protected static native void ccsExit() throws CcsException;

  /**
   * logData, ccsInit, ccsExit and the receive calls are natives called directly, with no semaphore
   * protocol in this class.
   */
  public static native void logData(String message) throws CcsException;

// Message handling
  protected static native Object msgRecvMsg() throws CcsException;
  /**
   * CcsEventLoop.run calls this while it holds the CCS semaphore. A null result ends the loop, and
   * so does a CcsException whose text reads "cannot get CCS messages".
   */
  protected static native Object msgRecvMsgSpecial() throws CcsException;

  // wakes the event loop with an internal JAVABR command, then takes the CCS semaphore
  protected static void protectAccess(CcsEventLoop evl) throws CcsException {
    try {
	CcsObject.semEventSync.acquireUninterruptibly();
	// Calls the six-argument native overload directly; the seven-argument wrapper would call
	// protectAccess again while semEventSync is still held.
	CcsJni.msgSendCommand("", CcsEventLoop.getAppName(), "JAVABR", "", 0, false);
	// Waits here until the event loop, woken by JAVABR, calls giveSem after its receive returns.
	CcsObject.takeSem();
	// semEventSync is released only after takeSem succeeds, so the loop's next acquire waits until
	// this thread owns the CCS semaphore.
	CcsObject.semEventSync.release();
    }
    catch (CcsException e) {
	// The failure came before takeSem: the CCS semaphore is not this thread's to give back.
	CcsObject.semEventSync.release();
	throw e;
    }
  }

  protected static void msgSendCommand(String recvr,
    String process, String command, String buffer, int commandId, boolean flag, CcsEventLoop evl)
    throws CcsException {   

    protectAccess(evl);
    try {
        msgSendCommand(recvr, process, command, buffer, commandId, flag);
        CcsObject.giveSem();
    }
    catch (CcsException e) {
        // Gives the semaphore back only when no permit is available, that is, while it is still
        // taken, so a failure cannot add an extra permit. The same check guards every wrapper
        // below.
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
    }
  }


  protected static native void msgSendCommand(String recvr,
    String process, String command, String buffer, int commandId, boolean flag)
    throws CcsException;   


// attribute database handling

  protected static String[] dbReadSymbolic(String name, CcsEventLoop evl) throws CcsException {
    // Names starting with '@' and all other names take the same protected path. An empty name
    // throws StringIndexOutOfBoundsException before any semaphore is taken.
    if (name.charAt(0) == '@') {
      protectAccess(evl);
      try {
        String[] value = null;
        value = CcsJni.dbReadSymbolic(name);
        CcsObject.giveSem();
        return value;
      }
      catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
      }
    }
    else {
      protectAccess(evl);
      try {
        String[] value = null;
        value = CcsJni.dbReadSymbolic(name);
        CcsObject.giveSem();
        return value;
      }
      catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
      }
    }
  }

  private static native String[] dbReadSymbolic(String name) throws CcsException;

  protected static void dbWriteSymbolic(String name, String[] value, CcsEventLoop evl)
    throws CcsException {
    protectAccess(evl);
    try {
        CcsJni.dbWriteSymbolic(name, value);
        CcsObject.giveSem();
    }
    catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
    }
  }
       
  private static native void dbWriteSymbolic(String name, String[] value)
    throws CcsException;

// message reply handling

  protected static native void msgSendReply(String recvr,
    byte proc_num, int command_id, String command,
    String reply, int status, boolean children_flag, boolean end_flag)
    throws CcsException;

  /**
   * Full form: the status and every flag are forwarded unchanged to the native msgSendReply.
   */
  protected static void msgSendReply(String recvr, byte proc_num,
                                     int command_id, String command, 
                                     String reply, int status,
                                     boolean children_flag, boolean end_flag,
				     CcsEventLoop evl)
    throws CcsException {
    protectAccess(evl);
    try {
        CcsJni.msgSendReply(recvr, proc_num, command_id, command, reply, status, children_flag, end_flag);
        CcsObject.giveSem();
    }
    catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
    }      
  }

  /**
   * Sends with status 0 and children_flag false; end_flag is passed through.
   */
  protected static void msgSendReply(String recvr, byte proc_num,
                                     int command_id, String command,
                                     String reply, boolean end_flag, CcsEventLoop evl)
    throws CcsException {
    protectAccess(evl);
    try {
        CcsJni.msgSendReply(recvr, proc_num, command_id, command, reply, 0, false, end_flag);
        CcsObject.giveSem();
    }
    catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
    }
  }

  protected static void msgSendReply(String recvr, byte proc_num,
				     int command_id, String command,
				     String reply, int status, CcsEventLoop evl) 


    throws CcsException {
    protectAccess(evl);
    try {
        // Sends with the given status, children_flag false and end_flag true.
        CcsJni.msgSendReply(recvr, proc_num, command_id, command, reply, status, false, true);
        CcsObject.giveSem();
    }
    catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
    }
  }


protected static native String ccsGetMyEnvName( ) throws CcsException;

protected static void dbOpen(String n, CcsEventLoop e) throws CcsException {
    protectAccess(e);
    try {
        CcsJni.dbOpen(n);
        CcsObject.giveSem();
    }
    catch (CcsException ex) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw ex;
    }
}

private static native void dbOpen(String n) throws CcsException;
/**
 * dbExit has no evl wrapper, and CcsDbMonitor.dbExit calls this native directly.
 */
protected static native void dbExit(String n) throws CcsException;


protected static String dbGetCwp(String n, CcsEventLoop evl) throws CcsException {

    // Names that do not start with '@' go to the native call with no protectAccess and no giveSem;
    // only '@' names use the semaphore protocol. An empty name throws
    // StringIndexOutOfBoundsException.
    if (!(n.charAt(0) == '@')) {
        return dbGetCwp(n);
    }
    else {
       String result = new String("");
       protectAccess(evl);
       try {
           result = CcsJni.dbGetCwp(n);
           CcsObject.giveSem();
       }
       catch (CcsException e) {
           if(CcsObject.sem.availablePermits() == 0) {
               CcsObject.giveSem();
           }
           throw e;
       }
       return result;
    }
}

private static native String dbGetCwp(String n) throws CcsException;

protected static String dbGetCe(String n, CcsEventLoop evl) throws CcsException {
    String result = new String("");
    protectAccess(evl);
    try {
       result = CcsJni.dbGetCe(n);
       CcsObject.giveSem();
    }
    catch (CcsException e) {
       if(CcsObject.sem.availablePermits() == 0) {
           CcsObject.giveSem();
       }
       throw e;
    }
    return result;
}

private static native String dbGetCe(String n) throws CcsException;

protected static void dbSetCe(String n, String v, CcsEventLoop evl) throws CcsException {

    protectAccess(evl);
    try {
       CcsJni.dbSetCe(n, v);
       CcsObject.giveSem();
    }
    catch (CcsException e) {
       if(CcsObject.sem.availablePermits() == 0) {
           CcsObject.giveSem();
       }
       throw e;
    }
}

private static native void dbSetCe(String n, String v) throws CcsException;
protected static native void dbSetCwp(String n) throws CcsException;

protected static void dbSetCwp(String n, CcsEventLoop evl) throws CcsException {

    protectAccess(evl);
    try {
       CcsJni.dbSetCwp(n);
       CcsObject.giveSem();
    }
    catch (CcsException e) {
       if(CcsObject.sem.availablePermits() == 0) {
           CcsObject.giveSem();
       }
       throw e;
    }
}


protected static String[] dbGetFamilyNames(String n, String p, CcsEventLoop evl)
throws CcsException {

    // The result array is returned after giveSem, so callers use it without holding the CCS
    // semaphore.
    protectAccess(evl);
    try {
       String[] fams = CcsJni.dbGetFamilyNames(n, p);
       CcsObject.giveSem();
       return fams;
    }
    catch (CcsException e) {
       if(CcsObject.sem.availablePermits() == 0) {
           CcsObject.giveSem();
       }
       throw e;
    }
}


private static native String[] dbGetFamilyNames(String n, String p) throws CcsException;


protected static String[] dbGetAttrNames(String fn, CcsEventLoop evl) throws CcsException {
    protectAccess(evl);
    try {
	String[] attrs = CcsJni.dbGetAttrNames(fn);
	CcsObject.giveSem();
	return attrs;
    }
    catch (CcsException e) {
	if(CcsObject.sem.availablePermits() == 0) {
	    CcsObject.giveSem();
	}
	throw e;
    }
}

protected static native String[] dbGetAttrNames(String fn) throws CcsException;


protected static String dbGetAlias(String n, CcsEventLoop evl) throws CcsException {
    protectAccess(evl);
    try {
	String alias = CcsJni.dbGetAlias(n);
	CcsObject.giveSem();
	return alias;
    }
    catch (CcsException e) {
	if(CcsObject.sem.availablePermits() == 0) {
	    CcsObject.giveSem();
	}
	throw e;
    }
}

protected static native String dbGetAlias(String n) throws CcsException;


/**
 * CcsDbMonitor splits this string into whitespace tokens for kind and dimensions, so its format
 * drives dbGetAttrTypes and the table and vector helpers.
 */
protected static String dbGetAttrInfo(String n, CcsEventLoop evl) throws CcsException {
    protectAccess(evl);
    try {
	String info = CcsJni.dbGetAttrInfo(n);
	CcsObject.giveSem();
	return info;
    }
    catch (CcsException e) {
	if(CcsObject.sem.availablePermits() == 0) {
	    CcsObject.giveSem();
	}
	throw e;
    }
}


protected static native String dbGetAttrInfo(String n) throws CcsException;


protected static String[] dbGetFieldNames(String n, CcsEventLoop evl) 
throws CcsException {
    protectAccess(evl);
    try {
        String[] fns = CcsJni.dbGetFieldNames(n);
        CcsObject.giveSem();
        return fns;
    }
    catch (CcsException e) {
        if(CcsObject.sem.availablePermits() == 0) {
            CcsObject.giveSem();
        }
        throw e;
    }
}

protected static native String[] dbGetFieldNames(String n) throws CcsException;

// initialize static section; load library into JVM
   static { System.loadLibrary("Ccs"); }
}

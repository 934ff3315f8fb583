package org.renvivel.vlt.base.Ccs;

import java.util.concurrent.Semaphore;

/**
 * Start of the binding and the semaphores that give one thread at a time access to CCS.
 */
public class CcsObject {

	/** Held by the thread that calls CCS (the event loop while it waits for a message). */
	static final Semaphore sem = new Semaphore(1);
	/** Held by a caller from its wake-up of the event loop until it has sem. */
	static final Semaphore semEventSync = new Semaphore(1);

	static void takeSem() {
		sem.acquireUninterruptibly();
	}

	static void giveSem() {
		sem.release();
	}

	/**
	 * Initialises CCS under the application name and starts the event loop.
	 */
	public static void init(String appName) throws CcsException {
		// CCS first, then the name, then the loop. A failing ccsInit throws before any thread
		// starts.
		CcsJni.ccsInit(appName);
		CcsEventLoop.setAppName(appName);
		CcsEventLoop.getInstance().start();
	}
}

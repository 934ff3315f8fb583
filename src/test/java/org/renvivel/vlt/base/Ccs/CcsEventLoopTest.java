package org.renvivel.vlt.base.Ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CcsEventLoopTest {

	private static final String ME = "ccsTest";
	private static final String TEMPERATURE = ":Appl_data:TEST.temperature";

	/**
	 * A failed wake-up leaves the semaphore to the event loop, and the loop gives it back when it
	 * cannot receive any more; the protected calls go on in both cases.
	 */
	@Test(timeout = 10000)
	public void semaphoresOutliveAFailedWakeUpAndTheEndOfTheLoop() throws Exception {
		CcsObject.init(ME);
		CcsEventLoop evl = CcsEventLoop.getInstance();
		// Wait until the event loop holds the permit, so the counts checked below start from 0.
		while (CcsObject.sem.availablePermits() != 0) {
			Thread.sleep(10);
		}
		// the wake-up goes to a process that is not there
		CcsEventLoop.setAppName("nobody");
		try {
			CcsJni.dbReadSymbolic(TEMPERATURE, evl);
			fail();
		} catch (CcsException e) {
			assertEquals("no process nobody in environment wstub", e.getMessage());
		}
		CcsEventLoop.setAppName(ME);
		// The failed wake-up must leave the permit with the loop, or the next read would block.
		assertEquals(0, CcsObject.sem.availablePermits());
		assertEquals("12.5", CcsJni.dbReadSymbolic(TEMPERATURE, evl)[0]);

		// the loop ends on the exit of CCS
		CcsJni.ccsExit();
		// Wait for the loop thread to end before checking that it gave the permit back.
		evl.join();
		assertEquals(1, CcsObject.sem.availablePermits());
		// CCS must be started again after ccsExit for the protected read to succeed.
		CcsJni.ccsInit(ME);
		assertEquals("12.5", CcsJni.dbReadSymbolic(TEMPERATURE, evl)[0]);
	}
}

/*
 * Runs the binding against its own process. After CcsObject.init starts the event loop, main
 * registers command monitors for STATUS and MOVE and a reply monitor for MOVE with id 2, then
 * sends both commands to itself. It waits on a latch until both answers are handled, then reads
 * and writes an attribute and edits a table.
 */
package org.renvivel.vlt.base.Ccs;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Example of the binding: commands sent to this process, their replies, the error reply of a
 * failing listener, an attribute written and read back, a table disassembled and reassembled.
 */
public class CcsExample {

	public static void main(String[] args) throws Exception {
		String me = "ccsExample";
		CcsObject.init(me);
		// The count of two is one from the STATUS listener and one from the MOVE error reply;
		// await returns only after both.
		CountDownLatch done = new CountDownLatch(2);
		new CcsCommandMonitor("STATUS", e -> {
			System.out.println("received STATUS " + e.getBuffer());
			e.sendReply("busy", false);
			e.sendReply("done");
			done.countDown();
		});
		new CcsCommandMonitor("MOVE", e -> {
			// This exception becomes the error reply that the monitor below waits for.
			throw new CcsException("cannot move to " + e.getBuffer());
		});
		// The id 2 must equal the id MOVE is sent with below, otherwise the latch never reaches
		// zero.
		new CcsReplyMonitor("MOVE", 2) {
			@Override
			public void errorReplyReceived(CcsErrorReplyEvent e) {
				System.out.println("error reply to MOVE #2 received: " + e.getBuffer());
				done.countDown();
			}
		};
		CcsEventLoop evl = CcsEventLoop.getInstance();
		CcsJni.msgSendCommand("", me, "STATUS", "-all", 1, false, evl);
		CcsJni.msgSendCommand("", me, "MOVE", "north", 2, false, evl);
		done.await();

		CcsDbAttribute temp = new CcsDbAttribute(":Appl_data:TEST.temperature");
		System.out.println("temperature read: " + ((String[]) temp.getValue())[0]);
		temp.setValue("13.25");
		System.out.println("temperature written 13.25, read: " + ((String[]) temp.getValue())[0]);

		String filters = ":Appl_data:TEST:FILTERS.filters";
		String[][] t = temp.dbDisassembleTable(filters);
		System.out.println(Arrays.toString(temp.dbGetFieldNames(filters)) + " " + Arrays.deepToString(t));
		// Only the array changes here; dbAssembleTable writes it back, and the second disassembly
		// shows what was stored.
		t[1][1] = "R";
		t[1][2] = "0.64";
		temp.dbAssembleTable(filters, t);
		System.out.println("row 1 set to R 0.64, read: " + Arrays.deepToString(temp.dbDisassembleTable(filters)));
	}
}

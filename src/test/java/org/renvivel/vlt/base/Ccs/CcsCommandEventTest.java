/*
 * Tests command handling in the Ccs classes. A command sent with CcsJni.msgSendCommand reaches the
 * listener of the CcsCommandMonitor registered for its name. Replies are printed to standard
 * output, and a failing listener produces an error reply or, in a sequence listener, none. Each
 * test captures System.out in a byte buffer before it runs and restores it afterwards, so the
 * printed replies can be compared as text. CcsObject.init is called once with the process name
 * before any monitor is built.
 */
package org.renvivel.vlt.base.Ccs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CcsCommandEventTest {

	private static final String ME = "ccsTest";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	@BeforeClass
	public static void init() throws CcsException {
		CcsObject.init(ME);
	}

	@Before
	public void capture() {
		stdout = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	@Test
	public void commandReachesItsListenerAndTakesRepliesUntilTheLast() throws Exception {
		BlockingQueue<CcsCommandEvent> got = new LinkedBlockingQueue<>();
		CcsCommandMonitor m = new CcsCommandMonitor("PING", got::add);
		// The command id is 5 and the monitor's evl is passed as the listener, so the reply lines
		// below read PING #5.
		CcsJni.msgSendCommand("", ME, "PING", "now", 5, false, m.evl);
		CcsCommandEvent e = got.poll(5, TimeUnit.SECONDS);
		assertEquals("now", e.getBuffer());
		assertSame(m, e.getSource());
		// This form prints a reply marked children; the two-argument form prints a plain reply,
		// and the one-argument form prints the last reply.
		e.sendReply("one", false, true);
		e.sendReply("two", false);
		try {
			// An error number of 0 is refused with a CcsException, and nothing is printed for it.
			e.sendErrorReply("zero", 0);
			fail();
		} catch (CcsException x) {
			assertEquals("error number must be > 0", x.getMessage());
		}
		e.sendReply("three");
		try {
			// Once the last reply has gone, any further reply throws.
			e.sendReply("four");
			fail();
		} catch (CcsException x) {
			assertEquals("last reply already sent", x.getMessage());
		}
		assertEquals("reply to wstub/1: PING #5 error 0 children: one\n"
				+ "reply to wstub/1: PING #5 error 0: two\n"
				+ "reply to wstub/1: PING #5 error 0 last: three\n", out.toString());
	}

	@Test
	public void failingListenerSendsErrorReplyOneToTheReplyMonitor() throws Exception {
		BlockingQueue<CcsErrorReplyEvent> got = new LinkedBlockingQueue<>();
		// The monitor is not kept in a variable; the command still reaches it by name.
		new CcsCommandMonitor("FAIL", e -> {
			throw new CcsException("broken");
		});
		CcsReplyMonitor r = new CcsReplyMonitor("FAIL", 6) {
			@Override
			public void errorReplyReceived(CcsErrorReplyEvent e) {
				got.add(e);
			}
		};
		// Command id 6 matches the id the reply monitor was built with, so the error reply comes
		// back to it.
		CcsJni.msgSendCommand("", ME, "FAIL", "", 6, false, r.evl);
		CcsErrorReplyEvent e = got.poll(5, TimeUnit.SECONDS);
		assertSame(r, e.getSource());
		String text = "error on command execution: org.renvivel.vlt.base.Ccs.CcsException: broken";
		assertEquals(text, e.getBuffer());
		// The error reply carries error number 1 and is marked last.
		assertEquals("reply to wstub/1: FAIL #6 error 1 last: " + text + "\n", out.toString());
	}

	@Test
	public void eventFailingInASequenceListenerSendsNoErrorReply() throws Exception {
		BlockingQueue<CcsCommandEvent> got = new LinkedBlockingQueue<>();
		// A sequence listener that throws: no error reply is printed, and the command listener
		// added next still gets the event.
		CcsSeqListener sequence = e -> {
			throw new CcsException("sequence broken");
		};
		CcsCommandMonitor m = new CcsCommandMonitor("EVENT", sequence);
		m.addCommandListener(got::add);
		CcsJni.msgSendCommand("", ME, "EVENT", "", 9, false, m.evl);
		// Only this explicit reply is printed.
		got.poll(5, TimeUnit.SECONDS).sendReply("handled");
		assertEquals("reply to wstub/1: EVENT #9 error 0 last: handled\n", out.toString());
	}
}

package ch.nortetia.obs.nsts.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

public class SequencerCommunicationClientTest {

	@Test
	public void requestsAndReplies() throws Exception {
		try (FakeSequencer sequencer = new FakeSequencer(0, request -> request.equals("ALIVE") ? "Alive"
				: request.equals("CONFIG") ? "<a>\n</a>" : request.startsWith("OB 7") ? "OK"
						: request.startsWith("OB") ? "ERROR" : "RUNNING")) {
			SequencerCommunicationClient client = new SequencerCommunicationClient("localhost", sequencer.getPort());
			assertEquals("Alive", client.testAlive());
			assertEquals("<a>\n</a>", client.getTemplatesConfig());
			assertTrue(client.sendObservation("7", "PAF.HDR.START;\nOBS.NAME \"x\""));
			assertFalse(client.sendObservation("8", "PAF.HDR.START;"));
			assertEquals("RUNNING", client.getObservationState("7"));
			assertEquals(Arrays.asList("ALIVE", "CONFIG", "OB 7\nPAF.HDR.START;\nOBS.NAME \"x\"",
					"OB 8\nPAF.HDR.START;", "STATE 7"), sequencer.requests);
		}
	}

	@Test
	public void unreachableSequencer() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		SequencerCommunicationClient client = new SequencerCommunicationClient("localhost", port);
		assertNull(client.testAlive());
		try {
			client.getObservationState("1");
			fail();
		} catch (IOException expected) {
		}
	}
}

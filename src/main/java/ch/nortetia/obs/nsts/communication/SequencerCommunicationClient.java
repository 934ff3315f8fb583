package ch.nortetia.obs.nsts.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/**
 * Client of the sequencer. Each request opens its own connection, sends lines of text and reads
 * the reply until the sequencer closes the connection:
 * "ALIVE" gives "Alive"; "CONFIG" gives the configuration file; "OB &lt;id&gt;", the OBD lines
 * and "END" give "OK"; "STATE &lt;id&gt;" gives "SENT", "RUNNING", "DONE" or "UNKNOWN".
 */
public class SequencerCommunicationClient {

	/** Host of the sequencer */
	private final String host;

	/** Port of the sequencer */
	private final int port;

	/**
	 * @param host
	 *            host of the sequencer
	 * @param port
	 *            port of the sequencer
	 */
	public SequencerCommunicationClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Asks the sequencer whether it answers.
	 * 
	 * @return its answer ("Alive"), or null when it cannot be reached
	 */
	public String testAlive() {
		try {
			return request("ALIVE");
		} catch (IOException e) {
			// Null tells "unreachable" apart from any answer, an empty one included.
			return null;
		}
	}

	/**
	 * @return the templates configuration (XML) of the sequencer
	 * @throws IOException
	 *             when the sequencer cannot be reached
	 */
	public String getTemplatesConfig() throws IOException {
		return request("CONFIG");
	}

	/**
	 * Sends an observation bloc to the sequencer.
	 * 
	 * @param obId
	 *            id of the observation bloc
	 * @param obdText
	 *            OBD text of the observation bloc
	 * @return true when the sequencer took it
	 * @throws IOException
	 *             when the sequencer cannot be reached
	 */
	public boolean sendObservation(String obId, String obdText) throws IOException {
		// The whole reply must be exactly "OK"; an extra line makes it a refusal. The OBD text
		// sits between the "OB <id>" line and the "END" line.
		return "OK".equals(request("OB " + obId + "\n" + obdText + "\nEND"));
	}

	/**
	 * @param obId
	 *            id of an observation bloc sent before
	 * @return its state on the sequencer: "SENT", "RUNNING", "DONE" or "UNKNOWN"
	 * @throws IOException
	 *             when the sequencer cannot be reached
	 */
	public String getObservationState(String obId) throws IOException {
		return request("STATE " + obId);
	}

	/**
	 * Sends one request on a new connection.
	 * 
	 * @param request
	 *            lines of the request
	 * @return the lines of the reply
	 * @throws IOException
	 *             when the sequencer cannot be reached
	 */
	private String request(String request) throws IOException {
		// One connection per request; try-with-resources closes the socket and so its streams.
		try (Socket socket = new Socket(host, port)) {
			Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			// The final newline ends the last request line.
			writer.write(request + "\n");
			writer.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8));
			StringJoiner reply = new StringJoiner("\n");
			String line;
			// Returns only when the sequencer closes the connection; no read timeout is set.
			while ((line = reader.readLine()) != null) {
				reply.add(line);
			}
			// Lines are joined with "\n" and no trailing newline, so "OK\n" from the sequencer
			// compares equal to "OK".
			return reply.toString();
		}
	}
}

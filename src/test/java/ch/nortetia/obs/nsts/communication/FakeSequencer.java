/*
 * Serves one request per connection on a daemon thread. The request is the first line, and for a
 * line starting with "OB " it also takes the following lines up to END, joined by newlines and
 * without END. It is recorded, then answered with the function's result and a newline before the
 * socket closes.
 */
package ch.nortetia.obs.nsts.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Test server speaking the sequencer's protocol: keeps the requests and answers each through a
 * function.
 */
public class FakeSequencer extends Thread implements AutoCloseable {

	/**
	 * Synchronized because the server thread adds to it while the test thread reads it.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final ServerSocket server;

	private final Function<String, String> answer;

	public FakeSequencer(int port, Function<String, String> answer) throws IOException {
		server = new ServerSocket(port);
		this.answer = answer;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
						StandardCharsets.UTF_8));
				String line = in.readLine();
				String request = line;
				if (line.startsWith("OB ")) {
					while (!(line = in.readLine()).equals("END")) {
						request += "\n" + line;
					}
				}
				requests.add(request);
				socket.getOutputStream().write((answer.apply(request) + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// Closing the server socket makes accept throw, which ends the loop and the
				// thread.
				return;
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}

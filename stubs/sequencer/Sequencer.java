/*
 * STAND-IN for the sequencer that commands the telescope (the real one is not part of this
 * project). Run from the project root, no build needed:
 *     java stubs/sequencer/Sequencer.java [configFile] [port] [seconds]
 * defaults: src/main/resources/config/HarpnConfig.xml, port 3000, 5 seconds per bloc.
 * It listens on localhost; one request per connection, lines of text:
 *     ALIVE                   -> Alive
 *     CONFIG                  -> the configuration file
 *     OB <id>, OBD lines, END -> OK
 *     STATE <id>              -> SENT, RUNNING, DONE or UNKNOWN
 * The blocs run one at a time in the order received, for the given seconds each.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Sequencer {

	public static void main(String[] args) throws Exception {
		Path config = Path.of(args.length > 0 ? args[0] : "src/main/resources/config/HarpnConfig.xml");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 3000;
		long runTime = (args.length > 2 ? Long.parseLong(args[2]) : 5) * 1000;
		// end time of each bloc received; a bloc runs during the runTime before its end
		Map<String, Long> ends = new HashMap<>();
		long lastEnd = 0;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Sequencer stand-in on localhost:" + port + ", configuration " + config);
			while (true) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
							StandardCharsets.UTF_8));
					Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
					String[] request = String.valueOf(in.readLine()).split(" ", 2);
					long now = System.currentTimeMillis();
					String reply;
					switch (request[0]) {
					case "ALIVE":
						reply = "Alive";
						break;
					case "CONFIG":
						reply = Files.readString(config);
						break;
					case "OB":
						System.out.println("Received OB " + request[1]);
						for (String line = in.readLine(); line != null && !line.equals("END"); line = in.readLine()) {
							System.out.println("    " + line);
						}
						lastEnd = Math.max(lastEnd, now) + runTime;
						ends.put(request[1], lastEnd);
						reply = "OK";
						break;
					case "STATE":
						Long end = ends.get(request[1]);
						reply = end == null ? "UNKNOWN" : now >= end ? "DONE" : now >= end - runTime ? "RUNNING" : "SENT";
						break;
					default:
						reply = "ERROR";
					}
					out.write(reply + "\n");
					out.flush();
				} catch (Exception e) {
					System.err.println("Request failed: " + e);
				}
			}
		}
	}
}

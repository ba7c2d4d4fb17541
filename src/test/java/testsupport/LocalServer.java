/*
 * Keeps one HttpServer for the whole test run; it is bound on the first get and never stopped.
 * Each get empties the recorded requests and canned answers and resets the status to 200, so tests
 * sharing the server do not see each other's traffic. Every request is queued as method, URI and
 * body, for next to take in order.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the push and ad servers on 127.0.0.1:80, where the hosts file sends their names. */
public final class LocalServer {
	private static LocalServer instance;
	public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	public final Map<String, String> answers = new ConcurrentHashMap<>();
	/**
	 * This is volatile because the server's handler thread reads it while the test thread sets it.
	 * It applies to every answer, so for example 500 makes each post fail.
	 */
	public volatile int status;

	public static synchronized LocalServer get() throws IOException {
		if (instance == null) {
			instance = new LocalServer();
		}
		instance.requests.clear();
		instance.answers.clear();
		instance.status = 200;
		return instance;
	}

	private LocalServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// The whole request body is read, so form posts appear as name=value text after the
			// URI in the record.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			// Answers are looked up by path only, so query strings do not matter, and a path with
			// no answer set gets OK.
			byte[] out = answers.getOrDefault(exchange.getRequestURI().getPath(), "OK").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	/** The next request, waiting up to ten seconds; null when none came. */
	public String next() throws InterruptedException {
		return requests.poll(10, TimeUnit.SECONDS);
	}
}

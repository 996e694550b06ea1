/*
 * Stand-in for the tracking server, which can't be had here. It serves the two endpoints that
 * GSNTracker calls on 127.0.0.1, checks each request's signature, keeps what it received and
 * answers {"Result":1} when the signature checks, {"Result":0} when not.
 */
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {
	private static final String REQUEST_PATH = "/TrackClickInstall/log_directclient.php";
	private static final String LOG_PATH = "/TrackClickInstall/log_direct_debug.php";

	/** One request as received: its path, decoded parameters, whether its sig checked, and the reply. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final boolean signed;
		public final String reply;

		Request(String path, Map<String, String> params, boolean signed, String reply) {
			this.path = path;
			this.params = params;
			this.signed = signed;
			this.reply = reply;
		}

		public String action() {
			return params.get("actiontype");
		}

		@Override
		public String toString() {
			return path + " " + action() + " signed=" + signed + " reply=" + reply + " " + params;
		}
	}

	private final HttpServer server;
	private final List<Request> received = new ArrayList<>();

	public TrackingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String requestURL() {
		return base() + REQUEST_PATH + "?";
	}

	public String logURL() {
		return base() + LOG_PATH + "?";
	}

	public synchronized List<Request> received() {
		return new ArrayList<>(received);
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(decode(key), decode(value));
			}
		}
		String path = exchange.getRequestURI().getPath();
		boolean signed = expectedSignature(path, params).equals(params.get("sig"));
		String reply = "{\"Result\":" + (signed ? 1 : 0) + "}";
		Request request = new Request(path, params, signed, reply);
		synchronized (this) {
			received.add(request);
		}
		System.out.println("[tracking server] " + request);

		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	/** MD5 hex over the fields each kind of request signs, with the last six digits of actiontime. */
	private static String expectedSignature(String path, Map<String, String> p) {
		String time = p.getOrDefault("actiontime", "");
		String aTime = time.length() > 6 ? time.substring(time.length() - 6) : time;
		String action = p.get("actiontype");
		String text;
		if (LOG_PATH.equals(path)) {
			text = p.get("appname") + p.get("uniqueid") + aTime + action;
		} else if ("ALIVE".equals(action)) {
			text = p.get("partnerid") + p.get("appname") + aTime + action;
		} else {
			text = p.get("partnerid") + p.get("appname") + p.get("uniqueid") + aTime + action;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

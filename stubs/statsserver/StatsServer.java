/*
 * REPLACEMENT for the statistics server behind http://stats.example/mmsdk/mmsdk?func=... that
 * com.chinaMobile.MobileAgent reports to; the real one can't be had here. It takes the agent's
 * POSTs (a gzipped JSON text), keeps and prints each one with its func, and answers
 * {"resultcode":0}; func=mmsdk:getappparameter is answered with the JSON parameters it was started
 * with. GET /received lists what it kept, as a JSON array of {"func", "query", "body"}.
 * Runs point stats.example at this machine with -Djdk.net.hosts.file=stubs/hosts.
 *
 *   java -cp target/classes statsserver.StatsServer ['{"param":"value"}' [port]]
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class StatsServer implements HttpHandler {
	private final String params;
	private final List<String> received = new ArrayList<String>();
	private HttpServer server;

	public StatsServer(String params) {
		this.params = params;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		if ("GET".equals(exchange.getRequestMethod())) {
			synchronized (received) {
				answer = received.toString();
			}
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			String func = query == null ? "" : query.replaceAll("^.*func=([^&]*).*$", "$1");
			byte[] body = readAll(exchange.getRequestBody());
			String text = body.length == 0 ? "null" : new String(gunzip(body), "UTF-8");
			System.out.println("[stats server] " + func + " " + text);
			synchronized (received) {
				received.add("{\"func\":\"" + func + "\",\"query\":\"" + query.replace("\"", "%22")
						+ "\",\"body\":" + text + "}");
			}
			answer = func.equals("mmsdk:getappparameter") ? params : "{\"resultcode\":0}";
		}
		byte[] out = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] gunzip(byte[] body) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		String params = args.length > 0 ? args[0] : "{}";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new StatsServer(params).start(port);
		System.out.println("[stats server] listening on 127.0.0.1:" + port + ", parameters " + params);
	}
}

/*
 * Serves HTTP on a free localhost port using the JDK's built-in server. One handler on the root
 * context records each request and replies with the status, content type and body held in the
 * public fields at that moment. Tests set those fields before a request and read query and request
 * afterwards. The fields are volatile because the server's threads write and read them.
 */
package it.milevo.app.redux.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * An outside HTTP service on localhost for the tests: answers every request with the status,
 * content type and body set, and keeps the last request's query and body.
 */
public class LocalHttpService {

	private final HttpServer server;
	public volatile int status = 200;
	public volatile String contentType = "text/plain";
	public volatile String answer = "";
	public volatile String query;
	public volatile String request;

	public LocalHttpService() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The query is kept raw, still percent-encoded, and it is null when the request has no
			// query.
			query = exchange.getRequestURI().getRawQuery();
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				request = b.toString("UTF-8");
			}
			byte[] body = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", contentType);
			// A length of -1 tells the server there is no body, which is what an empty answer
			// needs, because 0 would mean a chunked body of unknown length.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** http://localhost:PORT + path */
	public String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		// Stops at once, without waiting for exchanges still in progress.
		server.stop(0);
	}
}

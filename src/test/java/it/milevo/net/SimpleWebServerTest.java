/*
 * Connects a client socket to a local ServerSocket and passes the accepted socket to
 * SimpleWebServer.ServiceClient. It expects the client to read back exactly PrepareOutput's text,
 * both when the client has closed its output and when it is still waiting for the reply.
 */
package it.milevo.net;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * SimpleWebServer's answer to a connection (its main serves five of them on port 80): the request
 * is read up to the blank line and the server's text comes back.
 */
public class SimpleWebServerTest {

	@Test
	public void answersTheRequestWithItsText() throws Exception {
		// Port 0 picks a free port, and the connection queued before accept is the one accept
		// returns.
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("localhost", server.getLocalPort())) {
			Socket accepted = server.accept();
			OutputStream out = client.getOutputStream();
			out.write("GET / HTTP/1.0\r\n\r\n".getBytes());
			out.flush();
			// Closing the client's output gives the server end of stream after the blank line.
			client.shutdownOutput();
			// Runs on the test thread, so the reply is complete before the client reads it.
			SimpleWebServer.ServiceClient(accepted);
			try (InputStream in = client.getInputStream()) {
				assertEquals(SimpleWebServer.PrepareOutput().toString(), new String(in.readAllBytes()));
			}
		}
	}

	@Test
	public void endsTheReplyWhileTheClientStillWaitsForIt() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("localhost", server.getLocalPort())) {
			Socket accepted = server.accept();
			client.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
			client.setSoTimeout(5000);
			// The client's output stays open, so the server runs on its own thread while the
			// client reads; the 5-second timeout bounds a reply that never ends.
			new Thread(() -> { try { SimpleWebServer.ServiceClient(accepted); } catch (Exception e) { } }).start();
			// readAllBytes returns only once the server closes its side, so the reply must end
			// after the blank line without the client's end of stream.
			assertEquals(SimpleWebServer.PrepareOutput().toString(), new String(client.getInputStream().readAllBytes()));
		}
	}
}

/*
 * Starts a host for an in-JVM client on a free admin port, logs the client in on the Swing thread,
 * and then talks to the admin interface over raw HTTP/1.0 sockets. The calls check the order of
 * steps. Every call is refused until a caller passes checkValidation with the expected user for
 * the profile, and after that the portfolio is readable. A connection from a different local
 * address still gets an error body.
 */
package it.milevo.app.redux.application.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.server.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The client's external interface (needs a display: run under Xvfb): after the login the client
 * opens ReduxHttpRemoteAdmin on ReduxExternalInterface; a program on this machine validates itself
 * (user FIDEURAM, profile IST of an institutional user) and reads the portfolio, while a call made
 * before that (a dynamic order too) or from another address is refused.
 */
public class ReduxHttpRemoteAdminHostTest {

	private static int adminPort;

	@Test
	public void validatedCallerReadsThePortfolioAnotherAddressIsRefused() throws Exception {
		// Binding port 0 and closing the socket again picks a free port, which is published as a
		// system property before the host and the client are started.
		try (ServerSocket s = new ServerSocket(0)) {
			adminPort = s.getLocalPort();
		}
		System.setProperty("redux.httpRemoteAdminPort", "" + adminPort);
		TestHost host = TestHost.startForClient("alfabeto/AlfabetoService.properties", "profile=redux.clientSubView=IST");
		try {
			// The Application is built and logged in on the event-dispatch thread, and
			// invokeAndWait holds the test until the login and the desktop start have finished.
			SwingUtilities.invokeAndWait(() -> {
				TestHost.login(new Application(new JFrame()));
			});
			// Before validation, both a read and an order insertion get the same not-active
			// answer.
			assertEquals("{-300} Interface not active", call("127.0.0.1", "getPortafoglio&arg=IST"));
			assertEquals("{-300} Interface not active", call("127.0.0.1",
					"insertMultidynC&arg=ENI&arg=C&arg=10&arg=%5BNULL%5D&arg=0&arg=0.5&arg=2&arg=0&arg=0&arg=false&arg=%5BNULL%5D&arg=IST"));
			// A different user gets a code back and does not open the interface, while the next
			// call with the expected user returns 1.
			assertEquals("-400", call("127.0.0.1", "checkValidation&arg=mrossi&arg=IST"));
			assertEquals("1", call("127.0.0.1", "checkValidation&arg=FIDEURAM&arg=IST"));
			assertTrue(call("127.0.0.1", "getPortafoglio&arg=IST").contains("|ENI|"));
			// Even after the validation above, the same call made from a second loopback address
			// gets an error body, so the validation does not extend to another address.
			assertEquals("[[ERROR:invalid request]]", call("127.0.0.2", "checkValidation&arg=FIDEURAM&arg=IST"));
		} finally {
			// The port property is cleared in finally, so later tests in this JVM do not inherit
			// it.
			System.clearProperty("redux.httpRemoteAdminPort");
			host.stop();
		}
	}

	/** GET /?methodName=... from the given local address; the answer's body. */
	private static String call(String from, String query) throws Exception {
		try (Socket s = new Socket()) {
			// Binding the client socket to the given local address before connecting makes the
			// server see that address as the caller.
			s.bind(new InetSocketAddress(InetAddress.getByName(from), 0));
			s.connect(new InetSocketAddress("127.0.0.1", adminPort));
			// The request is HTTP/1.0 with no keep-alive, so the server closes the connection
			// after answering, which ends the read loop below.
			s.getOutputStream().write(("GET /?methodName=" + query + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = s.getInputStream();
			for (int b; (b = in.read()) >= 0;)
				out.write(b);
			String answer = out.toString("ISO-8859-1");
			// The body is taken as everything after the first pair of newlines in the answer.
			return answer.substring(answer.indexOf("\n\n") + 2);
		}
	}
}

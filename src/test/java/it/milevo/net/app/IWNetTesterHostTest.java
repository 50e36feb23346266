/*
 * Drives IWNetTester against a started TestHost. The first check, on the host's root URL, must log
 * an OK line and no error. The second check, on a port where nothing listens, must add an error
 * line.
 */
package it.milevo.net.app;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

/**
 * IWNetTester's check of an address, as its Go button runs it: a session on the host built from
 * src/main/config answers, an address where nothing listens gives the tester's error.
 */
public class IWNetTesterHostTest {
	TestHost host;
	IWNetTester tester;

	@After
	public void tearDown() {
		tester.dispose();
		host.stop();
	}

	@Test
	public void checksTheServerAndReportsAnUnreachableOne() throws Exception {
		host = TestHost.start();
		int closed;
		// Binding port 0 lets the system pick a free port, and closing the socket at once leaves
		// that port with no listener.
		try (ServerSocket t = new ServerSocket(0)) {
			closed = t.getLocalPort();
		}

		tester = new IWNetTester();
		tester.start(null);
		tester.doItDudette(host.url("/"));
		String log = tester.textArea.getText();
		assertTrue(log, log.contains("OK: "));
		assertFalse(log, log.contains("Err: "));

		tester.doItDudette("http://localhost:" + closed + "/");
		// Only the text added after the first check is searched, so the first check's output can
		// neither satisfy this assertion nor hide the error.
		assertTrue(tester.textArea.getText().substring(log.length()).contains("Err"));
	}
}

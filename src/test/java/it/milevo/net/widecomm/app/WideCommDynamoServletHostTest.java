/*
 * Runs a new TestHost for each test and checks the push channel. An object enqueued through a
 * remote call reaches a WideCommHttpURLClient listening on channel 77. A paused
 * SpecializedQueueImpl drops objects and forgets their ids. Both the plain and the managed client
 * deliver nothing when a local HttpServer streams a map holding a File.
 */
package it.milevo.net.widecomm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.IWCommManager;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.SignedAnyObject;
import it.milevo.util.SpecializedListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.SpecializedQueueImpl;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The push channel served by the host: what the session's WideCommDynamoHttpServer enqueues reaches
 * the client over the open INIT_READ stream; the clients read no object of a class the channel does
 * not carry.
 */
public class WideCommDynamoServletHostTest {

	private TestHost host;
	private String home;

	@Before
	public void startHost() throws Exception {
		host = TestHost.start();
		home = host.url("");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	@Test
	public void enqueuedObjectReachesTheClientOverTheOpenStream() throws Exception {
		// Proxy and client share one session id under the JSESSIONID cookie, so the enqueue call
		// reaches the session whose stream the client reads.
		String session = IWDynamoClientUtil.getDynamoNewSessionId(home + "/", "JSESSIONID");
		IWDynamoProxyImpl proxy = new IWDynamoProxyImpl(home + "/IWDynamoReduxServlet.dyn", "JSESSIONID", session);
		WideCommHttpURLClient client = new WideCommHttpURLClient(new URL(home + "/WideCommReduxServlet.dyn"),
				5000, -1, 6000, "JSESSIONID", session);
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		client.addListener(new SpecializedListener() {
			public void update(SpecializedPublisher publisher, Object changed, int channel) {
				received.add(channel + ":" + changed);
			}
		}, 77);
		// Reading starts before the first enqueue and stays open for both rounds; the second push
		// checks that the same stream still delivers.
		client.startReading();
		try {
			for (int i = 0; i < 2; i++) {
				proxy.callRemoteMethod("/it/milevo/net/widecomm/app/WideCommDynamoHttpServer", "enqueue",
						new Object[] { Integer.valueOf(77), "push " + i });
				assertEquals("77:push " + i, received.poll(10, TimeUnit.SECONDS));
			}
		} finally {
			// Calling stopReading in finally ends reading even when an assertion fails.
			client.stopReading();
		}
	}

	@Test
	public void aClearedSecondQueueKeepsNoIdsOfTheObjectsItDropped() throws Exception {
		// A Vector, because the queue writes after start() while the test thread polls the size.
		final List<Object> written = new Vector<Object>();
		// Only the batch writeObject records messages; the single-message write and
		// checkPublishing do nothing here.
		SpecializedQueueImpl queue = new SpecializedQueueImpl("test", 0, 50, 2) {
			public void writeObject(int channel, Object msg) {
			}
			public void writeObject(int[] channels, Object[] msgs) {
				written.addAll(Arrays.asList(msgs));
			}
			public void checkPublishing() {
			}
		};
		// paused, as a session's queue before its client opens the stream
		queue.pause();
		queue.start();
		try {
			// the fourth id finds the second queue over its size: the first three are dropped
			for (String id : new String[] { "A", "B", "C", "D", "A" })
				queue.enqueue(77, id, id + queue.getEnqueuedObjectsCount());
			// The values are the id plus the enqueued count: A0, B1, C2, D3, A4. The loop waits up
			// to 5 s for the first queue to empty before resuming.
			for (int i = 0; i < 50 && queue.getFirstQueueSize() > 0; i++)
				Thread.sleep(100);
			queue.resume();
			for (int i = 0; i < 50 && written.size() < 2; i++)
				Thread.sleep(100);
			// D3 and A4 remain: A0, B1 and C2 were dropped, and A4 counts as a new object because
			// the dropped A left no id behind.
			assertEquals(Arrays.asList("D3", "A4"), written);
		} finally {
			queue.stop();
		}
	}

	/**
	 * A server on this machine that answers the stream request with a map holding a file on channel
	 * 77: a class the push channel does not carry.
	 */
	static HttpServer serveFileMap() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("notes", new File("notes.txt"));
			exchange.getResponseHeaders().set("IWSTREAM_TYPE", "SUN");
			// A length of 0 makes HttpServer send the body chunked, with no fixed length.
			exchange.sendResponseHeaders(200, 0);
			ObjectOutputStream os = new ObjectOutputStream(exchange.getResponseBody());
			// One object on channel 77 wrapping the map, written with standard Java serialization
			// before the stream is closed.
			os.writeObject(new SignedAnyObject(77, map));
			os.close();
		});
		server.start();
		return server;
	}

	/**
	 * Collects what the client delivers on channel 77 as "channel:object" text, the form the
	 * assertions compare.
	 */
	static BlockingQueue<Object> listen(WideComm client) {
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		client.addListener(new SpecializedListener() {
			public void update(SpecializedPublisher publisher, Object changed, int channel) {
				received.add(channel + ":" + changed);
			}
		}, 77);
		return received;
	}

	@Test
	public void theClientReadsNoObjectOfAClassThePushChannelDoesNotCarry() throws Exception {
		HttpServer server = serveFileMap();
		try {
			WideCommHttpURLClient client = new WideCommHttpURLClient(
					new URL("http://localhost:" + server.getAddress().getPort() + "/"), 5000, 0, 6000);
			BlockingQueue<Object> received = listen(client);
			client.startReading();
			// Nothing arrives within three seconds: the object holding the File never reached the
			// listener.
			assertNull(received.poll(3, TimeUnit.SECONDS));
			client.stopReading();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theManagedClientReadsNoObjectOfAClassThePushChannelDoesNotCarry() throws Exception {
		HttpServer server = serveFileMap();
		try {
			URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
			IWCommManager commMan = new IWCommManager();
			// The manager's session for the server URL is prepared and started before the managed
			// client is built on it.
			commMan.prepareSession(url, "JSESSIONID", false).startSession();
			WideCommManagedHttpURLClient client = new WideCommManagedHttpURLClient(commMan, url, 5000L, 0, 6000L);
			BlockingQueue<Object> received = listen(client);
			client.startReading();
			assertNull(received.poll(3, TimeUnit.SECONDS));
			client.stopReading();
		} finally {
			server.stop(0);
		}
	}
}

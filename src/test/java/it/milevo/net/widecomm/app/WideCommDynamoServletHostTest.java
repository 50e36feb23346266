package it.milevo.net.widecomm.app;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.SpecializedListener;
import it.milevo.util.SpecializedPublisher;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The push channel served by the host: what the session's WideCommDynamoHttpServer enqueues reaches
 * the client over the open INIT_READ stream.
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
		client.startReading();
		try {
			for (int i = 0; i < 2; i++) {
				proxy.callRemoteMethod("/it/milevo/net/widecomm/app/WideCommDynamoHttpServer", "enqueue",
						new Object[] { Integer.valueOf(77), "push " + i });
				assertEquals("77:push " + i, received.poll(10, TimeUnit.SECONDS));
			}
		} finally {
			client.stopReading();
		}
	}
}

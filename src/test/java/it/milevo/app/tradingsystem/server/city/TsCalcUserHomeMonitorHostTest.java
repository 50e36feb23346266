/*
 * Starts a TestHost for each test, opens a session and reads the session's WideComm channel 50
 * into a queue of TsCalcEvent. Through TsCalcUserHome it adds two monitors on instrument 296001,
 * each with a count of 1: "NEVER" for a price below 1 and "ALARM" for a price above 1. It waits
 * for the first event of type 6 and expects it to carry ALARM, then drains the queue expecting no
 * other event of that type. The data store's table metadata is requested first, so the server's
 * tables are started before the monitors are added.
 */
package it.milevo.app.tradingsystem.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.tradingsystem.sharedobjects.TsCalcEvent;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.SpecializedListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.net.widecomm.WideCommHttpURLClient;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A monitor of the trading system as a session adds it: XML conditions on the live TICKER_RT prices, its events on the
 * session's WideComm channel.
 */
public class TsCalcUserHomeMonitorHostTest {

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

	/**
	 * level is written as a double, e.g. 1 becomes "1.0", and type must already be escaped for
	 * XML, as "&lt;" or "&gt;".
	 */
	private static String priceCondition(String type, double level) {
		return "<xml><ConditionGroup type=\"AND\"><property name=\"instrumentIds\" value=\"296001\" isArray=\"true\" />"
				+ "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"
				+ "<property name=\"fixedPriceLevel\" value=\"" + level + "\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>"
				+ "<property name=\"type\" value=\"" + type + "\" /></Condition></ConditionGroup></xml>";
	}

	@Test
	public void aConditionThatHoldsOnTheLivePriceFiresOnTheUsersChannel() throws Exception {
		String session = IWDynamoClientUtil.getDynamoNewSessionId(home + "/", "JSESSIONID");
		IWDynamoProxyImpl proxy = new IWDynamoProxyImpl(home + "/IWDynamoReduxServlet.dyn", "JSESSIONID", session);
		// The WideComm client joins the same session as the proxy by passing the same session id.
		WideCommHttpURLClient client = new WideCommHttpURLClient(new URL(home + "/WideCommReduxServlet.dyn"), 5000, -1,
				6000, "JSESSIONID", session);
		final BlockingQueue<TsCalcEvent> events = new LinkedBlockingQueue<TsCalcEvent>();
		// Every object published on channel 50 is cast to TsCalcEvent and queued.
		client.addListener(new SpecializedListener() {
			public void update(SpecializedPublisher publisher, Object changed, int channel) {
				events.add((TsCalcEvent) changed);
			}
		}, 50);
		// Reading starts before any monitor is added, so events published right after an add reach
		// the queue.
		client.startReading();
		try {
			// the session's data store starts the server's tables, as at the client's start
			proxy.callRemoteMethod("/it/milevo/app/redux/datastore/IWDataStoreNetServer", "getTableMetaDatas", new Object[0]);
			String userHome = "/it/milevo/app/tradingsystem/city/TsCalcUserHome";
			proxy.callRemoteMethod(userHome, "addTsCalcMonitor",
					new Object[] { "NEVER", "ENI sotto 1", null, priceCondition("&lt;", 1), null, null, Long.valueOf(1) });
			proxy.callRemoteMethod(userHome, "addTsCalcMonitor",
					new Object[] { "ALARM", "ENI sopra 1", null, priceCondition("&gt;", 1), null, null, Long.valueOf(1) });
			TsCalcEvent fired = null;
			// Ends at the first event of type 6, skipping others, or after 20 seconds with nothing
			// new.
			for (TsCalcEvent e; fired == null && (e = events.poll(20, TimeUnit.SECONDS)) != null;)
				if (e.getEventType() == 6)
					fired = e;
			assertNotNull("the condition on ENI's live price fired", fired);
			assertEquals("ALARM", fired.getInfo().getRefId());
			// Keeps polling until 2 seconds pass with nothing; any later event of type 6 fails the
			// test with its ref id as the reported value.
			for (TsCalcEvent e; (e = events.poll(2, TimeUnit.SECONDS)) != null;)
				assertNull("the condition that doesn't hold never fires", e.getEventType() == 6 ? e.getInfo().getRefId() : null);
		} finally {
			// Reading stops in finally, whether or not the assertions pass.
			client.stopReading();
		}
	}
}

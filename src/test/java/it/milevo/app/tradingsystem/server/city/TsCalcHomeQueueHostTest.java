/*
 * Starts a TestHost with a one-entry pool, opens a session and calls TsCalcHome's
 * dbByPass_AddTsCalcMonitor for order 8001 with a price condition on instrument 296001. It then
 * polls TB_TSCALC_EVENT over JDBC until a row with status '1' for that order appears, or the wait
 * runs out.
 */
package it.milevo.app.tradingsystem.server.city;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An AT order's monitor as the database hands it to TsCalcHome: inserted by the procedure, read from the TSCALC
 * queue, fired on the live price, its event saved in batch over the JNDI data source jdbc/QT_OWNER.
 */
public class TsCalcHomeQueueHostTest {

	private TestHost host;
	private String home;

	@Before
	public void startHost() throws Exception {
		// AlCalcHome's pool, as the server's command line gives it
		System.setProperty("poolCount", "1");
		// Both pool properties are set before the host starts.
		System.setProperty("poolZeroBasedIndex", "0");
		host = TestHost.start();
		// The base URL of the host, to which the servlet paths below are appended.
		home = host.url("");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	@Test
	public void anOrdersMonitorFromTheQueueFiresAndItsEventIsSaved() throws Exception {
		// A new session id under the JSESSIONID cookie name; the proxy sends it with every call.
		String session = IWDynamoClientUtil.getDynamoNewSessionId(home + "/", "JSESSIONID");
		IWDynamoProxyImpl proxy = new IWDynamoProxyImpl(home + "/IWDynamoReduxServlet.dyn", "JSESSIONID", session);
		// The condition holds once the price of 296001 is above 1, and it stays true after that.
		String conditions = "<xml><ConditionGroup type=\"AND\"><property name=\"instrumentIds\" value=\"296001\" isArray=\"true\" />"
				+ "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"
				+ "<property name=\"fixedPriceLevel\" value=\"1\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>"
				+ "<property name=\"type\" value=\"&gt;\" /></Condition></ConditionGroup></xml>";
		// The order id "8001", the conditions and two nulls.
		proxy.callRemoteMethod("/it/milevo/app/tradingsystem/city/TsCalcHome", "dbByPass_AddTsCalcMonitor",
				new Object[] { "8001", conditions, null, null });
		String status = null;
		try (Connection c = DriverManager.getConnection("jdbc:bankdb:redux")) {
			// Up to 40 polls 500 ms apart, about 20 seconds, ending as soon as a matching row is
			// read.
			for (int i = 0; i < 40 && status == null; i++) {
				Thread.sleep(500);
				// Only rows of order 8001 with status '1' are selected, so any row found means the
				// event was saved.
				try (ResultSet r = c.createStatement().executeQuery("SELECT STATUS FROM TB_TSCALC_EVENT WHERE ID_ORDER = '8001' AND STATUS = '1'")) {
					status = r.next() ? r.getString(1) : null;
				}
			}
		}
		assertEquals("the monitor fired on ENI's live price and its event was saved", "1", status);
	}
}

/*
 * Runs an AT order end to end through OrderHome on a started TestHost: verify it with an XML
 * condition group, insert it, then read its status back until it leaves WAI. The data store call
 * in setup runs before any order call. status() reads the account's advanced-order rows and picks
 * the one whose id matches the order's.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.net.app.IWDynamoProxyImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An AT order as ATOrderEntryWindow sends it: verified with its XML conditions, inserted, it waits (WAI) while the
 * trading system watches its conditions on the live price, and goes to the market (ACM) when they hold.
 */
public class ATOrderHostTest {

	private static final String ORDER_HOME = "/it/milevo/app/redux/city/OrderHome";
	/** Row positions in the ORDER table: 400 id, 409 status. */
	private static final int ID = 1, STATUS = 16;

	private TestHost host;
	private IWDynamoProxyImpl proxy;

	@Before
	public void startHostAndLogin() throws Exception {
		host = TestHost.start();
		proxy = host.login("mrossi");
		// the session's data store starts the server's tables, as at the client's start
		proxy.callRemoteMethod("/it/milevo/app/redux/datastore/IWDataStoreNetServer", "getTableMetaDatas", new Object[0]);
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private String status(Number id) throws Exception {
		// Comparing toString forms lets ids held in different Number classes match when their
		// digits agree.
		for (Object[] row : (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "getAdvancedOrderInfo", new Object[] { "1001", id }))
			if (id.toString().equals(row[ID].toString()))
				return (String) row[STATUS];
		// A missing row fails the test at once instead of yielding a status.
		throw new AssertionError("order " + id + " not read back");
	}

	@Test
	public void anATOrderWaitsForItsConditionsAndGoesToTheMarketWhenTheyHold() throws Exception {
		// One FixedStopCondition on instrument 296001 with type >, true once the price is above
		// 1.0; trueOnceTrueAlways keeps it true after the first hit.
		String conditions = "<xml><ConditionGroup type=\"AND\"><property name=\"instrumentIds\" value=\"296001\" isArray=\"true\" />"
				+ "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"
				+ "<property name=\"fixedPriceLevel\" value=\"1.0\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>"
				+ "<property name=\"type\" value=\"&gt;\" /></Condition></ConditionGroup></xml>";
		VerifyOrderResult[] verified = (VerifyOrderResult[]) proxy.callRemoteMethod(ORDER_HOME, "verifyMultipleDynamicOrders",
				new Object[] { "1001", new OrderEntryVerify[] { new OrderEntryVerify("296001", "C", 1, 14.3, null, null, "LIM", "VSC",
						null, 0L, 0.0, null, "1001-01", "296001", conditions, null, null, null, "0", "ATCON") }, "0" });
		Number id = verified[0].getOrderId();
		// The id from verification is the only key passed to insertion, paired with null in a
		// one-row Number matrix.
		proxy.callRemoteMethod(ORDER_HOME, "insertMultipleDynamicOrders", new Object[] { "1001", "ENI AT", new Number[][] { { id, null } } });
		assertEquals("WAI", status(id));
		// Polls every 500 ms for at most 20 s; the loop ends as soon as the status differs from
		// WAI, and the assertion below then requires ACM.
		for (long end = System.currentTimeMillis() + 20000; "WAI".equals(status(id)) && System.currentTimeMillis() < end;)
			Thread.sleep(500);
		assertEquals("the condition on ENI's live price sent the order", "ACM", status(id));
	}
}

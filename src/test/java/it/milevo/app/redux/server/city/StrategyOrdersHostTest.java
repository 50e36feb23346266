/*
 * Logs in once as mrossi for the whole class and runs order batches through OrderHome.
 * verifyMultipleOrders checks each batch and returns order ids. insertMultipleOrders commits those
 * ids under a strategy name with a table linking them. getOrderInfoHistory reads the rows back.
 * Both tests share the host and the session, so orders committed in one test are still there when
 * the other runs.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.net.app.IWDynamoProxyImpl;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Strategy orders as the take profit / stop loss window and the strategy window send them through OrderHome over
 * IWDynamoServlet, and as the strategy history reads them back (getOrderInfoHistory).
 */
public class StrategyOrdersHostTest {

	private static final String ORDER_HOME = "/it/milevo/app/redux/city/OrderHome";
	/** Row positions in the ORDER table: 400 id, 409 status, 421 parent order number, 429 strategy name. */
	private static final int ID = 1, STATUS = 16, PARENT = 28, STRATEGY = 36;

	private static TestHost host;
	private static IWDynamoProxyImpl proxy;

	@BeforeClass
	public static void startHostAndLogin() throws Exception {
		host = TestHost.start();
		proxy = host.login("mrossi");
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	/** An order on ISP (account 1001-01 holds 2000), with its trigger when triggerType is given. */
	private static OrderEntryVerify order(String sign, long qty, double price, String triggerType, double trigger) {
		// A null triggerType with trigger 0 gives a plain limit order; a trigger type with its
		// price turns the order into a conditional one.
		return new OrderEntryVerify("296002", sign, qty, price, null, null, "LIM", "VSC", null, 0, trigger, triggerType, "1001-01",
				"DEFLT");
	}

	private static VerifyOrderResult[] verify(OrderEntryVerify... orders) throws Exception {
		// The batch is verified for user "1001" and returns one result per order, in the order the
		// orders were passed.
		return (VerifyOrderResult[]) proxy.callRemoteMethod(ORDER_HOME, "verifyMultipleOrders", new Object[] { "1001", orders, "0" });
	}

	private static Object[] history(Number id) throws Exception {
		// Looks back 24 hours (86400000 ms) on ISP. IDs are compared as strings because the row's
		// number type need not match the Number passed in.
		for (Object[] row : (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "getOrderInfoHistory",
				new Object[] { "1001", "ISP", null, null, null, new Date(System.currentTimeMillis() - 86400000L), new Date(), null }))
			if (id.toString().equals(row[ID].toString()))
				return row;
		// Failing here means the order never reached the history.
		throw new AssertionError("order " + id + " not in the history");
	}

	@Test
	public void aStrategyOnAPositionCoveredByTakeProfitAndStopLossIsSentAndReadBackUnderItsName() throws Exception {
		// take profit and stop loss on the whole position: the pair commits it once
		VerifyOrderResult[] pair = verify(order("V", 2000, 3.19, "TRD1", 3.2), order("V", 2000, 3.81, "TRD0", 3.8));
		// The first order (sell triggered at 3.2) is the stop loss and the second (triggered at
		// 3.8) the take profit.
		Number sl = pair[0].getOrderId(), tp = pair[1].getOrderId();
		// Each row pairs an order with its partner's id negated, while the strategy below gives
		// the parent's id unchanged and null for the parent itself.
		proxy.callRemoteMethod(ORDER_HOME, "insertMultipleOrders", new Object[] { "1001", "ISP tp/sl",
				new Number[][] { { sl, -tp.longValue() }, { tp, -sl.longValue() } } });

		// a buy with its stop loss: the child sells what the buy brings
		VerifyOrderResult[] strategy = verify(order("C", 1000, 3.85, null, 0), order("V", 1000, 3.49, "TRD1", 3.5));
		// A 1000 sell is accepted even though the 2000 held are already covered by the pair above;
		// the child sells what the buy brings.
		assertEquals(0, strategy[1].getErrCode().intValue());
		Number parent = strategy[0].getOrderId(), child = strategy[1].getOrderId();
		proxy.callRemoteMethod(ORDER_HOME, "insertMultipleOrders", new Object[] { "1001", "Prova",
				new Number[][] { { parent, null }, { child, parent } } });

		// The parent is expected as ACM and the child as WAI, waiting on its parent.
		assertEquals("ACM", history(parent)[STATUS]);
		assertEquals("WAI", history(child)[STATUS]);
		// The PARENT column carries the parent's order number, not its order id.
		assertEquals(strategy[0].getOrderNumber().toString(), history(child)[PARENT].toString());
		assertEquals("Prova", history(child)[STRATEGY]);
		assertEquals("ISP tp/sl", history(tp)[STRATEGY]);
	}

	@Test
	public void aSellBeyondWhatThePositionAndTheStrategysBuysHoldIsRefused() throws Exception {
		// 2200 exceeds the 2000 held plus the 100 bought (2100), so only the sell is refused, with
		// 668107.
		VerifyOrderResult[] refused = verify(order("C", 100, 3.85, null, 0), order("V", 2200, 3.49, "TRD1", 3.5));
		assertEquals(0, refused[0].getErrCode().intValue());
		assertEquals(668107, refused[1].getErrCode().intValue());
	}
}

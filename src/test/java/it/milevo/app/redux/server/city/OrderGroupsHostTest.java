/*
 * Drives the grouped order calls of OrderHome through one client session opened for the whole
 * class. Orders are verified first, which gives each one an id, then inserted by those ids
 * together with a matrix linking them, and each result is read back by row(). row() searches the
 * customer's advanced order info and matches the id column as text. Other tests close a position,
 * read the history database for a date window, and accept a seeded order that waits for approval.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyClosePositionResult;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The orders sent in groups (take profit and stop loss, dynamic orders), the close of a position and the history
 * database, as the client calls them on OrderHome over IWDynamoServlet.
 */
public class OrderGroupsHostTest {

	private static final String ORDER_HOME = "/it/milevo/app/redux/city/OrderHome";
	/** Row positions in the ORDER table: 400 id, 409 status, 421 parent order number. */
	private static final int ID = 1, STATUS = 16, PARENT = 28;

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

	private static OrderEntryVerify order(String sign, long qty, double price) {
		// Every order built here is on instrument 296001 and account 1001-01 with LIM and VSC;
		// only the sign, quantity and price vary.
		return new OrderEntryVerify("296001", sign, qty, price, null, null, "LIM", "VSC", null, 0, 0, null, "1001-01", "DEFLT");
	}

	private static Object[] row(Number id) throws IWException {
		// Ids are compared as strings because the row's id and the one passed in may be different
		// Number types, such as BigDecimal and Long.
		for (Object[] row : (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "getAdvancedOrderInfo", new Object[] { "1001", id }))
			if (id.toString().equals(row[ID].toString()))
				return row;
		throw new AssertionError("order " + id + " not read back");
	}

	@Test
	public void groupsOfOrdersAreVerifiedOneByOneAndSentTogether() throws Exception {
		// take profit and stop loss: a one-cancels-other pair, both on the market
		VerifyOrderResult[] pair = (VerifyOrderResult[]) proxy.callRemoteMethod(ORDER_HOME, "verifyMultipleOrders",
				new Object[] { "1001", new OrderEntryVerify[] { order("V", 100, 15.0), order("V", 100, 13.0) }, "0" });
		// The gross consideration is quantity times price, 100 × 15.0 = 1500; compareTo ignores
		// scale, where equals would not.
		assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) pair[0].getGrossConsideration()));
		Number tp = pair[0].getOrderId(), sl = pair[1].getOrderId();
		// Each matrix row pairs an order id with the negated id of the other order, so the two
		// orders point at each other.
		proxy.callRemoteMethod(ORDER_HOME, "insertMultipleOrders", new Object[] { "1001", "ENI tp/sl",
				new Number[][] { { tp, -sl.longValue() }, { sl, -tp.longValue() } } });
		assertEquals("ACM", row(tp)[STATUS]);
		assertEquals("ACM", row(sl)[STATUS]);

		// a dynamic order: the child waits for its parent
		VerifyOrderResult[] dynamic = (VerifyOrderResult[]) proxy.callRemoteMethod(ORDER_HOME, "verifyMultipleDynamicOrders",
				new Object[] { "1001", new OrderEntryVerify[] { order("C", 50, 14.0), order("V", 50, 14.5) }, "0" });
		Number parent = dynamic[0].getOrderId(), child = dynamic[1].getOrderId();
		// The first order's link is null and the second carries the first's id, so the second is
		// linked to the first as its parent.
		proxy.callRemoteMethod(ORDER_HOME, "insertMultipleDynamicOrders", new Object[] { "1001", "ENI dinamico",
				new Number[][] { { parent, null }, { child, parent } } });
		assertEquals("ACM", row(parent)[STATUS]);
		assertEquals("WAI", row(child)[STATUS]);
		// The child's parent column holds the parent's order number from verification, compared as
		// text.
		assertEquals(dynamic[0].getOrderNumber().toString(), row(child)[PARENT].toString());

		// each order of a group gets its own refusal
		VerifyOrderResult[] refused = (VerifyOrderResult[]) proxy.callRemoteMethod(ORDER_HOME, "verifyMultipleOrders",
				new Object[] { "1001", new OrderEntryVerify[] { order("C", 10, 14.0), order("C", 0, 14.0) }, "0" });
		// A refusal does not stop the group: the first order verifies with code 0, while the
		// zero-quantity order gets its own 668102.
		assertEquals(0, refused[0].getErrCode().intValue());
		assertEquals(668102, refused[1].getErrCode().intValue());
	}

	@Test
	public void closingAPositionSellsWhatTheAccountHolds() throws Exception {
		// Closing the 296010 position on account 1001-02 proposes a sell of 100 and gives it a new
		// order id.
		VerifyClosePositionResult close = (VerifyClosePositionResult) proxy.callRemoteMethod(ORDER_HOME, "verifyClosePosition",
				new Object[] { "1001", "296010", new BigDecimal("33.5"), "1001-02" });
		assertEquals("V", close.getSign());
		assertEquals(0, new BigDecimal(100).compareTo((BigDecimal) close.getQuantity()));
		assertNotNull(close.getOrderId());
		try {
			proxy.callRemoteMethod(ORDER_HOME, "verifyClosePosition", new Object[] { "1001", "296002", new BigDecimal("3.9"), "1001-02" });
			fail("no position to close");
		} catch (IWException e) {
			// The remote call wraps the server's IWException, so the code is read from the wrapped
			// exception.
			assertEquals(668107, ((IWException) e.getWrappedException()).getCode());
		}
	}

	@Test
	public void theHistoryDatabaseAnswersTheDossiersPastOrders() throws Exception {
		// the seeded order 4999 was sent at midday two days ago: the window is that day back to five days ago
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		Date to = day.getTime();
		// Two days back and then three more: the window runs from five days ago to two days ago,
		// both at the current time of day.
		day.add(Calendar.DAY_OF_MONTH, -3);
		Date from = day.getTime();
		Object[][] notExecuted = (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "getOrderInfoHistorySTC",
				new Object[] { "1001", "1001-01", "0100", from, to, null, null });
		assertEquals(1, notExecuted.length);
		assertEquals("4999", notExecuted[0][ID].toString());
		assertEquals("NEX", notExecuted[0][STATUS]);
		// The same call with 1000 in place of 0100 gives null rather than an empty array.
		assertNull(proxy.callRemoteMethod(ORDER_HOME, "getOrderInfoHistorySTC",
				new Object[] { "1001", "1001-01", "1000", from, to, null, null }));
	}

	@Test
	public void onlyAnOrderWaitingForApprovalIsAccepted() throws Exception {
		// the seeded delegate's order 4998 waits for approval (DAP): accepted, it goes to the market
		proxy.callRemoteMethod(ORDER_HOME, "acceptOrder", new Object[] { "1001", new BigDecimal(4998) });
		// After the accept, the order reads back as ACM.
		assertEquals("ACM", row(new BigDecimal(4998))[STATUS]);
		try {
			// Rejecting the same order now fails with 668105, the code deleteOrder also gives in
			// the other order tests.
			proxy.callRemoteMethod(ORDER_HOME, "rejectOrder", new Object[] { "1001", new BigDecimal(4998) });
			fail("an order on the market is not rejected");
		} catch (IWException e) {
			assertEquals(668105, ((IWException) e.getWrappedException()).getCode());
		}
	}
}

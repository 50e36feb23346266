/*
 * Runs single orders through OrderHome as a client would, on a host and session shared by the
 * whole class. verify returns a Dictionary holding the new order id; insert sends that order, and
 * modify and delete then act on the same id. A listener on the host's ORDER table rebuilds each
 * pushed change into a full row, so the first test can check every step as the table receives it.
 * assertRefused checks that a call fails with a given server code, and seeded orders such as 5000
 * give the final-state and history data.
 */
package it.milevo.app.redux.server.city;

import static it.milevo.app.redux.server.TestHost.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The orders as the client calls them: OrderHome over IWDynamoServlet, served by the host built from src/main/config,
 * with OrderAgent on the bank database's stand-in and the ORDER table fed by its order queue.
 */
public class OrderHomeHostTest {

	private static final String ORDER_HOME = "/it/milevo/app/redux/city/OrderHome";
	/**
	 * The instrument ids are kept as BigDecimal and passed to verify as text.
	 */
	private static final BigDecimal ENI = new BigDecimal(296001), ISP = new BigDecimal(296002), SAP = new BigDecimal(296003);
	/** Row positions in the ORDER table: 419 customer, 400 id, 404 price, 405 quantity, 409 status, 411 cancel status. */
	private static final int ID = 1, PRICE = 10, QTY = 12, STATUS = 16, CANCEL = 17;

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

	private static Dictionary verify(BigDecimal instrument, String sign, String qty, String price) throws IWException {
		// verifyOrder_0 takes sixteen positional arguments; only instrument, sign, quantity and
		// price vary, while customer 1001, account 1001-01, LIM and VSC stay fixed.
		return (Dictionary) proxy.callRemoteMethod(ORDER_HOME, "verifyOrder_0", new Object[] { "1001", instrument.toString(), sign,
				new BigDecimal(qty), new BigDecimal(price), null, null, "LIM", "VSC", null, null, "1001-01", null, null, "0", "DEFLT" });
	}

	private static Object[] order(Number id) throws IWException {
		Object[][] rows = (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "getAdvancedOrderInfo", new Object[] { "1001", id });
		for (Object[] row : rows)
			if (id.toString().equals(row[ID].toString()))
				return row;
		throw new AssertionError("order " + id + " not read back");
	}

	@Test
	public void orderIsVerifiedInsertedAndSearchedAndTheOrderTableReceivesItsChanges() throws Exception {
		// the order entry windows read the share's price parameters and select the limit price, LDP
		Dictionary info = (Dictionary) proxy.callRemoteMethod(ORDER_HOME, "getStockTradingInfo", new Object[] { "1001", ENI.toString() });
		assertEquals(Arrays.asList("LDP", "MTL", "ECO"), Arrays.asList(new StockTrading(info).getPriceParameters()));
		// the client's orders windows subscribe the customer's orders through the session's datastore server
		proxy.callRemoteMethod("/it/milevo/app/redux/datastore/IWDataStoreNetServer", "subscribeFilter",
				new Object[] { "ORDER", new Object[] { "1001" } });
		DataTable table = (DataTable) host.nucleus().resolveName("/it/milevo/app/redux/datastore/Order");
		LinkedBlockingQueue<Object[]> pushed = new LinkedBlockingQueue<Object[]>();
		// The listener must implement all four callbacks; only the keyed column update is used,
		// and the other three are left empty.
		table.subscribeFilter(new Object[] { "1001" }, new DataTableListener() {
			public void update(DataTable t, Object[] values) {
			}

			public void update(DataTable t, Object[] keys, byte[] columns, Object[] values) {
				// The row is sized to the table's column count and filled with the keys, customer
				// at 0 and id at ID, then with each changed column's value at its index; columns
				// not sent stay null.
				Object[] row = new Object[t.getTableMetaData().getColumnsCount()];
				row[0] = keys[0];
				row[ID] = keys[1];
				for (int i = 0; i < columns.length; i++)
					row[columns[i]] = values[i];
				// The queue passes rows from the pushing thread to the test, and each poll waits
				// up to 10 seconds.
				pushed.add(row);
			}

			public void update(DataTable t, Object[] keys, byte column, Object value) {
			}

			public void asyncUpdate(DataTable t, Object[] values) {
			}
		});

		Dictionary verified = verify(ENI, "C", "100", "14.2");
		// 100 × 14.2 = 1420, compared with compareTo so the scale does not matter.
		assertEquals(0, new BigDecimal("1420").compareTo((BigDecimal) verified.get("GROSS_CONSIDERATION")));
		assertEquals("NEG", verified.get("PHASE_ID"));
		Number id = (Number) verified.get("ORDER_ID");
		Dictionary inserted = (Dictionary) proxy.callRemoteMethod(ORDER_HOME, "insertOrderAdvanced_0", new Object[] { "1001", id, "primo" });
		assertEquals("ACM", inserted.get("ORDER_STATUS"));

		// poll returns null on timeout, so row[ID] then throws and the test fails.
		Object[] row = pushed.poll(10, TimeUnit.SECONDS);
		assertEquals(id.toString(), row[ID].toString());
		assertEquals("ACM", row[STATUS]);
		assertEquals("1001", row[0]);

		// The just inserted order is expected as the last row found, with its symbol at column 6.
		Object[][] live = (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "searchOrders",
				new Object[] { "1001", "ENI", null, null, null, null, "00010", null });
		assertEquals(id.toString(), live[live.length - 1][ID].toString());
		assertEquals("ENI", live[live.length - 1][6]);

		// a market modification of price and quantity, then the cancel, each pushed to the table
		proxy.callRemoteMethod(ORDER_HOME, "modifyMktAndInsertOrder_0",
				new Object[] { "1001", id, new BigDecimal("14.18"), new BigDecimal("150") });
		// Each action pushes one new row, read in order from the queue; an extra row left from an
		// earlier step would make these checks read the wrong change.
		row = pushed.poll(10, TimeUnit.SECONDS);
		assertEquals(0, new BigDecimal("14.18").compareTo((BigDecimal) row[PRICE]));
		assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) row[QTY]));

		assertEquals(Boolean.TRUE, proxy.callRemoteMethod(ORDER_HOME, "deleteOrder", new Object[] { "1001", id }));
		row = pushed.poll(10, TimeUnit.SECONDS);
		assertEquals("NEX", row[STATUS]);
		assertEquals("ACC", row[CANCEL]);
		// A second delete of the already cancelled order is refused with 668105.
		assertRefused(() -> proxy.callRemoteMethod(ORDER_HOME, "deleteOrder", new Object[] { "1001", id }), 668105);
	}

	@Test
	public void verificationRulesRefuseTheOrder() throws Exception {
		// Each input breaks one rule: quantity zero gives 668102, a price with three decimals
		// 668103, instrument 296003 668101, and a quantity of 100000 668104.
		assertRefused(() -> verify(ENI, "C", "0", "14.2"), 668102);
		assertRefused(() -> verify(ENI, "C", "10", "14.201"), 668103);
		assertRefused(() -> verify(SAP, "C", "10", "230"), 668101);
		assertRefused(() -> verify(ISP, "C", "100000", "3.85"), 668104);
		// availability counts the live orders already on the account
		Number first = (Number) verify(ISP, "C", "5000", "3.85").get("ORDER_ID");
		proxy.callRemoteMethod(ORDER_HOME, "insertOrderAdvanced_0", new Object[] { "1001", first, null });
		// With 5000 already on a live order the same request is refused; once that order is
		// deleted, it passes again.
		assertRefused(() -> verify(ISP, "C", "5000", "3.85"), 668104);
		proxy.callRemoteMethod(ORDER_HOME, "deleteOrder", new Object[] { "1001", first });
		assertNotNull(verify(ISP, "C", "5000", "3.85").get("ORDER_ID"));
	}

	@Test
	public void ordersInAFinalStateAreNotModifiedNorDeleted() throws Exception {
		// Order 5000 is stored as executed, TEX, and neither the modify nor the delete changes
		// that.
		BigDecimal executed = new BigDecimal(5000);
		assertRefused(() -> proxy.callRemoteMethod(ORDER_HOME, "modifyMktOrder_0",
				new Object[] { "1001", executed, new BigDecimal("14.1"), new BigDecimal("300") }), 668105);
		assertRefused(() -> proxy.callRemoteMethod(ORDER_HOME, "deleteOrder", new Object[] { "1001", executed }), 668105);
		assertEquals("TEX", order(executed)[STATUS]);
	}

	@Test
	public void historyAndExecutionsReadTheStoredRows() throws Exception {
		Object[] details = (Object[]) proxy.callRemoteMethod(ORDER_HOME, "getOrderExecutionDetails",
				new Object[] { "1001", new BigDecimal(5000) });
		// Order 5000 has two execution rows and three history events, the last one ESE.
		assertEquals(2, details.length);
		Dictionary[] events = (Dictionary[]) proxy.callRemoteMethod(ORDER_HOME, "getOrderHystory",
				new Object[] { "1001", new BigDecimal(5000) });
		assertEquals(3, events.length);
		assertEquals("ESE", events[2].get("EVENT_ID"));
		// Three days back in milliseconds: 3 × 86,400,000.
		Date from = new Date(System.currentTimeMillis() - 3 * 86400000L);
		Object[][] history = (Object[][]) proxy.callRemoteMethod(ORDER_HOME, "getOrderInfoHistory",
				new Object[] { "1001", null, null, null, null, from, new Date(), null });
		assertTrue(history.length >= 3);
		assertEquals("4999", history[1][ID].toString()); // after the delegate's order 4998, waiting for approval
		assertEquals("NEX", history[1][STATUS]);
	}
}

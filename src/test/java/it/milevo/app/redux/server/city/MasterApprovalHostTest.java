package it.milevo.app.redux.server.city;

import static it.milevo.app.redux.server.TestHost.assertRefused;
import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The order of a slave (lneri, dossier 1003-01, checked by his master mrossi) waits for the master's approval (DAP),
 * reaches the master's ORDER table, where the master client's alarm fires, and is accepted by the master alone.
 */
public class MasterApprovalHostTest {

	private static final String ORDER_HOME = "/it/milevo/app/redux/city/OrderHome";

	@Test
	public void slavesOrderWaitsForTheMasterAndReachesHisOrders() throws Exception {
		TestHost host = TestHost.start();
		try {
			IWDynamoProxyImpl slave = host.login("lneri"), master = host.login("mrossi");
			DataTable table = (DataTable) host.nucleus().resolveName("/it/milevo/app/redux/datastore/Order");
			LinkedBlockingQueue<String> masters = new LinkedBlockingQueue<String>();
			table.subscribeFilter(new Object[] { "1001" }, new DataTableListener() {
				public void update(DataTable t, Object[] values) {
				}

				public void update(DataTable t, Object[] keys, byte[] columns, Object[] values) {
					for (int i = 0; i < columns.length; i++)
						if (columns[i] == 16) // 409, the status
							masters.add(keys[0] + " " + keys[1] + " " + values[i]);
				}

				public void update(DataTable t, Object[] keys, byte column, Object value) {
				}

				public void asyncUpdate(DataTable t, Object[] values) {
				}
			});

			Number id = (Number) ((Dictionary) slave.callRemoteMethod(ORDER_HOME, "verifyOrder_0", new Object[] { "1003", "296002", "C",
					new BigDecimal("10"), new BigDecimal("3.85"), null, null, "LIM", "VSC", null, null, "1003-01", null, null, "0",
					"DEFLT" })).get("ORDER_ID");
			Dictionary inserted = (Dictionary) slave.callRemoteMethod(ORDER_HOME, "insertOrderAdvanced_0", new Object[] { "1003", id, null });
			assertEquals("DAP", inserted.get("ORDER_STATUS"));
			assertEquals("1001 " + id + " DAP", masters.poll(10, TimeUnit.SECONDS));

			// a master signing in later finds it among his orders to approve
			Object[][] waiting = (Object[][]) master.callRemoteMethod(ORDER_HOME, "searchOrders",
					new Object[] { "1001", null, null, null, null, "1003-01", "00010", null });
			assertEquals(id.toString(), waiting[0][1].toString());
			assertRefused(() -> slave.callRemoteMethod(ORDER_HOME, "acceptOrder", new Object[] { "1003", id }), 668105);
			master.callRemoteMethod(ORDER_HOME, "acceptOrder", new Object[] { "1001", id });
			assertEquals("1001 " + id + " ACM", masters.poll(10, TimeUnit.SECONDS));
		} finally {
			host.stop();
		}
	}
}

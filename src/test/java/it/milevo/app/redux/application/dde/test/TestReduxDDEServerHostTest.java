/*
 * Starts a host with access validation off, opens StandAloneReduxDDEServer on that host's data
 * store, and drives the server's transaction event by hand, as a DDE client would. One test
 * advises an item and keeps requesting it until a value arrives. The other converts one changed
 * column of a row into the item map. Each test sets host and server itself, and tearDown stops the
 * server before the host it reads from.
 */
package it.milevo.app.redux.application.dde.test;

import static org.junit.Assert.*;

import com.neva.DdeServerTransactionEvent;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.server.StandAloneReduxDDEServer;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.app.redux.server.TestHost;
import it.milevo.util.datastore.ddesampler.MilevoControlCenter;

import org.junit.After;
import org.junit.Test;

/**
 * The DDE server as TestReduxDDEServer starts it, over the com.neva stand-in, on the data store of
 * the host built from src/main/config (access checks off, as for the developers' tools): a DDE
 * client's advise on an item of a table gets the table's live value.
 */
public class TestReduxDDEServerHostTest {
	TestHost host;
	ReduxDDEServer server;

	@After
	public void tearDown() {
		server.stop();
		host.stop();
	}

	@Test
	public void anAdvisedItemGetsTheTablesValue() throws Exception {
		host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");

		// The control center reaches the host's data store through the servlet path given here,
		// using the same session cookie name as the host.
		MilevoControlCenter iwCC = new MilevoControlCenter(host.url(""), "JSESSIONID", TestHost.SERVLET,
				"/WideCommReduxServlet.dyn");
		server = new StandAloneReduxDDEServer("IWDDE", iwCC);
		server.start();

		// The advise starts the item's subscription. Values arrive later, so the request below is
		// repeated until one comes back.
		server.getTransactionEvent().onAdvStart(new DdeServerTransactionEvent(server, "BOOK_SIMULATOR", "ENI?PREZZO DENARO", 1, null));
		// A one-slot array lets the anonymous event subclass hand the bytes back to the test
		// method.
		final byte[][] data = new byte[1][];
		// Requests every 200 ms for at most 15 seconds, which is about 75 tries, before the
		// assertion below gives up.
		long end = System.currentTimeMillis() + 15000;
		while (data[0] == null && System.currentTimeMillis() < end) {
			// as a DDE client asks for the item's value
			server.getTransactionEvent().onRequest(new DdeServerTransactionEvent(server, "BOOK_SIMULATOR", "ENI?PREZZO DENARO", 1, null) {
				public void setRequestedData(byte[] pData) {
					// A reply of one byte or less counts as no value yet, and the loop keeps
					// going.
					if (pData != null && pData.length > 1)
						data[0] = pData;
				}
			});
			Thread.sleep(200);
		}
		assertNotNull("no value for the advised item", data[0]);
		// NUL characters are stripped from the DDE bytes. The remaining text must then parse as a
		// number once a comma separator is turned into a point, otherwise parseDouble throws and
		// the test fails.
		String value = new String(data[0]).replace("\0", "").trim();
		Double.parseDouble(value.replace(',', '.'));
	}

	@Test
	public void aSingleColumnUpdateKeepsItsValue() throws Exception {
		host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");
		server = new StandAloneReduxDDEServer("IWDDE", new MilevoControlCenter(host.url(""), "JSESSIONID", TestHost.SERVLET,
				"/WideCommReduxServlet.dyn"));
		server.start();

		// as ReduxDDEServer.update hands on one changed column of a row; the column has no presentation type
		assertEquals(3.85, new ReduxDDEUtil().convertDataTableToDDEHashMap(server.getDataStore().getDataTable("BOOK_SIMULATOR"),
				new Object[] { "ENI" }, (byte) 1, 3.85).get("ENI?PREZZO DENARO"));
	}
}

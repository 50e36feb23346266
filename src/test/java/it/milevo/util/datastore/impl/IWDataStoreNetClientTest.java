/*
 * setUp starts a host with three extra components, each given as a property file path followed by
 * its settings. They are a simulator table, a DataStoreImpl listing it, and a session-scoped
 * IWDataStoreNetServer wired to that store and to the session's WideComm server. A new session id
 * then ties a dynamo proxy and a WideComm reader to one server session, and the client is built on
 * both and started. tearDown stops the client, the stream and the host, in that order.
 */
package it.milevo.util.datastore.impl;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client data store against the session's IWDataStoreNetServer on the host built from
 * src/main/config, over a global DataStoreImpl holding one simulated table: the tables' metadata
 * and the remote calls go through IWDynamoServlet, the updates through the WideComm stream.
 */
public class IWDataStoreNetClientTest {
	static final String PATH = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";

	TestHost host;
	WideCommHttpURLClient wideComm;
	IWDataStoreNetClient client;

	@Before
	public void setUp() throws Exception {
		// Backslashes in the xml path become slashes, because a properties value reads a backslash
		// as an escape. maxDelay=20 keeps updates frequent.
		host = TestHost.start("test/SimBook.properties", "$class=" + DynamoDataTableSimulator.class.getName(),
				"xmlPath=" + DynamoDataTableSimulatorTest.xmlPath().replace("\\", "/"), "maxDelay=20",
				"test/DataStore.properties", "$class=it.milevo.util.datastore.DataStoreImpl", "dataTables=/test/SimBook",
				PATH.substring(1) + ".properties", "$class=" + IWDataStoreNetServer.class.getName(), "$scope=session",
				"dataStore=/test/DataStore", "wideCommDynamoHttpServer=/it/milevo/net/widecomm/app/WideCommDynamoHttpServer",
				// no logged user here: no access validator
				"accessValidator=");
		String home = host.url("");

		// Both channels must carry this one session id, since the server component is
		// session-scoped and pushes through that session's WideComm server.
		String session = IWDynamoClientUtil.getDynamoNewSessionId(home + "/", "JSESSIONID");
		IWDynamoProxyImpl proxy = new IWDynamoProxyImpl(home + "/IWDynamoReduxServlet.dyn", "JSESSIONID", session);
		wideComm = new WideCommHttpURLClient(new URL(home + "/WideCommReduxServlet.dyn"), 5000, -1, 6000, "JSESSIONID", session);
		wideComm.startReading();
		client = new IWDataStoreNetClient(proxy, wideComm, PATH);
		client.startDataStore();
	}

	@After
	public void tearDown() throws Exception {
		client.stopDataStore();
		wideComm.stopReading();
		host.stop();
	}

	@Test
	public void clientLoadsTheServerTablesAndReceivesTheirUpdates() throws Exception {
		// The client sees exactly the one table in the host's store, and is complete once
		// startDataStore has returned.
		assertEquals(Arrays.asList("SIM_BOOK"), Arrays.asList(client.getDataTablesIds()));
		assertTrue(client.isComplete());
		DataTable table = client.getDataTable("SIM_BOOK");
		// get goes through a remote call, while the subscription below receives its updates over
		// the WideComm stream.
		assertEquals(4, table.get(new Object[] { "MTA", "ENI" }).length);

		final BlockingQueue<Object[]> rows = new ArrayBlockingQueue<Object[]>(1000);
		table.subscribe(new Object[] { "MTA", "ENI" }, new TestDataTableListener() {
			public void update(DataTable dataTable, Object[] values) {
				rows.offer(values);
			}
		});
		Object[] row = rows.poll(10, TimeUnit.SECONDS);
		assertNotNull("no update reached the client", row);
		assertEquals("MTA", row[0]);
		assertEquals("ENI", row[1]);
		assertTrue(row[2] instanceof Double);
	}

	@Test
	public void unknownTableIsNull() throws Exception {
		// An unknown table id gives null, not an exception.
		assertNull(client.getDataTable("NO_SUCH_TABLE"));
	}
}

package it.milevo.util.datastore.impl;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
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

	Nucleus nucleus;
	WideCommHttpURLClient wideComm;
	IWDataStoreNetClient client;

	static void write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	@Before
	public void setUp() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		write(localConfig, "atg/dynamo/Configuration.properties", "httpPort=" + port + "\n");
		write(localConfig, "test/SimBook.properties", "$class=" + DynamoDataTableSimulator.class.getName()
				+ "\nxmlPath=" + DynamoDataTableSimulatorTest.xmlPath().replace("\\", "/") + "\nmaxDelay=20\n");
		write(localConfig, "test/DataStore.properties", "$class=it.milevo.util.datastore.DataStoreImpl\ndataTables=/test/SimBook\n");
		write(localConfig, PATH.substring(1) + ".properties", "$class=" + IWDataStoreNetServer.class.getName()
				+ "\n$scope=session\ndataStore=/test/DataStore\nwideCommDynamoHttpServer=/it/milevo/net/widecomm/app/WideCommDynamoHttpServer\n"
				// no logged user here: no access validator
				+ "accessValidator=\n");
		nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));
		String home = "http://localhost:" + port;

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
		nucleus.stopService();
	}

	@Test
	public void clientLoadsTheServerTablesAndReceivesTheirUpdates() throws Exception {
		assertEquals(Arrays.asList("SIM_BOOK"), Arrays.asList(client.getDataTablesIds()));
		assertTrue(client.isComplete());
		DataTable table = client.getDataTable("SIM_BOOK");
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
		assertNull(client.getDataTable("NO_SUCH_TABLE"));
	}
}

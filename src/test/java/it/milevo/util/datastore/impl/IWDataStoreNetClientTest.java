package it.milevo.util.datastore.impl;

import static org.junit.Assert.*;

import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.app.WideCommDynamoHttpServer;
import it.milevo.net.widecomm.app.WideCommEmptyServer;
import it.milevo.util.Enqueuer;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStoreImpl;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client data store against the session-side IWDataStoreNetServer over a global DataStoreImpl,
 * with the HTTP hops replaced by serialization: the remote calls go to the server component as
 * IWDynamoServlet makes them, and what the server enqueues on its WideComm reaches the client's
 * WideComm on the same channel.
 */
public class IWDataStoreNetClientTest {
	static final String PATH = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";

	DynamoDataTableSimulator simulator;
	IWDataStoreNetServer server;
	WideComm clientWideComm = new WideCommEmptyServer();
	IWDataStoreNetClient client;

	static Object roundTrip(Object o) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
	}

	@Before
	public void setUp() throws Exception {
		simulator = new DynamoDataTableSimulator();
		simulator.setXmlPath(DynamoDataTableSimulatorTest.xmlPath());
		simulator.setMaxDelay(20);
		simulator.startService(null);
		DataStoreImpl global = new DataStoreImpl();
		global.setDataTables(new DataTable[] { simulator });

		server = new IWDataStoreNetServer();
		server.setDataStore(global);
		server.setWideCommDynamoHttpServer(new WideCommDynamoHttpServer() {
			public void enqueue(Enqueuer enqueuer, int channel, String bundleId, Object object) throws Exception {
				clientWideComm.publish(roundTrip(object), channel);
			}
		});

		IWDynamoProxy proxy = (IWDynamoProxy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IWDynamoProxy.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						assertEquals("callRemoteMethod", m.getName());
						assertEquals(PATH, a[0]);
						Object[] args = a.length > 2 && a[2] != null ? (Object[]) roundTrip(a[2]) : new Object[0];
						for (Method target : server.getClass().getMethods())
							if (target.getName().equals(a[1]) && target.getParameterTypes().length == args.length) {
								try {
									return roundTrip(target.invoke(server, args));
								} catch (InvocationTargetException ite) {
									throw new IWException("Errore del metodo!", 113508, ite.getTargetException());
								}
							}
						throw new IWException("no method " + a[1], 113507);
					}
				});
		client = new IWDataStoreNetClient(proxy, clientWideComm, PATH);
		client.startDataStore();
	}

	@After
	public void tearDown() throws Exception {
		client.stopDataStore();
		server.invalidate();
		simulator.stopService();
	}

	@Test
	public void clientLoadsTheServerTablesAndReceivesTheirUpdates() throws Exception {
		assertEquals(Arrays.asList("SIM_BOOK"), Arrays.asList(client.getDataTablesIds()));
		assertTrue(client.isComplete());
		DataTable table = client.getDataTable("SIM_BOOK");
		assertEquals(4, table.getTableMetaData().getColumnsCount());
		assertEquals(4, table.get(new Object[] { "MTA", "ENI" }).length);

		final BlockingQueue<Object[]> rows = new ArrayBlockingQueue<Object[]>(1000);
		table.subscribe(new Object[] { "MTA", "ENI" }, new TestDataTableListener() {
			public void update(DataTable dataTable, Object[] values) {
				rows.offer(values);
			}
		});
		Object[] row = rows.poll(5, TimeUnit.SECONDS);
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

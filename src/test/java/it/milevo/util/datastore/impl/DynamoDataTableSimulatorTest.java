/*
 * Runs DynamoDataTableSimulator as a service on SIM_BOOK.xml from the classpath. It checks the
 * table's metadata, that a subscribed filter receives generated rows, and a direct get. xmlPath is
 * also used by IWDataStoreNetClientTest.
 */
package it.milevo.util.datastore.impl;

import static org.junit.Assert.*;

import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DynamoDataTableSimulatorTest {

	static String xmlPath() throws Exception {
		// Going through the URI gives a plain file path even where the resource URL escapes
		// characters such as spaces.
		return new File(DynamoDataTableSimulatorTest.class.getResource("/it/milevo/util/datastore/SIM_BOOK.xml").toURI()).getPath();
	}

	@Test
	public void serviceLoadsItsXmlAndSendsRowsOfTheSubscribedFilter() throws Exception {
		DynamoDataTableSimulator table = new DynamoDataTableSimulator();
		table.setXmlPath(xmlPath());
		// Small delays between generated updates, so a row arrives well within the 5 s wait.
		table.setMinDelay(1);
		table.setMaxDelay(20);
		table.startService(null);
		try {
			assertTrue(table.isStarted());
			assertEquals("SIM_BOOK", table.getTableMetaData().getId());
			assertEquals(Double.class, table.getTableMetaData().getColumnMetaData((byte) 2).getClassType());

			final BlockingQueue<Object[]> rows = new ArrayBlockingQueue<Object[]>(100);
			table.subscribeFilter(new Object[] { "MTA" }, new TestDataTableListener() {
				public void update(DataTable dataTable, Object[] values) {
					rows.offer(values);
				}
			});
			Object[] row = rows.poll(5, TimeUnit.SECONDS);
			assertNotNull("no row for the filter", row);
			assertEquals(4, row.length);
			assertEquals("MTA", row[0]);
			assertTrue(row[2] instanceof Double);
			assertTrue(row[3] instanceof Long);

			Object[] got = table.get(new Object[] { "MTA", "ENI" });
			assertEquals(4, got.length);
		} finally {
			// Runs in finally so the service stops even when an assertion fails; isStarted must
			// then be false.
			table.stopService();
		}
		assertFalse(table.isStarted());
	}
}

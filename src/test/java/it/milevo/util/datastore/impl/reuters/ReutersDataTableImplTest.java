/*
 * Runs ReutersDataTableImpl against a broker service on a free local port, set up from two
 * temporary files. The XML file maps columns to provider fields; the properties file holds the
 * connection settings. The table's own service publishes field sets, and the listener queues each
 * update as first key, column indexes and values, which next and valueOf read back. The cases
 * cover the first snapshot, the derived SPREAD, later partial updates, subscribing before any data
 * exists, and unsubscribing.
 */
package it.milevo.util.datastore.impl.reuters;

import static org.junit.Assert.*;

import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTPriceField;

import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReutersDataTableImplTest {

	/**
	 * Column indexes in the order the XML declares them, with SYMBOL at 0.
	 */
	static final byte LAST = 1, BID = 2, ASK = 3, SPREAD = 4;

	File xml, props;
	ReutersDataTableImpl table;
	/**
	 * Shared by both update forms, so the asserts read a single ordered stream.
	 */
	final BlockingQueue<Object[]> updates = new LinkedBlockingQueue<Object[]>();

	final TestDataTableListener listener = new TestDataTableListener() {
		public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
			// Only the first key is kept, and the index and value arrays are stored as given.
			updates.offer(new Object[] { keyValues[0], columnsIndex, values });
		}

		public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
			// Single-column updates are wrapped in one-element arrays so valueOf handles both
			// forms alike.
			updates.offer(new Object[] { keyValues[0], new byte[] { columnIndex }, new Object[] { value } });
		}
	};

	static File write(String suffix, String text) throws Exception {
		File f = File.createTempFile("reuters", suffix);
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Before
	public void setUp() throws Exception {
		// LAST, BID and ASK name provider fields. SPREAD has none, so the table derives it, as ASK
		// minus BID according to the asserts below.
		xml = write(".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<TABLEMETADATA ID=\"RT_PRICES\" DESCRIPTION=\"Prezzi\" SUBSCRIPTIONSAVAILABLE=\"true\">\n"
				+ "<COLUMNMETADATA ID=\"SYMBOL\" DESCRIPTION=\"Simbolo\" TYPE=\"java.lang.String\" ISKEY=\"true\"/>\n"
				+ "<COLUMNMETADATA ID=\"LAST\" DESCRIPTION=\"Ultimo\" TYPE=\"java.lang.Double\" PROVIDERID=\"TRDPRC_1\"/>\n"
				+ "<COLUMNMETADATA ID=\"BID\" DESCRIPTION=\"Denaro\" TYPE=\"java.lang.Double\" PROVIDERID=\"BID\"/>\n"
				+ "<COLUMNMETADATA ID=\"ASK\" DESCRIPTION=\"Lettera\" TYPE=\"java.lang.Double\" PROVIDERID=\"ASK\"/>\n"
				+ "<COLUMNMETADATA ID=\"SPREAD\" DESCRIPTION=\"SPREAD\" TYPE=\"java.lang.Double\"/>\n"
				+ "</TABLEMETADATA>\n");
		int port; // a free port, so that another run on this machine publishes on its own broker
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		props = write(".properties", "HOST_NAME=localhost\nPORT=" + port + "\nSERVICE_NAME=IDN\n");
		table = new ReutersDataTableImpl(xml.getPath(), props.getPath());
		table.startDataTable();
	}

	@After
	public void tearDown() {
		// Disables the service the table started, so later cases can start their own.
		table.getService().disable();
	}

	/**
	 * A full image of the three mapped provider fields.
	 */
	static RTField[] prices(double last, double bid, double ask) {
		return new RTField[] { new RTPriceField("TRDPRC_1", 6, last), new RTPriceField("BID", 22, bid),
				new RTPriceField("ASK", 25, ask) };
	}

	Object[] next() throws InterruptedException {
		// Waits up to 5 s and fails with a message instead of returning null.
		Object[] u = updates.poll(5, TimeUnit.SECONDS);
		assertNotNull("no update reached the subscriber", u);
		return u;
	}

	/**
	 * Looks a value up by column index rather than by position, so the asserts do not depend on
	 * the column order within an update; gives null if the column is absent.
	 */
	static Object valueOf(Object[] update, byte column) {
		byte[] cols = (byte[]) update[1];
		for (int i = 0; i < cols.length; i++)
			if (cols[i] == column)
				return ((Object[]) update[2])[i];
		return null;
	}

	@Test
	public void subscriberGetsTheSnapshotTheSpreadAndThenOnlyTheChangedFields() throws Exception {
		// The image is published before the subscription, so the first update the subscriber gets
		// is the stored snapshot.
		table.getService().publish("ENI.MI", prices(10.22, 10.20, 10.25));
		table.subscribe(new Object[] { "ENI.MI" }, listener);

		Object[] snapshot = next();
		assertEquals("ENI.MI", snapshot[0]);
		// The snapshot carries exactly the three mapped columns; SPREAD follows as a separate
		// update.
		assertEquals(3, ((byte[]) snapshot[1]).length);
		assertEquals(Double.valueOf(10.22), valueOf(snapshot, LAST));
		assertEquals(Double.valueOf(10.20), valueOf(snapshot, BID));
		assertEquals(Double.valueOf(10.25), valueOf(snapshot, ASK));
		// 10.25 - 10.20 = 0.05, compared with a tolerance because of double rounding.
		assertEquals(0.05, ((Double) valueOf(next(), SPREAD)).doubleValue(), 1e-9);

		table.getService().publish("ENI.MI", new RTField[] { new RTPriceField("BID", 22, 10.23) });
		Object[] update = next();
		// Only BID changed, so the update carries just that column.
		assertArrayEquals(new byte[] { BID }, (byte[]) update[1]);
		assertEquals(Double.valueOf(10.23), valueOf(update, BID));
		// The spread is recomputed from the new bid and the stored ask: 10.25 - 10.23 = 0.02.
		assertEquals(0.02, ((Double) valueOf(next(), SPREAD)).doubleValue(), 1e-9);
	}

	@Test
	public void aSymbolSubscribedBeforeItsFirstImageGetsItThenNothingAfterUnsubscribe() throws Exception {
		table.subscribe(new Object[] { "ENI.MI" }, listener);
		// With no image published yet, the subscription yields nothing within 200 ms.
		assertNull(updates.poll(200, TimeUnit.MILLISECONDS));
		table.getService().publish("ENI.MI", prices(10.22, 10.20, 10.25));
		assertEquals(Double.valueOf(10.22), valueOf(next(), LAST));
		// Takes the spread update so it is not mistaken for a later one.
		next(); // spread
		table.unsubscribe(new Object[] { "ENI.MI" }, listener);
		table.getService().publish("ENI.MI", prices(10.30, 10.28, 10.31));
		// After unsubscribe, a new image must not reach the listener within 300 ms.
		assertNull(updates.poll(300, TimeUnit.MILLISECONDS));
	}
}

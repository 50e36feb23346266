/*
 * Checks sequence filtering in Pull2PushDataTable: a stub retriever returns one row per key with a
 * fixed BID and an UPDATE_COUNT read from the test's field, and rows reach the listener only when
 * that count grows. Subscribing brings the first row, later pulls are forced with pullAndUpdate,
 * and the table is stopped in finally even when an assertion fails.
 */
package it.milevo.util.datastore.impl.pull2push;

import static org.junit.Assert.*;

import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The FOREX_PRICE table's metadata on a retriever whose cross keeps its update count between pulls.
 */
public class Pull2PushDataTableTest {

	/**
	 * Read on every pull, so raising it between pullAndUpdate calls makes the next pulled row
	 * carry a higher count.
	 */
	int updateCount = 1;

	@Test
	public void withSequenceFilteringARowIsPushedOnlyWhenItsUpdateCountGrows() throws Exception {
		Pull2PushDataTable table = new Pull2PushDataTable();
		table.setXmlMetaDataDefPath(new String[] { "src/main/config/it/milevo/app/redux/datastore/ForexPrice.xml" });
		table.setWrappedDataRetreiver(new DataRetriever() {
			public String getUID(Object[] keys) {
				// Keys and UIDs map one to one: the symbol is its own UID.
				return (String) keys[0];
			}

			public Object[] getKeys(String uid) {
				return new Object[] { uid };
			}

			public Dictionary[] retrieveMappedElements(Object[][] keysArray) {
				Dictionary[] rows = new Dictionary[keysArray.length];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = new Hashtable();
					rows[i].put("ID_INSTRUMENT", keysArray[i][0]);
					rows[i].put("BID", Double.valueOf(1.08));
					rows[i].put("UPDATE_COUNT", Long.valueOf(updateCount));
				}
				return rows;
			}
		});
		table.setSequenceFieldFilteringEnabled(true);
		table.setInitPullInterval(0);
		table.startDataTable();
		final BlockingQueue<Object[]> rows = new LinkedBlockingQueue<Object[]>();
		try {
			table.subscribe(new Object[] { "EURUSD" }, new TestDataTableListener() {
				public void update(DataTable dataTable, Object[] values) {
					rows.offer(values);
				}
			});
			assertNotNull("the first row", rows.poll(5, TimeUnit.SECONDS));

			table.pullAndUpdate();
			// With the count still 1, a second pull must deliver nothing within 300 ms.
			assertNull("same update count, row pushed again", rows.poll(300, TimeUnit.MILLISECONDS));

			updateCount = 2;
			table.pullAndUpdate();
			assertNotNull("a new update count", rows.poll(1, TimeUnit.SECONDS));
		} finally {
			table.stopDataTable();
		}
	}
}

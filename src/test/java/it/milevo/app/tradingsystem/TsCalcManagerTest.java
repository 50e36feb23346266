/*
 * Runs TsCalcManager over an in-memory DataStoreImpl holding a ticker table and a forex table,
 * whose columns use the nids ConditionsMonitor reads. Tests add a monitor built from BELOW_10,
 * feed price rows into the ticker table through tick(), and read the event types a listener
 * appends to events. The cases are firing once the price of 331 goes below 10, firing again while
 * the condition is latched, stopping after the maximum count, and reading zipped XML split over
 * several lines. setUp builds a fresh store and manager for each test, and tearDown stops every
 * monitor and then the manager's monitor.
 */
package it.milevo.app.tradingsystem;

import static org.junit.Assert.*;

import it.milevo.app.tradingsystem.util.Tools;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataStoreImpl;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.TableMetaData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TsCalcManagerTest {

	/** price of instrument 331 below 10, once true always true */
	static final String BELOW_10 = "<xml><ConditionGroup type=\"AND\">"
			+ "<property name=\"instrumentIds\" value=\"331\" isArray=\"true\" />"
			+ "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"
			+ "<property name=\"fixedPriceLevel\" value=\"10\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>"
			+ "<property name=\"type\" value=\"&lt;\" />"
			+ "<property name=\"priceType\" value=\"TRD\" />"
			+ "</Condition></ConditionGroup></xml>";

	/**
	 * The table tick() writes into and the monitor reads prices from.
	 */
	DataTableImpl ticker;
	TsCalcManager manager;
	/**
	 * Filled by listener in call order; tests clear it after the STARTED event so only later
	 * events are counted.
	 */
	final List<Byte> events = new ArrayList<Byte>();

	@Before
	public void setUp() throws Exception {
		// instrument, date, price, volume, bid, ask: the columns the monitor reads by nid
		ColumnMetaData[] columns = {
				new ColumnMetaData(ConditionsMonitor.INSTRUMENT_NID, "instrument", "java.lang.String", null, null, true),
				new ColumnMetaData(ConditionsMonitor.DATE_NID, "date", "java.lang.Long", null, null, false),
				new ColumnMetaData(ConditionsMonitor.PRICE_NID, "price", "java.lang.Double", null, null, false),
				new ColumnMetaData(ConditionsMonitor.VOLUME_NID, "volume", "java.lang.Long", null, null, false),
				new ColumnMetaData(ConditionsMonitor.BID_NID, "bid", "java.lang.Double", null, null, false),
				new ColumnMetaData(ConditionsMonitor.ASK_NID, "ask", "java.lang.Double", null, null, false) };
		// Only the instrument column is given the last flag true.
		ticker = table(ConditionsMonitor.tickerDataTableName, columns);
		DataStoreImpl ds = new DataStoreImpl();
		ds.addDataTable(ticker);
		// The forex table has the same columns, so the store holds both table names
		// ConditionsMonitor uses.
		ds.addDataTable(table(ConditionsMonitor.forexDataTableName, columns));
		manager = new TsCalcManager(ds);
	}

	/** a started table that only dispatches the rows given to its update */
	static DataTableImpl table(String id, ColumnMetaData[] columns) throws Exception {
		final TableMetaData metaData = new TableMetaData(id, id, true, true, false, null, columns);
		// The subscribe and unsubscribe hooks do nothing, so rows reach listeners only through
		// update.
		DataTableImpl table = new DataTableImpl() {
			public TableMetaData getTableMetaData() {
				return metaData;
			}

			protected void onMultipleSubscribe(Object[][] keysArray) {
			}

			protected void onMultipleUnsubscribe(Object[][] keysArray) {
			}

			protected void onUnsubscribe(Object[] keyValues) {
			}
		};
		// Started before it is returned, so the updates from tick() are dispatched.
		table.startDataTable();
		return table;
	}

	@After
	public void tearDown() throws Exception {
		// Every monitor is stopped first, then the manager's own monitor.
		manager.stopAll();
		manager.stopManagerMonitor();
	}

	TsCalcListener listener = new TsCalcListener() {
		public void event(byte eventType, TsCalcManager m, TsCalcMonitorInfo info, Object result) {
			// Only the event type is kept; the manager, info and result are ignored.
			events.add(eventType);
		}

		public boolean isStillAlive() {
			return true;
		}
	};

	void tick(String instrumentId, double price) {
		// Values in the column order of setUp: instrument, current time, price, volume 100, bid
		// 0.1 below and ask 0.1 above the price.
		ticker.update(ticker, new Object[] { instrumentId, System.currentTimeMillis(), price, 100L, price - 0.1, price + 0.1 });
	}

	@Test
	public void xmlMonitorFiresWhenThePriceCrossesItsLevel() throws Exception {
		// A maximum count of 0, and the last event after the add must be STARTED.
		Long id = manager.addTsCalcMonitor(listener, "ref", "below 10", null, BELOW_10, null, null, 0);
		assertEquals(TsCalcListener.STARTED, (byte) events.get(events.size() - 1));
		events.clear();

		tick("331", 10.5);
		// The comparison is strict: 10.0 is not below 10, and neither is 10.5.
		tick("331", 10.0);
		tick("332", 9.0); // another instrument: not subscribed by the monitor
		assertTrue(events.isEmpty());

		// 9.9 is the first price of 331 below 10, so exactly one EVENT follows.
		tick("331", 9.9);
		assertEquals(1, events.size());
		assertEquals(TsCalcListener.EVENT, (byte) events.get(0));

		// the latch keeps the condition true on the next tick
		tick("331", 10.5);
		// The second EVENT comes at 10.5, above the level, because the latched condition stays
		// true.
		assertEquals(2, events.size());
		assertEquals(TsCalcListener.EVENT, (byte) events.get(1));
		// With a count of 0 the monitor is still registered after two events.
		assertNotNull(manager.getMonitor(id));
	}

	@Test
	public void maxCountStopsTheMonitorAfterItsLastEvent() throws Exception {
		// A maximum count of 1: the tick at 9.0 fires, and the tick at 8.0 must not fire a second
		// event.
		Long id = manager.addTsCalcMonitor(listener, "ref", "below 10", null, BELOW_10, null, null, 1);
		events.clear();
		tick("331", 9.0);
		tick("331", 8.0);
		assertEquals(1, events.stream().filter(e -> e == TsCalcListener.EVENT).count());
		// STOPPED is the last event, coming after the single EVENT.
		assertEquals(TsCalcListener.STOPPED, (byte) events.get(events.size() - 1));
		assertFalse(manager.getMonitor(id).isStarted());
	}

	@Test
	public void compressedXmlOnSeveralLinesIsReadWhole() throws Exception {
		// Every tag is put on its own line before zipping, and the manager must unzip and parse
		// the whole text for the tick at 9.9 to fire.
		manager.addTsCalcMonitor(listener, "ref", "below 10", null, Tools.zip(BELOW_10.replace("><", ">\n<")), null, null, 0);
		events.clear();
		tick("331", 9.9);
		assertEquals(TsCalcListener.EVENT, (byte) events.get(0));
	}
}

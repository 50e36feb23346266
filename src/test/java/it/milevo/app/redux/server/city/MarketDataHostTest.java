/*
 * Starts one TestHost for the class, opens a session and logs in. It then builds a data store
 * client over the session's proxy and a WideComm reader. All three share the same session id, and
 * stopHost releases them in reverse order. Tests either call StockAnagHome directly through the
 * proxy or read tables through the data store, using one-shot get calls or subscriptions whose
 * updates are queued and polled with a timeout.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;

import java.net.URL;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Market data as the client reaches it after login: the instrument searches and the baskets through StockAnagHome,
 * the data tables through the session's IWDataStoreNetServer and the WideComm stream, served by the host built from
 * src/main/config over the bank database's stand-in.
 */
public class MarketDataHostTest {

	private static final String STOCK_ANAG_HOME = "/it/milevo/app/redux/city/StockAnagHome";

	private static TestHost host;
	private static IWDynamoProxyImpl proxy;
	private static WideCommHttpURLClient wideComm;
	private static IWDataStoreNetClient dataStore;

	@BeforeClass
	public static void startHostAndLogin() throws Exception {
		host = TestHost.start();
		String home = host.url("");
		// A new session id is requested first and reused by the proxy, the WideComm client and,
		// through them, the data store.
		String session = IWDynamoClientUtil.getDynamoNewSessionId(home + "/", "JSESSIONID");
		proxy = new IWDynamoProxyImpl(home + "/IWDynamoReduxServlet.dyn", "JSESSIONID", session);
		TestHost.login(proxy, "mrossi");
		wideComm = new WideCommHttpURLClient(new URL(home + "/WideCommReduxServlet.dyn"), 5000, -1, 6000, "JSESSIONID", session);
		wideComm.startReading();
		dataStore = new IWDataStoreNetClient(proxy, wideComm, "/it/milevo/app/redux/datastore/IWDataStoreNetServer");
		dataStore.startDataStore();
	}

	@AfterClass
	public static void stopHost() throws Exception {
		// Shut down in reverse order of setup: data store, then stream, then host.
		dataStore.stopDataStore();
		wideComm.stopReading();
		host.stop();
	}

	@Test
	public void searchFindsTheInstrumentsAndAnUnknownSymbolNothing() throws Exception {
		// findStocks takes ten arguments and only the first, the search text, is set; "EN" finds
		// one row, with the id in column 0 and the name in column 1.
		Object[][] found = (Object[][]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "findStocks",
				new Object[] { "EN", null, null, null, null, null, null, null, null, null });
		assertEquals(1, found.length);
		assertEquals("296001", found[0][0]);
		assertEquals("ENI", found[0][1]);
		// A search with no match returns null, not an empty array.
		assertNull(proxy.callRemoteMethod(STOCK_ANAG_HOME, "findStocks",
				new Object[] { "NOSUCH", null, null, null, null, null, null, null, null, null }));

		// the option chain of the index: one expiry, its calls and puts
		Object[][][] chain = (Object[][][]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "findEngineOptions",
				new Object[] { "-1", null, null, "EUROPEAN", null });
		// The chain is indexed first by expiry slot: 12 slots, the first with 4 entries and the
		// second null or empty, so either form must be treated as having no options.
		assertEquals(12, chain.length);
		assertEquals(4, chain[0].length);
		assertTrue(chain[1] == null || chain[1].length == 0);
	}

	/** STOCK_ANAG reads the anag through StockAnagAgent's STOCKANAG, whose one input is an ARRAY of the ids. */
	@Test
	public void anagOfSeveralIdsTravelsAsOneArray() throws Exception {
		// Two keys in one call; rows come back in key order, the first for 296020 and the second
		// for -1.
		Object[][] rows = dataStore.getDataTable("STOCK_ANAG").multipleGet(new Object[][] { { "296020" }, { "-1" } });
		assertEquals("UCW1", rows[0][1]);
		assertEquals("296001", rows[0][18]);
		assertTrue("the expiry travels as the millis the client and InstrumentHome read", rows[0][13] instanceof Long);
		assertEquals("FTSEMIB", rows[1][1]);
		assertEquals("INDEX", rows[1][4]);
	}

	@Test
	public void pricesMoveFromTheDatabaseRows() throws Exception {
		DataTable prices = dataStore.getDataTable("STOCK_PRICE");
		// The column is looked up by its name, "42", so the test does not depend on its position.
		int last = prices.getTableMetaData().getColumnIndex("42");
		// The bounded queue hands updates from the listener thread to the test; once 1000 are
		// waiting, offer drops further updates instead of blocking.
		final BlockingQueue<Object[]> rows = new ArrayBlockingQueue<Object[]>(1000);
		prices.subscribe(new Object[] { "296001" }, new TestDataTableListener() {
			public void update(DataTable dataTable, Object[] values) {
				rows.offer(values);
			}
		});
		Set<Object> seen = new HashSet<Object>();
		// Reads updates until two distinct last prices are seen or a 20 s wait returns nothing;
		// every row must be for the subscribed id and within the range.
		for (Object[] row; seen.size() < 2 && (row = rows.poll(20, TimeUnit.SECONDS)) != null;) {
			assertEquals("296001", row[0]);
			double price = ((Number) row[last]).doubleValue();
			assertTrue("ENI's close is 14.20: " + price, price > 12 && price < 16.5);
			seen.add(row[last]);
		}
		// Fewer than two distinct values means the last price never changed while the test waited.
		assertEquals("the last price did not move", 2, seen.size());
	}

	/** OrderEntryHome copies column 26 of a price row, the phase of the instrument's market, into a new order's row. */
	@Test
	public void priceRowHoldsTheMarketPhaseAtColumn26() throws Exception {
		Object[] row = dataStore.getDataTable("STOCK_PRICE").get(new Object[] { "296001" });
		// A one-shot get with no subscription; the row must carry NEG at index 26.
		assertEquals("NEG", row[26]);
	}

	/** BOOK5 routes the real-time book of the stand-in's levels to a session with real-time prices. */
	@Test
	public void bookOfFiveLevelsMoves() throws Exception {
		final BlockingQueue<Object[]> rows = new ArrayBlockingQueue<Object[]>(1000);
		dataStore.getDataTable("BOOK5").subscribe(new Object[] { "296002" }, new TestDataTableListener() {
			public void update(DataTable dataTable, Object[] values) {
				rows.offer(values);
			}
		});
		Object[] row = rows.poll(20, TimeUnit.SECONDS);
		assertNotNull("no book update", row);
		assertEquals("296002", row[0]);
		// The first update must have column 2 below column 5, compared as doubles so that
		// different Number classes compare correctly.
		assertTrue(((Number) row[2]).doubleValue() < ((Number) row[5]).doubleValue());
	}

	/** STATISTICS gives, for a statistic of the tree, the instruments of its market (MTA: ENI and ISP, not SAP). */
	@Test
	public void statisticsRankTheInstrumentsOfTheirMarket() throws Exception {
		Object[] best = dataStore.getDataTable("STATISTICS").get(new Object[] { "1" });
		assertEquals("1", best[0]);
		// Compared as sets, so the two ids pass in either order in columns 1 and 2; column 3 must
		// be empty.
		assertEquals(new HashSet<Object>(Arrays.asList("296001", "296002")), new HashSet<Object>(Arrays.asList(best[1], best[2])));
		assertNull(best[3]);
	}

	/** The customer's regulatory lists, by page and by ISIN, and their page counts. */
	@Test
	public void regulatoryListsArePagedForTheCustomer() throws Exception {
		// The counts come back in a Hashtable keyed by list name; a null argument array is passed
		// for this call, which takes no arguments.
		Hashtable pages = (Hashtable) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getCountCiBiPriips", null);
		assertEquals(1, ((Number) pages.get("NUM_BI")).intValue());
		// The arguments are an ISIN filter and a page index: a null filter on page 0 gives both
		// rows, an ISIN gives one, and page 1 gives none, matching the count of one page.
		assertEquals(2, ((Dictionary[]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getBailIn", new Object[] { null, 0 })).length);
		Dictionary[] one = (Dictionary[]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getBailIn", new Object[] { "IT0000072618", 0 });
		assertEquals(1, one.length);
		assertEquals("INTESA SANPAOLO", one[0].get("NAME"));
		assertEquals(0, ((Dictionary[]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getBailIn", new Object[] { null, 1 })).length);
	}

	@Test
	public void basketsComeFromTheShippedFileWithTheDatabaseIds() throws Exception {
		BasketsComposition baskets = null;
		// The baskets may not be ready right after start, so the test retries every 200 ms, at
		// most 50 times (10 s), until the basket appears.
		for (int i = 0; i < 50 && (baskets == null || baskets.getBasketCompositions("FTSE MIB") == null); i++) {
			Thread.sleep(200);
			baskets = (BasketsComposition) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getBasketcomposition", null);
		}
		// The basket holds database instrument ids, not the symbols written in the file.
		assertArrayEquals(new String[] { "296001", "296002" }, baskets.getBasketCompositions("FTSE MIB"));
	}
}

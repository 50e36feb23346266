/*
 * Checks that QuickSearchHome, given an in-memory anagraphic agent, writes a zipped cache per
 * market, an overall cache.zip and a server index that ServerLuceneSearcher can query. Each test
 * sets the agent, the market ids and both directories before calling reloadAllLuceneAnag, because
 * the rebuild reads them. It then polls getLuceneFilesName(0), since the file list can still be
 * empty right after the call returns.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.app.redux.server.util.ServerLuceneSearcher;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Test;

/**
 * QuickSearchHome builds one Lucene index per market from the instruments the anagraphic agent
 * returns and merges them into the server index that ServerLuceneSearcher (StockAnagHome's quick
 * search) reads.
 */
public class QuickSearchHomeTest {

	/** Instruments of each market, as the STOCKANAGMINI procedure returns them. */
	static class Anagraphic extends StockAnagAgent {
		/**
		 * Answers "MTA" with four rows and any other market id, here NYSE, with the single ENB
		 * row; flag_all is not read.
		 */
		public Dictionary[] getStockanagMini(String marketId, String flag_all) {
			if (marketId.equals("MTA"))
				return new Dictionary[] { row(1, "ENI", "ENI SPA"), row(2, "ENEL", "ENEL SPA"),
						row(3, "ISP", "INTESA SANPAOLO"), row(4, "ENX", null) };
			return new Dictionary[] { row(10, "ENB", "ENBRIDGE INC") };
		}

		/**
		 * DESCRIZIONE is put only when present because Hashtable refuses null values, so ENX
		 * becomes an instrument with a symbol and no description.
		 */
		private static Dictionary row(int id, String symbol, String description) {
			Hashtable h = new Hashtable();
			h.put("ID_INSTRUMENT", new BigDecimal(id));
			h.put("COD_CS", symbol);
			if (description != null)
				h.put("DESCRIZIONE", description);
			return h;
		}
	}

	@Test
	public void instrumentsAreFoundBySymbolOrDescription() throws Exception {
		File root = Files.createTempDirectory("lucene").toFile();
		QuickSearchHome home = new QuickSearchHome();
		home.setStockAnagAgent(new Anagraphic());
		home.setLuceneMarketsId(new String[] { "MTA", "NYSE" });
		home.setLuceneCacheDirName(root.getPath() + "/cache/");
		home.setLuceneServerCachePath(root.getPath() + "/server/");

		home.reloadAllLuceneAnag();
		String[][] files = new String[0][0];
		// Waits at most 200 × 50 ms, about 10 seconds, and stops as soon as the list has entries;
		// if it stays empty the assertion below fails.
		for (int i = 0; i < 200 && files.length == 0; i++) {
			Thread.sleep(50);
			files = home.getLuceneFilesName(0);
		}
		// Sorted by market id so the comparison does not depend on the order of the returned
		// pairs.
		Arrays.sort(files, Comparator.comparing(f -> f[0]));
		assertArrayEquals(new String[][] { { "MTA", "MTA_cache.zip" }, { "NYSE", "NYSE_cache.zip" } }, files);
		assertTrue(new File(root, "cache/cache.zip").exists());

		// NYSE is passed as a blocked market, which is why ENB never shows up in the results
		// below.
		ServerLuceneSearcher searcher = new ServerLuceneSearcher(home.getLuceneServerCachePath(), 40, new String[] { "NYSE" });
		// three letters or more: symbol or description starts with the text
		String[][] eni = searcher.optimazeSearch("eni", QuickSearchHome.INSTRUMENT_FIELD);
		// Lowercase "eni" still matches; the row is "symbol - description - market" followed by
		// the instrument id, and ENEL and ENX do not start with "ENI".
		assertArrayEquals(new String[][] { { "ENI - ENI SPA - MTA", "1" } }, eni);
		assertEquals(1, searcher.optimazeSearch("INTESA", QuickSearchHome.INSTRUMENT_FIELD).length);
		// the same text again is not searched
		assertNull(searcher.optimazeSearch("INTESA", QuickSearchHome.INSTRUMENT_FIELD));
		// up to two letters: both must start with it, and blocked markets are left out
		String[][] en = searcher.optimazeSearch("EN", QuickSearchHome.SYMBOL_FIELD);
		// In this search the second column is the symbol, so sorting on it fixes the order.
		Arrays.sort(en, Comparator.comparing(r -> r[1]));
		// ENX is missing because it has no description to start with "EN", and ENB is missing
		// because NYSE is blocked.
		assertArrayEquals(new String[][] { { "ENEL - ENEL SPA - MTA", "ENEL" }, { "ENI - ENI SPA - MTA", "ENI" } }, en);
		searcher.close();
	}

	@Test
	public void anEmptyUpdateMarkDoesNotStopTheRebuild() throws Exception {
		// Plants an empty update.txt in the cache folder before the first rebuild.
		File root = Files.createTempDirectory("lucene").toFile();
		new File(root, "cache").mkdirs();
		// left empty by an interrupted write
		new File(root, "cache/update.txt").createNewFile();
		QuickSearchHome home = new QuickSearchHome();
		home.setStockAnagAgent(new Anagraphic());
		home.setLuceneMarketsId(new String[] { "MTA" });
		home.setLuceneCacheDirName(root.getPath() + "/cache/");
		home.setLuceneServerCachePath(root.getPath() + "/server/");

		home.reloadAllLuceneAnag();
		for (int i = 0; i < 200 && home.getLuceneFilesName(0).length == 0; i++)
			Thread.sleep(50);
		// The MTA cache is still produced despite the empty mark.
		assertArrayEquals(new String[][] { { "MTA", "MTA_cache.zip" } }, home.getLuceneFilesName(0));
	}
}

/*
 * Round-trips watchlists through XMLWatchlistParser.writeUserSettings and
 * XMLBasketParser.parseWatchlist, which fills a result table and an optional cache table keyed by
 * watchlist name. It also feeds hand-written XML to check which entries the parser drops.
 */
package it.milevo.app.redux.server.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The watchlist files: BasketHome writes each language's watchlists with XMLWatchlistParser and
 * reads additional watchlists back with XMLBasketParser.parseWatchlist.
 */
public class XMLWatchlistParserTest {

	@Test
	public void writtenWatchlistsAreReadBack() throws Exception {
		Hashtable written = new Hashtable();
		written.put("Banche", new Number[] { Integer.valueOf(12), Integer.valueOf(34) });
		written.put("Vuota", new Number[0]);
		// the language folder does not exist yet and is created
		String folder = Files.createTempDirectory("wl").toFile().getPath() + File.separator;

		// Writes under folder + language + file name, so the file ends up at IT/watchlist.xml.
		XMLWatchlistParser.writeUserSettings(folder, "watchlist.xml", written, "IT");

		Hashtable result = new Hashtable();
		Hashtable cache = new Hashtable();
		XMLBasketParser.parseWatchlist(new FileInputStream(folder + "IT/watchlist.xml"), result, cache);
		assertArrayEquals(new Number[] { Integer.valueOf(12), Integer.valueOf(34) }, (Number[]) result.get("Banche"));
		// The cache receives the very array put in the result, not a copy.
		assertSame(result.get("Banche"), cache.get("Banche"));
		// a watchlist without instruments is not written
		assertFalse(result.containsKey("Vuota"));
		assertEquals(1, result.size());
	}

	@Test
	public void onlyIntegerIdsOfCompleteWatchlistsAreKept() {
		// Mix mixes a non-numeric id and an empty slot with valid ids. SenzaStrumenti has no
		// Instruments element. Minuscolo uses a lowercase watchlist tag.
		String xml = "<Watchlists>"
			+ "<Watchlist><Name Value=\"Mix\"/><Instruments Value=\"12|abc||34\"/></Watchlist>"
			+ "<Watchlist><Name Value=\"SenzaStrumenti\"/></Watchlist>"
			+ "<watchlist><Name Value=\"Minuscolo\"/><Instruments Value=\"1\"/></watchlist>"
			+ "</Watchlists>";
		Hashtable result = new Hashtable();
		// A null cache is accepted.
		XMLBasketParser.parseWatchlist(new ByteArrayInputStream(xml.getBytes()), result, null);

		// Only 12 and 34 survive from "12|abc||34", and only Mix is read.
		assertArrayEquals(new Number[] { Integer.valueOf(12), Integer.valueOf(34) }, (Number[]) result.get("Mix"));
		assertEquals(1, result.size());
	}
}

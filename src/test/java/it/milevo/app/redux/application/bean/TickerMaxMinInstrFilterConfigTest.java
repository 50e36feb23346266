/*
 * Fills a TickerMaxMinInstrFilterConfig in the order the client does: empty maps at construction,
 * then the lists set afterwards. It checks that those later lists are read both by the config
 * itself and by its deep clone.
 */
package it.milevo.app.redux.application.bean;

import static org.junit.Assert.assertArrayEquals;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Test;

public class TickerMaxMinInstrFilterConfigTest {

	/** As the client fills it: empty maps, the user's lists from his file, then the server's watchlists. */
	@Test
	public void listsSetAfterConstructionAreReadAndCloned() {
		TickerMaxMinInstrFilterConfig config = new TickerMaxMinInstrFilterConfig(null,
				new HashMap<String, String[]>(), new HashMap<String, String[]>());
		// A user list is one pipe-terminated string of instrument ids, and the expected result
		// shows it split into one string per id.
		HashMap<String, String> userLists = new HashMap<String, String>();
		userLists.put("Mia", "296001|");
		config.setDynamicListInstrMap(userLists);
		Hashtable<String, Number[]> watchlists = new Hashtable<String, Number[]>();
		// The leading 7 of the watchlist appears in none of the expected results; only the ids
		// after it come back, as strings.
		watchlists.put("Titoli Milano", new Number[] { 7, 296001, 296002 });
		config.setStaticListInstrMap(watchlists);

		// 296001 is in both the user list and the watchlist, yet it appears once in the saved
		// list.
		assertArrayEquals(new String[] { "296001", "296002" }, config.getInstrSavedList());
		TickerMaxMinInstrFilterConfig clone = config.deepClone();
		assertArrayEquals(new String[] { "296001", "296002" }, clone.getInstrumentsByListName("Titoli Milano"));
		assertArrayEquals(new String[] { "296001" }, clone.getInstrumentsByListName("Mia"));
	}
}

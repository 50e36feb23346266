/*
 * Checks two paths through StockInfoManager's tick history. The first is its dateComparer used
 * with QuickSort, which orders rows through an index array and leaves the rows themselves in
 * place. The second is getTbTArray, which merges the tick arrays that an ExternalSeriesService
 * returns. That test builds an Application with a stub data format and a stub series service, so
 * no server is involved.
 */
package it.milevo.app.redux.application.manager;

import static org.junit.Assert.*;

import it.milevo.app.charting.application.ExternalSeriesService;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.message.Field;
import it.milevo.app.redux.util.QuickSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StockInfoManagerSortTest {

	/** The tick-by-tick history merges last, bid and ask rows [type, time, price] by time. */
	@Test
	public void historyRowsSortByTimeNotByPrice() {
		Object[][] rows = { { "P", 3000L, 14.1 }, { "B", 1000L, 14.3 }, { "A", 2000L, 15.2 }, { "P", 2000L, 13.9 } };
		int[] idx = new int[rows.length];
		// QuickSort fills idx with the sorted positions instead of moving rows, so every assertion
		// reads rows[idx[i]].
		new QuickSort().sort(rows, 0, rows.length - 1, rows.length, StockInfoManager.dateComparer, idx);
		assertEquals(1000L, rows[idx[0]][1]);
		// Two rows share time 2000, and the ask (15.2) comes before the trade (13.9), so the tie
		// is not broken by ascending price.
		assertEquals("A", rows[idx[1]][0]); // on the same time the trade comes after the ask
		assertEquals("P", rows[idx[2]][0]);
		assertEquals(3000L, rows[idx[3]][1]);
	}

	/** The tick array of Time and sales (getTbTArray) holds [type, quantity, time, price]: sorted by time, every row kept, a bid with no price left out (Application needs a display: Xvfb). */
	@Test
	public void tickArrayHistoryLeavesOutABidWithNoPrice() {
		// The type column of every input row is null. The letters in the expected output therefore
		// come from getTbTArray and follow each inner array's position: the first array becomes P,
		// the second B and the third A.
		final Object[][] tbt = { new Object[][] { { null, 100L, 3000L, 14.1 } },
				new Object[][] { { null, 200L, 1000L, 14.0 }, { null, 300L, 2000L, null } },
				new Object[][] { { null, 50L, 2500L, 14.2 } } };
		Application application = new Application(null) {
			public DataFormat getDataFormat(String name) {
				DataFormat format = new DataFormat();
				format.setFields(new Field[0]);
				return format;
			}

			public ExternalSeriesService getExternalSeriesService() {
				return new ExternalSeriesService() {
					public Object[][] getTickByTickArray(String instrumentId, boolean showBidAsk) {
						return tbt;
					}
				};
			}
		};
		List<String> rows = new ArrayList<String>();
		for (Object[] row : new StockInfoManager(application, null, null).getTbTArray("296001", true)) {
			rows.add(row == null ? null : row[0] + " " + row[2]);
		}
		// Four input rows give four output slots. The bid with a null price is dropped, and its
		// slot stays null after the three kept rows, which are sorted by time.
		assertEquals(Arrays.asList("B 1000", "A 2500", "P 3000", null), rows); // the bid at 2000 with no price left out, its slot empty at the end
	}
}

package it.milevo.app.redux.application.manager;

import static org.junit.Assert.*;

import it.milevo.app.redux.util.QuickSort;

import org.junit.Test;

public class StockInfoManagerSortTest {

	/** The tick-by-tick history merges last, bid and ask rows [type, time, price] by time. */
	@Test
	public void historyRowsSortByTimeNotByPrice() {
		Object[][] rows = { { "P", 3000L, 14.1 }, { "B", 1000L, 14.3 }, { "A", 2000L, 15.2 }, { "P", 2000L, 13.9 } };
		int[] idx = new int[rows.length];
		new QuickSort().sort(rows, 0, rows.length - 1, rows.length, StockInfoManager.dateComparer, idx);
		assertEquals(1000L, rows[idx[0]][1]);
		assertEquals("A", rows[idx[1]][0]); // on the same time the trade comes after the ask
		assertEquals("P", rows[idx[2]][0]);
		assertEquals(3000L, rows[idx[3]][1]);
	}

	/** The tick array of Time and sales (getTbTArray) holds [type, quantity, time, price]: its history sorts by time. */
	@Test
	public void tickArrayRowsSortByTheirTime() {
		Object[][] rows = { { "P", null, 3000L, 14.1 }, { "B", null, 1000L, 14.3 }, { "P", null, 2000L, 13.9 } };
		int[] idx = new int[rows.length];
		new QuickSort().sort(rows, 0, rows.length - 1, rows.length, StockInfoManager.tbtArrayComparer, idx);
		assertEquals(1000L, rows[idx[0]][2]);
		assertEquals(2000L, rows[idx[1]][2]);
		assertEquals(3000L, rows[idx[2]][2]);
	}
}

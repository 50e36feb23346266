/*
 * Tests drive StockDataFramed's live-update path. A two-candle series is built from parallel
 * arrays. A tick rewrites the last candle in place, and a new candle appends a point to every
 * series. Regenerating swaps in fresh, empty data sets. A counting listener shows that each tick
 * and each new candle fires exactly one change event.
 */
package it.milevo.app.charting.application.guiframed;

import static org.junit.Assert.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import org.junit.Test;

public class StockDataFramedTest {

	/**
	 * Builds candles at x 1000 and 2000. Going by the assertions, the arrays after time are open,
	 * high, low, close, volume, then the two stick series, so candle 1 opens at 11 with high 13
	 * and low 10.5.
	 */
	private static StockDataFramed twoCandles() {
		StockDataFramed ds = new StockDataFramed();
		double[] t = { 1000, 2000 };
		ds.arraysToDataSets(t, new double[] { 10, 11 }, new double[] { 12, 13 }, new double[] { 9, 10.5 },
				new double[] { 11, 12 }, new double[] { 100, 200 }, new double[] { 9, 10.5 }, new double[] { 12, 13 });
		// Every fixture in these tests follows arraysToDataSets with this call, passing the same
		// times and highs plus the point count.
		ds.setHighDataSet(t, new double[] { 12, 13 }, 2);
		return ds;
	}

	@Test
	public void ticksUpdateTheLastCandleAndNewCandlesAppend() {
		StockDataFramed ds = twoCandles();
		// A one-element array lets the anonymous listener change a count that belongs to the
		// enclosing method.
		final int[] events = { 0 };
		ds.addDataSourceListener(new DataSourceListener() {
			public void dataSourceChanged(DataSourceEvent evt) {
				events[0]++;
			}
		});

		// a tick above the high widens the high, accumulates volume, and (close 14 > open 11)
		// puts the low on stick A and the high on stick B
		ds.updateCloseDataSet(14, 5);
		// The tick with price 14 and volume 5 works out as close 14, high max(13, 14) = 14, low
		// unchanged at 10.5, and volume 200 + 5 = 205.
		assertEquals(14, ds.getCloseDataSet().getYData(1), 0);
		assertEquals(14, ds.getHighDataSet().getYData(1), 0);
		assertEquals(10.5, ds.getLowDataSet().getYData(1), 0);
		assertEquals(205, ds.getVolumeDataSet().getYData(1), 0);
		assertEquals(10.5, ds.getBaseAStickDataSet().getYData(1), 0);
		assertEquals(14, ds.getBaseBStickDataSet().getYData(1), 0);
		// A tick does not move the candle's time, which stays 2000.
		assertEquals(2000, ds.getCloseDataSet().getXData(1), 0);
		assertEquals(1, events[0]);

		// The new candle at time 3000 opens all four price series at 15, and its volume starts at
		// 7 rather than adding to the previous candle's volume.
		ds.createNewCandle(3000, 15, 7);
		IlvDataSet[] hloc = ds.getHLOCDataSets();
		for (IlvDataSet set : hloc) {
			assertEquals(3, set.getDataCount());
			// Both the data count and the length of the underlying x array grow to 3.
			assertEquals(3, set.getData().getXValues().length);
			assertEquals(15, set.getYData(2), 0);
		}
		assertEquals(7, ds.getVolumeDataSet().getYData(2), 0);
		assertEquals(2, events[0]);

		// the next tick goes to the new candle, below its open: sticks swap
		ds.updateCloseDataSet(14.5, 1);
		// The low becomes min(15, 14.5) = 14.5, and since the close is now below the open of 15,
		// stick A takes 15 and stick B 14.5.
		assertEquals(14.5, ds.getLowDataSet().getYData(2), 0);
		assertEquals(15, ds.getBaseAStickDataSet().getYData(2), 0);
		assertEquals(14.5, ds.getBaseBStickDataSet().getYData(2), 0);
		// Candle 1 keeps the close of 14 it had before the new candle opened.
		assertEquals(14, ds.getCloseDataSet().getYData(1), 0);
	}

	@Test
	public void regeneratingReplacesTheDataSetsWithEmptyOnes() {
		StockDataFramed ds = twoCandles();
		IlvDataSet oldClose = ds.getCloseDataSet();
		// After regeneration there are seven data sets with close at index 3, and the old close
		// set keeps its two points, so regeneration replaces the objects rather than clearing
		// them.
		ds.regenerateDataSource();
		assertEquals(7, ds.getDataSetCount());
		assertNotSame(oldClose, ds.getCloseDataSet());
		assertSame(ds.getCloseDataSet(), ds.getDataSet(3));
		assertEquals(0, ds.getCloseDataSet().getDataCount());
		assertEquals(2, oldClose.getDataCount());
	}
}

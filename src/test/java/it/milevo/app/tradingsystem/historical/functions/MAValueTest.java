/*
 * Fills a StockDataFramed with five candles closing at 1 to 5 and computes moving averages of the
 * close with MAValue. It covers an SMA that follows a change to the last candle's close and a new
 * candle, a weighted average, and an unknown average type that is refused.
 */
package it.milevo.app.tradingsystem.historical.functions;

import static org.junit.Assert.*;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.tradingsystem.historical.HistoricalInfo;

import org.junit.Test;

public class MAValueTest {

	/** five daily candles closing at 1..5 */
	static HistoricalInfo history() {
		// Times 1000 to 5000 and closes 1 to 5; high, low, open and both stick series all reuse
		// the closes.
		double[] t = { 1000, 2000, 3000, 4000, 5000 };
		double[] close = { 1, 2, 3, 4, 5 };
		// filled as HistoricalServiceImpl.createDataSource fills it
		StockDataFramed ds = new StockDataFramed();
		ds.setHighDataSet(t, close, t.length);
		ds.setLowDataSet(t, close, t.length);
		ds.setOpenDataSet(t, close, t.length);
		ds.setCloseDataSet(t, close, t.length);
		ds.setVolumeDataSet(t, new double[] { 10, 10, 10, 10, 10 }, t.length);
		ds.setBaseAStickDataSet(t, close, t.length);
		ds.setBaseBStickDataSet(t, close, t.length);
		HistoricalInfo info = new HistoricalInfo(null);
		info.setDs(ds);
		return info;
	}

	static MAValue average(String type, int period) {
		MAValue ma = new MAValue();
		// The average is taken over the close series.
		ma.setDataType("CLOSE");
		ma.setAverageType(type);
		ma.setPeriod(period);
		return ma;
	}

	@Test
	public void smaFollowsTheLastCandleAndNewCandles() throws Exception {
		HistoricalInfo info = history();
		MAValue sma = average("SMA", 3);
		// The last three closes are 3, 4 and 5, so the 3-period SMA is 12 / 3 = 4.
		assertEquals(4, sma.computeValue(info, 5000, 5, 10), 1e-9);

		// a tick moves the close of the last candle: (3 + 4 + 8) / 3
		info.getDs().updateCloseDataSet(8, 1);
		// With the last close changed from 5 to 8, the same window gives 15 / 3 = 5.
		assertEquals(5, sma.computeValue(info, 5000, 8, 1), 1e-9);

		// a new candle: (4 + 8 + 9) / 3
		info.getDs().createNewCandle(6000, 9, 1);
		// The new candle at 6000 closes at 9 and the window slides on by one, giving 21 / 3 = 7.
		assertEquals(7, sma.computeValue(info, 6000, 9, 1), 1e-9);
		// The last element of the series returned by getData holds the newest average.
		assertEquals(7, sma.getData()[sma.getData().length - 1], 1e-9);
	}

	/**
	 * Weights 1, 2 and 3 go to the closes 3, 4 and 5, so the result is 26 / 6, about 4.333.
	 */
	@Test
	public void weightedAverageWeighsTheLatestCloseMost() throws Exception {
		// (3*1 + 4*2 + 5*3) / 6
		assertEquals(26.0 / 6, average("WMA", 3).computeValue(history(), 5000, 5, 10), 1e-9);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownAverageTypeIsRefused() throws Exception {
		// "XMA" is no known type, so computeValue throws IllegalArgumentException.
		average("XMA", 3).computeValue(history(), 5000, 5, 10);
	}
}

/*
 * Checks the chart indicators against values worked out by hand. Each test builds price series,
 * either through prices or through a StockDataFramed, wraps them in an indicator data set or data
 * source, and reads the Y values back through values. Most tests then change the input without
 * rebuilding the indicator, by a new candle, a tick, an added point, or a new average type or
 * period. They check that the indicator follows, in some tests by comparing it with a full
 * IndicatorUtil computation over the same data. Points where a window is not yet full are compared
 * with U.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

public class IndicatorDataSetTest {

	/**
	 * Double form of IndicatorUtil.UNDEF_VALUE, the Y value an indicator reports before its window
	 * has enough points; it is asserted with a delta of 0, so it must match exactly.
	 */
	private static final double U = IndicatorUtil.UNDEF_VALUE.doubleValue();

	/**
	 * Point i gets time 1000 * (i + 1), so prices(1, 2, 3) gives (1000, 1), (2000, 2), (3000, 3),
	 * the same times the StockDataFramed tests pass.
	 */
	private static IlvDefaultDataSet prices(double... y) {
		IlvDefaultDataSet ds = new IlvDefaultDataSet("close");
		for (int i = 0; i < y.length; i++)
			ds.addData(1000 * (i + 1), y[i]);
		return ds;
	}

	/**
	 * Reads the count at call time, so after an addData the returned array is one longer and can
	 * be compared with assertArrayEquals.
	 */
	private static double[] values(IlvDataSet ds) {
		double[] v = new double[ds.getDataCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = ds.getYData(i);
		return v;
	}

	@Test
	public void movingAverageFollowsTheCandlesOfTheChartData() {
		StockDataFramed stock = new StockDataFramed();
		double[] t = { 1000, 2000, 3000, 4000, 5000 };
		double[] c = { 1, 2, 3, 4, 5 };
		stock.arraysToDataSets(t, c, c, c, c, new double[5], c, c);
		stock.setHighDataSet(t, c, 5);
		MovingAverageDataSet sma = new MovingAverageDataSet(stock.getCloseDataSet(), IndicatorUtil.SMA, 3);

		// SMA(3) is first defined at index 2: (1 + 2 + 3) / 3 = 2, then (2 + 3 + 4) / 3 = 3 and (3
		// + 4 + 5) / 3 = 4; the X of each point stays the candle's time.
		assertArrayEquals(new double[] { U, U, 2, 3, 4 }, values(sma), 1e-9);
		assertEquals(4000, sma.getXData(3), 0);

		// a new candle adds a point, a tick then moves its close: (4 + 5 + 9) / 3
		stock.createNewCandle(6000, 6, 10);
		// The new candle's close is 6, so the added point is (4 + 5 + 6) / 3 = 5, appended without
		// rebuilding the average.
		assertArrayEquals(new double[] { U, U, 2, 3, 4, 5 }, values(sma), 1e-9);
		stock.updateCloseDataSet(9, 1);
		assertEquals(6, sma.getYData(5), 1e-9);
		assertEquals(6000, sma.getXData(5), 0);
	}

	@Test
	public void averageTypesAndPeriodChangesRecompute() {
		IlvDefaultDataSet close = prices(1, 2, 3, 4, 5);
		MovingAverageDataSet ma = new MovingAverageDataSet(close, IndicatorUtil.EMA, 3);
		// EMA seeds with the first SMA (2), then k = 0.5: 2 + 0.5 * (4 - 2) = 3, 3 + 0.5 * 2 = 4
		assertArrayEquals(new double[] { U, U, 2, 3, 4 }, values(ma), 1e-9);

		ma.setAvgType(IndicatorUtil.WMA);
		// (3 * 5 + 2 * 4 + 1 * 3) / 6
		assertEquals(26.0 / 6, ma.getYData(4), 1e-9);

		ma.setAvgType(IndicatorUtil.SMA);
		// With the period set to 2 the first defined point moves to index 1: (1 + 2) / 2 = 1.5.
		ma.setPeriod(2);
		assertArrayEquals(new double[] { U, 1.5, 2.5, 3.5, 4.5 }, values(ma), 1e-9);
		// The name is rebuilt from type and period and starts with a space.
		assertEquals(" SMA(2)", ma.getName());
	}

	@Test
	public void rsiUpdatedOnANewPointMatchesAFullComputation() {
		IlvDefaultDataSet close = prices(10, 11, 12, 13, 14, 15, 16);
		// With period 3 over closes that only rise, there are no losses in any window.
		RSIDataSet rsi = new RSIDataSet(close, 3);
		// only gains: 100 wherever defined
		assertEquals(100, rsi.getYData(rsi.getDataCount() - 1), 1e-9);

		// A drop from 16 to 12 is added as an eighth point; the indicator must grow to 8 values
		// and match a computation over the whole series, and the loss pulls the last value under
		// 100.
		close.addData(8000, 12);
		assertEquals(8, rsi.getDataCount());
		double[] full = IndicatorUtil.computeRSI(IndicatorData.get(close), 3, new RSIData(null), 1);
		assertArrayEquals(full, values(rsi), 1e-9);
		assertTrue(rsi.getYData(7) < 100);
	}

	@Test
	public void bandsOverAnAverageFollowThePrices() {
		IlvDefaultDataSet close = prices(1, 2, 3, 4);
		// The lower band is data set 0 and the upper band is data set 1; period 3 and a width of 2
		// deviations.
		BollingerBandsDataSource bands = new BollingerBandsDataSource(close, 3, 2.0);
		IlvDataSet lower = bands.getDataSet(0);
		IlvDataSet upper = bands.getDataSet(1);
		// average 3, population deviation of 2, 3, 4 = sqrt(2/3)
		double dev = Math.sqrt(2.0 / 3);
		assertEquals(3 - 2 * dev, lower.getYData(3), 1e-9);
		assertEquals(3 + 2 * dev, upper.getYData(3), 1e-9);
		// At index 1 only two prices exist, fewer than the period of 3, so the band is undefined.
		assertEquals(U, upper.getYData(1), 0);

		// the price change reaches the band through the average: 3, 4, 8 average 5
		close.addData(5000, 8);
		// Around 5, the squared distances of 3, 4 and 8 are 4, 1 and 9, giving a variance of 14 /
		// 3.
		assertEquals(5 + 2 * Math.sqrt(14.0 / 3), upper.getYData(4), 1e-9);
	}

	@Test
	public void macdSignalAndDivergence() {
		IlvDefaultDataSet close = prices(10, 11, 13, 12, 15, 17, 16, 18);
		// Fast EMA 2, slow EMA 3, signal period 2, and divergence on, which gives three data sets
		// with the divergence first.
		MACDDataSource macd = new MACDDataSource(2, 3, 2, true);
		macd.setPriceDataSet(close);
		assertEquals(3, macd.getDataSetCount());
		IlvDataSet div = macd.getDataSet(0), line = macd.getDataSet(1), signal = macd.getDataSet(2);

		double[] fast = IndicatorUtil.computeEMA(IndicatorData.get(close), 2);
		double[] slow = IndicatorUtil.computeEMA(IndicatorData.get(close), 3);
		// The loop starts at 2 because the slow EMA(3), and with it the MACD line, is undefined
		// before index 2.
		for (int i = 2; i < 8; i++)
			assertEquals(fast[i] - slow[i], line.getYData(i), 1e-9);
		assertEquals(U, line.getYData(1), 0);
		// signal: EMA(2) of the MACD (k = 2/3) over the MACD with its leading gap filled by the
		// first value, undefined where the MACD is
		double s = line.getYData(2);
		assertEquals(U, signal.getYData(1), 0);
		assertEquals(s, signal.getYData(2), 1e-9);
		// For an EMA of period 2, k = 2 / (2 + 1) = 2/3.
		s += 2.0 / 3 * (line.getYData(3) - s);
		assertEquals(s, signal.getYData(3), 1e-9);
		// The divergence is MACD minus signal at every point from index 3 on.
		for (int i = 3; i < 8; i++)
			assertEquals(line.getYData(i) - signal.getYData(i), div.getYData(i), 1e-9);

		// One more close extends all three series to 9 points, and the divergence stays line minus
		// signal at the new point.
		close.addData(9000, 25);
		assertEquals(9, div.getDataCount());
		assertEquals(line.getYData(8) - signal.getYData(8), div.getYData(8), 1e-9);

		// The field is set directly, so the data sets only change when setPriceDataSet rebuilds
		// them; without the divergence, the MACD line becomes set 0.
		macd.divergence = false;
		macd.setPriceDataSet(close);
		assertEquals(2, macd.getDataSetCount());
		assertEquals("MACD", macd.getDataSet(0).getName());
	}

	@Test
	public void stochasticAndWilliamsROverHighLowClose() {
		IlvDefaultDataSet high = prices(10, 12, 14, 16);
		IlvDefaultDataSet low = prices(8, 9, 10, 11);
		IlvDefaultDataSet close = prices(9, 11, 13, 12);
		IlvDataSet[] hlc = { high, low, close };

		// %K over 3 bars and %D as the mean of 2 %K values.
		StochasticDataSource sto = new StochasticDataSource(3, 1, 2);
		sto.setHLCDataSets(hlc);
		// %K = 100 (C - LL) / (HH - LL): index 2 100 * 5 / 6, index 3 100 * 3 / 7; %D their mean
		assertEquals(100.0 * 3 / 7, sto.getDataSet(0).getYData(3), 1e-9);
		assertEquals((100.0 * 5 / 6 + 100.0 * 3 / 7) / 2, sto.getDataSet(1).getYData(3), 1e-9);

		WilliamsRDataSet wr = new WilliamsRDataSet(hlc, 3, null);
		// -100 (HH - C) / (HH - LL) = -100 * 4 / 7
		assertEquals(-100.0 * 4 / 7, wr.getYData(3), 1e-9);

		// With the high and low sets the channel has two data sets, the lower one first.
		PriceChannelDataSource channel = new PriceChannelDataSource(3, null);
		channel.setHighLowDataSets(new IlvDataSet[] { high, low });
		assertEquals(2, channel.getDataSetCount());
		assertTrue(channel.getDataSet(0) instanceof LowDataSet);
		assertTrue(channel.getDataSet(1) instanceof HighDataSet);

		// The stochastic needs high, low and close, so two inputs must throw
		// IllegalArgumentException.
		try {
			sto.setHLCDataSets(new IlvDataSet[] { high, low });
			fail("two data sets accepted");
		} catch (IllegalArgumentException e) {
		}
		// Four inputs must also throw, because they are more than the indicator takes.
		try {
			wr.setDataSets(new IlvDataSet[] { high, low, close, close });
			fail("more inputs than the maximum accepted");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void mfiUpdatedByATickMatchesAFullComputation() {
		StockDataFramed stock = new StockDataFramed();
		double[] t = { 1000, 2000, 3000, 4000, 5000, 6000 };
		double[] c = { 10, 11, 10.5, 12, 11.5, 13 };
		double[] h = { 11, 12, 11.5, 13, 12.5, 14 };
		double[] l = { 9, 10, 9.5, 11, 10.5, 12 };
		double[] v = { 100, 200, 150, 300, 250, 400 };
		// Each high is close + 1 and each low is close - 1, so (H + L + C) / 3 equals the close.
		stock.arraysToDataSets(t, c, h, l, c, v, c, c);
		stock.setHighDataSet(t, h, 6);
		MFIDataSet mfi = new MFIDataSet(3, null);
		mfi.setDataSets(new IlvDataSet[] { stock.getCloseDataSet(), stock.getHighDataSet(), stock.getLowDataSet(), stock.getVolumeDataSet() });
		// typical price = close here: rising flows 12 * 300 + 11 * 200, falling 10.5 * 150
		assertEquals(100.0 * 5800 / 7375, mfi.getYData(3), 1e-9);

		// a tick moves the last close: the last bar is computed again from its own window only
		stock.updateCloseDataSet(12, 50);
		// The tick must leave the indicator equal to a full computation over the changed series.
		double[] full = IndicatorUtil.computeMFI(IndicatorData.get(stock.getCloseDataSet()), IndicatorData.get(stock.getHighDataSet()),
				IndicatorData.get(stock.getLowDataSet()), IndicatorData.get(stock.getVolumeDataSet()), 3, new MFIData(null));
		assertArrayEquals(full, values(mfi), 1e-9);
	}

	@Test
	public void chaikinMoneyFlowOnAChartBelowZero() {
		StockDataFramed stock = new StockDataFramed();
		double[] t = { 1000, 2000, 3000, 4000, 5000 };
		double[] o = { 10, 10, 10, 10, 10 };
		double[] h = { 12, 11, 11, 11, 11 };
		double[] l = { 9, 8, 8, 8, 8 };
		double[] c = { 11, 9, 9, 9, 9 };
		stock.arraysToDataSets(t, o, h, l, c, new double[] { 100, 100, 100, 100, 100 }, c, c);
		stock.setHighDataSet(t, h, 5);
		// Period 3; the indicator is built on the stock data and only shown once attach places it
		// on a chart.
		ChaikinMFIndicator cmf = new ChaikinMFIndicator(stock, 3, new Font("Dialog", Font.PLAIN, 10), Color.black, 10, null);
		IlvChart chart = new IlvChart();
		// The chart gets a second Y axis synchronized with the first before the indicator is
		// attached.
		chart.addYAxis(true, false).synchronizeWith(chart.getYAxis(0), true);
		cmf.attach(chart);

		// per bar 100 * (9 - 10) / 3; over 3 bars the sum of these over the sum of the volumes
		IlvDataSet shown = chart.getRenderers().get(0).getDataSource().getDataSet(0);
		assertEquals(-100.0 / 300, shown.getYData(4), 1e-9);
		// The multiplier is ((C - L) - (H - C)) / (H - L). Bar 0 gives (2 - 1) / 3 * 100 = 100/3,
		// and each later bar gives (1 - 2) / 3 * 100 = -100/3. Over bars 0 to 2 this sums to
		// -100/3, over a volume of 300.
		assertEquals(-200.0 / 3 / 300, shown.getYData(2), 1e-9);
		// the axis takes in the negative values
		assertEquals(-100.0 / 300, chart.getYAxis(0).getDataMin(), 1e-9);
	}

	@Test
	public void indicatorDataViewOfADataSet() {
		// No data set and a data set with no points both give null rather than an empty view.
		assertNull(IndicatorData.get(null));
		assertNull(IndicatorData.get(new IlvDefaultDataSet("empty")));
		IndicatorData d = IndicatorData.get(prices(3, 4, 5));
		// For a filled set, the view holds the Y values in order, their count, and a header length
		// of 0.
		assertArrayEquals(new double[] { 3, 4, 5 }, d.data, 0);
		assertEquals(3, d.dataCount);
		assertEquals(0, d.headerLength);
	}

	@Test
	public void parabolicSARBuiltWithoutACounterKeepsItsColors() {
		StockDataFramed stock = new StockDataFramed();
		// The builder has no counter passed in; the indicator it creates must still carry the
		// StockColors rise and fall colours.
		ParabolicSARIndicator sar = (ParabolicSARIndicator) new ParabolicSARBuilder(stock, true, new Font("Dialog", Font.PLAIN, 10), Color.black).createIndicator();
		assertEquals(StockColors.PARABOLIC_SAR_RISE_COLOR, sar.getRiseColor());
		assertEquals(StockColors.PARABOLIC_SAR_FALL_COLOR, sar.getFallColor());
	}
}

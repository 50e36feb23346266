/*
 * Drives TickByTickChart directly, with no window. It replaces one instrument's history with
 * another's, takes empty bid/ask series with debug logging on, and takes a tick of 0.07.
 */
package it.milevo.app.charting.application.gui;

import static org.junit.Assert.*;

import ilog.views.chart.IlvDataInterval;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.SeriesImpl;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.server.data.ColumnsFactory;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;

import org.junit.Test;

public class TickByTickChartTest {

	/**
	 * Builds 50 ticks one second apart starting at t0, with prices cycling from price to price
	 * plus 0.04 in steps of 0.01: for 14.2 they run from 14.20 to 14.24.
	 */
	static Series ticks(long t0, double price) {
		SeriesImpl s = new SeriesImpl("X", (byte) 0, (byte) 0, 50, ColumnsFactory.getColumns((byte) 0));
		for (int i = 0; i < 50; i++) {
			double[] row = s.getPointsValues()[i];
			row[0] = price + (i % 5) * 0.01;
			row[1] = t0 + i * 1000;
		}
		return s;
	}

	/** As the window does on another instrument: the chart is cleaned and gets the new history. */
	@Test
	public void afterCleanTheChartShowsOnlyTheNewInstrument() throws Exception {
		TickByTickChart chart = new TickByTickChart(null, null);
		MarketCalendar calendar = new MarketCalendar((byte) 0, (byte) 0, (byte) 23, (byte) 59, null);
		long now = System.currentTimeMillis();
		chart.setMarketCalendar(calendar);
		chart.setSeries(ticks(now - 60000, 33850));
		chart.setFirstTickTime(now - 60000);

		// The second instrument gets the same calls, in the same order, as the first.
		chart.clean();
		chart.setMarketCalendar(calendar);
		chart.setSeries(ticks(now - 60000, 14.2));
		chart.setFirstTickTime(now - 60000);

		IlvDataInterval y = chart.mainChart.getYAxis(0).getVisibleRange();
		// Prices near 33850 from the first series would push the range far above 15, so a range
		// inside 14..15 shows that nothing of that series is left.
		assertTrue(y.toString(), y.getMin() > 14 && y.getMax() < 15);
	}

	/**
	 * StandAloneCharting's session logs at debug level: setBidAskSeries with an instrument's empty bid/ask series
	 * (no ticks yet) returns without throwing from the debug line's SeriesImpl.toString, so its chart still opens.
	 */
	@Test
	public void emptyBidAskSeriesAreTakenUnderDebugLogging() throws Exception {
		// The flag is saved here and restored in finally, so the shared default logger is left as
		// the other tests expect.
		boolean debug = LoggingService.getDefaultLogger().isLoggingDebug();
		LoggingService.getDefaultLogger().setLoggingDebug(true);
		try {
			// A size of 0 gives a series with no rows.
			Series empty = new SeriesImpl("X", (byte) 0, (byte) 0, 0, ColumnsFactory.getColumns((byte) 0));
			TickByTickChart chart = new TickByTickChart(null, null);
			chart.setBidAskSeries(empty, empty);
		} finally {
			LoggingService.getDefaultLogger().setLoggingDebug(debug);
		}
	}

	/** An instrument whose tick is 0.07 gets its chart: the tick's two decimals are found and the call returns. */
	@Test(timeout = 10000)
	public void stockInfosWithATickOf7CentsAreTaken() throws Exception {
		StockInfos infos = new StockInfos();
		infos.setTick(new BigDecimal("0.07"));
		// The 10-second timeout turns a call that never returns into a failure.
		TickByTickChart chart = new TickByTickChart(null, null);
		chart.setStockInfos(infos);
	}
}

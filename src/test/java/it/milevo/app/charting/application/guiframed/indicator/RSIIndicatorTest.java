/*
 * Attaches an RSIIndicator to a chart laid out with a second synchronised y axis, then follows it
 * through a new candle and a detach. Attaching adds one renderer that shows the RSI of the close
 * prices, pins the first axis to 0..100, and places a last-value annotation on the second y scale.
 * New candles from the StockDataFramed update both the shown data set and the annotation only
 * while the indicator is attached.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSet;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

public class RSIIndicatorTest {

	@Test
	public void attachedIndicatorFollowsNewCandles() {
		StockDataFramed stock = new StockDataFramed();
		double[] t = { 1000, 2000, 3000, 4000, 5000, 6000 };
		double[] c = { 10, 11, 12, 13, 14, 15 };
		// Rising closes with zero volume make every defined RSI value 100.
		stock.arraysToDataSets(t, c, c, c, c, new double[6], c, c);
		stock.setHighDataSet(t, c, 6);

		// The period is 3.
		RSIIndicator rsi = new RSIIndicator(null, stock, 3, new Font("Dialog", Font.PLAIN, 10), Color.black, null);
		// a lower chart as FramedChart makes it: a second y axis, holding the last-value labels
		IlvChart chart = new IlvChart();
		chart.addYAxis(true, false).synchronizeWith(chart.getYAxis(0), true);
		rsi.attach(chart);

		// the chart shows the RSI of the close prices, on axes pinned to 0..100
		assertEquals(1, chart.getRendererCount());
		IlvDataSet shown = chart.getRenderers().get(0).getDataSource().getDataSet(0);
		assertEquals(6, shown.getDataCount());
		assertEquals(100, shown.getYData(5), 1e-9);
		assertEquals(0, chart.getYAxis(0).getDataMin(), 0);
		assertEquals(100, chart.getYAxis(0).getDataMax(), 0);
		IlvScaleAnnotation last = rsi.getLastValueAnnotations()[0];
		assertSame(last, chart.getYScale(1).getAnnotations()[0]);

		// a falling candle: the data source tells the indicator, which moves its last-value label
		stock.createNewCandle(7000, 12, 10);
		assertEquals(7, shown.getDataCount());
		assertTrue(last.getValue() < 100);
		assertEquals(shown.getYData(6), last.getValue(), 1e-9);

		rsi.detach();
		// Detaching removes both the renderer and the annotation from the second scale.
		assertEquals(0, chart.getRendererCount());
		assertEquals(0, chart.getYScale(1).getAnnotations().length);
		stock.createNewCandle(8000, 20, 10);
		// After detaching, a new candle no longer moves the annotation.
		assertEquals(shown.getYData(6), last.getValue(), 1e-9);
	}
}

/*
 * Checks that performAnimatedZoom sets the x range exactly and refits only y axis 0 to the defined
 * points inside that range.
 */
package it.milevo.app.charting.application.gui;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import org.junit.Test;

public class StockUtilTest {

	static IlvSinglePolylineRenderer renderer(double[] x, double[] y) {
		IlvDefaultDataSet ds = new IlvDefaultDataSet("close", x, y, true);
		// -9999 is the data set's undefined value, the same number that appears in the y arrays
		// below.
		ds.setUndefValue(Double.valueOf(-9999));
		IlvSinglePolylineRenderer r = new IlvSinglePolylineRenderer();
		r.setDataSource(new IlvDefaultDataSource(new IlvDataSet[] { ds }));
		return r;
	}

	@Test
	public void zoomShowsTheXRangeAndFitsTheYAxisToTheDataInIt() {
		IlvChart chart = new IlvChart();
		// Adds the second y axis, which the renderer at index 1 is attached to.
		chart.addYAxis(true, true);
		double[] x = { 1, 2, 3, 4, 5 };
		chart.addRenderer(renderer(x, new double[] { 10, 30, -9999, 50, 5 }), 0);
		// another y axis: not looked at
		chart.addRenderer(renderer(x, new double[] { 1000, 2000, 3000, 4000, 5000 }), 1);

		StockUtil.performAnimatedZoom(chart, 0, new IlvDataInterval(2, 4), 0);
		// Inside x 2 to 4 the defined points are y 30 at x 2 and y 50 at x 4, so axis 0 fits to
		// 30..50; the 2000 to 4000 of the renderer on axis 1 are not counted.
		assertEquals(new IlvDataInterval(2, 4), chart.getXAxis().getVisibleRange());
		// the undefined point at x = 3 is skipped
		assertEquals(new IlvDataInterval(30, 50), chart.getYAxis(0).getVisibleRange());

		// no data in the range: the y axis keeps its range
		StockUtil.performAnimatedZoom(chart, 0, new IlvDataInterval(6, 8), 2);
		assertEquals(new IlvDataInterval(6, 8), chart.getXAxis().getVisibleRange());
		assertEquals(new IlvDataInterval(30, 50), chart.getYAxis(0).getVisibleRange());
	}
}

package it.milevo.app.charting.application.guiframed;

import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The line chart of FramedChart's default colours (rise colour black as the background) joins every bar, the last included. */
public class PriceLineTest {

	@Test
	public void theCurrentPeriodsBarIsOnThePriceLine() {
		IlvChart chart = new IlvChart();
		chart.setSize(400, 300);
		chart.doLayout();
		StockDataFramed data = new StockDataFramed();
		double[] t = { 0, 1000, 2000 };
		data.arraysToDataSets(t, new double[] { 10, 12, 12 }, new double[] { 12, 12, 12 }, new double[] { 10, 12, 11 },
				new double[] { 10, 12, 11 }, new double[] { 1, 1, 1 }, new double[] { 10, 12, 11 }, new double[] { 12, 12, 12 });
		new RendererManager(chart, RendererManager.LINEAR_RENDERER, data, 1, Color.black, FramedChart.PLOT_FOREGROUND,
				FramedChart.PLOT_FOREGROUND, FramedChart.PLOT_FOREGROUND, Color.black);
		chart.getXAxis().setDataRange(0, 2000);
		chart.getXAxis().setVisibleRange(0, 2000);
		chart.getYAxis(0).setDataRange(9, 13);
		chart.getYAxis(0).setVisibleRange(9, 13);

		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		for (IlvChartRenderer r : chart.getRenderers())
			r.draw(g);
		// the segment from the previous bar (t 1000) to the current one (t 2000), at t 1500
		Rectangle plot = chart.getChartArea().getPlotRect();
		int x = plot.x + plot.width * 3 / 4;
		boolean drawn = false;
		for (int y = plot.y; y <= plot.y + plot.height; y++)
			drawn |= image.getRGB(x, y) != Color.black.getRGB();
		assertTrue("the line reaches the current bar", drawn);
	}
}

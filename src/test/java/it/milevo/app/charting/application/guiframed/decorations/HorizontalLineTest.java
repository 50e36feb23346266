/*
 * Checks that HorizontalLine stores a price rather than a screen row. setPoint reads the price
 * under a point through the chart's y axis. isOver hit-tests against the row where that price is
 * drawn under the current scale, so zooming moves the hit area, and a logarithmic transformer
 * changes which price a given row means.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import it.milevo.app.charting.application.guiframed.LogarithmicAxisTransformer;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import org.junit.Test;

public class HorizontalLineTest {

	/**
	 * The data range and visible range are the same, so the plot spans exactly yMin to yMax.
	 */
	private static IlvChart chart(double yMin, double yMax) {
		IlvChart chart = new IlvChart();
		chart.setSize(400, 300);
		chart.doLayout();
		chart.getYAxis(0).setDataRange(yMin, yMax);
		chart.getYAxis(0).setVisibleRange(yMin, yMax);
		return chart;
	}

	/**
	 * Integer halves of the plot rectangle give the pixel at the centre of the plot.
	 */
	private static Point middleOfPlot(IlvChart chart) {
		Rectangle r = chart.getChartArea().getPlotRect();
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	@Test
	public void lineKeepsItsPriceWhenTheScaleChanges() {
		IlvChart chart = chart(100, 200);
		HorizontalLine line = new HorizontalLine(Color.red, new DecimalFormat("0.00"));
		chart.addDecoration(line);
		Point mid = middleOfPlot(chart);

		line.setPoint(mid);
		// With the range 100..200 the centre row maps to 150, and the 0.5 tolerance absorbs pixel
		// rounding.
		assertEquals(150, line.getValue(), 0.5);
		// The hit test ignores x, since x = 5 is outside the plot, and it accepts a point 2 pixels
		// off the line.
		assertTrue(line.isOver(new Point(5, mid.y + 2)));

		// zooming the y axis moves the line on screen, not its price
		chart.getYAxis(0).setVisibleRange(150, 250);
		assertEquals(150, line.getValue(), 0.5);
		assertFalse(line.isOver(mid));
		Rectangle r = chart.getChartArea().getPlotRect();
		// With the range 150..250 the price 150 sits on the bottom edge of the plot, at r.y +
		// r.height.
		assertTrue(line.isOver(new Point(mid.x, r.y + r.height)));
	}

	@Test
	public void onALogarithmicScaleTheMiddleIsTheGeometricMean() {
		IlvChart chart = chart(100, 400);
		// The transformer is created as an empty anonymous subclass.
		chart.getYAxis(0).setTransformer(new LogarithmicAxisTransformer() {
		});
		HorizontalLine line = new HorizontalLine(Color.red, new DecimalFormat("0.00"));
		chart.addDecoration(line);

		line.setPoint(middleOfPlot(chart));
		// On a log scale from 100 to 400 the middle row is sqrt(100 * 400) = 200, and the
		// tolerance is wider than for the linear case.
		assertEquals(200, line.getValue(), 2);
	}
}

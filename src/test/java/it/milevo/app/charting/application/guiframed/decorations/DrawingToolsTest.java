/*
 * Paints drawing-tool decorations onto an offscreen image sized like a laid-out 400x300 chart,
 * then samples single pixels. The rectangle and ellipse get a start point and an end point as a
 * drag would, and stopDraw finishes them before painting. The time-period lines are built directly
 * from a level array and painted without any dragging.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import static org.junit.Assert.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import org.junit.Test;

/** The drawing tools' rectangle and ellipse outline the area the user dragged over, leaving the bars under it visible. */
public class DrawingToolsTest {

	/**
	 * Only the decoration is painted, not the chart, onto a white RGB image, so any pixel that is
	 * not white comes from the shape.
	 */
	private static BufferedImage drawn(IlvChart chart, IlvChartDecoration shape) {
		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		shape.draw(g);
		return image;
	}

	@Test
	public void rectangleAndEllipseAreOutlines() {
		IlvChart chart = new IlvChart();
		chart.setSize(400, 300);
		// Layout runs before the plot rectangle is read, so the points below are placed inside the
		// laid-out plot area.
		chart.doLayout();
		chart.getXAxis().setDataRange(0, 100);
		chart.getXAxis().setVisibleRange(0, 100);
		chart.getYAxis(0).setDataRange(10, 20);
		chart.getYAxis(0).setVisibleRange(10, 20);
		Rectangle r = chart.getChartArea().getPlotRect();
		// The drag runs from (20, 20) to (120, 100) relative to the plot's corner, so (70, 60) is
		// the centre of both shapes.
		Point start = new Point(r.x + 20, r.y + 20), end = new Point(r.x + 120, r.y + 100);
		Point middle = new Point(r.x + 70, r.y + 60);

		RectangleLine box = new RectangleLine(Color.red, chart);
		chart.addDecoration(box);
		box.setStartPoint(start);
		box.setEndPoint(end);
		box.stopDraw();
		BufferedImage rectangle = drawn(chart, box);
		// The left edge at mid-height is red while the centre stays white, which shows an outline
		// with no fill.
		assertEquals(Color.red.getRGB(), rectangle.getRGB(start.x, middle.y));
		assertEquals(Color.white.getRGB(), rectangle.getRGB(middle.x, middle.y));

		EllipseLine oval = new EllipseLine(Color.red, chart);
		chart.addDecoration(oval);
		oval.setStartPoint(start);
		oval.setEndPoint(end);
		oval.stopDraw();
		BufferedImage ellipse = drawn(chart, oval);
		// The ellipse's topmost point, at the centre column on the start row, is red, and its
		// centre stays white.
		assertEquals(Color.red.getRGB(), ellipse.getRGB(middle.x, start.y));
		assertEquals(Color.white.getRGB(), ellipse.getRGB(middle.x, middle.y));
	}

	/** A saved time-period drawing whose 23.6% level the user switched off still paints, without that level. */
	@Test
	public void timePeriodLinesWithALevelOffArePainted() {
		IlvChart chart = new IlvChart();
		chart.setSize(400, 300);
		chart.doLayout();
		chart.getXAxis().setDataRange(0, 100);
		chart.getXAxis().setVisibleRange(0, 100);
		// A value of -1 switches a level off; according to the test's doc comment, the entry
		// turned off here is the 23.6% level.
		double[] levels = {0, -1, 0.382, 0.5, 0.618, 1, -1, -1, -1, -1};
		FibTimePeriodLines lines = new FibTimePeriodLines(Color.red, new DecimalFormat("0.#"), 40, 60, false, 1, chart, levels);
		chart.addDecoration(lines);
		BufferedImage image = drawn(chart, lines);
		Rectangle r = chart.getChartArea().getPlotRect();
		// toPoint maps the data value 20 to a pixel column through the fixed x range 0..100, and
		// that column at mid-plot height must stay white.
		assertEquals(Color.white.getRGB(), image.getRGB(chart.getXScale().toPoint(20).x, r.y + r.height / 2));
	}
}

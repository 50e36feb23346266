/*
 * Data indicator that draws a line at the highlighted point's value on one axis and, on top of it,
 * a round marker at the point's position.
 */
package it.milevo.app.charting.application.gui;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvDataIndicator;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Segna il punto evidenziato: una linea sull'asse dato (-1 l'asse x) al valore del punto, nel
 * colore della linea, e un marker sul punto nel colore dell'indicatore. Senza punto non e'
 * visibile.
 */
public class HighlightIndicator extends IlvDataIndicator {
	/**
	 * Marker diameter in pixels.
	 */
	private static final int MARKER_SIZE = 6;

	private Color plotIndicatorColor;
	private IlvDisplayPoint highlightedPoint;

	public HighlightIndicator(int axisIndex, Color plotIndicatorColor) {
		super(axisIndex, 0, null);
		this.plotIndicatorColor = plotIndicatorColor;
	}

	public void setColor(Color color) {
		// The line colour is held as a stroked style, separate from the marker colour.
		setStyle(IlvStyle.createStroked(color));
	}

	public Color getPlotIndicatorColor() {
		return plotIndicatorColor;
	}

	public void setPlotIndicatorColor(Color color) {
		plotIndicatorColor = color;
		repaint();
	}

	public IlvDisplayPoint getHighlightedPoint() {
		return highlightedPoint;
	}

	/**
	 * Moves the line to the point (its x for the x axis, else its y) and shows the indicator; null
	 * hides it.
	 */
	public void setHighlightedPoint(IlvDisplayPoint dp) {
		highlightedPoint = dp;
		if (dp != null) {
			// Example: axis index -1 takes the point's x value, and any other index takes its y
			// value.
			setValue(getAxisIndex() < 0 ? dp.getXData() : dp.getYData());
		}
		setVisible(dp != null);
	}

	public void draw(Graphics g) {
		IlvChart chart = getChart();
		// Nothing is drawn without a point, or before the indicator belongs to a chart.
		if (highlightedPoint == null || chart == null) {
			return;
		}
		super.draw(g);
		if (plotIndicatorColor != null) {
			int x = (int) Math.round(chart.getXScale().toDisplay(highlightedPoint.getXData()));
			// The point's renderer names the y axis the point is scaled on; axis 0 is used when
			// there is no renderer.
			int yAxis = highlightedPoint.getRenderer() != null ? highlightedPoint.getRenderer().getYAxisIndex() : 0;
			int y = (int) Math.round(chart.getYScale(yAxis).toDisplay(highlightedPoint.getYData()));
			g.setColor(plotIndicatorColor);
			// The marker is centred on the point: at (100, 50) the 6-pixel oval spans 97 to 103
			// across and 47 to 53 down.
			g.fillOval(x - MARKER_SIZE / 2, y - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
		}
	}
}

/*
 * Chart interactor that tracks the mouse over the plot area, keeps the data point nearest to it in
 * x as the highlighted point, and sends highlight events only when that point changes or is lost.
 */
package it.milevo.app.charting.application.gui;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDefaultChartDataPicker;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.event.ChartHighlightInteractionEvent;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Evidenzia la quotazione piu' vicina (in orizzontale) al mouse tra quelle dei renderer target.
 * Ai listener arriva un ChartHighlightInteractionEvent quando il punto evidenziato cambia, e uno
 * con isHighlighted() false quando nessun punto e' piu' evidenziato (mouse fuori dal grafico).
 */
public class HighlightQuotesInteractor extends IlvChartInteractor {
	private IlvDisplayPoint highlighted;

	public HighlightQuotesInteractor() {
		// Without these masks the chart would not route mouse and motion events to the process
		// methods below.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Whether the points of the renderer can be highlighted; every renderer by default.
	 */
	protected boolean isTarget(IlvChartRenderer renderer) {
		// Subclasses override this to limit which renderers' points can be picked.
		return true;
	}

	public IlvDisplayPoint getHighlightedPoint() {
		return highlighted;
	}

	public void processMouseMotionEvent(MouseEvent e) {
		highlight(e.getX(), e.getY());
	}

	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_EXITED) {
			unhighlight();
		}
	}

	private void highlight(int x, int y) {
		IlvChart chart = getChart();
		if (chart == null) {
			return;
		}
		Rectangle plot = chart.getChartArea().getPlotRect();
		// Leaving the plot area counts the same as leaving the chart.
		if (!plot.contains(x, y)) {
			unhighlight();
			return;
		}
		// The plot width is passed to the picker as its distance and only the horizontal gap is
		// measured, so the quote with the closest x is chosen whatever its y.
		IlvDisplayPoint dp = chart.getNearestPoint(new IlvDefaultChartDataPicker(x, y, plot.width) {
			public boolean accept(IlvChartRenderer renderer) {
				return isTarget(renderer);
			}

			public double computeDistance(double x1, double y1, double x2, double y2) {
				return Math.abs(x2 - x1);
			}
		});
		if (dp == null) {
			unhighlight();
		} else if (highlighted == null || highlighted.getDataSet() != dp.getDataSet() || highlighted.getIndex() != dp.getIndex()) {
			highlighted = dp;
			fireChartInteractionEvent(new ChartHighlightInteractionEvent(this, dp, true));
		}
	}

	private void unhighlight() {
		if (highlighted != null) {
			IlvDisplayPoint old = highlighted;
			highlighted = null;
			// The event carries the point that was highlighted, flagged false.
			fireChartInteractionEvent(new ChartHighlightInteractionEvent(this, old, false));
		}
	}
}

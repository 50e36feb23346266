// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvChart;

import java.awt.Rectangle;

/** Tells that the plot rectangle of a chart changed. */
public class ChartAreaEvent extends java.util.EventObject {
  private final Rectangle oldPlotRect;
  private final Rectangle newPlotRect;

  public ChartAreaEvent(IlvChart chart, Rectangle oldPlotRect, Rectangle newPlotRect) {
    super(chart);
    this.oldPlotRect = oldPlotRect;
    this.newPlotRect = newPlotRect;
  }

  public IlvChart getChart() { return (IlvChart) getSource(); }
  public Rectangle getOldPlotRect() { return oldPlotRect; }
  public Rectangle getNewPlotRect() { return newPlotRect; }
}

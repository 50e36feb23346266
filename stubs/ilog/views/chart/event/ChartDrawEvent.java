// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvChart;

/** Sent before and after a chart draws its plot area. */
public class ChartDrawEvent extends java.util.EventObject {
  private final transient java.awt.Graphics graphics;

  public ChartDrawEvent(IlvChart chart, java.awt.Graphics g) {
    super(chart);
    this.graphics = g;
  }

  public IlvChart getChart() { return (IlvChart) getSource(); }
  public java.awt.Graphics getGraphics() { return graphics; }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/** A bar from zero (or the bottom of the plot) to each point; its width a percentage of the spacing. */
public class IlvSingleBarRenderer extends IlvChartRenderer {
  private double widthPercent;

  public IlvSingleBarRenderer(IlvStyle style, double widthPercent) {
    setStyles(new IlvStyle[] {style});
    this.widthPercent = widthPercent;
  }

  public double getWidthPercent() { return widthPercent; }

  public void setWidthPercent(double widthPercent) {
    this.widthPercent = widthPercent;
    repaint();
  }

  protected void drawDataSet(Graphics g, IlvDataSet ds, IlvStyle style) {
    IlvChart c = getChart();
    if (style == null || c == null) return;
    double w = xSpacing(ds) * widthPercent / 100;
    java.awt.Rectangle r = c.getChartArea().getPlotRect();
    double y0 = c.getYScale(getYAxisIndex()) != null ? c.getYScale(getYAxisIndex()).toDisplay(0) : r.y + r.height;
    y0 = Math.max(r.y, Math.min(r.y + r.height, y0));
    for (IlvDisplayPoint p : visiblePoints(ds)) {
      IlvStyle s = getStyle(ds, p.getIndex(), style, p);
      double top = Math.min(y0, p.getYCoord());
      s.renderShape(g, new Rectangle2D.Double(p.getXCoord() - w / 2, top, Math.max(1, w), Math.abs(p.getYCoord() - y0)));
    }
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Joins, at each index, the point of a first data set to the point of a second one: a line, or a
 * box of widthPercent of the spacing, drawn with the rise style when the second is above the first,
 * else the fall style.
 */
public class IlvSingleHiLoRenderer extends IlvChartRenderer {
  private static int strokeThreshold = 3;

  private final int type;
  private double widthPercent;

  public IlvSingleHiLoRenderer(IlvStyle riseStyle, IlvStyle fallStyle, int type, double widthPercent) {
    setStyles(new IlvStyle[] {riseStyle, fallStyle});
    this.type = type;
    this.widthPercent = widthPercent;
  }

  /** Under this width in pixels boxes are drawn as lines. */
  public static void setStrokeThreshold(int threshold) { strokeThreshold = threshold; }

  public static int getStrokeThreshold() { return strokeThreshold; }

  public int getType() { return type; }

  public double getWidthPercent() { return widthPercent; }

  public void setWidthPercent(double widthPercent) {
    this.widthPercent = widthPercent;
    repaint();
  }

  public void draw(Graphics g) {
    IlvChart c = getChart();
    if (!isVisible() || c == null || getDataSource().getDataSetCount() < 2) return;
    IlvDataSet lo = getDataSource().getDataSet(0);
    IlvDataSet hi = getDataSource().getDataSet(1);
    if (lo == null || hi == null) return;
    double w = xSpacing(lo) * widthPercent / 100;
    List<IlvDisplayPoint> pts = visiblePoints(lo);
    for (IlvDisplayPoint p : pts) {
      int i = p.getIndex();
      if (i >= hi.getDataCount()) continue;
      if (hi instanceof IlvAbstractDataSet && ((IlvAbstractDataSet) hi).isUndefined(i)) continue;
      IlvDisplayPoint q = getDisplayPoint(hi, i);
      if (q == null) continue;
      boolean rise = hi.getYData(i) >= lo.getYData(i);
      IlvStyle s = rise ? getStyle(0) : getStyle(1);
      if (s == null) continue;
      s = getStyle(lo, i, s, p);
      if (w < strokeThreshold) {
        s.drawLine(g, p.getXCoord(), p.getYCoord(), q.getXCoord(), q.getYCoord());
      } else {
        double top = Math.min(p.getYCoord(), q.getYCoord());
        s.renderShape(g, new Rectangle2D.Double(p.getXCoord() - w / 2, top, w, Math.max(1, Math.abs(p.getYCoord() - q.getYCoord()))));
      }
    }
  }
}

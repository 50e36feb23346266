// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

/** Joins the points of its data set by lines. */
public class IlvSinglePolylineRenderer extends IlvChartRenderer {
  public IlvSinglePolylineRenderer() {
    this(IlvStyle.createStroked(Color.black));
  }

  public IlvSinglePolylineRenderer(IlvStyle style) {
    setStyles(new IlvStyle[] {style});
  }

  public IlvStyle getStyle() { return getStyle(0); }

  public void setStyle(IlvStyle style) { setStyles(new IlvStyle[] {style}); }

  protected void drawDataSet(Graphics g, IlvDataSet ds, IlvStyle style) {
    if (style == null) return;
    List<IlvDisplayPoint> pts = visiblePoints(ds);
    for (int i = 1; i < pts.size(); i++) {
      IlvDisplayPoint a = pts.get(i - 1);
      IlvDisplayPoint b = pts.get(i);
      // a segment takes the style of the point it starts from (the last point starts none)
      IlvStyle s = getStyle(ds, a.getIndex(), style, a);
      s.drawLine(g, a.getXCoord(), a.getYCoord(), b.getXCoord(), b.getYCoord());
    }
  }
}

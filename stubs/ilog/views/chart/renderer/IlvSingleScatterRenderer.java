// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarker;

import java.awt.Graphics;

/** A marker at each point. */
public class IlvSingleScatterRenderer extends IlvChartRenderer {
  private IlvMarker marker;
  private int markerSize;

  public IlvSingleScatterRenderer(IlvMarker marker, int markerSize, IlvStyle style) {
    this.marker = marker;
    this.markerSize = markerSize;
    setStyles(new IlvStyle[] {style});
  }

  public IlvMarker getMarker() { return marker; }

  public void setMarker(IlvMarker marker) {
    this.marker = marker;
    repaint();
  }

  public int getMarkerSize() { return markerSize; }

  public void setStyle(IlvStyle style) { setStyles(new IlvStyle[] {style}); }

  protected void drawDataSet(Graphics g, IlvDataSet ds, IlvStyle style) {
    if (marker == null || style == null) return;
    for (IlvDisplayPoint p : visiblePoints(ds)) {
      marker.draw(g, (int) Math.round(p.getXCoord()), (int) Math.round(p.getYCoord()), markerSize, getStyle(ds, p.getIndex(), style, p));
    }
  }
}

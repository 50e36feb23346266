// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.interactor;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvScale;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Zooms on the rectangle dragged with the first button (zoom in), or out of it with shift held.
 * On release doIt zooms the chart on the window of getZoomedDataWindow.
 */
public class IlvChartZoomInteractor extends IlvChartInteractor {
  private int animationStep;
  private boolean xZoomAllowed = true;
  private boolean yZoomAllowed = true;
  private boolean zoomOutAllowed = true;
  private boolean zoomingOut;
  private int x0, y0, x1, y1;
  private boolean dragging;
  private IlvDataWindow zoomedWindow;

  public IlvChartZoomInteractor() {
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public int getAnimationStep() { return animationStep; }
  /**
   * The step count is only stored here, and doIt zooms in a single jump; JViews Charts instead
   * animates the zoom over this many steps.
   */
  public void setAnimationStep(int step) { this.animationStep = step; }
  public boolean isXZoomAllowed() { return xZoomAllowed; }
  public void setXZoomAllowed(boolean b) { this.xZoomAllowed = b; }
  public boolean isYZoomAllowed() { return yZoomAllowed; }
  public void setYZoomAllowed(boolean b) { this.yZoomAllowed = b; }
  public boolean isZoomOutAllowed() { return zoomOutAllowed; }
  public void setZoomOutAllowed(boolean b) { this.zoomOutAllowed = b; }

  /** The data window to show: the dragged rectangle (zoom in) or the enlarged range (zoom out). */
  public IlvDataWindow getZoomedDataWindow() { return zoomedWindow; }

  public void processMouseEvent(MouseEvent e) {
    IlvChart chart = getChart();
    if (chart == null || e.getButton() != MouseEvent.BUTTON1 && e.getID() != MouseEvent.MOUSE_RELEASED) return;
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      x0 = x1 = e.getX();
      y0 = y1 = e.getY();
      dragging = true;
      zoomingOut = zoomOutAllowed && e.isShiftDown();
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED && dragging) {
      dragging = false;
      chart.getChartArea().repaint();
      if (Math.abs(x1 - x0) < 3 && Math.abs(y1 - y0) < 3) return;
      zoomedWindow = computeWindow();
      if (zoomedWindow != null) doIt();
    }
  }

  public void processMouseMotionEvent(MouseEvent e) {
    if (dragging && e.getID() == MouseEvent.MOUSE_DRAGGED) {
      x1 = e.getX();
      y1 = e.getY();
      IlvChart chart = getChart();
      Graphics g = chart.getChartArea().getGraphics();
      chart.getChartArea().paintImmediately(chart.getChartArea().getPlotRect());
      if (g != null) {
        g.setColor(Color.gray);
        Rectangle r = rect();
        g.drawRect(r.x, r.y, r.width, r.height);
        g.dispose();
      }
    }
  }

  private Rectangle rect() {
    Rectangle p = getChart().getChartArea().getPlotRect();
    int ax = xZoomAllowed ? Math.min(x0, x1) : p.x;
    int bx = xZoomAllowed ? Math.max(x0, x1) : p.x + p.width;
    int ay = yZoomAllowed ? Math.min(y0, y1) : p.y;
    int by = yZoomAllowed ? Math.max(y0, y1) : p.y + p.height;
    return new Rectangle(ax, ay, bx - ax, by - ay);
  }

  private IlvDataWindow computeWindow() {
    IlvChart chart = getChart();
    IlvAxis xAxis = chart.getXAxis();
    IlvAxis yAxis = chart.getYAxis(getYAxisIndex());
    IlvScale xs = chart.getXScale();
    IlvScale ys = chart.getYScale(getYAxisIndex());
    if (xs == null || ys == null) return null;
    Rectangle r = rect();
    IlvDataInterval xr = xAxis.getVisibleRange();
    IlvDataInterval yr = yAxis.getVisibleRange();
    if (xZoomAllowed) {
      double a = xs.toValue(r.x, 0), b = xs.toValue(r.x + r.width, 0);
      xr = new IlvDataInterval(Math.min(a, b), Math.max(a, b));
    }
    if (yZoomAllowed) {
      double a = ys.toValue(0, r.y), b = ys.toValue(0, r.y + r.height);
      yr = new IlvDataInterval(Math.min(a, b), Math.max(a, b));
    }
    if (zoomingOut) {
      xr = outOf(xAxis.getVisibleRange(), xr);
      yr = outOf(yAxis.getVisibleRange(), yr);
    }
    return new IlvDataWindow(xr, yr);
  }

  /** The range that shows the visible range where the inner range is now. */
  private static IlvDataInterval outOf(IlvDataInterval visible, IlvDataInterval inner) {
    if (inner.getLength() <= 0) return visible;
    double k = visible.getLength() / inner.getLength();
    double min = visible.getMin() - (inner.getMin() - visible.getMin()) * k;
    return new IlvDataInterval(min, min + visible.getLength() * k);
  }

  /** Zooms the chart on the zoomed window. */
  protected void doIt() {
    IlvChart chart = getChart();
    if (chart != null && zoomedWindow != null) chart.zoom(zoomedWindow, getYAxisIndex());
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.interactor;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvScale;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/** Scrolls the x axis by dragging the plot with the first button. */
public class IlvChartXScrollInteractor extends IlvChartInteractor {
  private int lastX = -1;

  public IlvChartXScrollInteractor() {
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) lastX = e.getX();
    else if (e.getID() == MouseEvent.MOUSE_RELEASED) lastX = -1;
  }

  public void processMouseMotionEvent(MouseEvent e) {
    if (lastX < 0 || e.getID() != MouseEvent.MOUSE_DRAGGED || getChart() == null) return;
    IlvScale xs = getChart().getXScale();
    IlvAxis x = getXAxis();
    if (xs == null) return;
    double d = xs.toValue(lastX, 0) - xs.toValue(e.getX(), 0);
    x.setVisibleRange(x.getVisibleMin() + d, x.getVisibleMax() + d);
    lastX = e.getX();
  }
}

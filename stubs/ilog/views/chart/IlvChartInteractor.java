// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.event.ChartInteractionEvent;
import ilog.views.chart.event.ChartInteractionListener;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the mouse events of a chart's plot area: the chart passes each event to the interactors
 * that enabled its kind with enableEvents. Event coordinates are those of the chart area.
 */
public abstract class IlvChartInteractor {
  private IlvChart chart;
  private long eventMask;
  private int yAxisIndex;
  private final List<ChartInteractionListener> listeners = new ArrayList<ChartInteractionListener>();

  protected IlvChartInteractor() {
  }

  protected IlvChartInteractor(int yAxisIndex) {
    this.yAxisIndex = yAxisIndex;
  }

  public IlvChart getChart() { return chart; }

  void setChart(IlvChart chart) { this.chart = chart; }

  public IlvAxis getXAxis() { return chart != null ? chart.getXAxis() : null; }

  public IlvAxis getYAxis() { return chart != null ? chart.getYAxis(yAxisIndex) : null; }

  public int getYAxisIndex() { return yAxisIndex; }

  public void setYAxisIndex(int idx) { this.yAxisIndex = idx; }

  protected void enableEvents(long mask) { eventMask |= mask; }

  protected void disableEvents(long mask) { eventMask &= ~mask; }

  public long getEventMask() { return eventMask; }

  /** Passes the event to the matching process method when its kind is enabled. */
  void dispatch(AWTEvent e) {
    int id = e.getID();
    if (e instanceof MouseEvent) {
      if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
        if ((eventMask & AWTEvent.MOUSE_MOTION_EVENT_MASK) != 0) processMouseMotionEvent((MouseEvent) e);
      } else if (id != MouseEvent.MOUSE_WHEEL) {
        if ((eventMask & AWTEvent.MOUSE_EVENT_MASK) != 0) processMouseEvent((MouseEvent) e);
      }
    } else if (e instanceof KeyEvent) {
      if ((eventMask & AWTEvent.KEY_EVENT_MASK) != 0) processKeyEvent((KeyEvent) e);
    }
  }

  public void processMouseEvent(MouseEvent e) {
  }

  public void processMouseMotionEvent(MouseEvent e) {
  }

  public void processKeyEvent(KeyEvent e) {
  }

  /** Sets the cursor of the chart area. */
  public void setCursor(Cursor cursor) {
    if (chart != null) chart.getChartArea().setCursor(cursor);
  }

  public void addChartInteractionListener(ChartInteractionListener l) {
    synchronized (listeners) {
      if (!listeners.contains(l)) listeners.add(l);
    }
  }

  public void removeChartInteractionListener(ChartInteractionListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  protected void fireChartInteractionEvent(ChartInteractionEvent evt) {
    ChartInteractionListener[] ls;
    synchronized (listeners) {
      ls = listeners.toArray(new ChartInteractionListener[0]);
    }
    for (ChartInteractionListener l : ls) l.interactionPerformed(evt);
  }
}

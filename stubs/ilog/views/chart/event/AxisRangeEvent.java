// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

/** Tells that the data range or the visible range of an axis changed, with old and new bounds. */
public class AxisRangeEvent extends AxisEvent {
  private final boolean visibleRange;
  private final double oldMin, oldMax, newMin, newMax;

  public AxisRangeEvent(IlvAxis axis, boolean visibleRange, double oldMin, double oldMax, double newMin, double newMax) {
    super(axis);
    this.visibleRange = visibleRange;
    this.oldMin = oldMin;
    this.oldMax = oldMax;
    this.newMin = newMin;
    this.newMax = newMax;
  }

  public boolean isVisibleRangeEvent() { return visibleRange; }
  public double getOldMin() { return oldMin; }
  public double getOldMax() { return oldMax; }
  public double getNewMin() { return newMin; }
  public double getNewMax() { return newMax; }
  public boolean isAdjusting() { return getAxis().isAdjusting(); }
}

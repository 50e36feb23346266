// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

/** Tells that a property of an axis (transformer, adjusting flag, ...) changed. */
public class AxisChangeEvent extends AxisEvent {
  public static final int TRANSFORMER_CHANGE = 1;
  public static final int ADJUSTMENT_CHANGE = 2;
  public static final int AUTO_RANGE_CHANGE = 3;

  private final int type;

  public AxisChangeEvent(IlvAxis axis, int type) {
    super(axis);
    this.type = type;
  }

  public int getType() { return type; }
}

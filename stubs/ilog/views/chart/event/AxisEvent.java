// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

/** Base of the axis events. */
public abstract class AxisEvent extends java.util.EventObject {
  protected AxisEvent(IlvAxis axis) {
    super(axis);
  }

  public IlvAxis getAxis() { return (IlvAxis) getSource(); }
}

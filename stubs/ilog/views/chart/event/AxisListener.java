// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

/** Told when an axis range or property changes. */
public interface AxisListener extends java.util.EventListener {
  void axisRangeChanged(AxisRangeEvent evt);

  void axisChanged(AxisChangeEvent evt);
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

/** Told when the chart area changes. */
public interface ChartListener extends java.util.EventListener {
  void chartAreaChanged(ChartAreaEvent evt);
}

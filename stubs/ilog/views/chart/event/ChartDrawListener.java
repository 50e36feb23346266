// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

/** Told before and after a chart draws. */
public interface ChartDrawListener extends java.util.EventListener {
  void beforeDraw(ChartDrawEvent evt);

  void afterDraw(ChartDrawEvent evt);
}

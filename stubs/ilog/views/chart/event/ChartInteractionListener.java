// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

/** Told of the events an interactor sends. */
public interface ChartInteractionListener extends java.util.EventListener {
  void interactionPerformed(ChartInteractionEvent evt);
}

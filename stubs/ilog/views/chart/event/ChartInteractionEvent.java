// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvChartInteractor;

/** Sent by an interactor to its listeners. */
public class ChartInteractionEvent extends java.util.EventObject {
  public ChartInteractionEvent(IlvChartInteractor interactor) {
    super(interactor);
  }

  public IlvChartInteractor getInteractor() { return (IlvChartInteractor) getSource(); }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDisplayPoint;

/** Tells that a point was highlighted or no longer is. */
public class ChartHighlightInteractionEvent extends ChartInteractionEvent {
  private final IlvDisplayPoint displayPoint;
  private final boolean highlighted;

  public ChartHighlightInteractionEvent(IlvChartInteractor interactor, IlvDisplayPoint dp, boolean highlighted) {
    super(interactor);
    this.displayPoint = dp;
    this.highlighted = highlighted;
  }

  public IlvDisplayPoint getDisplayPoint() { return displayPoint; }
  public boolean isHighlighted() { return highlighted; }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Rectangle;

/** Projects data points of a coordinate system into a display rectangle. */
public interface IlvChartProjector {
  /** Replaces the data coordinates of the points by display coordinates. */
  void toDisplay(IlvDoublePoints pts, Rectangle rect, IlvCoordinateSystem coordSys);
}

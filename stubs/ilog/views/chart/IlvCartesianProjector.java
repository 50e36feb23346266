// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Rectangle;

/** x to the right, y upwards, through each axis' visible range and transformer. */
public class IlvCartesianProjector implements IlvChartProjector {
  private static double transformed(IlvAxis a, double v) {
    try {
      return a.transform(v);
    } catch (IlvAxisTransformerException e) {
      return Double.NaN;
    }
  }

  private static double frac(IlvAxis a, double v) {
    double t0 = transformed(a, a.getVisibleMin()), t1 = transformed(a, a.getVisibleMax());
    return t1 == t0 ? 0 : (transformed(a, v) - t0) / (t1 - t0);
  }

  public void toDisplay(IlvDoublePoints pts, Rectangle r, IlvCoordinateSystem cs) {
    for (int i = 0; i < pts.size(); i++) {
      double x = r.x + frac(cs.getXAxis(), pts.getX(i)) * r.width;
      double y = r.y + r.height - frac(cs.getYAxis(), pts.getY(i)) * r.height;
      pts.set(i, x, y);
    }
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** A pair of axes, x and y, in which data points are placed. */
public class IlvCoordinateSystem {
  private final IlvAxis xAxis;
  private final IlvAxis yAxis;

  public IlvCoordinateSystem(IlvAxis xAxis, IlvAxis yAxis) {
    this.xAxis = xAxis;
    this.yAxis = yAxis;
  }

  public IlvAxis getXAxis() { return xAxis; }

  public IlvAxis getYAxis() { return yAxis; }
}

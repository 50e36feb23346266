// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Picks at a location within a maximum distance, Euclidean by default, from every renderer. */
public class IlvDefaultChartDataPicker implements IlvChartDataPicker {
  private final int x;
  private final int y;
  private final int distance;

  public IlvDefaultChartDataPicker(int x, int y, int distance) {
    this.x = x;
    this.y = y;
    this.distance = distance;
  }

  public int getPickX() { return x; }
  public int getPickY() { return y; }
  public int getPickDistance() { return distance; }

  public boolean accept(IlvChartRenderer renderer) {
    return true;
  }

  public double computeDistance(double x1, double y1, double x2, double y2) {
    return Math.hypot(x2 - x1, y2 - y1);
  }
}

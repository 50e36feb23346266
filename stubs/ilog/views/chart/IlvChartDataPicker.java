// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Says which displayed point is nearest to a pick location. */
public interface IlvChartDataPicker {
  int getPickX();

  int getPickY();

  int getPickDistance();

  /** Whether the renderer's points take part in the picking. */
  boolean accept(IlvChartRenderer renderer);

  /** Distance between the pick location (x1, y1) and a displayed point (x2, y2). */
  double computeDistance(double x1, double y1, double x2, double y2);
}

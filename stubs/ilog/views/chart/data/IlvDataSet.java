// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

/** An ordered series of (x, y) points. */
public interface IlvDataSet {
  String getName();

  int getDataCount();

  double getXData(int idx);

  double getYData(int idx);

  /** All the points, in a snapshot exactly getDataCount() long. */
  IlvDataPoints getData();

  /** The points from index i0 to i1, both included. */
  IlvDataPoints getDataBetween(int i0, int i1);

  void addData(double x, double y);

  void setData(int idx, double x, double y);
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Base of the objects keeping the plot areas of several charts aligned along one axis. */
public class IlvChartAreaSynchronizer {
  private final int axisType;

  public IlvChartAreaSynchronizer(int axisType) {
    this.axisType = axisType;
  }

  public int getAxisType() { return axisType; }
}

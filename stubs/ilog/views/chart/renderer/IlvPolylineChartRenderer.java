// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

/** A polyline for each data set. */
public class IlvPolylineChartRenderer extends IlvSimpleCompositeChartRenderer {
  public IlvPolylineChartRenderer() {
    super();
  }
}

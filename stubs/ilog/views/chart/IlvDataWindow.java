// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** A rectangle of data space: an x range and a y range. */
public class IlvDataWindow implements java.io.Serializable {
  public IlvDataInterval xRange;
  public IlvDataInterval yRange;

  public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange) {
    this.xRange = xRange;
    this.yRange = yRange;
  }

  public double getXMin() { return xRange.getMin(); }
  public double getXMax() { return xRange.getMax(); }
  public String toString() { return "x" + xRange + " y" + yRange; }
}

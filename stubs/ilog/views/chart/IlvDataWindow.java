// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** A rectangle of data space: an x range and a y range. */
public class IlvDataWindow implements Cloneable, java.io.Serializable {
  public IlvDataInterval xRange;
  public IlvDataInterval yRange;

  public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange) {
    this.xRange = xRange;
    this.yRange = yRange;
  }

  public double getXMin() { return xRange.getMin(); }
  public double getXMax() { return xRange.getMax(); }
  public double getYMin() { return yRange.getMin(); }
  public double getYMax() { return yRange.getMax(); }

  public boolean isEmpty() { return xRange.isEmpty() || yRange.isEmpty(); }

  public Object clone() {
    return new IlvDataWindow((IlvDataInterval) xRange.clone(), (IlvDataInterval) yRange.clone());
  }

  public boolean equals(Object o) {
    if (!(o instanceof IlvDataWindow)) return false;
    IlvDataWindow w = (IlvDataWindow) o;
    return xRange.equals(w.xRange) && yRange.equals(w.yRange);
  }

  public int hashCode() { return xRange.hashCode() * 31 + yRange.hashCode(); }

  public String toString() { return "x" + xRange + " y" + yRange; }
}

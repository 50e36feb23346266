// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

/** A data set storing its points in x and y arrays. */
public class IlvDefaultDataSet extends IlvAbstractDataSet {
  private double[] xValues = new double[0];
  private double[] yValues = new double[0];
  private int count;

  public IlvDefaultDataSet() {
  }

  public IlvDefaultDataSet(String name) {
    setName(name);
  }

  /** With copy true the arrays are copied, else kept as given. */
  public IlvDefaultDataSet(String name, double[] x, double[] y, boolean copy) {
    setName(name);
    if (x != null && y != null) {
      count = Math.min(x.length, y.length);
      xValues = copy ? x.clone() : x;
      yValues = copy ? y.clone() : y;
    }
  }

  public int getDataCount() { return count; }

  public double getXData(int idx) {
    if (idx < 0 || idx >= count) throw new ArrayIndexOutOfBoundsException(idx);
    return xValues[idx];
  }

  public double getYData(int idx) {
    if (idx < 0 || idx >= count) throw new ArrayIndexOutOfBoundsException(idx);
    return yValues[idx];
  }

  public void addData(double x, double y) {
    ensure(count + 1);
    xValues[count] = x;
    yValues[count] = y;
    count++;
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  /** Sets point idx; an index at or past the end extends the data set. */
  public void setData(int idx, double x, double y) {
    if (idx >= count) {
      ensure(idx + 1);
      count = idx + 1;
    }
    xValues[idx] = x;
    yValues[idx] = y;
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  /** Replaces the contents by the first count values of the arrays (copied). */
  public void setData(double[] x, double[] y, int count) {
    if (x == null || y == null) count = 0;
    double[] nx = new double[count];
    double[] ny = new double[count];
    if (count > 0) {
      System.arraycopy(x, 0, nx, 0, count);
      System.arraycopy(y, 0, ny, 0, count);
    }
    xValues = nx;
    yValues = ny;
    this.count = count;
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  public void setData(double[] x, double[] y) {
    setData(x, y, Math.min(x.length, y.length));
  }

  public void clear() {
    setData(null, null, 0);
  }

  private void ensure(int n) {
    if (xValues.length < n) {
      int c = Math.max(n, Math.max(16, xValues.length * 2));
      xValues = java.util.Arrays.copyOf(xValues, c);
      yValues = java.util.Arrays.copyOf(yValues, c);
    }
  }
}

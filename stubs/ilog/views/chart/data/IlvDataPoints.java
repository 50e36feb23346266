// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

import ilog.views.chart.IlvDoublePoints;

/** A snapshot of points of a data set, with the index each point has in it. */
public class IlvDataPoints extends IlvDoublePoints {
  private final IlvDataSet dataSet;
  private final int[] indices;

  public IlvDataPoints(IlvDataSet dataSet, double[] x, double[] y, int[] indices, int count) {
    super(x, y, count);
    this.dataSet = dataSet;
    this.indices = new int[count];
    System.arraycopy(indices, 0, this.indices, 0, count);
  }

  public IlvDataSet getDataSet() { return dataSet; }

  public int getIndex(int i) { return indices[i]; }

  public double[] getXValuesClone() { return getXValues().clone(); }

  public double[] getYValuesClone() { return getYValues().clone(); }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;

import java.util.ArrayList;
import java.util.List;

/** Base of data sets: name, listeners, undefined value, and points read through getXData/getYData. */
public abstract class IlvAbstractDataSet implements IlvDataSet {
  private String name;
  private Double undefValue;
  private final List<DataSetListener> listeners = new ArrayList<DataSetListener>();

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public void setUndefValue(Double undefValue) { this.undefValue = undefValue; }

  /** True when the y value at idx equals the undefined value set with setUndefValue. */
  public boolean isUndefined(int idx) {
    return undefValue != null && getYData(idx) == undefValue.doubleValue();
  }

  public IlvDataPoints getData() {
    return getDataBetween(0, getDataCount() - 1);
  }

  public IlvDataPoints getDataBetween(int i0, int i1) {
    i0 = Math.max(0, i0);
    i1 = Math.min(getDataCount() - 1, i1);
    int n = Math.max(0, i1 - i0 + 1);
    double[] x = new double[n];
    double[] y = new double[n];
    int[] idx = new int[n];
    for (int i = 0; i < n; i++) {
      x[i] = getXData(i0 + i);
      y[i] = getYData(i0 + i);
      idx[i] = i0 + i;
    }
    return new IlvDataPoints(this, x, y, idx, n);
  }

  public void addData(double x, double y) {
    throw new UnsupportedOperationException("read-only data set");
  }

  public void setData(int idx, double x, double y) {
    throw new UnsupportedOperationException("read-only data set");
  }

  public void addDataSetListener(DataSetListener l) {
    synchronized (listeners) {
      if (!listeners.contains(l)) listeners.add(l);
    }
  }

  public void removeDataSetListener(DataSetListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  public void fireDataSetContentsEvent(DataSetContentsEvent evt) {
    DataSetListener[] ls;
    synchronized (listeners) {
      ls = listeners.toArray(new DataSetListener[0]);
    }
    for (DataSetListener l : ls) l.dataSetContentsChanged(evt);
  }

  public String toString() { return getName(); }
}

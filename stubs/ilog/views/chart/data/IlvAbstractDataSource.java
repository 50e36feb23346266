// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import java.util.ArrayList;
import java.util.List;

/** Base of data sources: keeps the data set list and the listeners. */
public abstract class IlvAbstractDataSource implements IlvDataSource {
  private final List<DataSourceListener> listeners = new ArrayList<DataSourceListener>();
  private final DataSetList dataSetList = new DataSetList();

  /** The data sets of the source; changing it tells the source's listeners. */
  public class DataSetList {
    private final List<IlvDataSet> list = new ArrayList<IlvDataSet>();

    public int size() { return list.size(); }

    public IlvDataSet get(int i) { return list.get(i); }

    public int indexOf(IlvDataSet ds) { return list.indexOf(ds); }

    /** Replaces the list by the given data sets (null clears it). */
    public void setDataSets(IlvDataSet[] dataSets) {
      list.clear();
      if (dataSets != null) {
        for (IlvDataSet ds : dataSets) list.add(ds);
      }
      fireDataSourceEvent(new DataSourceEvent(IlvAbstractDataSource.this, DataSourceEvent.DATASET_CHANGED, 0, list.size() - 1, dataSets));
    }

    public void add(IlvDataSet ds) {
      list.add(ds);
      int i = list.size() - 1;
      fireDataSourceEvent(new DataSourceEvent(IlvAbstractDataSource.this, DataSourceEvent.DATASET_ADDED, i, i, new IlvDataSet[] {ds}));
    }

    public void set(int idx, IlvDataSet ds) {
      while (list.size() <= idx) list.add(null);
      list.set(idx, ds);
      fireDataSourceEvent(new DataSourceEvent(IlvAbstractDataSource.this, DataSourceEvent.DATASET_CHANGED, idx, idx, new IlvDataSet[] {ds}));
    }

    public IlvDataSet[] toArray() { return list.toArray(new IlvDataSet[0]); }
  }

  protected DataSetList getDataSetList() { return dataSetList; }

  public int getDataSetCount() { return dataSetList.size(); }

  public IlvDataSet getDataSet(int idx) {
    return idx >= 0 && idx < dataSetList.size() ? dataSetList.get(idx) : null;
  }

  public int getDataSetIndex(IlvDataSet dataSet) { return dataSetList.indexOf(dataSet); }

  public boolean containsDataSet(IlvDataSet dataSet) { return dataSetList.indexOf(dataSet) >= 0; }

  public IlvDataSet[] getDataSets() { return dataSetList.toArray(); }

  public void addDataSet(IlvDataSet dataSet) { dataSetList.add(dataSet); }

  public void setDataSets(IlvDataSet[] dataSets) { dataSetList.setDataSets(dataSets); }

  public void setDataSet(int idx, IlvDataSet dataSet) { dataSetList.set(idx, dataSet); }

  public void addDataSourceListener(DataSourceListener l) {
    synchronized (listeners) {
      if (!listeners.contains(l)) listeners.add(l);
    }
  }

  public void removeDataSourceListener(DataSourceListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  protected void fireDataSourceEvent(DataSourceEvent evt) {
    DataSourceListener[] ls;
    synchronized (listeners) {
      ls = listeners.toArray(new DataSourceListener[0]);
    }
    for (DataSourceListener l : ls) l.dataSourceChanged(evt);
  }
}

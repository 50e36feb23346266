// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

/** Tells that the data set list of a data source changed. */
public class DataSourceEvent extends java.util.EventObject {
  public static final int DATASET_ADDED = 1;
  public static final int DATASET_REMOVED = 2;
  public static final int DATASET_CHANGED = 3;

  private final int type;
  private final int firstIdx;
  private final int lastIdx;
  private final IlvDataSet[] dataSets;

  public DataSourceEvent(IlvDataSource source, int type, int firstIdx, int lastIdx, IlvDataSet[] dataSets) {
    super(source);
    this.type = type;
    this.firstIdx = firstIdx;
    this.lastIdx = lastIdx;
    this.dataSets = dataSets;
  }

  public IlvDataSource getDataSource() { return (IlvDataSource) getSource(); }
  public int getType() { return type; }
  public int getFirstIdx() { return firstIdx; }
  public int getLastIdx() { return lastIdx; }
  public IlvDataSet[] getDataSets() { return dataSets; }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceListener;

/** An ordered list of data sets, telling its listeners when the list changes. */
public interface IlvDataSource {
  int getDataSetCount();

  IlvDataSet getDataSet(int idx);

  int getDataSetIndex(IlvDataSet dataSet);

  boolean containsDataSet(IlvDataSet dataSet);

  void addDataSet(IlvDataSet dataSet);

  void setDataSets(IlvDataSet[] dataSets);

  void addDataSourceListener(DataSourceListener l);

  void removeDataSourceListener(DataSourceListener l);
}

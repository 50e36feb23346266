// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

/** Tells that the contents of a data set changed. */
public class DataSetContentsEvent extends java.util.EventObject {
  public DataSetContentsEvent(IlvDataSet dataSet) {
    super(dataSet);
  }

  public IlvDataSet getDataSet() { return (IlvDataSet) getSource(); }
}

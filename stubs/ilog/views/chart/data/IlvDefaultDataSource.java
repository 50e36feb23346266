// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

/** A plain data source: a list of data sets set from outside. */
public class IlvDefaultDataSource extends IlvAbstractDataSource {
  public IlvDefaultDataSource() {
  }

  public IlvDefaultDataSource(IlvDataSet[] dataSets) {
    setDataSets(dataSets);
  }
}

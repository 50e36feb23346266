// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

/** Told when the data set list of a data source changes. */
public interface DataSourceListener extends java.util.EventListener {
  void dataSourceChanged(DataSourceEvent evt);
}

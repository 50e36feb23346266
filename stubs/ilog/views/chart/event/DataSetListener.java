// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.event;

/** Told when the contents of a data set change. */
public interface DataSetListener extends java.util.EventListener {
  void dataSetContentsChanged(DataSetContentsEvent evt);
}

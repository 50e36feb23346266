// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.data;

import java.util.Map;
import java.util.WeakHashMap;

/** Properties attached to data sets from outside. */
public final class IlvDataSetProperty {
  private static final Map<IlvDataSet, Object> categories = new WeakHashMap<IlvDataSet, Object>();

  private IlvDataSetProperty() {
  }

  public static synchronized void setCategory(IlvDataSet dataSet, Object category) {
    if (category == null) categories.remove(dataSet);
    else categories.put(dataSet, category);
  }

  public static synchronized Object getCategory(IlvDataSet dataSet) {
    return categories.get(dataSet);
  }
}

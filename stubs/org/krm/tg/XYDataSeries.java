// Stand-in for org.krm.tg.XYDataSeries (OpenThunderGraph, not served by any registry): a series of x values
// (itself) paired with y values.
package org.krm.tg;

public interface XYDataSeries extends DataSeries {

	void addValueXY(Object newXValue, Object newYValue);

	DataSeries getYDataSeries();
}

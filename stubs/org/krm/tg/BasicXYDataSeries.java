// Stand-in for org.krm.tg.BasicXYDataSeries (OpenThunderGraph, not served by any registry).
package org.krm.tg;

public class BasicXYDataSeries extends BasicMultiDataSeries implements XYDataSeries {

	public BasicXYDataSeries(int xType, int yType) {
		super(new int[] { xType, yType });
	}

	public void addValueXY(Object newXValue, Object newYValue) {
		addValue(new Object[] { newXValue, newYValue });
	}

	public DataSeries getYDataSeries() {
		return series[1];
	}
}

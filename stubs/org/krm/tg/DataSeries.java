// Stand-in for org.krm.tg.DataSeries (OpenThunderGraph, not served by any registry):
// a column of values; dates and numbers read as doubles.
package org.krm.tg;

public interface DataSeries {

	int getValueCount();

	Object getValue(int index);

	double getDoubleValue(int index);

	void setValue(int index, Object value);
}

// Stand-in for org.krm.tg.BasicMultiDataSeries (OpenThunderGraph, not served by any registry): several columns
// of equal length, column 0 being the series itself (x).
package org.krm.tg;

import java.util.Date;
import java.util.Vector;

public class BasicMultiDataSeries implements DataSeries {

	protected DataSeries[] series;

	/** One column for each entry; the entry is the kind of its values (kept for the caller). */
	public BasicMultiDataSeries(int[] columnTypes) {
		series = new DataSeries[columnTypes.length];
		for (int i = 0; i < series.length; i++)
			series[i] = new Column();
	}

	public int getValueCount() {
		return series[0].getValueCount();
	}

	public Object getValue(int index) {
		return series[0].getValue(index);
	}

	public Object getValue(int column, int index) {
		return series[column].getValue(index);
	}

	public double getDoubleValue(int index) {
		return series[0].getDoubleValue(index);
	}

	public double getDoubleValue(int column, int index) {
		return series[column].getDoubleValue(index);
	}

	public void setValue(int index, Object value) {
		series[0].setValue(index, value);
	}

	public void setValue(int column, int index, Object value) {
		series[column].setValue(index, value);
	}

	/** Adds one row: a value for each column. */
	public void addValue(Object[] values) {
		for (int i = 0; i < series.length; i++)
			((Column) series[i]).values.addElement(values[i]);
	}

	public void clear() {
		for (int i = 0; i < series.length; i++)
			((Column) series[i]).values.removeAllElements();
	}

	static class Column implements DataSeries {

		final Vector values = new Vector();

		public int getValueCount() {
			return values.size();
		}

		public Object getValue(int index) {
			return values.elementAt(index);
		}

		public double getDoubleValue(int index) {
			Object v = values.elementAt(index);
			if (v instanceof Date)
				return ((Date) v).getTime();
			return v == null ? Double.NaN : ((Number) v).doubleValue();
		}

		public void setValue(int index, Object value) {
			values.setElementAt(value, index);
		}
	}
}

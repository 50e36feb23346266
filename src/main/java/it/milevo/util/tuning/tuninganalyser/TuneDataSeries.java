/*
 * Holds tuning samples as five parallel sub-series in column order date, average, high, low,
 * volume. Rows are added only through the two five-value addValue methods, and the generic
 * addValueXY always throws. For the XY interface, Y is the average column. The getters read a
 * column by index and cast it to Number, so every non-date column must hold Number values.
 */
package it.milevo.util.tuning.tuninganalyser;

import java.util.Date;

import org.krm.tg.BasicMultiDataSeries;
import org.krm.tg.DataSeries;
import org.krm.tg.XYDataSeries;

public class TuneDataSeries extends BasicMultiDataSeries implements XYDataSeries {

	public TuneDataSeries() {	
		// Passes one entry per column, five in all, matching the five values that addValue
		// inserts.
		super(new int[] {1,2,2,2,2});
	}
	
	public Date getDate(int index) {
		return (Date)getValue(0,index);	
	}

	public double getDateDoubleValue(int index) {
		return super.getDoubleValue(0,index);
	}

	public double getHigh(int index) {
		return ((Number)getValue(2,index)).doubleValue();	
	}

	public double getLow(int index) {
		return ((Number)getValue(3,index)).doubleValue();	
	}

	public double getAverage(int index) {
		return ((Number)getValue(1,index)).doubleValue();	
	}

	public double getVolume(int index) {
		return ((Number)getValue(4,index)).doubleValue();	
	}
	
	/**
	 * Not applicable
	 * Inserted to satisfy the XYDataSeries interface
	 */
	public void addValueXY(Object newXValue, Object newYValue) {
		// A bare x/y pair cannot fill all five columns, so this entry point always fails.
		throw new IllegalAccessError("addValueXY(Object, Object) cannot be called at " +
				"TuneDateSeries level; use addValue(Date, Number, Number, Number, Number, Number) instead");
	}
	
	public DataSeries getYDataSeries(){
		return series[1];
	}
	
	public Object getXValue(int index){
		return getValue(index);
	}
	
	public Object getYValue(int index) {
		return getValue(1, index);
	}
	
	public void setXValue(int index, Object value){
		setValue(index, value);
	}
	
	public void setYValue(int index, Object value){
		setValue(1, index, value);
	}
	
	public void setXYValues(int index, Object xValue, Object yValue){
		// Writes the x value and the average column of the same row in one call.
		setValue(index, xValue);
		setValue(1, index, yValue);
	}
	
	public void addValue(Date date, Number average, Number high, Number low, Number volume) {
		super.addValue(new Object[] {date, average, high, low, volume});
	}
	
	public void addValue(Date date, double average, double high, double low, double volume) {
		// The primitives are boxed as Double so that the Number casts in the getters succeed.
		super.addValue(new Object[] {date, new Double(average), new Double(high), new Double(low), new Double(volume)});
	}
	
	public DataSeries getDataSeries(int index){
		return series[index];
	}
}

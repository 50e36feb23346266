/*
 * Builds a running volume total over the close series. Each bar adds its volume when the close
 * rises above the previous close, subtracts it when the close falls, and keeps the previous total
 * when the close is equal. The series lives in lastRes and is extended on later calls instead of
 * being rebuilt; getData returns it.
 */
package it.milevo.app.tradingsystem.historical.functions;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class OBVValue implements ComparableValue {

	private double[] lastRes;

 
	public double computeValue(HistoricalInfo info,long date, double price, long volume) throws InvalidValueException {
		IlvDataSet volumeDataSet= info.getDs().getVolumeDataSet();
		IlvDataSet closeDataSet= info.getDs().getCloseDataSet();
		int count= closeDataSet.getDataCount();

		if(count==0){
			throw new InvalidValueException(" Found close dataset whitout data. OBV function can't be computed ");
		}

		int i=1;
		// With no cache, or with fewer bars than are cached, the method restarts with a fresh
		// array, so bar 0 holds 0.
		if(lastRes==null || lastRes.length > count){
			lastRes = new double[count]; lastRes[0]=0;
		}else{
			// Resumes at the last cached bar, which is recomputed because it may have changed. For
			// example, 10 cached bars and a count of 12 restarts at index 9; max(1, ...) keeps i-1
			// valid.
			i= Math.max(1, lastRes.length-1);
			// Grows the array to count, keeping the cached totals.
			if( lastRes.length< count){
				double[] res = new double[count];
				for(int j = 0 ; j < lastRes.length; j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}

		for(; i < count;i++){
			if(closeDataSet.getYData(i) > closeDataSet.getYData(i-1)){
				lastRes[i] = volumeDataSet.getYData(i)+ lastRes[i-1];
			}else if (closeDataSet.getYData(i) < closeDataSet.getYData(i-1)){
				lastRes[i] = -volumeDataSet.getYData(i)+ lastRes[i-1];
			}else{
				lastRes[i] = lastRes[i-1];
			}
		}
		return lastRes[lastRes.length-1];
	}
	public double[] getData(){
		return lastRes;
	}
}

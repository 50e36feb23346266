/*
 * Produces the AroonDown series for a given period from the second input data set, delegating the
 * arithmetic to IndicatorUtil and caching the last result. The cache is keyed only on the point
 * count and the latest low value, so unchanged input returns a copy of the cached array instead of
 * recomputing.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class AroonDownDataSet extends PeriodDataSet 
{
	double[] lastRes;
	double lastLow = -1;

	public AroonDownDataSet(IlvDataSet[] dataSets, int period)
	{
		super(dataSets,period);
		setMaxDataSetCount(2);
	}
	
	protected String getIndicatorName()
	{
		return "AroonDown ("+getPeriod()+")";
	}

	protected double[] computeIndicatorData() 
	{		
		// Nothing is computed until the period is nonzero and both input sets are present; the low
		// series is read from index 1.
		if (getPeriod() != 0 && getDataSetCount() == 2)
		{
			IndicatorData lowData = IndicatorData.get(getDataSet(1));
			if (lowData == null)
				return null;
				
            if (lastRes != null && lastRes.length == lowData.dataCount &&
                lastLow == lowData.data[lowData.dataCount - 1]) {
                return (double[]) lastRes.clone();
            }
            
            lastLow = lowData.data[lowData.dataCount - 1];
            // The previous array is passed in, and the returned one becomes the new cache along
            // with the low value stored just above.
            lastRes = IndicatorUtil.computeAroonUpDown(lowData, getPeriod(), lastRes, false);
            return lastRes;
		}
		
		return null;
	}

			
}

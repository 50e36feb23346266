/*
 * Computes Williams %R over a period from three input data sets (high, low and close) through
 * `IndicatorUtil`. The last result is cached together with the last high, low and close. A copy of
 * the cache is returned while those values and the data length are unchanged. `refresh` clears the
 * cache so that the next call recomputes.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class WilliamsRDataSet extends PeriodDataSet {

	double lastRes[];
	/**
	 * The value -1 marks "nothing cached yet" for each last value.
	 */
	double lastHigh = -1;
	double lastLow = -1;
	double lastClose = -1;
	WilliamsRIndicator williamsRIndicator;
	
  public WilliamsRDataSet(IlvDataSet dataSets[],int period,WilliamsRIndicator williamsRIndicator)
  {
  	super(dataSets,period);
  	// high, low and close data sets
  	this.setMaxDataSetCount(3);
		this.williamsRIndicator = williamsRIndicator;
	}
  protected void refresh() {
  	lastRes = null;
    lastHigh = -1;
    lastLow = -1;
    lastClose = -1;
  }

  protected String getIndicatorName()
	  {
	  	return " Williams %R(" + getPeriod() +")";
	  	      
	  }
  
  /**
   * Returns the cached array itself, not a copy, or null before the first computation or after
   * `refresh`.
   */
  public double[] getLastResDouble() {
  	if (lastRes != null) {
  			return lastRes;
	  }
  	else
  		return null;
  }

	/**
	 * Returns null when the indicator is detached from its chart, when the period is 0, when there
	 * are not exactly three data sets, or when any input data is missing.
	 */
	protected double[] computeIndicatorData()
	  {
	  		//avoid computing if the indicator is disconnected
	  		if (williamsRIndicator!=null && williamsRIndicator.getChart()==null)
	  			return null;
	      if (getPeriod()==0 || getDataSetCount()!=3)
	        return null;
	      IndicatorData hiData = IndicatorData.get(getDataSet(0));
	      IndicatorData loData = IndicatorData.get(getDataSet(1));
	      IndicatorData closeData = IndicatorData.get(getDataSet(2));
	      if (hiData == null || loData==null || closeData == null)
	        return null;
	      
	      
			// reuse the cached result while the last high, low and close are unchanged
			if (this.lastRes != null && this.lastRes.length == hiData.dataCount && lastHigh == hiData.data[hiData.dataCount - 1] && lastLow == loData.data[loData.dataCount - 1] && lastClose == closeData.data[loData.dataCount - 1])
	        {
	        	// returns a copy of the cached result
	          return (double[]) lastRes.clone();
	        }
	      lastHigh = hiData.data[hiData.dataCount - 1];
	      lastLow = loData.data[loData.dataCount - 1];
	      lastClose = closeData.data[closeData.dataCount - 1];
	      this.lastRes = IndicatorUtil.computeWilliamsR(hiData, loData, closeData, getPeriod(), lastRes);
	      return lastRes;
	  }
		
  	
}

/*
 * Holds a single price data set and turns it into rate-of-change values for a chart indicator.
 * computeIndicatorData fetches the source values and calls computeRoc, which builds on momentum
 * values from IndicatorUtil. Both the momentum array and the ROC array are kept between calls, so
 * later calls only extend or recompute the tail. refresh clears both caches and must run whenever
 * the source or period changes.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class RocDataSet extends PeriodDataSet {
	/**
	 * Momentum cache, passed back to IndicatorUtil.computeMomentum on each call.
	 */
	double[] lastResMomentum;
	/**
	 * ROC cache returned by getLastResRocDouble; null until the first computation and after
	 * refresh.
	 */
	double[] lastResRoc;
	
	RocIndicator rocIndicator;
    
	public RocDataSet(int period,RocIndicator rocIndicator) {
		// Starts with no source data set; RocIndicator.refresh binds the close data set later.
		this(null, period);
		this.rocIndicator=rocIndicator;
	}
    
	public RocDataSet(IlvDataSet dataSet, int period) {
		super(dataSet == null ? null : new IlvDataSet[] {dataSet}, period);
		// Only one source series is accepted.
		setMaxDataSetCount(1);
	}
	
	public double[] getLastResRocDouble(){
		return lastResRoc;
	}
	
	protected void refresh() {
		lastResMomentum = null;
		lastResRoc = null;
	}
	
	protected String getIndicatorName() {
		return " Roc("+getPeriod()+")";
	}
	
	protected double[] computeIndicatorData() {
		// A zero period or no bound source yields no data rather than an empty array.
		if (getPeriod() == 0 || getDataSetCount() == 0)
			return null;
		IndicatorData d = IndicatorData.get(getDataSet(0));
		if (d == null)
			return null;
		return computeRoc(d, getPeriod());
	}

	protected double[] computeRoc(IndicatorData data, int period) {
        lastResMomentum=IndicatorUtil.computeMomentum(data,period,
				lastResMomentum);
		
		if (lastResMomentum == null)
			return null;
		
		int i = 0;
		int count = lastResMomentum.length;
		// The first run, or the first after refresh, allocates a full array and computes from
		// index 0.
		if (lastResRoc == null){
			lastResRoc=new double[count];
		}
		else {
			// Later runs restart at the last cached index, so the final bar is recomputed and any
			// new bars are appended. The array is grown by copying the old values when momentum
			// has become longer.
			i = lastResRoc.length - 1;
			if (lastResRoc.length < count) {
				double[] res = new double[count];
				for (int j=0 ; j<lastResRoc.length ; j++) {
					res[j] = lastResRoc[j];
				}
				lastResRoc = res;
			}
		}
		for (; i < count; i++) {

			// Undefined momentum values and the first period indexes are copied through unchanged,
			// because no source value exists period bars back.
			if((lastResMomentum[i]==IndicatorUtil.UNDEF_VALUE.doubleValue())||(i<period)){
				lastResRoc[i]=lastResMomentum[i];
			}else{

				// The momentum value at i divided by the source value period bars earlier, times
				// 100; for example, momentum 2 over a past value of 50 gives 4.
				lastResRoc[i]= (lastResMomentum[i]/data.data[i-period])*100;

			}

		}
		// A copy is returned so callers cannot alter the cached values.
		return (double[]) lastResRoc.clone();
	}
	
	
	
	
	
	}

/*
 * Computes the P-Ciclica series from a single close data set by calling
 * IndicatorUtil.computePCiclica with two SMA periods and a moving-average choice. The previous
 * result and two SMAData states are kept between runs and passed back in on the next computation;
 * clearLastSma resets all three. Each setter stores its value, recomputes through
 * updateIndicatorData and fires a contents event so listeners redraw.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.Arrays;

class PCiclicaDataSet extends PeriodDataSet {

	int periodSMA1;
	int periodSMA2;

	double [] lastRes;

	/**
	 * Seeded with Double.MIN_VALUE, which is the smallest positive double, not the most negative
	 * one.
	 */
	SMAData lastSma1=new SMAData(null, Double.MIN_VALUE);
	SMAData lastSma2=new SMAData(null, Double.MIN_VALUE);

	 private static final Logger log = LoggingService.getDefaultLogger();
	 
	 int movingAverageSelected=1;

	PCiclicaIndicator pCiclicaIndicator;
	 


	public PCiclicaDataSet(int periodSMA1, int periodSMA2,PCiclicaIndicator pCiclicaIndicator) { 
		// Chains with no data set and periodSMA1 as the base period, so getPeriod returns
		// periodSMA1.
		this(null,periodSMA1);
		if(log.isLoggingDebug())	log.logDebug(this,"Creating PCiclicaDataSet having periodSMA1 ["+periodSMA1+"] and periodSMA2 ["+periodSMA2+"]"  );
		
		this.periodSMA1=periodSMA1;
		this.periodSMA2=periodSMA2;
		this.pCiclicaIndicator=pCiclicaIndicator ;
	}

	public PCiclicaDataSet(IlvDataSet dataSet, int period) {
		// A null data set becomes a null array rather than an array holding null; at most one data
		// set is accepted.
		super(dataSet == null ? null : new IlvDataSet[] { dataSet } , period);
		this.setMaxDataSetCount(1);
	}

	/**
	 * Returns the array held in lastRes itself, not a copy.
	 */
	public double[] getLastResDouble(){
		return lastRes;
	}
	public void clearLastSma(){
		log.logInfo(this,"clearLastSma");
		lastRes=null;
		lastSma1.clean();
		lastSma2.clean();
	}

	@Override
	protected String getIndicatorName() {
		return " P-Ciclica("+periodSMA1+","+periodSMA2+")"; 
		
	}
	
	public void setPeriodSMA1(int periodSMA1) {
		this.periodSMA1 = periodSMA1;
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));

	}
	
	public int getPeriodSMA1(){
		return periodSMA1;
	}
	
	public void setPeriodSMA2(int periodSMA2) {
		this.periodSMA2 = periodSMA2;
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));

	}
	
	public int getPeriodSMA2(){
		return periodSMA2;
	}
	
	public void setMovingAverageSelected(int movingAverageSelected) {
		this.movingAverageSelected = movingAverageSelected;
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}
	
	public int getMovingAverageSelected(){
		return movingAverageSelected;
	}


	@Override
	protected double[] computeIndicatorData() {
		// A base period of 0, a missing data set, or a null IndicatorData each yield null.
		if (getPeriod() == 0 || getDataSetCount() == 0){
			log.logInfo(this,"Period or Dataset Count is 0. Computing IndicatorData not available");
			return null; 
		}

		IndicatorData closeDataSet =  IndicatorData.get(getDataSet(0));
		
		if(closeDataSet ==null ) {
			log.logInfo(this,"closeDataSet is null. Computing IndicatorData not available");
			return null;
		}
	
		// The previous result and both SMA states go back into computePCiclica, and its return
		// value replaces lastRes for the next run.
		lastRes=IndicatorUtil.computePCiclica(closeDataSet, periodSMA1,periodSMA2, ( lastRes), lastSma1, lastSma2,movingAverageSelected);
		
		if(log.isLoggingDebug()&&lastRes!=null)  log.logDebug(this,"RESULT DATA LENGTH:"+lastRes.length);
		if(log.isLoggingDebug())  log.logDebug(this,"Computed DATA:"+Arrays.toString(lastRes));
		return lastRes;

	}


}

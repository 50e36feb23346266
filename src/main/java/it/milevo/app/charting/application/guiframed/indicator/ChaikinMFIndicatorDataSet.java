package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 * La classe di dati che esegue il calcolo dell'indicatore.
 */
class ChaikinMFIndicatorDataSet extends IndicatorDataSet {
       
    /**
     * Holder of previous results that is passed into computeChaikinMF. clear() empties it.
     */
    ChaikinMFData lastRes = new ChaikinMFData(null);
    
    /**
     * Default only; the constructor always overwrites it and does not apply setPeriod's positive
     * check.
     */
    int period = 14;
	ChaikinMFIndicator chaikinMFIndicator;   
	
	public ChaikinMFIndicatorDataSet(StockDataFramed stockDS, int period, ChaikinMFIndicator chaikinMFIndicator) {
		super(stockDS == null ? null :
			new IlvDataSet[]{stockDS.getCloseDataSet(),stockDS.getHighDataSet(),stockDS.getLowDataSet(),stockDS.getOpenDataSet(),stockDS.getVolumeDataSet() });
		// Five sources: close, high, low, open, volume, in that order.
		setMaxDataSetCount(5);
		this.chaikinMFIndicator = chaikinMFIndicator;
		this.period = period;
	}
    
	public double[] getLastResDouble() {
		return lastRes.getLastRes();
	}
	public void clear()
	{
		
		lastRes.clear();
	}

	/**
	 * Imposta periodo.
	 * @param period il nuovo periodo di calcolo  dell'indicatore.
	 * @exception IllegalArgumentException il periodo passato e` 0 o negativo.
	 */
	public void setPeriod(int period) {
		if (period <= 0) {
			throw new IllegalArgumentException("Period must be strictly positive");
		}
		this.period = period;
		// Recomputes first, then tells listeners the contents changed.
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}


	/**
	 * Ritorna il periodo di calcolo dell'indicatore.
	 * @return il periodo di calcolo dell'indicatore.
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * Implementazione del metodo omonimo di <CODE>IndicatorDataSet</CODE>.
	 */
	protected String getIndicatorName() {
		return " ChaikinMF(" + getPeriod() + ")";
	}


	/**
	 * Implementazione del metodo omonimo di <CODE>IndicatorDataSet</CODE>.
	 */
	protected double[] computeIndicatorData() {

		// Nothing is computed while the owning indicator has no chart. A data set without an owner
		// still computes.
		if (chaikinMFIndicator != null && chaikinMFIndicator.getChart() == null) {
			return null;
		}

      	// Null data when no sources are set, as after refresh() finds no close data.
      	if (getDataSetCount() == 0 || getDataSet(0) == null) {
      		return null;
     	}

		IlvDataSet closeDataSet = getDataSet(0);
    	IlvDataSet highDataSet = getDataSet(1);
    	IlvDataSet lowDataSet = getDataSet(2);
    	IlvDataSet openDataSet = getDataSet(3);
    	IlvDataSet volumeDataSet = getDataSet(4);
		
		closeDataSet.getDataCount();
		// Recreated if absent so computeChaikinMF always receives a holder.
		if(lastRes == null) {
				lastRes = new ChaikinMFData(null);
		}
		
		double[] res = IndicatorUtil.computeChaikinMF(closeDataSet,highDataSet,lowDataSet,openDataSet,volumeDataSet,period,lastRes);	
		return res;
    }
}

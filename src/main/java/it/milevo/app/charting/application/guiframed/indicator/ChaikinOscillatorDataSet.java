package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 * This class is an extended data set implementation that computes the Chaikin
 * Oscillator data.
 * 
 * 
 */
class ChaikinOscillatorDataSet extends IndicatorDataSet {

	/**
	 * Holds partial results between computations. clear() resets it, and getLastResDouble()
	 * exposes it.
	 */
	ChaikinData lastRes = new ChaikinData(null);
	int ema1Period = 3;
	int ema2Period = 10;

	ChaikinOscillator chaikinOscillator;

	/**
	 * Constructs a new ChaikinOscillatorDataSet instance from a Stock data
	 * source. The close, high, low and volume data sets are retrieved using the
	 * appropriate method from the stock data source.
	 * 
	 * @param stockDS
	 *            Stock data source used to compute the Chaikin data
	 * @param ema1Period
	 *            the period of the first EMA.
	 * @param ema2Period
	 *            the period of the second EMA.
	 */
	public ChaikinOscillatorDataSet(StockDataFramed stockDS, int ema1Period, int ema2Period,
			ChaikinOscillator chaikinOscillator) {
		super(stockDS == null ? null : new IlvDataSet[] {
				stockDS.getCloseDataSet(),
				stockDS.getHighDataSet(),
				stockDS.getLowDataSet(),
				stockDS.getVolumeDataSet()
		});
		// Caps the sources at the four that computeIndicatorData() reads.
		setMaxDataSetCount(4);
		
		this.chaikinOscillator = chaikinOscillator;
		this.ema1Period = ema1Period;
		this.ema2Period = ema2Period;
	}
	/**
	 * restituisce i valori parziali dell'ultimo risultato
	 * @return
	 */
	public double[] getLastResDouble(){
		return lastRes.getLastRes();
	}

	public void clear() {
		lastRes.clear();
		
	}
	
	/**
	 * Changes the period of the first EMA.
	 * 
	 * @param period
	 *            the period to be used to compute the Chaikin data.
	 * @exception IllegalArgumentException
	 *                if period <= 0.
	 */
	public void setEma1Period(int period) {
		// Zero or negative periods are rejected before any state changes.
		if (period <= 0) {
			throw new IllegalArgumentException(
					"Period must be strictly positive");
		}

		ema1Period = period;
		// The data is recomputed before the event is fired, so listeners read the values for the
		// new period.
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));

	}
	/**
	 * Returns the period of the first EMA.
	 * 
	 * @return the period of the first EMA.
	 */
	public int getEma1Period() {
		return ema1Period;
	}
	/**
	 * Changes the period of the second EMA.
	 * 
	 * @param period
	 *            the period to be used to compute the Chaikin data.
	 * @exception IllegalArgumentException
	 *                if period <= 0.
	 */
	public void setEma2Period(int period) {
		if (period <= 0) {
			throw new IllegalArgumentException(
					"Period must be strictly positive");
		}

		ema2Period = period;
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));

	}
	/**
	 * Returns the period of the second EMA.
	 * 
	 * @return the period of the second EMA.
	 */
	public int getEma2Period() {
		return ema2Period;
	}
	
	/**
	 * Returns the name of this data set.
	 */
	protected String getIndicatorName() {
		
		// Uses a plain comma, while ChaikinOscillator.getName() uses SEPARATOR.
		return " Chaikin("+getEma1Period()+","+getEma2Period()+")";
	}

	@Override
	protected double[] computeIndicatorData() {
		
		// With no sources bound, for example before refresh() or after it finds no close data,
		// there is nothing to compute and null is returned.
		if ((getDataSetCount()==0)|| (getDataSet(0)==null)){
			return null;
		}
		IlvDataSet closeDataSet = getDataSet(0);
		IlvDataSet highDataSet = getDataSet(1);
		IlvDataSet lowDataSet = getDataSet(2);
		IlvDataSet volumeDataSet = getDataSet(3);
		closeDataSet.getDataCount();
		if (lastRes==null){
			lastRes=new ChaikinData(null);
		}
		// lastRes is passed in so the computation can use and update the partial results kept from
		// the previous run.
		double[] res=IndicatorUtil.computeChaikinOscillator(closeDataSet, highDataSet, lowDataSet, volumeDataSet, ema1Period, ema2Period, lastRes);
		return res;
	}

}

package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Dataset di supporto al calcolo del Chande Trendscore.
 * Il dataset a sua volta ha un dataset di input contenente i valori
 * rispetto ai quali viene calcolato l'indicatore.
 */
class ChandeTrendscoreDataSet extends PeriodDataSet{
	
	IndicatorData lastData;
	double[] lastRes;
	
	/**
	 * -1 marks that nothing has been computed yet, so the first cache check always fails.
	 */
	int lastPeriod = -1;

	ChandeTrendscoreIndicator chandeTrendscoreIndicator;
	
	public ChandeTrendscoreDataSet(int period,ChandeTrendscoreIndicator chandeTrendscoreIndicator) {
		// No input dataset at construction; the close prices are bound later through setDataSets.
		this(null, period);
        this.chandeTrendscoreIndicator=chandeTrendscoreIndicator;
	}
	
	public ChandeTrendscoreDataSet(IlvDataSet dataSet,int period) {
		super(dataSet == null ? null : new IlvDataSet[]{dataSet},
                      period);
		// At most one input dataset is accepted.
		setMaxDataSetCount(1);
	}
	
	public double[] getLastResDouble(){
		return lastRes;
	}
	
	protected String getIndicatorName() {
        return " Chande Trendscore(" + getPeriod() + ")";		
	}
		
	/**
	 * Drops the cached result and the inputs, so the next computation starts from scratch.
	 */
	protected void refresh() {
		lastData = null;
		lastRes = null ;
		setDataSets(null);
	}

	protected double[] computeIndicatorData() {
		
		// Nothing is computed while the owning indicator is not on a chart.
		if (chandeTrendscoreIndicator!=null && chandeTrendscoreIndicator.getChart()==null) return null;
		
        if (getPeriod() == 0 ||
            getDataSetCount() == 0) {
            return null;
        }
        
        final IndicatorData data = IndicatorData.get(getDataSet(0));
        
        if (data == null) {
            return null;
        }
        
        // riusa il risultato precedente se gli ultimi valori del periodo non sono cambiati
        if (
    			lastData!=null &&
    			lastData.dataCount == data.dataCount && 
    			lastPeriod==getPeriod() &&
    			lastRes!=null
			) 
        {
			boolean noChangeFound = true;
			// Only the last period values are compared, and the count must already match. With 100
			// points and period 10, indices 90 to 99 are checked.
			for (int j=0;j<getPeriod();j++) {
				if (lastData.data[lastData.dataCount - 1 - j] !=
					data.data[lastData.dataCount - 1 - j]) 
				{
					noChangeFound = false;
		    	}
			}
			if (noChangeFound) {
				// Returns a copy so callers cannot alter the cached array.
				return (double[]) lastRes.clone();
			}
		}
        lastData = data;
        lastPeriod=getPeriod();
        // The result is kept together with its data and period for the reuse check above.
        return lastRes = IndicatorUtil.computeChandeTrendscore(data, getPeriod(),lastRes);
 }

}

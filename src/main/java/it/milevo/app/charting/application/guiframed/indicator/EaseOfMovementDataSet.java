/*
 * Chart data set that derives Ease of Movement values for the current period from three sources,
 * taken in order as high, low and volume. It keeps an EaseOfMovementData and an SMAData across
 * computations and hands both to IndicatorUtil.computeEaseOfMovement. clear() empties both, so the
 * next computation starts without them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class EaseOfMovementDataSet extends PeriodDataSet {
	EaseOfMovementData lastRes = new EaseOfMovementData(null);
	SMAData lastSma = new SMAData(null, Double.MIN_VALUE);
    
    EaseOfMovementIndicator eOMIndicator;
    
    
    public EaseOfMovementDataSet(int period, EaseOfMovementIndicator eOMIndicator) {
        this(null, period);
        this.eOMIndicator = eOMIndicator;

    }

	public EaseOfMovementDataSet(IlvDataSet dataSet, int period) {
		super(dataSet == null ? null : new IlvDataSet[] {dataSet}, period);
		setMaxDataSetCount(3);
	}

	public double[] getLastSmaDouble() {
		return lastSma.getLastSMA();
	}
	public void clear() {
		lastRes.clear();
		lastSma.clean();
	}
	
    protected String getIndicatorName() {
        return " Ease of Movement(" + getPeriod() + ")";
    }

	protected double[] computeIndicatorData() {
        // A zero period, or any number of sources other than three, yields no data.
        if(getPeriod() == 0 || getDataSetCount() != 3) {
            return null;
        }


		IndicatorData hiData = IndicatorData.get(getDataSet(0));
		IndicatorData loData = IndicatorData.get(getDataSet(1));
		IndicatorData volumeData = IndicatorData.get(getDataSet(2));

		if (hiData == null || loData == null || volumeData == null) {
			return null;
		}

		return IndicatorUtil.computeEaseOfMovement(hiData, loData, volumeData, getPeriod(), lastRes, lastSma);
	}
}

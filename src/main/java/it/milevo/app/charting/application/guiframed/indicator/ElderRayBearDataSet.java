/*
 * Chart data set that computes Bear Power through IndicatorUtil.computeElderRay from the low and
 * close series, the second and third of three sources. It caches the last result together with the
 * final low and close it was computed from.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

class ElderRayBearDataSet extends PeriodDataSet {

	double[] lastRes;
	double lastLow = -1;
	double lastClose = -1;

	public ElderRayBearDataSet(IlvDataSet[] dataSets, int period) {
		super(dataSets, period);
		setMaxDataSetCount(3);
	}

	protected String getIndicatorName() {
		return "Bear Power" + " (" + getPeriod() + ")";
	}

	protected double[] computeIndicatorData() {
		if (getPeriod() == 0 || getDataSetCount() != 3) {
			return null;
		}

		IndicatorData loData = IndicatorData.get(getDataSet(1));
		IndicatorData closeData = IndicatorData.get(getDataSet(2));
		
		if (loData == null || closeData == null) {
			return null;
		}

		// verifico di poter riciclare l'ultimo dato calcolato
		if (lastRes != null && lastRes.length == loData.dataCount && lastLow == loData.data[loData.dataCount - 1]
				&& lastClose == closeData.data[loData.dataCount - 1]) {
			return (double[]) lastRes.clone();
		}
		// A cache hit needs the same length and the same final low and close, for example 200
		// points ending at low 9.5 and close 10.0 both times; otherwise these values are recorded
		// and the result is recomputed.
		lastLow = loData.data[loData.dataCount - 1];
		lastClose = closeData.data[closeData.dataCount - 1];

		lastRes = IndicatorUtil.computeElderRay(loData, closeData, getPeriod(), lastRes);

		return lastRes;
	}
}

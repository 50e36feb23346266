/*
 * Supplies the Low(period) line for a PriceChannelIndicator from a single input data set. The
 * computation is delegated to IndicatorUtil.computeLow, and the previous result is kept in
 * lastRes.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Class that implements an IlvDataSet that computes the Low on a period from
 * elements in another IlvDataSet.
 *  
 */
public class LowDataSet extends PeriodDataSet {
  double[] lastRes;
  PriceChannelIndicator priceChannelIndicator;

  public LowDataSet(IlvDataSet dataSet, int period,
      PriceChannelIndicator priceChannelIndicator) {
    super(new IlvDataSet[] { dataSet }, period);
    setMaxDataSetCount(1);
    this.priceChannelIndicator = priceChannelIndicator;
  }

  @Override
  protected String getIndicatorName() {
    // Period 20 gives Low(20).
    return "Low(" + getPeriod() + ")";
  }

  @Override
  protected double[] computeIndicatorData() {
    // Nothing is computed while the linked indicator is off the chart; a null indicator skips this
    // check.
    if (priceChannelIndicator != null && priceChannelIndicator.getChart() == null) {
      return null;
    }

    // A zero period, no input set or no IndicatorData for the input gives null. Otherwise the
    // previous result goes back into computeLow, and its return value is kept for the next call.
    if ((getPeriod() != 0) && (getDataSetCount() != 0)) {
      IndicatorData data = IndicatorData.get(getDataSet(0));
      if (data == null) {
        return null;
      }
      return lastRes = IndicatorUtil.computeLow(data, getPeriod(), true,
          lastRes);
    }
    return null;
  }

}

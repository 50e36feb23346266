/*
 * Historical-volatility series over a single close-price input, computed by
 * IndicatorUtil.computeVS only while the chart's selected frame is 9. lastRes is handed back to
 * computeVS on each pass and replaced by its result; refresh drops it so the next pass starts from
 * nothing.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.FramedChart;

class VSDataSet
    extends PeriodDataSet {
  FramedChart fc;

  double[] lastStDev = null;
  double[] lastRes = null;
  VSIndicator vSIndicator;

  public VSDataSet(int period, FramedChart framedChart, VSIndicator vSIndicator) {
    // Starts with no input; VSIndicator.refresh supplies the close data set later through
    // setDataSets.
    this(null,
	 period);
    fc = framedChart;
    this.vSIndicator = vSIndicator;
  }

  public VSDataSet(IlvDataSet dataSet, int period) {
    super(dataSet == null ? null : new IlvDataSet[]{dataSet}, period);
    // Caps the input at one data set, matching the single close series that computeIndicatorData
    // reads.
    setMaxDataSetCount(1);
  }

  public double[] getLastResDouble() {
    return lastRes;
  }

  protected void refresh() {
    lastRes = null;
    lastStDev = null;
  }

  protected String getIndicatorName() {
    return " Historical Volatility(" + getPeriod() + ")";
  }

  protected double[] computeIndicatorData() {
    if (vSIndicator != null && vSIndicator.getChart() == null) {
      return null;
    }
    if (getPeriod() == 0 || getDataSetCount() == 0) {
      return null;
    }
    IndicatorData closeDataSet = IndicatorData.get(getDataSet(0));
    if (closeDataSet == null) {
      return null;
    }
    // Any other frame yields no series, and the VSIndicator header shows a notice instead of
    // values.
    if (fc.getFrameSelected() != 9) { //solo in TimeFrame 1D
      return null;
    }

    lastRes = IndicatorUtil.computeVS(closeDataSet, getPeriod(), lastRes, lastStDev);
    return lastRes;
  }
}

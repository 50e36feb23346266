/*
 * Computes an ultimate-oscillator series over three periods from three input data sets and stores
 * the results in one reusable holder. Each period setter checks its value, recomputes through
 * updateIndicatorData and then fires a contents event so listeners redraw. computeIndicatorData
 * passes the three inputs and periods to IndicatorUtil, which writes into the same holder that
 * getLast and clear use.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.event.DataSetContentsEvent;

class UltimateOscillatorDataSet extends IndicatorDataSet {

  /**
   * Shared output buffer: computeIndicatorData passes it to IndicatorUtil, getLast reads its last
   * result and clear empties it, so all three work on the same state.
   */
  UltimateOscillatorData ultimateOscillatorData = new UltimateOscillatorData(null);
  /**
   * The defaults 7, 14 and 28 are overwritten by the constructor, which does not check its
   * periods, so a zero period can only come in through it.
   */
  int period1 = 7;
  int period2 = 14;
  int period3 = 28;
  UltimateOscillator ultimateOscillator;

  public UltimateOscillatorDataSet(int period1, int period2, int period3, UltimateOscillator ultimateOscillator) {
    super(null,
	  false);
    this.period1 = period1;
    this.period2 = period2;
    this.period3 = period3;
    this.ultimateOscillator = ultimateOscillator;
  }

  public int getPeriod1() {
    return period1;
  }

  public void setPeriod1(int period) {
    if (period <= 0) {
      throw new IllegalArgumentException("Period must be strictly positive");
    }
    // Recomputing before firing the event means listeners read the values for the new period
    // rather than the old ones.
    period1 = period;
    updateIndicatorData();
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  public int getPeriod2() {
    return period2;
  }

  public void setPeriod2(int period) {
    if (period <= 0) {
      throw new IllegalArgumentException("Period must be strictly positive");
    }
    period2 = period;
    updateIndicatorData();
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  public int getPeriod3() {
    return period3;
  }

  public void setPeriod3(int period) {
    if (period <= 0) {
      throw new IllegalArgumentException("Period must be strictly positive");
    }
    period3 = period;
    updateIndicatorData();
    fireDataSetContentsEvent(new DataSetContentsEvent(this));
  }

  public double[] getLast() {
    return ultimateOscillatorData.getLastRes();
  }

  public void clear() {
    ultimateOscillatorData.clear();
  }

  protected String getIndicatorName() {
    return " ULT Oscil(" + getPeriod1() + "," + getPeriod2() + "," + getPeriod3() + ")";
  }

  protected double[] computeIndicatorData() {
    // An indicator that exists but is not attached to a chart yields no data.
    if (ultimateOscillator != null && ultimateOscillator.getChart() == null) {
      return null;
    }
    if (getPeriod1() == 0 || getPeriod2() == 0 || getPeriod3() == 0 || getDataSetCount() == 0) {
      return null;
    }
    // Positions 0, 1 and 2 are passed to IndicatorUtil in that order, so the order in which data
    // sets are added decides which series fills each role.
    IndicatorData highDataSet = IndicatorData.get(getDataSet(0));
    IndicatorData lowDataSet = IndicatorData.get(getDataSet(1));
    IndicatorData closeDataSet = IndicatorData.get(getDataSet(2));
    if (highDataSet == null || lowDataSet == null || closeDataSet == null) {
      return null;
    }
    // All three inputs need the same point count; for example, 250 highs against 249 closes
    // returns null, and the holder is not written.
    if (highDataSet.dataCount != lowDataSet.dataCount || lowDataSet.dataCount != closeDataSet.dataCount) {
      return null;
    }
    return IndicatorUtil.computeUltimateOscillator(highDataSet, lowDataSet, closeDataSet, getPeriod1(), getPeriod2(), getPeriod3(), ultimateOscillatorData);
  }
}

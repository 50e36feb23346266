/*
 * Turns a moving-average data set into a bandwidth series and recomputes it incrementally.
 * Standard deviations and results are cached between calls, and only the last known point and
 * newly added points are rewritten.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * Data set computing the width of the Bollinger bands, relative to the
 * given moving average: ((avg + coeff*stdDev) - (avg - coeff*stdDev)) / avg.
 */
class BandWidthDataSet extends IndicatorDataSet {
  private double coeff;
  double[] lastStdDev;
  double[] lastRes;
  BandWidthIndicator bandWidthIndicator;

  public BandWidthDataSet(MovingAverageDataSet avg,
                          double coeff,BandWidthIndicator bandWidthIndicator) {
    super(new IlvDataSet[] {avg}, false);
    setMaxDataSetCount(1);
    this.coeff = coeff;
    // Set before updateIndicatorData, because computeIndicatorData reads it to skip work for an
    // indicator that has no chart.
    this.bandWidthIndicator = bandWidthIndicator;
    updateIndicatorData();
  }

  protected String getIndicatorName() {
    if (getDataSetCount() == 0)
      return null;
    MovingAverageDataSet avgDataSet = (MovingAverageDataSet)getDataSet(0);
    return "BandWidth " + "(" + avgDataSet.getPeriod() + "," +
        coeff + ")";
  }

  protected double[] computeIndicatorData() {
      // nothing to compute once the indicator has been detached from its chart
    if(bandWidthIndicator!=null && bandWidthIndicator.getChart()==null){
       return null;
    }

    if (getDataSetCount() == 0)
      return null;
    MovingAverageDataSet avgDataSet = (MovingAverageDataSet)getDataSet(0);
    if (avgDataSet.getDataCount() == 0)
      return null;
    IlvDataSet dataSet = avgDataSet.getDataSet(0);
    if (dataSet == null)
      return null;
    IndicatorData data = IndicatorData.get(dataSet);
    if (data == null)
      return null;
    // The deviation is taken over the raw price series under the average, with the same period, so
    // the bands and the average share one window.
    lastStdDev = IndicatorUtil.computeStdDev(data, avgDataSet.getPeriod(),
                                             lastStdDev, 1);

    int count = lastStdDev.length;
    int i = 0;
    if (lastRes == null)
      lastRes = new double[count];
    else {
      // Restarting at the last cached index recomputes the final point, which may have changed,
      // and fills in any new ones. The array is grown by copying when data was added.
      i = lastRes.length - 1;
      if (lastRes.length < count) {
        double res[] = new double[count];
        for (int j = 0; j < lastRes.length; j++)
          res[j] = lastRes[j];
        lastRes = res;
      }
    }
    double v;
    double uv = getUndefValue();
    for (; i < count; i++) {
      v = avgDataSet.getYData(i);
      if (v == uv || lastStdDev[i] == uv) {
        lastRes[i] = uv;
      }
      else {
        // This simplifies to 2*coeff*stdDev/avg: avg 100, stdDev 2.5 and coeff 2 give (105-95)/100
        // = 0.1.
        lastRes[i] = ( (v + coeff * lastStdDev[i]) - (v - coeff * lastStdDev[i])) / v;
      }
    }

    // A copy is returned so the cache stays private to this data set.
    return (double[])lastRes.clone();
  }

}

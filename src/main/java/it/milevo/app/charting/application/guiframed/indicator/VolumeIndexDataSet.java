/*
 * Volume-index series built from a stock source's volume and close data, with the direction chosen
 * by the owning indicator's isPositive. The close data set is registered as the only input, but
 * computeIndicatorData reads volume and close directly from stockDS. lastRes is passed back into
 * each computation and replaced by its result.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

class VolumeIndexDataSet
    extends IndicatorDataSet {
  StockDataFramed stockDS;
  int type;
  double[] lastRes;
  VolumeIndexIndicator viIndicator;

  public VolumeIndexDataSet(StockDataFramed stockDS, VolumeIndexIndicator viIndicator) {
    super(new IlvDataSet[]{stockDS.getCloseDataSet()});
    setMaxDataSetCount(1);
    this.stockDS = stockDS;
    this.viIndicator = viIndicator;
    // The fields are set before this first computation because it reads stockDS and viIndicator.
    updateIndicatorData();
  }

  protected String getIndicatorName() {
    if (getDataSetCount() == 0) {
      return null;
    }
    else {
      return viIndicator.getName();
    }
  }

  public double[] getLastResDouble() {
    return lastRes;
  }

  protected double[] computeIndicatorData() {
    if (viIndicator != null && viIndicator.getChart() == null) {
      return null;
    }
    if (getDataSetCount() == 0 || stockDS == null) {
      return null;
    }

    IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
    IlvDataSet closeDataSet = stockDS.getCloseDataSet();
    // An empty volume or close series returns null instead of computing.
    if (closeDataSet.getDataCount() == 0 || volumeDataSet.getDataCount() == 0) {
      return null;
    }
    lastRes = IndicatorUtil.computeVolumeIndex(volumeDataSet, closeDataSet, lastRes, viIndicator.isPositive());
    return lastRes;
  }
}

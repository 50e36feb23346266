/*
 * Chart data source that holds at most one VolumeIndexDataSet and replaces it on each
 * setPriceDataSet call.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

class VolumeIndexDataSource
    extends IlvAbstractDataSource {

  IlvChart chart;
  VolumeIndexDataSet viDataSet;
  VolumeIndexIndicator viIndicator;

  public VolumeIndexDataSource(IlvChart chart, VolumeIndexIndicator viIndicator) {
    this.chart = chart;
    this.viIndicator = viIndicator;
  }

  public double[] getLastResDouble() {
    // Valid only after setPriceDataSet has received a non-null stock source; before that,
    // viDataSet is null.
    return viDataSet.getLastResDouble();
  }

  public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart, IlvStyle style) {
    IlvDataSet[] dataSets = null;
    if (stockDS != null) {
      // A new data set on each call drops the old one's cached results; a null stock source
      // empties the list instead.
      viDataSet = new VolumeIndexDataSet(stockDS, viIndicator);
      dataSets = new IlvDataSet[]{viDataSet};
    }

    getDataSetList().setDataSets(dataSets);
  }

}

package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;

/**
 * This data source computes the A/D related data sets using  
 * instances of the ADDataSet class. 
 * @see ADDataSet
 *
 */
class ADDataSource extends IlvAbstractDataSource {
  IlvChart chart;

  ADDataSet ADDataSet;
  ADIndicator adIndicator;

  public ADDataSource(IlvChart chart, ADIndicator adIndicator) {
    this.chart = chart;
    this.adIndicator = adIndicator;
  }

  /**
   * Sets the stock data used to compute the indicator values.
   * @param stockDS      The stock data used to compute the indicator values.
   */
  public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart, IlvStyle style) {
    // A null stockDS clears the data sets. Otherwise the list holds exactly one new ADDataSet.
    IlvDataSet[] dataSets = null;
    if (stockDS != null) {
      // A fresh instance starts with an empty cache, so the whole series is recomputed.
      ADDataSet = new ADDataSet(stockDS, adIndicator);
      dataSets = new IlvDataSet[] {ADDataSet};
    }
    getDataSetList().setDataSets(dataSets);
  }
}

/*
 * Holds the single bandwidth data set of an indicator and rebuilds it from a price series, with
 * the current period and coeff, each time setPriceDataSet is called.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

class BandWidthDataSource extends IlvAbstractDataSource {
    int period;
    double coeff;
    SMAData lastSma;
    BandWidthIndicator bandWidthIndicator;
  
    public BandWidthDataSource(int period, double coeff,BandWidthIndicator bandWidthIndicator) {
      this.period = period;
      this.coeff = coeff;
      this.bandWidthIndicator = bandWidthIndicator;
    }
    
    public BandWidthDataSource(IlvDataSet priceDataSet, int period,
                                double coeff) {
      // There is no owning indicator here, so the data set built never skips computation for a
      // detached chart.
      this(period, coeff, null);
      setPriceDataSet(priceDataSet);
    }
  
    public void setPriceDataSet(IlvDataSet priceDataSet) {
      IlvDataSet[] dataSets = null;
      if (priceDataSet != null) {
        MovingAverageDataSet avg = new MovingAverageDataSet(priceDataSet, 1,
            period);
        dataSets = new IlvDataSet[] {new BandWidthDataSet(avg, coeff,bandWidthIndicator)};
      }
      // A null price series leaves an empty data set list. New period or coeff values apply only
      // on the next call.
      getDataSetList().setDataSets(dataSets);
    }

  }

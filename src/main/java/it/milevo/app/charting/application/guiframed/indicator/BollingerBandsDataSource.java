/*
 * Supplies two chart data sets, both derived from one moving average of a price data set. The
 * three-argument constructor sets no data sets until setPriceDataSet is called. The data-set
 * constructor calls it at once, with no indicator attached.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

/**
 * 
 * Calcola la banda inferiore e quella superiore delle Bollinger Bands
 *
 */

class BollingerBandsDataSource
    extends IlvAbstractDataSource {

    int period;
    double coeff;
    SMAData lastSma;
    BollingerBandsIndicator bollingerBandsIndicator;

    public BollingerBandsDataSource(int period, double coeff, BollingerBandsIndicator bollingerBandsIndicator) {
        this.period=period;
        this.coeff=coeff;
        this.bollingerBandsIndicator=bollingerBandsIndicator;
    }

    public BollingerBandsDataSource(IlvDataSet ds, int period, double coeff) {
        this(period, coeff,null);
        setPriceDataSet(ds);
    }

    public void setPriceDataSet(IlvDataSet ds) {
        IlvDataSet dataSets[]=null;
        if (ds!=null){
            // Media mobile dei prezzi sul periodo
            MovingAverageDataSet sma = new MovingAverageDataSet(ds, 1, period);
            BollingerBandsDataSet dummy=new BollingerBandsDataSet(sma,coeff,bollingerBandsIndicator);
            

            // Banda inferiore (-coeff) e banda superiore (+coeff)
            dataSets = new IlvDataSet [] {new BollingerBandsDataSet(sma,-coeff,bollingerBandsIndicator), new BollingerBandsDataSet(sma,coeff,bollingerBandsIndicator)};
        }
      // Index 0 is the lower band (-coeff) and index 1 is the upper band (+coeff), and both share
      // the same sma. With a null ds, the list receives null instead of the two bands.
      getDataSetList().setDataSets(dataSets);
    }

}

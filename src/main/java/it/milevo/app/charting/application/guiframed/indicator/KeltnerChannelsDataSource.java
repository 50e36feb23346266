/*
 * Exposes Keltner Channels as three KeltnerChannelsDataSet series, all built from the same price
 * data sets, period and owning indicator. They differ only in band coefficient: -coeff, 0 and
 * coeff. setPriceDataSet rebuilds the whole list, and a null input empties it.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

/**
 * Data source for Keltner Channels indicator.
 *
 */
class KeltnerChannelsDataSource extends IlvAbstractDataSource {
    int period;
    double coeff;
    KeltnerChannelsIndicator kcIndicator;

    public KeltnerChannelsDataSource(int period, double coeff, KeltnerChannelsIndicator kcIndicator) {
        this.period = period;
        this.coeff  = coeff;
        this.kcIndicator = kcIndicator;
    }

    public KeltnerChannelsDataSource(IlvDataSet[] priceDataSet, int period, double coeff) {
        // With no owning indicator, the data sets skip the detached-chart check and always
        // compute.
        this(period, coeff, null);
        setPriceDataSet(priceDataSet);
    }

    public void setPriceDataSet(IlvDataSet[] priceDataSet) {
        IlvDataSet[] dataSets = null;
        if (priceDataSet != null) {
            // Example: with coeff 2, the list holds the coefficients -2, 0 and 2, in that order.
            dataSets = new IlvDataSet[]{
            			new KeltnerChannelsDataSet(priceDataSet, -coeff, period, kcIndicator),
            			new KeltnerChannelsDataSet(priceDataSet, 0, period, kcIndicator),
            			new KeltnerChannelsDataSet(priceDataSet, coeff, period, kcIndicator),
                    };
        }
        getDataSetList().setDataSets(dataSets);
    }
}

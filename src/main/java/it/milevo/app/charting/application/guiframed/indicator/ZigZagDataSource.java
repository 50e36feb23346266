/*
 * Supplies the chart with three zig-zag views of one price series, all built with the same minimum
 * variation rate. setPriceDataSet replaces the data set list with the even-position, linear and
 * odd-position views, in that order, so the linear series sits at index 1, where ZigZagAnnotation
 * reads it. The string constants become the data set names, which the annotation matches.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

class ZigZagDataSource extends IlvAbstractDataSource {
    int period;
    double minimumVariationRate;
    /**
     * Type codes passed to ZigZagDataSet to choose the full series or an even or odd reduction.
     */
    public static int LINEAR = 0;
    public static int RITR_PAIR = 1;
    public static int RITR_ODD = 2;
    public static String LINEAR_STRING = "Linear";
    public static String RITR_PAIR_STRING = "RitrPair";
    public static String RITR_ODD_STRING = "RitrOdd";
    private ZigZagIndicator zigZagIndicator;

    public ZigZagDataSource(int period, double minimumVariationRate, ZigZagIndicator zigZagIndicator) {
        this.period = period;
        this.minimumVariationRate = minimumVariationRate;
        this.zigZagIndicator = zigZagIndicator;
    }

    public void setPriceDataSet(IlvDataSet priceDataSet) {
        IlvDataSet[] dataSets = null;
        if (priceDataSet != null)
            dataSets = new IlvDataSet[] { new ZigZagDataSet(priceDataSet, minimumVariationRate, RITR_PAIR, RITR_PAIR_STRING, zigZagIndicator),
                                          new ZigZagDataSet(priceDataSet, minimumVariationRate, LINEAR, LINEAR_STRING, zigZagIndicator),
                                          new ZigZagDataSet(priceDataSet, minimumVariationRate, RITR_ODD, RITR_ODD_STRING, zigZagIndicator) };
        // With a null price set, null is passed in place of the list.
        getDataSetList().setDataSets(dataSets);
    }

    /**
     * Only data sets built by a later setPriceDataSet take the new rate; existing ones keep the
     * value they were given.
     */
    public void setMinimumVariationRate(double minimumVariationRate) {
        this.minimumVariationRate = minimumVariationRate;
    }
}

/*
 * Computes a zig-zag series from one input data set and serves it through this data set.
 * computeIndicatorData calls IndicatorUtil.computeZigZag with zigZagDataSet and a reused
 * ZigZagData. Then, by type, the result is kept whole or cut down to the points at even or at odd
 * positions, and that view becomes modifiedZigZagDataSet. getXData and getYData read from that
 * view, so their indices follow the reduced series.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

class ZigZagDataSet extends IndicatorDataSet {
    IndicatorData lastData;
    ZigZagData lastRes = new ZigZagData();
    double minimumVariationRate;
    public IlvDataSet zigZagDataSet = new IlvDefaultDataSet("zigZagDataSet");
    public IlvDataSet modifiedZigZagDataSet = new IlvDefaultDataSet("modifiedZigZagDataSet");
    int type;
    ZigZagIndicator zigZagIndicator;

    public ZigZagDataSet(IlvDataSet dataSet, double minimumVariationRate, int type, String name, ZigZagIndicator zigZagIndicator) {
        super(new IlvDataSet[] { dataSet }, false);
        setName(name);
        setMaxDataSetCount(1);
        this.minimumVariationRate = minimumVariationRate;
        this.type = type;
        this.zigZagIndicator = zigZagIndicator;
        // The fields are set before this call so that the computation it starts sees the rate,
        // type and indicator.
        this.updateIndicatorData();
    }

    protected String getIndicatorName() {
        // With no input data set there is nothing to name, so null is returned.
        if (getDataSetCount() == 0) {
            return null;
        } else {
            return " Zig Zag(" + minimumVariationRate + ")";
        }
    }

    /**
     * Indexes into the reduced series, not the input: for RITR_PAIR, index 1 is the third zig-zag
     * point.
     */
    public double getYData(int idx) {
        return modifiedZigZagDataSet.getYData(idx);
    }

    public double getXData(int idx) {
        return modifiedZigZagDataSet.getXData(idx);
    }

    protected double[] computeIndicatorData() {

        // No result while an indicator exists but has no chart; a null indicator does not stop the
        // computation.
        if (zigZagIndicator != null && zigZagIndicator.getChart() == null)
            return null;

        // A zero rate also yields null.
        if (minimumVariationRate == 0 || getDataSetCount() == 0) {
            return null;
        }
        IndicatorData data = IndicatorData.get(getDataSet(0));
        double[] xData = null;
        if (getDataSet(0).getData() != null)
            xData = getDataSet(0).getData().getXValuesClone();
        if (data == null) {
            return null;
        }

        if (lastRes == null)
            lastRes = new ZigZagData();
        double[] zigZag = IndicatorUtil.computeZigZag(data, minimumVariationRate, lastRes, xData, zigZagDataSet);
        // LINEAR keeps the full series; the two branches below replace it.
        modifiedZigZagDataSet = zigZagDataSet;
        if (type == ZigZagDataSource.RITR_PAIR) {
            IlvDataSet zigZagDataSetTemp = new IlvDefaultDataSet("zigZagDataSetTemp");
            // Keeps positions 0, 2, 4 and so on: from 5 zig-zag points, 3 remain, while RITR_ODD
            // keeps positions 1 and 3.
            for(int k = 0; k < zigZagDataSet.getDataCount(); k += 2)
                zigZagDataSetTemp.addData(zigZagDataSet.getXData(k), zigZagDataSet.getYData(k));
            modifiedZigZagDataSet = zigZagDataSetTemp;
            // The returned values match the reduced set.
            zigZag = modifiedZigZagDataSet.getData().getYValuesClone();
        }
        if (type == ZigZagDataSource.RITR_ODD) {
            IlvDataSet zigZagDataSetTemp = new IlvDefaultDataSet("zigZagDataSetTemp");
            for(int k = 1; k < zigZagDataSet.getDataCount(); k += 2)
                zigZagDataSetTemp.addData(zigZagDataSet.getXData(k), zigZagDataSet.getYData(k));
            modifiedZigZagDataSet = zigZagDataSetTemp;
            zigZag = modifiedZigZagDataSet.getData().getYValuesClone();
        }
        return zigZag;
    }
}

/*
 * Produces the pointwise difference of two inputs' Y values, marked undefined wherever either
 * input is undefined. Results are cached in a DiffData holder, which can be passed in and so
 * shared between instances. Later computations redo only the last stored point and the points
 * after it.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

public class DiffDataSet extends IndicatorDataSet {

    DiffData lastDiffData = new DiffData(null);

    public DiffDataSet(IlvDataSet dataset1, IlvDataSet dataset2) {
        super(new IlvDataSet[] { dataset1, dataset2 });
        setMaxDataSetCount(2);
    }
    
    public DiffDataSet(IlvDataSet dataset1, IlvDataSet dataset2, DiffData lastDiffData) {
        super(new IlvDataSet[] { dataset1, dataset2 });
        this.lastDiffData = lastDiffData;
        setMaxDataSetCount(2);
    }

    protected String getIndicatorName() {
        return null;
    }

    protected double[] computeIndicatorData() {
        // Null unless exactly two inputs are set. The result length is the smaller of the two
        // input counts.
        if (getDataSetCount() != 2)
            return null;
        IlvDataSet ds1 = getDataSet(0);
        IlvDataSet ds2 = getDataSet(1);
        int count = Math.min(ds1.getDataCount(), ds2.getDataCount());
        if (lastDiffData == null)
            lastDiffData = new DiffData(null);
        int i = 0;
        if (lastDiffData.getLastRes() == null)
            lastDiffData.setLastRes(new double[count]);
        else {
            // recompute from the last stored point, growing the buffer if needed
            i = Math.max(lastDiffData.getLastRes().length - 1, 0);
            if (lastDiffData.getLastRes().length < count) {
                double[] res = new double[count];
                for (int j = 0; j < lastDiffData.getLastRes().length; j++)
                    res[j] = lastDiffData.getLastRes()[j];
                lastDiffData.setLastRes(res);
            }
        }
        double uv = getUndefValue();
        // Guard against a negative start index.
        if (i < 0)
            return null;
        for (; i < count; i++) {
            double v1 = ds1.getYData(i);
            double v2 = ds2.getYData(i);
            // The undefined value carries through: if either side equals it, the result is
            // undefined rather than a difference.
            if (v1 == uv || v2 == uv)
                lastDiffData.getLastRes()[i] = uv;
            else
                lastDiffData.getLastRes()[i] = v1 - v2;
        }
        // Returns a copy so callers cannot change the cached array.
        return (double[]) lastDiffData.getLastRes().clone();
    }
}

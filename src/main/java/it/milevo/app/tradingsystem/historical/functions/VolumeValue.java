/*
 * Returns the newest value of the volume data set and keeps its whole y-value array for getData;
 * the data count read from the set picks the last index.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class VolumeValue implements ComparableValue {

    private double[] values = null;
    private int count;
    public double computeValue(HistoricalInfo info, long date, double price, long volume) throws InvalidValueException {
        values= info.getDs().getVolumeDataSet().getData().getYValues();
        count = info.getDs().getVolumeDataSet().getDataCount();
        return info.getDs().getVolumeDataSet().getYData(count -1);
    }

    public double[] getData() {
        return values;
    }
}

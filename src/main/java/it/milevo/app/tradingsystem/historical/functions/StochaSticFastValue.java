/*
 * Returns zero from computeValue and an empty array from getData, whatever the inputs.
 */
package it.milevo.app.tradingsystem.historical.functions;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;

public class StochaSticFastValue implements ComparableValue{

    public double computeValue(HistoricalInfo info, long date, double price, long volume) throws InvalidValueException {
        return 0;
    }

    public double[] getData() {
        return new double[0];
    }
}

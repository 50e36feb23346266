/*
 * Adds nothing to SeriesImpl; it only passes its five constructor arguments through.
 */
package it.milevo.app.charting.data;

public class DummySeries extends SeriesImpl {
    public DummySeries(String instrumentId, byte frequency, byte viewType, int size, Column[] columns) {
        super(instrumentId, frequency, viewType, size, columns);
    }
}

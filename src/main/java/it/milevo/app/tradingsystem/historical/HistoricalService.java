/*
 * Contract for subscribing and unsubscribing listeners to an instrument's historical data at a
 * given frequency, reading the shared HistoricalInfo, and registering or removing
 * technical-indicator conditions for scheduling.
 */
package it.milevo.app.tradingsystem.historical;

import it.milevo.util.IWException;

public interface HistoricalService {

    /**
     * sottoscrive il listener agli aggiornamenti storici dello strumento alla frequenza indicata
     */
    void subscribe(String instrumentId,byte frequency,HistoricalListener historicalListener) throws IWException;

    void unsubscribe(String instrumentId,byte frequency,HistoricalListener historicalListener) throws IWException;

    HistoricalInfo getHistoricalData(String instrumentId, byte freq);

    void registerSchedulableCondition(TechIndicatorCondition tiCondition);

    void unregisterSchedulableCondition(TechIndicatorCondition condition);
}

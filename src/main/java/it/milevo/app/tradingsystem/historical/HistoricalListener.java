package it.milevo.app.tradingsystem.historical;

public interface HistoricalListener {


    /**
     * notifica che sono stati ricevuti i dati storici relativi ad uno strumento
     * e una frequenza
     * @param historicalInfo oggetto storico relativo all'evento
     */
    void historyReceived(HistoricalInfo historicalInfo);

    /**
     * Generic notification; the event is a string such as ERROR_EVENT, and extraInfo depends on
     * the event.
     */
    void historicalEvent(HistoricalInfo historicalInfo,String event,Object extraInfo);

    void historyRemoved(HistoricalInfo historicalInfo);

    /**
     * Event name passed to historicalEvent on errors.
     */
    static final String ERROR_EVENT="ERROR";
}

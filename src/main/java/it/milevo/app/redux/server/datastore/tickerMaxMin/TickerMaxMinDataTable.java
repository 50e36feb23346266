package it.milevo.app.redux.server.datastore.tickerMaxMin;

import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.PipedDataTable;

import java.util.HashMap;

/**
 * DataTable del ticker di tipo pipe che intercetta gli aggiornamenti in arrivo e in uscita
 * e corregge opportunamente il max-min.
 */
public class TickerMaxMinDataTable extends PipedDataTable {

    // -- Mappa locale di Max/Min dove la chiave è il valore del campo chiave e il valore è un array in cui:
    // ---- -> [0] : è presente il campo Max
    // ---- -> [1] : è presente il campo Min
    private HashMap localMap = new HashMap(0);

    // Indica la pulizia della mappa a fronte di disiscrizione dell'istanza del modello (Key uguale)
    private boolean cleanMapOnUnsubscribe = false;

    // Indici delle colonne di Max e Min che non variano durante l'esecuzione, li 
    // determino una volta e me li tengo in memoria
    private byte minIdx = -1;
    /**
     * Both indexes use -1 as "not yet resolved". The first update of either overload resolves them
     * from that table's metadata, and every later table is assumed to have the same layout.
     */
    private byte maxIdx = -1;

    /**
     * Versione che si appoggia al metodo del padre (wrapping completo)
     * <p>
     * per i dettagli vedi i commenti in testa alla classe
     *
     * @param dataTable table
     * @param values    valore
     */
    @Override
    public void update(DataTable dataTable, Object[] values) {
        String dummy = "";
        internalLogDebug(" >>>>>>>>>>>>>  UPDATE 1 [" + dataTable + "] --> " + dummy);
        // The key is read from the first column of the full row. Stored max and min are tracked
        // per key.
        String instrumentId = (String) values[0];
        Double maxPrice = null;
        Double minPrice = null;
        //  Ottengo gli indici per i campi di max/min se non sono già stati determinati
        if (minIdx < 0) minIdx = dataTable.getTableMetaData().getColumnIndex("45");
        // Column "45" is the minimum and "44" the maximum. Swapping them would invert every
        // comparison below.
        if (maxIdx < 0) maxIdx = dataTable.getTableMetaData().getColumnIndex("44");
        // Ottengo i valori corrispondenti al Max/Min dell'update
        if (values != null) {
            // The casts throw ClassCastException if those columns hold anything but Double. A 0
            // counts as absent, like null, and the update is dropped when both are absent.
            maxPrice = (Double) values[maxIdx];
            minPrice = (Double) values[minIdx];
        }
        // EVITA I NULL e gli 0
        if ((minPrice == null || minPrice == 0) && (maxPrice == null || maxPrice == 0)) return;

        // -- Se nella mappa locale non trovo un'istanza a fronte dell'udate ricevuto, aggiungo l'intero set di valori
        // -- Altrimenti analizzo i valori max/min per determinare se ci sono aggiornamenti da segnalare al client UI
        if (localMap.get(instrumentId) == null) localMap.put(instrumentId, new Double[]{maxPrice, minPrice});
        else {
            // This branch is reached only for keys already stored. The first update for a key is
            // only recorded, never forwarded. currVal is the array held in the map, so writes
            // change it in place.
            Double[] currVal = (Double[]) localMap.get(instrumentId);
            // ---- Valore ricevuto di MAX
            if (maxPrice != null && maxPrice != 0) {
                // -- Aggiorno il valore massimo solo se è diverso (maggiore) dell' attuale
                if (null == currVal[0] || currVal[0] == 0) {
                    // A stored null or 0 means unset. The first real max fills it silently.
                    currVal[0] = maxPrice;
                    localMap.put(instrumentId, currVal);
                } else if (currVal[0] < maxPrice) {
                    currVal[0] = maxPrice;
                    localMap.put(instrumentId, currVal);
                    // values is the caller's array and is changed in place. Blanking the min makes
                    // the forwarded row carry only the new max.
                    values[minIdx] = null;
                    values[maxIdx] = maxPrice;
                    // Example: stored Max 10, Min 5, and the update has max 12, min 4. Two rows go
                    // downstream: first max 12 with min null, then min 4 with max null.
                    super.update(dataTable, values);
                }
            }
            // ---- Valore ricevuto di MIN
            if (minPrice != null && minPrice != 0) {
                // -- Aggiorno il valore minimo solo se è diverso (minore) dell' attuale
                if (null == currVal[1] || currVal[1] == 0) {
                    currVal[1] = minPrice;
                    localMap.put(instrumentId, currVal);
                } else if (currVal[1] > minPrice) {
                    currVal[1] = minPrice;
                    localMap.put(instrumentId, currVal);
                    values[minIdx] = minPrice;
                    values[maxIdx] = null;
                    // The min was read before the max branch changed values, so clearing it there
                    // does not hide it here.
                    super.update(dataTable, values);
                }
            }
        }
    }

    /**
     * Versione che si appoggia al metodo del padre (wrapping completo)
     * <p>
     * per i dettagli vedi i commenti in testa alla classe
     *
     * @param dataTable table
     */
    @Override
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
        String dummy = "";
        internalLogDebug(" >>>>>>>>>>>>>  UPDATE 2 [" + dataTable + "] --> " + dummy);
        String instrumentId = (String) keyValues[0];
        Double maxPrice = null;
        Double minPrice = null;
        //  Ottengo gli indici per i campi di max/min se non sono già stati determinati
        if (minIdx < 0) minIdx = dataTable.getTableMetaData().getColumnIndex("45");
        if (maxIdx < 0) maxIdx = dataTable.getTableMetaData().getColumnIndex("44");
        // Ottengo i valori corrispondenti al Max/Min dell'update
        int realMinId = -1, realMaxId = -1;
        // columnsIndex lists which table columns values holds. realMinId and realMaxId are
        // positions in values, or -1 when the column is not sent.
        for (int i = 0; i < columnsIndex.length; i++) {
            if (columnsIndex[i] == minIdx) {
                minPrice = (Double) values[i];
                realMinId = i;
            }
            if (columnsIndex[i] == maxIdx) {
                maxPrice = (Double) values[i];
                realMaxId = i;
            }
        }
        // EVITA I NULL e gli 0
        if ((minPrice == null || minPrice == 0) && (maxPrice == null || maxPrice == 0)) return;
        // -- Se nella mappa locale non trovo un'istanza a fronte dell'udate ricevuto, aggiungo l'intero set di valori
        // -- Altrimenti analizzo i valori max/min per determinare se ci sono aggiornamenti da segnalare al client UI
        if (localMap.get(instrumentId) == null) localMap.put(instrumentId, new Double[]{maxPrice, minPrice});
        else {
            Double[] currVal = (Double[]) localMap.get(instrumentId);
            // ---- Valore ricevuto di MAX
            if (maxPrice != null && maxPrice != 0) {
                // -- Aggiorno il valore massimo solo se è diverso (maggiore) dell' attuale
                if (null == currVal[0] || currVal[0] == 0) {
                    currVal[0] = maxPrice;
                    localMap.put(instrumentId, currVal);
                } else if (currVal[0] < maxPrice) {
                    currVal[0] = maxPrice;
                    localMap.put(instrumentId, currVal);
                    // The other column is cleared only if it was sent, so the forwarded update
                    // carries just the max.
                    if (realMinId != -1) values[realMinId] = null;
                    values[realMaxId] = maxPrice;
                    super.update(dataTable, keyValues, columnsIndex, values);
                }
            }
            // ---- Valore ricevuto di MIN
            if (minPrice != null && minPrice != 0) {
                // -- Aggiorno il valore minimo solo se è diverso (minore) dell' attuale
                if (null == currVal[1] || currVal[1] == 0) {
                    currVal[1] = minPrice;
                    localMap.put(instrumentId, currVal);
                } else if (currVal[1] > minPrice) {
                    currVal[1] = minPrice;
                    localMap.put(instrumentId, currVal);
                    if (realMaxId != -1) values[realMaxId] = null;
                    // minPrice is non-null here, so the min column was found and realMinId is
                    // valid.
                    values[realMinId] = minPrice;
                    super.update(dataTable, keyValues, columnsIndex, values);
                }
            }
        }
    }

    /**
     * Versione che si appoggia al metodo del padre (wrapping completo)
     * <p>
     * per i dettagli vedi i commenti in testa alla classe
     *
     * @param dataTable table
     */
    @Override
    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
        String dummy = "";
        internalLogDebug(" >>>>>>>>>>>>>  UPDATE 3 [" + dataTable + "] --> " + dummy);
        // Single-column and async updates are forwarded without the max/min filter.
        super.update(dataTable, keyValues, columnIndex, value);
    }

    /**
     * Versione che si appoggia al metodo del padre (wrapping completo)
     * <p>
     * per i dettagli vedi i commenti in testa alla classe
     *
     * @param dataTable table
     */
    @Override
    public void asyncUpdate(DataTable dataTable, Object[] values) {
        String dummy = "";
        internalLogDebug(" >>>>>>>>>>>>>  UPDATE 4 [" + dataTable + "] --> " + dummy);
        super.asyncUpdate(dataTable, values);
    }

    /**
     * Alla disiscrizione rimuove, se richiesto, la chiave dalla mappa locale e delega al padre
     *
     * @param keyValues distinct key
     * @throws IWException se si verificano errori
     */
    @Override
    public void onUnsubscribe(Object[] keyValues) throws IWException {
        // cleanMapOnUnsubscribe starts false and nothing here sets it. The stored range therefore
        // survives an unsubscribe, and a new subscription continues from it.
        String instrumentId = (String) keyValues[0];
        internalLogDebug(" >>>>>>>>>>>>>  onUnsubscribe [" + instrumentId + "]");
        // Rimuovo la chiave dalla mappa dei valori (se richiesto)
        if (cleanMapOnUnsubscribe) localMap.remove(instrumentId);
        super.onUnsubscribe(keyValues);
    }

    /**
     * Visualizza il contenuto del DataTable, con evidenza dei valori di max/min
     * (perlopiù per debug)
     *
     * @return infoString
     */
    @Override
    public String toString() {
        if (!localMap.isEmpty()) {
            Object[] keys = localMap.keySet().toArray();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < keys.length; i++) {
                // Prints the stored Max and Min for each key, after the parent's text.
                sb.append(keys[i] + " --> Max:" + ((Object[]) localMap.get(keys[i]))[0] + "  Min:" + ((Object[]) localMap.get(keys[i]))[1] + "\n");
            }
            return super.toString() + "\n" + sb.toString();
        }
        return super.toString();
    }
}

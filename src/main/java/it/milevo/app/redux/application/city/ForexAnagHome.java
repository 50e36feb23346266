package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.ForexAnagAgent;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This class provides the access to the static data relatively to the quotation methods.
 *
 */

public class ForexAnagHome extends HomesFoundations {

    /**
     * Table name passed to the data store on first access. SYMBOL and INSTRUMENT_ID are column
     * names looked up in that table's metadata, not column positions.
     */
    private final String FOREX_ANAG_TABLE_NAME = "FOREX_ANAG";
    private final String SYMBOL = "0";
    private final String INSTRUMENT_ID = "122";
    /**
     * -1 means the index has not been resolved yet. A negative lookup result is not kept, so while
     * the column is missing the lookup runs again on every call.
     */
    private byte symbolIndexInStockAnagDataTable = -1;
    private byte instrumentIdIndexInStockAnagDataTable = -1;
    private DataTable forexAnagDataTable;

    /**
     * Creates a Home Data Store hosted in the city.
     * @param cityHall city hosting the Home Data Store
     */
    public ForexAnagHome(CityHall cityHall) {
        super(cityHall);
    }

    /**
     *  This method allows to retrieve the static data relative to one forex.
     *
     * @return Object[]
     * @throws IWException
     */
    public Object[] getAnag(String instrumentId) throws IWException {
        return getForexAnagDataTable().get(new String[]{instrumentId});
    }

    /**
     * This method allows to retrieve informations relative to one forex.
     *
     * @throws IWException
     */
    public Object[] getAnag(String instrumentId, byte[] columnsIndex) throws IWException {
        return getForexAnagDataTable().get(new String[]{instrumentId}, columnsIndex);
    }

    /**
     * This method allows to retrieve informations relative to a set of forex.
     *
     * @param instrumentIds array of strings containing the identification codes
     * @return a Object[arrayLength][]
     * @throws IWException
     */
    public Object[][] multipleGetAnag(String[] instrumentIds) throws IWException {
        // Each id becomes its own one-column key, in the same order. A null array throws on
        // length.
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{instrumentIds[i]};
        }
        return getForexAnagDataTable().multipleGet(keys);
    }

    /**
     * Maps a symbol to its instrument id. Only successful lookups are stored and entries are never
     * removed, so a symbol with no match asks the agent on every call.
     */
    Hashtable symbol2InstrumentId = new Hashtable();
    /**
     * This method allows to retrieve the instrumentID containing the LocOggNom provided.
     * @param symbol	LocOggNom
     * @return instrumentID of the object containing the LocOggNom provided or null if not found.
     * @throws IWException
     */
    public String getInstrumentIdFromSymbol(String symbol) throws IWException {
        // Hashtable rejects null keys, so a null symbol has to return before the cache is read.
        if (symbol == null)
            return null;
        String result = (String) symbol2InstrumentId.get(symbol);
        if (result != null)
            return result;
        result = getStockAnagAgent().getInstrumentIdFromSymbol(symbol);
        if (result == null)
            return null;
        symbol2InstrumentId.put(symbol, result);
        return result;
    }

    /**
     * This method allows to retrieve the LocOggNom containing the IstruOggCorr provided.
     *
     * @param instrumentId	IstruOggCorr
     * @return	LocOggNom
     * @throws IWException
     */
    public String getSymbolFromInstrumentId(String instrumentId) throws IWException {
        // The row is fetched with the instrument id as a one-column key. A missing row, or one too
        // short to hold the symbol column, gives null.
        Object[] result = getForexAnagDataTable().get(new Object[]{instrumentId});
        if (result != null && result.length - 1 >= getSymbolIndexInStockAnagDataTable())
            return (String) result[getSymbolIndexInStockAnagDataTable()];
        return null;
    }

    /**
     * This method provides the list of all forex instruments; the data format is not used.
     * @throws IWException
     */
    public String[] searchAllForex(DataFormatI dataFormat) throws IWException {
        return getStockAnagAgent().searchAllForex();
    }

    private byte getSymbolIndexInStockAnagDataTable() throws IWException {
        if (symbolIndexInStockAnagDataTable < 0) {
            symbolIndexInStockAnagDataTable = getForexAnagDataTable().getTableMetaData().getColumnIndex(SYMBOL);
        }
        return symbolIndexInStockAnagDataTable;
    }

    private byte getInstrumentIdIndexInStockAnagDataTable() throws IWException {
        if (instrumentIdIndexInStockAnagDataTable < 0) {
            instrumentIdIndexInStockAnagDataTable = getForexAnagDataTable().getTableMetaData().getColumnIndex(INSTRUMENT_ID);
        }
        return instrumentIdIndexInStockAnagDataTable;
    }

    /**
     * This method provides the access in reading mode to the forex anagraphical table.
     * @return DataTable
     * @throws IWException
     */
    public DataTable getForexAnagDataTable() throws IWException {
        // The table is resolved on the first call and reused afterwards. If the data store returns
        // null, the next call asks again.
        if (forexAnagDataTable == null) {
            forexAnagDataTable = cityHall.dataStore.getDataTable(FOREX_ANAG_TABLE_NAME);
        }
        return forexAnagDataTable;
    }

    private ForexAnagAgent getStockAnagAgent() {
        return cityHall.agentsCarrier.getAgentsMap().getForexAnagAgent();
    }

    /**
     * This method provides the list of all currencies.
     * @return Dictionary array
     * @throws IWException
     */
    public Dictionary[] getCurrencies() throws IWException {
        return getStockAnagAgent().getCurrencies();
    }

}

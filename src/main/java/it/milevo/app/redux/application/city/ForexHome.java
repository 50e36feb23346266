package it.milevo.app.redux.application.city;

import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.DataTools;
import it.milevo.util.ForexUtil;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This class provides the access to the run time, streaming data relatively to the quotation methods.
 *
 */

public class ForexHome extends HomesFoundations {

    private final String FOREX_TABLE_NAME = "FOREX";
    private DataTable forexDataTable;

    /**
     * Creates a Home Data Store hosted in the city.
     * @param cityHall city hosting the Home Data Store
     */
    public ForexHome(CityHall cityHall) {
        super(cityHall);
    }

    /**
     * This method allows to subscribe the parent for a DataTableListener activity.
     * The modified update will be send to the DataTableListener provided according the multiple subscription behaviour
     *
     * @throws Exception
     */
    public void subscribe(String instrumentId, DataTableListener listener) throws Exception {
        getForexDataTable().subscribe(new String[]{instrumentId}, listener);
    }

    /**
     * This method allows to unsubscribe the object identified by the instrumentId provided.
     * The DataTableListener provided will receive one last modified receive for each subscribed property.
     *
     * @throws Exception
     */
    public void unsubscribe(String instrumentId, DataTableListener listener) throws Exception {
        getForexDataTable().unsubscribe(new String[]{instrumentId}, listener);
    }

    /**
     * This method allows to subscribe a set of objects identified by the instrumentId array provided.
     * The behaviour of this method is equals to perform single subscribe in sequence. As the single subscription
     * each last data will be sent in each onModifiedReceive signal.
     *
     * @param instrumentIds String[]
     * @param listener		DataTableListener
     * @throws Exception
     */
    public void multipleSubscribe(String[] instrumentIds, DataTableListener listener) throws Exception {
        // Each id is sent as its own one-column key, in the same order. A null array throws on
        // length.
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{instrumentIds[i]};
        }
        internalLogDebug("MultipleSubscribe" + (keys == null ? "null" : "[" + keys.length + "]"));
        getForexDataTable().multipleSubscribe(keys, listener);
    }

    /**
     * This method allows to unsubscribe a set of objects identified by the instrumentId array provided.
     * The behaviour of this method is equals to perform single unsubscribe in sequence.
     *
     * @param instrumentIds String[]
     * @param listener		DataTableListener
     * @throws Exception
     */
    public void multipleUnsubscribe(String[] instrumentIds, DataTableListener listener) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{instrumentIds[i]};
        }
        internalLogDebug("MultipleUnsubscribe" + (keys == null ? "null" : "[" + keys.length + "]"));
        getForexDataTable().multipleUnsubscribe(keys, listener);
    }

    /**
     *  This method provide the access to instrumentId data.
     *
     * @return Object[]
     * @throws Exception
     */
    public Object[] get(String instrumentId) throws Exception {
        return getForexDataTable().get(new String[]{instrumentId});
    }

    /**
     * This method allows to retrieve informations relative to one forex.
     *
     * @throws Exception
     */
    public Object[] get(String instrumentId, byte[] columnsIndex) throws Exception {
        return getForexDataTable().get(new String[]{instrumentId}, columnsIndex);
    }

    /**
     * This method allows to retrieve informations relative to a set of forex.
     * Rows of fixed currencies are replaced by rows holding the fixed rate.
     *
     * @param instrumentIds array of strings containing the identification codes
     * @return a Object[arrayLength][]
     * @throws Exception
     */
    public Object[][] multipleGet(String[] instrumentIds) throws Exception {
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{instrumentIds[i]};
        }
        Object[][] result = getForexDataTable().multipleGet(keys);
        if (result == null)
            return null;
        // Rows are matched to ids by position. Any id listed in ForexUtil.fixedCurrencies gets a
        // built row from getFixedForex in place of the table row; null ids keep the table row.
        for (int i = 0; i < result.length; i++)
            if (instrumentIds[i] != null && ForexUtil.fixedCurrencies.get(instrumentIds[i]) != null)
                result[i] = getFixedForex(instrumentIds[i]);
        return result;
    }

    /**
     * Holds one built row per fixed-currency id. It is filled lazily and never cleared here.
     */
    Dictionary fixedForexCache = new Hashtable();

    // Builds and caches a row whose key columns hold the id and all other columns the fixed rate.
    private Object[] getFixedForex(String forexId) throws Exception {
        if (forexId == null)
            return null;
        // The cache is read outside the lock, so two threads may both build a row, and the later
        // put replaces an equal one. All callers share the cached array, so changing it changes
        // later results.
        Object[] forexVal = (Object[]) fixedForexCache.get(forexId);
        if (forexVal == null) {
            Number val = (Number) ForexUtil.fixedCurrencies.get(forexId);
            synchronized (getForexDataTable()) {
                // An id with no fixed rate returns null, and nothing is cached for it.
                if (val != null) {
                    ColumnMetaData[] cMDs = getForexDataTable().getTableMetaData().getColumnsMetaData();
                    forexVal = new Object[cMDs.length];
                    for (int i = 0; i < cMDs.length; i++) {
                        // Key columns get the id and every other column gets the fixed rate. For
                        // example, columns [key, bid, ask] with rate 2.5 give {id, 2.5, 2.5}, so
                        // the mid price is also 2.5.
                        if (cMDs[i].isKey())
                            forexVal[i] = forexId;
                        else
                            forexVal[i] = val;
                    }
                    internalLogDebug("Adding to Forex Cache:" + DataTools.arrayToString(forexVal));
                    fixedForexCache.put(forexId, forexVal);
                }
            }
        }
        return forexVal;
    }

    /**
     * This method provides a DataI of the object identified by the instrumentId provided.
     * The structure of the DataI is composed by the properties provided in the DataFormatI provided associated with each
     * value.
     *
     * @throws Exception
     */
    public DataI getDataI(String instrumentId, DataFormatI df) throws Exception {
        Object[] result = get(instrumentId);
        return convertToDataI(df, getForexDataTable(), result);
    }

    /**
     * This method performs a multiple get and provide the result in a sorted DataI array.
     * The usage of this method is equivalent to perform a multiple get on the provided array of identifiers and order the retrieved values
     * in an array of DataI. The elements of this array are structured according to the DataFormatI provide.
     *
     * @throws Exception
     */
    public DataI[] multipleGetDataI(String[] instrumentIds, DataFormatI df) throws Exception {
        Object[][] results = multipleGet(instrumentIds);
        return convertToDataIArray(df, getForexDataTable(), results);
    }

    public Utility utility = new Utility();

    public class Utility {

        public final String USD = "USD";
        /**
         * Column names in the forex table. Their positions are resolved lazily by getBidIndex and
         * getAskIndex.
         */
        private String bidId = "10";
        private String askId = "15";
        private int bidIndex = -1;
        private int askIndex = -1;
        /**
         * Retrieve the crossed price for a set of forex
         *
         * @throws Exception
         */
        public Number[] crossSubscribedCurrencies(String[] currencies, String baseCurrency) throws Exception {
            if (currencies == null || currencies.length == 0 || (baseCurrency == null)) return null;

            // Slot 0 holds the base currency and slot i + 1 holds currency i, so values[i + 1]
            // lines up with currencies[i]. A null currency leaves a null key slot.
            String[] keys = new String[currencies.length + 1];
            keys[0] = baseCurrency;
            for (int i = 0; i < currencies.length; i++)
                if (currencies[i] != null)
                    keys[i + 1] = currencies[i];

            Object[][] values = multipleGet(keys);
            if (LoggingService.getDefaultLogger().isLoggingDebug()) {
                internalLogDebug(DataTools.arrayToString(values));
            }
            // A short result cannot be aligned with the keys, so nothing is returned.
            if (values == null || values.length < keys.length)
                return null;

            Number[] result = new Number[currencies.length];

            Number baseCurrVal = getVal(baseCurrency, values[0]);
            // Without a base mid price no cross can be computed, so the whole array is null rather
            // than partly filled.
            if (baseCurrVal == null) {
                return null;
            }
            for (int i = 0; i < currencies.length; i++) {
                if (currencies[i] == null)
                    result[i] = null;
                else if (currencies[i].equals(baseCurrency)) {
                    result[i] = new BigDecimal(1);
                } else {
                    Number currVal = getVal(currencies[i], values[i + 1]);
                    // Cross = currency mid / base mid; for example, 1.2 / 0.8 = 1.5. The result is
                    // null when either mid is missing or the base is zero.
                    result[i] = crossCurrencies(currVal, baseCurrVal);
                }
            }
            return result;
        }

        public Number[] subscribedCurrencies(String[] currencies) throws Exception {
            if (currencies == null || currencies.length == 0) return null;


            Object[][] values = multipleGet(currencies);
            if (LoggingService.getDefaultLogger().isLoggingDebug()) {
                internalLogDebug(DataTools.arrayToString(values));
            }
            if (values == null || values.length < currencies.length)
                return null;

            Number[] result = new Number[currencies.length];

            for (int i = 0; i < currencies.length; i++) {
                if (currencies[i] == null)
                    result[i] = null;
                else if (currencies[i].equals(USD)) {
                    result[i] = new BigDecimal(1);
                } else {
                    result[i] = getVal(currencies[i], values[i]);
                }
            }
            return result;
        }


        /**
         * Retrieve the mid price for a forex
         *
         * @throws Exception
         */
        public Number subscribedCurrency(String currency) throws Exception {
            if (currency == null) return null;


            // This goes through get, not multipleGet, so fixed currencies are not replaced by
            // their fixed rate here. USD still needs a non-empty row before 1 is returned.
            Object[] values = get(currency);
            if (LoggingService.getDefaultLogger().isLoggingDebug()) {
                internalLogDebug(DataTools.arrayToString(values));
            }
            if (values == null || values.length == 0)
                return null;

            Number result = null;
            if (currency == null)
                result = null;
            else if (currency.equals(USD)) {
                result = new BigDecimal(1);
            } else {
                result = getVal(currency, values);
            }

            return result;
        }

        /**
         * Retrieve the crossed price for a forex
         *
         * @throws Exception
         */
        public Number crossSubscribedCurrencies(String currency, String baseCurrency) throws Exception {
            // Equal currencies return 1 without touching the table.
            if (currency == null || baseCurrency == null)
                return null;
            else if (currency.equals(baseCurrency))
                return new BigDecimal(1);

            Number[] result = crossSubscribedCurrencies(new String[]{currency}, baseCurrency);
            if (result == null || result.length != 1)
                return null;

            
            return result[0];
        }

        /**
         * Mid price = (bid + ask) / 2, returned as a Double; for example, bid 1.1000 and ask
         * 1.1002 give 1.1001. The result is null if the row is too short for either column or
         * either value is null.
         */
        private Number getVal(String currency, Object[] vals) {
            if (currency == null)
                return null;
            else if (vals == null || vals.length < getBidIndex() + 1) {
                return null;
            } else if (vals == null || vals.length < getAskIndex() + 1) {
                return null;
            } else {
                Number bidNum = (Number) vals[getBidIndex()];
                Number askNum = (Number) vals[getAskIndex()];
                if (askNum == null || bidNum == null)
                    return null;
                else
                    return new Double((bidNum.doubleValue() + askNum.doubleValue()) / 2d);
            }
        }

        /**
         * Returns currValA / currValB, or null if either is null or the divisor is zero. With two
         * BigDecimals, the int 5 is the rounding mode ROUND_HALF_DOWN and the quotient keeps
         * currValA's scale. Values from getVal are Double, so the cross methods here take the
         * double branch, whose BigDecimal holds the exact binary expansion of the quotient.
         */
        private Number crossCurrencies(Number currValA, Number currValB) {
            if (currValA == null)
                return null;
            else if (currValB == null || currValB.doubleValue() == 0d)
                return null;
            else if (currValA.getClass() == java.math.BigDecimal.class && currValB.getClass() == java.math.BigDecimal.class)
                return ((java.math.BigDecimal) currValA).divide((java.math.BigDecimal) currValB, 5);
            else
                return new BigDecimal(currValA.doubleValue() / currValB.doubleValue());
        }

        public Object[] retreiveMultipleCurrValues(Object[][] multipleValues) throws Exception {
            if (multipleValues == null)
                return null;
            // Each element is a pair {key, bid value} or null. The array holds rows but is
            // returned as Object[].
            Object[][] result = new Object[multipleValues.length][];
            for (int i = 0; i < result.length; i++)
                result[i] = retreiveCurrValue(multipleValues[i]);
            return result;
        }

        public Object[] retreiveCurrValue(Object[] values) throws Exception {
            return retreiveSingleUpdateInfo(values, Integer.parseInt(bidId));
        }

        public Object[] retreiveCurrValue(Object[] keyValues, byte[] columnsIndex, Object[] values) throws Exception {
            return retreiveSingleUpdateInfo(keyValues, columnsIndex, values, Integer.parseInt(bidId));
        }

        /**
         * Only updates to the bid column pass through; any other column gives null.
         */
        public Number retreiveCurrValue(Object[] keyValues, byte columnIndex, Object value) throws Exception {
            if (columnIndex != getBidIndex())
                return null;
            else
                return (Number) value;
        }

        /**
         * Returns {values[0], value of the column whose name is the decimal text of nid}. The
         * second element is null when that column is missing or lies past the end of the row.
         */
        private Object[] retreiveSingleUpdateInfo(Object[] values, int nid) throws Exception {
            if (getForexDataTable() == null || values == null || values.length == 0)
                return null;
            else {
                byte nidIndex = getForexDataTable().getTableMetaData().getColumnIndex("" + nid);
                if (nidIndex < 0 || nidIndex >= values.length)
                    return new Object[]{values[0], null};
                else
                    return new Object[]{values[0], values[nidIndex]};
            }
        }

        /**
         * values is aligned with columnsIndex, so the matching position in columnsIndex gives the
         * value's slot. Exactly one key is required, and a null columnsIndex throws.
         */
        private Object[] retreiveSingleUpdateInfo(Object[] keyValues, byte[] columnsIndex, Object[] values, int nid) throws Exception {
            if (getForexDataTable() == null || values == null || values.length == 0 || (keyValues == null) || keyValues.length != 1)
                return null;
            else {
                byte nidIndex = getForexDataTable().getTableMetaData().getColumnIndex("" + nid);
                byte thisIndex = -1;
                for (byte i = 0; i < columnsIndex.length; i++)
                    if (columnsIndex[i] == nidIndex) {
                        thisIndex = i;
                        break;
                    }
                if (thisIndex < 0)
                    return new Object[]{keyValues[0], null};
                else
                    return new Object[]{keyValues[0], values[thisIndex]};
            }
        }

        private int getBidIndex() {
            // -1 means unresolved. A missing column falls back to the fixed index 6. If the lookup
            // throws, the index stays -1 and is tried again on the next call.
            if (bidIndex < 0) {
                try {
                    bidIndex = getForexDataTable().getTableMetaData().getColumnIndex(bidId);
                    if (bidIndex < 0) {
                        LoggingService.getDefaultLogger().logError(this, "Bid not found :" + bidIndex);
                        // hard coded fallback
                        bidIndex = 6;
                    } else LoggingService.getDefaultLogger().logDebug(this, "Bid index is:" + bidIndex);
                } catch (Exception e) {
                    if (LoggingService.getDefaultLogger().isLoggingWarning()) {
                        LoggingService.getDefaultLogger().logWarning(this, e);
                    }
                }
            }
            return bidIndex;
        }

        private int getAskIndex() {
            // Same rule as getBidIndex, with fallback index 7.
            if (askIndex < 0) {
                try {
                    askIndex = getForexDataTable().getTableMetaData().getColumnIndex(askId);
                    if (askIndex < 0) {
                        LoggingService.getDefaultLogger().logError(this, "Ask not found :" + askIndex);
                        // hard coded fallback
                        askIndex = 7;
                    } else LoggingService.getDefaultLogger().logDebug(this, "Ask index is:" + askIndex);
                } catch (Exception e) {
                    if (LoggingService.getDefaultLogger().isLoggingWarning()) {
                        LoggingService.getDefaultLogger().logWarning(this, e);
                    }
                }
            }
            return askIndex;
        }

    }

    /**
     * This method provides the access in reading mode to the forex data table.
     * @return DataTable
     * @throws Exception
     */
    public DataTable getForexDataTable() throws Exception {
        // The table is resolved on the first call and kept. A null from the data store is looked
        // up again next time.
        if (forexDataTable == null) {
            forexDataTable = cityHall.dataStore.getDataTable(FOREX_TABLE_NAME);
        }
        return forexDataTable;
    }
}

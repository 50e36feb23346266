package it.milevo.app.redux.application.city;

import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

/**
 * This class provides the access to the forex price and book data.
 *
 */

public class ForexInfoHome extends HomesFoundations {

    /**
     * Prices and the book live in two separate tables. subscribe and unsubscribe act on the price
     * table; subscribeBook and unsubscribebook act on the book table.
     */
    private final String FOREX_PRICE_TABLE_NAME = "FOREX_PRICE";
    private final String FOREX_BOOK_TABLE_NAME = "FOREX_BOOK";
    /**
     * Both tables are fetched lazily on first use and kept. A null from the data store is looked
     * up again on the next call.
     */
    private DataTable forexPriceDataTable;
    private DataTable forexBookDataTable;

    /**
     * Creates a Home Data Store hosted in the city.
     * @param cityHall city hosting the Home Data Store
     */
    public ForexInfoHome(CityHall cityHall) {
        super(cityHall);
    }

    /**
     * This method allows to subscribe the parent for a DataTableListener activity.
     * The modified update will be send to the DataTableListener provided according the multiple subscription behaviour
     *
     * @throws Exception
     */
    public void subscribe(String instrumentId, DataTableListener listener) throws Exception {
        getForexPriceDataTable().subscribe(new String[]{instrumentId}, listener);
    }

    /**
     * This method allows to unsubscribe the object identified by the instrumentId provided.
     * The DataTableListener provided will receive one last modified receive for each subscribed property.
     *
     * @throws Exception
     */
    public void unsubscribe(String instrumentId, DataTableListener listener) throws Exception {
        getForexPriceDataTable().unsubscribe(new String[]{instrumentId}, listener);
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
        // Each id is wrapped as a one-column key, keeping the order of the array. A null array
        // throws on length.
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{instrumentIds[i]};
        }
        internalLogDebug("MultipleSubscribe" + (keys == null ? "null" : "[" + keys.length + "]"));
        getForexPriceDataTable().multipleSubscribe(keys, listener);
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
        // Keys are built the same way as in multipleSubscribe, so the table sees the same key for
        // each id it was subscribed with.
        Object[][] keys = new Object[instrumentIds.length][];
        for (int i = 0; i < instrumentIds.length; i++) {
            keys[i] = new String[]{instrumentIds[i]};
        }
        internalLogDebug("MultipleUnsubscribe" + (keys == null ? "null" : "[" + keys.length + "]"));
        getForexPriceDataTable().multipleUnsubscribe(keys, listener);
    }

    /**
     * This method provides the access in reading mode to the forex price data table.
     * @return DataTable
     * @throws IWException
     */
    public DataTable getForexPriceDataTable() throws IWException {
        if (forexPriceDataTable == null) {
            forexPriceDataTable = cityHall.dataStore.getDataTable(FOREX_PRICE_TABLE_NAME);
        }
        return forexPriceDataTable;
    }

    /**
     * This method allows to subscribe the book of the object identified by the instrumentId provided.
     * The modified update will be send to the DataTableListener provided.
     *
     * @throws Exception
     */
    public void subscribeBook(String instrumentId, DataTableListener listener) throws Exception {
        // This subscribes on the book table only, so it is undone by unsubscribebook; unsubscribe
        // acts on the price table and does not remove it.
        getForexBookDataTable().subscribe(new String[]{instrumentId}, listener);
    }

    /**
     * This method allows to unsubscribe the book of the object identified by the instrumentId provided.
     *
     * @throws Exception
     */
    public void unsubscribebook(String instrumentId, DataTableListener listener) throws Exception {
        getForexBookDataTable().unsubscribe(new String[]{instrumentId}, listener);
    }

    /**
     * This method provides the access in reading mode to the forex book data table.
     * @return DataTable
     * @throws IWException
     */
    public DataTable getForexBookDataTable() throws IWException {
        if (forexBookDataTable == null) {
            forexBookDataTable = cityHall.dataStore.getDataTable(FOREX_BOOK_TABLE_NAME);
        }
        return forexBookDataTable;
    }
}

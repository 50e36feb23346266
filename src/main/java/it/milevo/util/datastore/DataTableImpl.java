/*
 * Supplies default bodies for every data table operation that a concrete subclass may or may not
 * support. Each single-key get, filter, search and subscribe hook reads the table's metadata from
 * getTableMetaData and then always throws IWException: code 112006 when the metadata flag for that
 * feature is off, and 112003 when it is on. A subclass therefore overrides only the operations it
 * actually serves. The batch methods pass straight to DataTableImpl_2, whose loops call the
 * single-key get, onSubscribe and onUnsubscribe, so overriding those single-key methods is enough
 * to make the batch calls work.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

public abstract class DataTableImpl
    extends it.milevo.util.datastore.DataTableImpl_2
{

    public DataTableImpl()
    {
      super();
    }

    public DataTableImpl(DataFilter[] datafilters)
    {
        super(datafilters);
    }

    /**
     * Every default method below calls this first, so it must return a non-null value; a null
     * result would raise NullPointerException before any IWException is built.
     */
    public abstract TableMetaData getTableMetaData();

    /**
     * Never returns normally. For example, if getTransactionalGetAvailable() is false the caller
     * gets code 112006, and if it is true the caller gets 112003, which marks the feature as
     * declared but not overridden.
     */
    public Object[] get(Object[] keyValues) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getTransactionalGetAvailable())
            throw new IWException("Transactional Get not available", 112006);
        else
            throw new IWException("Transactional Get available but non implemented", 112003);
    }

    /**
     * Uses the same flag as the single-argument get, so both variants must be overridden together
     * for a table that declares transactional get; columnsIndex is never read here.
     */
    public Object[] get(Object[] keyValues, byte columnsIndex[]) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getTransactionalGetAvailable())
            throw new IWException("Transactional Get not available", 112006);
        else
            throw new IWException("Transactional Get available but non implemented", 112003);
    }

    /**
     * The decision rests only on getTransactionalFilterAvailable; the filterValues argument is
     * ignored.
     */
    public Object[][] filter(Object[] filterValues) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getTransactionalFilterAvailable())
            throw new IWException("Transactional Filter not available", 112006);
        else
            throw new IWException("Transactional Filter available but non implemented", 112003);
    }

    /**
     * Neither filterId nor searchparams is inspected; only the search flag picks which error is
     * thrown.
     */
    public Object[][] search(String filterId, Object searchparams[]) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getTransactionalSearchAvailable())
            throw new IWException("Transactional Search not available", 112006);
        else
            throw new IWException("Transactional Search available but non implemented", 112003);
    }

    /**
     * The base onMultipleSubscribe calls this once per key and only logs what it throws, so this
     * exception never reaches a batch subscribe caller.
     */
    protected void onSubscribe(Object[] keyValues) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getSubscriptionsAvailable())
            throw new IWException("Subscribe not available", 112006);
        else
            throw new IWException("Subscribe available but non implemented", 112003);
    }

    /**
     * The base onMultipleUnsubscribe calls this per key, with the same logging instead of
     * propagation.
     */
    protected void onUnsubscribe(Object[] keyValues) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getSubscriptionsAvailable())
            throw new IWException("Unsubscribe not available", 112006);
        else
            throw new IWException("Unsubscribe available but non implemented", 112003);
    }

    /**
     * refreshAllSubscriptions calls this for each channel key of a simple filter; since the
     * default throws, that refresh stops at the first such call.
     */
    protected void onSubscribeFilter(Object searchparams[]) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getFilterSubscriptionsAvailable())
            throw new IWException("Subscribe Filter not available", 112006);
        else
            throw new IWException("Subscribe Filter available but non implemented", 112003);
    }

    protected void onUnsubscribeFilter(Object searchparams[]) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getFilterSubscriptionsAvailable())
            throw new IWException("Unsubscribe filter not available", 112006);
        else
            throw new IWException("Unsubscribe filter available but non implemented", 112003);
    }

    /**
     * refreshAllSubscriptions calls this for channels of non-simple filters, passing the filter id
     * along with the stored keys.
     */
    protected void onSubscribeSearch(String filterId, Object searchparams[]) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getSearchSubscriptionsAvailable())
            throw new IWException("Subscribe search not available", 112006);
        else
            throw new IWException("Subscribe search available but non implemented", 112003);
    }

    protected void onUnsubscribeSearch(String filterId, Object searchparams[]) throws IWException
    {
        TableMetaData tableMetaData = getTableMetaData();
        if(!tableMetaData.getSearchSubscriptionsAvailable())
            throw new IWException("Unsubscribe search not available", 112006);
        else
            throw new IWException("Unsubscribe search available but non implemented", 112003);
    }

    /**
     * Empty by default; overriding it is optional.
     */
    protected void beforeStartDataTable() throws IWException
    {
    }

    protected void afterStopDataTable() throws IWException
    {
    }
    
    
    /**
     * Adds no behaviour of its own; it keeps the per-key loop that calls get, so a subclass that
     * leaves get as is gets a result array full of nulls.
     */
    public Object[][] multipleGet(Object[][] keysArray) throws IWException {
        return super.multipleGet(keysArray);
    }

    protected void onMultipleSubscribe(Object[][] keysArray) throws IWException {
        super.onMultipleSubscribe(keysArray);
    }

    protected void onMultipleUnsubscribe(Object[][] keysArray) throws IWException {
        super.onMultipleUnsubscribe(keysArray);
    }

}

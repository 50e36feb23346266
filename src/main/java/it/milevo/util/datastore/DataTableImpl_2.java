/*
 * Turns batch requests into calls to the single-key hooks and keeps the listener registry,
 * channelsGroups, in step with them. multipleSubscribe adds the listener to each key under
 * "DEFAULT_FILTER" and forwards only the keys whose addListener returned true to
 * onMultipleSubscribe. multipleUnsubscribe removes the listener and forwards only the channels
 * that became empty to onMultipleUnsubscribe. The base batch hooks loop over onSubscribe and
 * onUnsubscribe and log per-key failures. refreshAllSubscriptions replays every registered channel
 * through the hook that matches its filter.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

public abstract class DataTableImpl_2
    extends it.milevo.util.datastore.DataTableImpl_1
{

    public DataTableImpl_2()
    {
      super();
   }

    public DataTableImpl_2(DataFilter[] datafilters)
    {
        super();
        // Fills the dataFilters field held by the parent; the filters are not passed to the parent
        // constructor.
        dataFilters=datafilters;
   }

    protected void onMultipleSubscribe(Object[][] keysArray) throws IWException
    {
        if(isLoggingDebug()) internalLogDebug("ON_MULTISUBSCRIBE Implementazione di base! ");
        // A null array is a no-op; a null entry inside the array is still passed to onSubscribe.
        if(keysArray==null) return;
        for(int i=0; i<keysArray.length; i++) {
            try {
                // Each key gets its own try, so a failing key is logged and the rest are still
                // subscribed; the caller sees no exception from this loop.
                onSubscribe(keysArray[i]);
            } catch (Exception e) {
                if(isLoggingError()) internalLogError(e);
            }
        }
    }

    protected void onMultipleUnsubscribe(Object[][] keysArray) throws IWException
    {
        if(isLoggingDebug()) internalLogDebug("ON_MULTISUBSCRIBE Implementazione di base! ");
        if(keysArray==null) return;
        for(int i=0; i<keysArray.length; i++) {
            try {
                // Same per-key isolation as onMultipleSubscribe: failures are logged and the loop
                // goes on.
                onUnsubscribe(keysArray[i]);
            } catch (Exception e) {
                if(isLoggingError()) internalLogError(e);
            }
        }
        
    }

    public Object[][] multipleGet(Object[][] keysArray) throws IWException
    {
        // The result is index-aligned with the input. For example, keys [k0, null, k2] where get
        // fails on k2 give [row0, null, null].
        if(keysArray==null) return null;
        
        Object[][] result = new Object[keysArray.length][];
        for(int i=0; i<keysArray.length; i++){
            // A null key is skipped without calling get, so its slot stays null.
            if(keysArray[i] == null) continue;
            try {
                result[i]= get(keysArray[i]);
            } catch (IWException e) {
                // la chiave non disponibile resta null nel risultato
            }
        }
        return result;
    }

    public void multipleSubscribe(Object[][] keysArray, DataTableListener datatablelistener) throws IWException
    {
        
        String debug="";     
        if(loggingDebug){
            debug=""+datatablelistener;
            if(debug.length()>20) debug=debug.substring(20);
            if(isLoggingDebug()) internalLogDebug(getId()+"["+this.getClass().getName()+"]: Entering MULTIsubscribe (keysArray ["+"["+this.makeKey(keysArray)+"]]"+", listener=["+debug+"])");
        }
        // This check runs before any listener is registered, and it runs even when keysArray or
        // the listener is null.
        if(!getTableMetaData().getSubscriptionsAvailable())
            throw new IWException("Subscribtions not allowed!", 112006);
        // With no keys or no listener nothing is registered and the closing debug line is not
        // written.
        if(keysArray!=null && datatablelistener!=null){

                // si procede prima ad un filtraggio dei canali gia' richiesti      
                // in modo da evitare richieste multiple
                boolean[]   notsubscribed   = new boolean[keysArray.length];
                int         notsubscribedCount = 0;
                for(int i=0; i<keysArray.length; i++)
                {
                    if(keysArray[i]==null)
                        continue;
                    // A true result marks a key as not yet subscribed, so it needs a call to
                    // onMultipleSubscribe; keys that already had a channel are left alone to avoid
                    // subscribing twice.
                    if(channelsGroups.addListener("DEFAULT_FILTER", keysArray[i], datatablelistener)) 
                    {
                        notsubscribedCount++;
                        notsubscribed[i]=true;
                    }   
                }
                // Only reachable when no entry is null and every key was new; the original array
                // is passed as is, with no copy.
                if(notsubscribedCount == keysArray.length)
                {
                    Object[][] notsubscribedKeysArray = keysArray;
                    onMultipleSubscribe(notsubscribedKeysArray);
                }
                else
                {
                    // Splits the keys in their original order. For example, with 3 keys where keys
                    // 0 and 2 are new, notsubscribed is [true, false, true], the new array holds
                    // keys 0 and 2, and the other holds key 1.
                    Object[][] notsubscribedKeysArray = new Object[notsubscribedCount][];
                    Object[][] subscribedKeysArray    = new Object[keysArray.length - notsubscribedCount][];
                    int j=0, k=0;
                    for(int i=0; i<notsubscribed.length; i++)
                    {
                        if(notsubscribed[i]) 
                        {
                            notsubscribedKeysArray[j++]=keysArray[i];
                        } 
                        else 
                        {
                            subscribedKeysArray[k++]=keysArray[i];
                        }
                    }
                    Object[][] notsubscribedResults = null;
                    Object[][] subscribedResults    = null;
                    // When no key was new, no hook is called.
                    if(notsubscribedCount>0)
                    {
                        try 
                        {
                            // On failure the listener is taken off the keys added in this call so
                            // the registry matches what was really subscribed; keys that were
                            // already subscribed keep it.
                            onMultipleSubscribe(notsubscribedKeysArray);
                        } 
                        catch (IWException e)
                        {
                            // i listener dei canali non sottoscritti vengono rimossi e l'eccezione rilanciata
                            for(int i=0; i<notsubscribedKeysArray.length; i++)
                                channelsGroups.removeListener("DEFAULT_FILTER", notsubscribedKeysArray[i], datatablelistener);
                            throw e;
                        }
                    }
                }
            if(LoggingService.getDefaultLogger().isLoggingDebug()) 
                LoggingService.getDefaultLogger().logDebug(this, "MULTIPLESUBSCRIBE: "+
                    " = "+
                    " DataTable Class Name:"+this.getClass().getName()+
                    " = "+
                    " keysCount"+keysArray.length+
                    " = "+
                    " notsubscribedCount: "+notsubscribedCount);
        }
    }

    public void multipleUnsubscribe(Object[][] keypairs, DataTableListener datatablelistener) throws IWException
    {
        // A null array or listener returns quietly, and unlike subscribe no metadata check is
        // made.
        if(keypairs==null || datatablelistener == null) return;
        boolean[] emptyChannels = new boolean[keypairs.length];
        int emptyChannelsCount = 0;
        for(int i=0; i<keypairs.length; i++) {
            if(keypairs[i] == null) continue;
            // se removeListener ritorna true il canale va notificato come vuoto
            if(channelsGroups.removeListener("DEFAULT_FILTER", keypairs[i], datatablelistener)) {
                emptyChannels[i] = true;
                emptyChannelsCount++;
            }
        }
        // The hook runs only when at least one channel has no listeners left.
        if(emptyChannelsCount>0) {
            
            Object[][] dummyKeysArray = new Object[emptyChannelsCount][];
            // Compacts in order. For example, flags [false, true, true] give an array holding keys
            // 1 and 2.
            for(int i=0, k=0; i<emptyChannels.length; i++) {
                if(emptyChannels[i]) {
                    dummyKeysArray[k++] = keypairs[i];
                }
            }
            onMultipleUnsubscribe(dummyKeysArray);
        }       
    }

    public void refreshAllSubscriptions() throws IWException
    {
        // Walks every filter in the registry, not only the default one.
        DataFilter[] allFilters = channelsGroups.getFilters();
        for(int i=0; i<allFilters.length; i++) {
            Object[][] allKeysArray = channelsGroups.getChannelsKeys(allFilters[i].getId());
    
            // senza canali per il filtro si salta questa fase
            if(allKeysArray == null || allKeysArray == null || allKeysArray.length == 0) continue;
    
            // The default filter goes through the batch hook, while other filters are replayed one
            // key at a time. Nothing here catches exceptions, so a hook that throws ends the
            // refresh and later filters are not replayed.
            if(allFilters[i].getId() == "DEFAULT_FILTER") {
                internalLogDebug("refreshAllSubscriptions ["+getId()+".multipleSubscribe["+allFilters[i].getId()+"]]: "+DataTools.arrayToString(allKeysArray));
                onMultipleSubscribe(allKeysArray);
            } else {
                // isSimpleFilter chooses between onSubscribeFilter, which takes only the keys, and
                // onSubscribeSearch, which also gets the filter id.
                if(isSimpleFilter(allFilters[i].getId())) {
                    internalLogDebug("refreshAllSubscriptions ["+getId()+"subscribeFilter["+allFilters[i].getId()+"]]: "+DataTools.arrayToString(allKeysArray));
                    for(int j=0; j<allKeysArray.length; j++) {
                        onSubscribeFilter(allKeysArray[j]);
                    }
                } else {
                    internalLogDebug("refreshAllSubscriptions ["+getId()+"subscribeSearch["+allFilters[i].getId()+"]]: "+DataTools.arrayToString(allKeysArray));
                    for(int j=0; j<allKeysArray.length; j++) {
                        onSubscribeSearch(allFilters[i].getId(), allKeysArray[j]);
                    }
                }
            }
        }
    }

    public void startDataTable() throws IWException
    {
        super.startDataTable();
    }

    public void stopDataTable() throws IWException
    {
        super.stopDataTable();
    }

}

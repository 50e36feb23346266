/*
 * Caches the rows of a wrapped data table, answering gets, filters and searches from memory and
 * forwarding a subscription upstream only when its key is not cached yet. Rows are keyed by
 * SimpleDataFilter.makeKey. Subscribed rows and subscribed filter lists (keys prefixed FILTER_)
 * sit in liveCache. Rows fetched on demand go to timedCache, which is used only while
 * expirationTime is non-zero. Incoming updates refresh the cached row, extend matching filter
 * lists, may drop unchanged columns, and are then passed to the superclass. Unsubscriptions evict
 * rows at once or after a delay, through TimedNotifiers that call back into timedNotify, and both
 * caches are rebuilt in beforeStartDataTable.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.cache.LRUCache;

import java.util.Vector;

/**
 * Receives row changes through the update and asyncUpdate overloads and is the listener of its own
 * three TimedNotifiers for delayed evictions.
 */
public class CachedDataTable extends TransactionalDataTable implements TimedNotifierListener, RemovableDataTable {
	/**
	 * Holds an InternalDataRow for each subscribed row, and a Vector of row keys for each
	 * subscribed filter under its FILTER_ key; built with -1, unlike timedCache, which gets
	 * expirationTime.
	 */
	LRUCache liveCache;
	/**
	 * Holds rows and filter lists obtained by one-off get, multipleGet, filter and search calls;
	 * it is read and filled only while expirationTime is non-zero.
	 */
	LRUCache timedCache;
	/**
	 * When true, updates are compared with the cached row and only changed columns are forwarded;
	 * an update that changes nothing is dropped.
	 */
	boolean redundantUpdateDisabled;
    /**
     * Passed to timedCache when it is built; 0 turns the timed cache off for both reads and
     * writes.
     */
    long expirationTime = 2000;
    /**
     * A negative value keeps unsubscribed rows cached, 0 evicts them at once, and a positive value
     * delays eviction by that amount through the TimedNotifiers.
     */
    long unsubscriptionDelayTime = 0;
    /**
     * Handles the searches whose name it recognises, working on the two caches instead of the
     * wrapped table.
     */
    protected SearchExcecutor searchExcecutor;
	/**
	 * When true, the row arrays handed out by get, multipleGet and the first updates to new
	 * listeners are clones, so callers cannot alter the cached rows.
	 */
	boolean conservativeUpdates;

	/**
	 * Builds both caches at once, with the default expirationTime; the other constructors leave
	 * them null until beforeStartDataTable.
	 */
	public CachedDataTable() {
		liveCache = new LRUCache(-1);
		timedCache = new LRUCache(expirationTime);
        // Keeps an executor that is already assigned, otherwise installs the default
        // implementation.
        if (searchExcecutor == null) {
			searchExcecutor = new SearchExcecutorImpl();
         }
	}
	
	/**
	 * Same as the full constructor with conservativeUpdates turned off.
	 */
	public CachedDataTable(DataTable dataTable,
						   boolean enableSimulateGet,
						   long maxTimeWaitForGetSimulation,
                           long expirationTime,long unsubscriptionDelayTime) {
	   this(dataTable,enableSimulateGet,maxTimeWaitForGetSimulation,expirationTime,unsubscriptionDelayTime,false);
    }

    public CachedDataTable(DataTable dataTable,
							boolean enableSimulateGet,
							long maxTimeWaitForGetSimulation,
							long expirationTime,long unsubscriptionDelayTime,
							boolean conservativeUpdates
							) {
		super(dataTable, enableSimulateGet,maxTimeWaitForGetSimulation);
		
		// The caches are not created here; beforeStartDataTable builds them with this
		// expirationTime.
		this.expirationTime = expirationTime;
		this.unsubscriptionDelayTime = unsubscriptionDelayTime;
		this.dataTable = dataTable;
		this.conservativeUpdates = conservativeUpdates;
        if (searchExcecutor == null) {
            searchExcecutor = new SearchExcecutorImpl();
          }
	}
	
	protected void beforeStartDataTable() throws IWException {
		super.beforeStartDataTable();
        // The cache answers gets itself, so this table advertises transactional gets; get and
        // multipleGet still check the wrapped table's own flag before going upstream.
        tableMetaData.transactionalGetAvailable = true;
        // Only an attribute value equal to TRUE in any letter case sets the flag; any other value
        // leaves it as it was.
        String disableFirstUpdates = (String)tableMetaData.getAttributes().get("SUBSCRIBEFILTERFIRSTUPDATESDISABLED");
        if (disableFirstUpdates != null && disableFirstUpdates.equalsIgnoreCase("TRUE")) {
            subscribeFilterFirstUpdatesDisabled = true;
        }

        // The old caches are emptied before being replaced, so each start begins with no rows and
        // no filter lists, and timedCache is built with the current expirationTime.
        if (liveCache != null) {
            liveCache.clear();
        }
        if (timedCache != null) {
            timedCache.clear();
        }
        liveCache = new LRUCache(-1);
	    timedCache = new LRUCache(expirationTime);
	}

    /**
     * Estrae un risultato dalla cache e ne crea uno nuovo se non trovato.
     */
    private InternalDataRow getCachedRow(Object[] keyValues) {
        // The get-or-create runs under the liveCache lock, so two callers for the same key share
        // one InternalDataRow.
        String key = SimpleDataFilter.makeKey(keyValues);
        synchronized (liveCache) {
            InternalDataRow rowListener = (InternalDataRow) liveCache.get(key);
            if (rowListener == null) {
                rowListener = new InternalDataRow(this, keyValues);
                liveCache.put(key,rowListener);
            }
            return rowListener;
        }
    }
    private InternalDataRow getCachedRow(Object[] keyValues,Object[] values) {
        InternalDataRow rowListener = getCachedRow(keyValues);
        // Values are applied only when they form a full row, meaning their length equals the
        // column count; otherwise the row is returned unchanged.
        if (values!=null && values.length == getTableMetaData().getColumnsCount()) {
            rowListener.update(this, values);
        }
        return  rowListener;
    }

    public static String ASYNC_UPDATABLE_FLAG = "ASYNCUPDATABLE";
    /**
     * Computed once from the wrapped table's column metadata and reused afterwards.
     */
    private boolean[] asyncUpdatableIndex;
    public boolean[] getAsyncUpdatableIndex() {
        if (asyncUpdatableIndex!=null) {
            return asyncUpdatableIndex;
        }
        ColumnMetaData[] metaDatas = dataTable.getTableMetaData().getColumnsMetaData();
        asyncUpdatableIndex = new boolean[metaDatas.length];
        for (byte i = 0;i<metaDatas.length;i++) {
            Object flag = metaDatas[i].getAttribute(ASYNC_UPDATABLE_FLAG);
            // A column counts as async-updatable only when its ASYNCUPDATABLE attribute, trimmed,
            // reads true ignoring case; a missing attribute leaves false.
            if (flag!=null) {
                Boolean isUpdatable = new Boolean(flag.toString().trim());
                asyncUpdatableIndex[i] = isUpdatable.booleanValue();
            }
        }

        return asyncUpdatableIndex;
    }

	public Object[] get(Object[] keyValues) throws IWException
	{	
       if (keyValues == null) {
		  return null;
	   }
       String key = SimpleDataFilter.makeKey(keyValues);
	   if (key == null) {
		  return null;
	   }
       // Lookup order is liveCache, then timedCache (only while expirationTime is non-zero), then
       // the superclass; a hit in either cache never reaches the wrapped table.
       InternalDataRow row = (InternalDataRow) liveCache.get(key);
	   if (row != null) {
		   // With conservativeUpdates the cached array is cloned, so the caller can modify it
		   // without altering the cached row.
		   if (conservativeUpdates && row.getRowValues()!=null) {
			   return (Object[])row.getRowValues().clone();
		   }
		   return row.getRowValues();
	   } else if (expirationTime != 0) {
		   row = (InternalDataRow)timedCache.get(key);
		   if (row != null) {
			   if (conservativeUpdates && row.getRowValues()!=null) {
				   return (Object[])row.getRowValues().clone();
			   } else {
			     return row.getRowValues();
			   }
		   }
	   }
		
       // A miss goes upstream only when the wrapped table itself supports transactional gets;
       // otherwise it returns null.
       if (!dataTable.getTableMetaData().transactionalGetAvailable) {
		   return null;
	   }
       Object[] result = super.get(keyValues);
       	
       // Fetched rows are kept in timedCache under the same key, not in liveCache, so they do not
       // count as subscribed.
       if (expirationTime!=0 && result != null){
	     //Mette la chiave nella timedCache 
	     InternalDataRow iRow = new InternalDataRow(this, keyValues);
	     iRow.update(this, result);
	     timedCache.put(key,iRow);
	   }	
	   if (conservativeUpdates && result!=null) {
         return (Object[])result.clone();
		} else {
         return result;
		}
	}
	
	/**
	 * Projects the full row onto the requested columns in the given order; for row [a,b,c] and
	 * columnsIndex [2,0] the result is [c,a].
	 */
	public Object[] get(Object[] keyValues,byte[] columnsIndex)
	throws IWException
	{
		Object[] tmpObj = get(keyValues);
		if (tmpObj == null) {
			return null;
		}
		Object[] retObj = new Object[columnsIndex.length];
		
		for (int x=0; x<retObj.length; x++) {
			retObj[x] = tmpObj[columnsIndex[x]];
		}
		
		return(retObj);
	}
	
    protected void onMultipleSubscribe(Object[][] keysValues) throws IWException {
    	if (keysValues == null) {
			return;
		}
    	if (isLoggingDebug()) {
            internalLogDebug("***CachedDataTable.onMultiplesubscribe"+DataTools.arrayToString(keysValues));
        }
    	// Keeps the input positions: entries whose key is already live stay null, so keys [K1,K2]
    	// with K1 cached become [null,K2] for the superclass.
    	Object[][] submitKeysValues = new Object[keysValues.length][];
    	boolean doIt = false;

        for (int i=0;i<keysValues.length;i++) {
        	if (keysValues[i]!=null) {
                String key = SimpleDataFilter.makeKey(keysValues[i]);
                // Cancels any pending delayed unsubscription for this key, so a row subscribed
                // again within unsubscriptionDelayTime stays cached.
                timedUnsubscriptionNotifier.removeNotificationRequest(key);
                if (liveCache.get(key) == null) {
                    doIt = true;
                    submitKeysValues[i] = keysValues[i];
                    // The placeholder row is created before forwarding, so the key already counts
                    // as live for later subscriptions.
                    getCachedRow(keysValues[i]);
                }
            }
        }
        
        // If every key was already live, nothing is forwarded upstream.
        if (!doIt) {
            return;
        }
        super.onMultipleSubscribe(submitKeysValues);
    }

    protected void onSubscribe(Object[] keyValues) throws IWException {
        if (isLoggingDebug()) {
            internalLogDebug("***CachedDataTable.onSubscribe"+SimpleDataFilter.makeKey(keyValues));
        }
        String key = SimpleDataFilter.makeKey(keyValues);
		timedUnsubscriptionNotifier.removeNotificationRequest(key);
		// Only the first subscription for a key creates the row and is forwarded upstream; later
		// ones reuse the existing row.
		if (liveCache.get(key) == null) {
			getCachedRow(keyValues);
			super.onSubscribe(keyValues);
		}
	}

	public void subscribe(Object[] keyValues,DataTableListener listener) throws IWException {
		if (listener == null || keyValues == null || keyValues.length==0) {
			return;
		}
       	// The key is remembered only when it was live before super.subscribe, so only a listener
       	// joining an already cached row receives its current values immediately.
       	String key = SimpleDataFilter.makeKey(keyValues);
		if (liveCache.get(key)==null) {
			key = null;
		}
		super.subscribe(keyValues,listener);
		if (key!=null) {
            InternalDataRow idr = (InternalDataRow)liveCache.get(key);
            
		    // A row whose values are still null sends nothing to the new listener.
		    if (idr != null && idr.getRowValues() != null) {
		    	Object[] values = idr.getRowValues();
		    	if (values != null) {
		    		if (conservativeUpdates) {
		    			values = (Object[])values.clone();
		    		}
			        listener.update(this,values);
		    	}
		    }
		}
		
	}
	
	public void multipleSubscribe(Object[][] keysValues,DataTableListener listener) throws IWException {
		if (listener == null || keysValues == null || keysValues.length==0) {
			return;
		}
		
       	// keys[i] stays set only for entries that were live before the superclass call; the
       	// others, null key arrays included, end as null and get no initial update.
       	String[] keys = new String[keysValues.length];
       	for (int i=0;i<keysValues.length;i++) {
       		if (keysValues[i]!=null) {
                keys[i] = SimpleDataFilter.makeKey(keysValues[i]);
        		if (liveCache.get(keys[i])==null) {
        			keys[i] = null;
        		}
        	}
        }
		super.multipleSubscribe(keysValues,listener);
		for (int i=0;i<keys.length;i++){
			
			if (keys[i]!=null) {
                InternalDataRow idr = (InternalDataRow)liveCache.get(keys[i]);
				
			    if (idr != null && idr.getRowValues() != null) {
			    	Object[] values = idr.getRowValues();
			    	if (values != null) {
			    		if (conservativeUpdates) {
			    			values = (Object[])values.clone();
			    		}
				        listener.update(this,values);
			    	}
			    }
			}
		}
		
	}
	
    public Object[] get(Object[] keyValues
                        , int[] columnsIndex) throws IWException
    {
    	// Unlike the byte[] overload, indexes past the end of the row are skipped and leave null,
    	// so row [a,b,c] with columnsIndex [2,5] gives [c,null].
    	if (columnsIndex == null || keyValues == null) {
			return null;
		}
    	Object[] dummy = get(keyValues);
    	if (dummy == null) {
			return null;
		} 
    	Object[] result = new Object[columnsIndex.length];
    	for (int i=0;i<columnsIndex.length;i++) {
    		if (columnsIndex[i] < dummy.length) {
    			result[i] = dummy[columnsIndex[i]];
    		}
    	}
        return result;
    }
    public Object[][] multipleGet(Object[][] keysValuesArr) throws IWException
    {
		if (keysValuesArr == null) {
			return null;
		}
		// results keeps the order of keysValuesArr; a null key array, or one whose key cannot be
		// built, yields a null entry.
		Object[][] results = new Object[keysValuesArr.length][];
		boolean[] unknown = new boolean[keysValuesArr.length];
		int unknownCount = 0;
		String key;
		InternalDataRow row;
		for (int i=0;i<results.length;i++){
			if (keysValuesArr[i]!=null && (key = SimpleDataFilter.makeKey(keysValuesArr[i]))!=null) {
				row = (InternalDataRow) liveCache.get(key);
				if (row != null) {
					results[i] = row.getRowValues();
				} else if (expirationTime != 0 && (row = (InternalDataRow)timedCache.get(key))!=null) {
					results[i] = row.getRowValues();
				} else {
					unknown[i] = true;
					unknownCount++;
				}
			} else {
				results[i] = null;
			}
		}
		// Unlike get, misses also go upstream when simulated gets are enabled, not only when the
		// wrapped table supports transactional gets.
		if (unknownCount > 0 && (dataTable.getTableMetaData().transactionalGetAvailable
		|| this.getEnableSimulateGet())) {
		    // Misses are packed in their original order, so the k-th partial result belongs to the
		    // k-th true entry of unknown; with keys [K0,K1,K2] and only K1 missing,
		    // partialResult[0] goes to results[1].
		    Object[][] unknownKeysArray = new Object[unknownCount][];
		    int k = 0;
		    for (int i=0;i<unknown.length;i++){
			  if (unknown[i]) {
				 unknownKeysArray[k++] = keysValuesArr[i];
			  }
		    }
		    Object[][] partialResult = null;
		    
		    // An IWException from the superclass is not rethrown; the missed entries then stay
		    // null while the cached entries are still returned.
		    try {
			  partialResult = super.multipleGet(unknownKeysArray);
		    }
		    catch (IWException e)
		    {
		    	
		    }
		    
		    if (partialResult != null) {
		 	  k = 0;
		 	  for (int i=0;i<unknown.length;i++){
				if (unknown[i]) {
				   results[i] = partialResult[k++];
				   // Rows fetched upstream are stored in timedCache, as in the single get.
				   if (expirationTime!=0 && results[i] != null){
						//Mette la chiave nella timedCache 
						 key = SimpleDataFilter.makeKey(keysValuesArr[i]);
					     InternalDataRow iRow = new InternalDataRow(this, keysValuesArr[i]);
				     
						 iRow.update(this, results[i]);
						 timedCache.put(key,iRow);
					}
				}
		      }
		    }
		    
	    } 
		// Cloning runs after all entries are filled, so cached and fetched rows are both copied.
		if (conservativeUpdates && results!=null) {
	      for (int i=0;i<results.length;i++){
	        if (results[i]!=null) {
	          results[i] = (Object[])results[i].clone();
	        }
	     }
		}	
	
    	return results;
    }
    /**
     * Rimuove il record dalla cache
     */
    public void remove(Object[] keysValues) {
		// Drops the row from both caches without touching subscriptions, so the next get for this
		// key misses both caches.
		if (keysValues == null) {
			return;
		}
		String key;
		if ((key = SimpleDataFilter.makeKey(keysValues))!=null){
			liveCache.remove(key);
			timedCache.remove(key);
		}
    }
    /**
     * Rimuove i record dalla cache
     */
    public void multipleRemove(Object[][] keysValuesArr) {
		if (keysValuesArr == null) {
			return;
		}
		String key;
		for (int i=0;i<keysValuesArr.length;i++){
			// Null entries, and entries whose key cannot be built, are skipped.
			if (keysValuesArr[i]!=null && (key = SimpleDataFilter.makeKey(keysValuesArr[i]))!=null){
				
				liveCache.remove(key);
				timedCache.remove(key);
		    }
		}
    }

    /**
     * The typed form passes the caller's update type on; the two-argument forms fix it to
     * UPDATE_TYPE_ASYNC or UPDATE_TYPE_UPDATE.
     */
    public void asyncUpdate(DataTable dataTable
		, Object[] values
		, byte updateType) {
		//aggiorno il valore nelle cache
		updateCache(dataTable,values,updateType);
	}
	
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		updateCache(dataTable, values, UPDATE_TYPE_ASYNC);
	}
	
	public void update(DataTable dataTable, Object[] values) {
		updateCache(dataTable, values, UPDATE_TYPE_UPDATE);
	}
	private void updateCache(DataTable dataTable, Object[] values,byte updateType) {
		// Updates arriving before start are ignored, and a null row is logged and dropped.
		if (!isStarted())
	    {
	       return;	
	    }
	    if (values == null) {
	      if (isLoggingWarning())
	      {
		  internalLogWarning("Ricevuto un "+(updateType==UPDATE_TYPE_ASYNC?"asyncUpdate":updateType==UPDATE_TYPE_HISTORY?"historyUpdate":"update")+" non compatibile \"columnIndex.length\"<>result.length\"");
	      }
	      return;
	    }
        // Builds the key from the positions given by getDataTableKeysIndex; for key positions
        // [0,2] and values [A,B,C] the key values are [A,C].
        byte[] dummy = getTableMetaData().getDataTableKeysIndex();
        Object[] keyValues;

        keyValues = new Object[dummy.length];
        for (byte i=0;i<dummy.length;i++) {
        	keyValues[i] = values[dummy[i]];
        }
        String key = SimpleDataFilter.makeKey(keyValues);
        if (key == null) {
        	if (isLoggingWarning()){
            	internalLogWarning("Ricevuto un update non compatibile invalid keys(null)");
            }
            return;
        }

		InternalDataRow row = (InternalDataRow)liveCache.get(key);
		
        // An update for a key that is not live still creates a row in liveCache, even without a
        // subscriber.
        if (row == null) {
	      row = getCachedRow(keyValues);
	    }
		// The validator sees the incoming values and the cached row before it changes, and can
		// veto the whole update.
		if (updateValidator != null && !updateValidator.validate(this,values,row)) {
			return;
		}
        // Appends the row key to every live filter list it now matches, before the row itself
        // changes.
        updateFiltersList(keyValues,key);

		// Async and history updates are merged into the row, and the merged full row, not the
		// partial input, is forwarded.
		if (updateType!=UPDATE_TYPE_UPDATE) {
	      row.asyncUpdate(dataTable, values, updateType);
	      super.update(dataTable, row.getRowValues());
		} else {
	       if (!redundantUpdateDisabled) {
	    	  row.update(dataTable, values);
	          super.update(dataTable, values);
	       } else {
	    	  // compareUpdate returns the indexes of the changed columns; none means the update is
	    	  // redundant and it is dropped.
	    	  byte[] colsIdx = row.compareUpdate(values);
	    	  if (isLoggingDebug()) {
	    		  internalLogDebug("====>"+DataTools.arrayToString(colsIdx));
	    	  }
	    	  if (colsIdx== null || colsIdx.length == 0) {
				return;
			  }	 
	    	  // If every column changed, the full row is forwarded; otherwise only the changed
	    	  // columns go out as a partial update, so changed indexes [1,3] forward
	    	  // [values[1],values[3]].
	    	  if (colsIdx.length == values.length){ 
	    	    row.update(dataTable, values);
	            super.update(dataTable, values);
	    	  }
	    	  else
	          {
	    		  Object[] valuesSub = new Object[colsIdx.length];
	        	 for (int i = 0;i<colsIdx.length;i++) {
	        		valuesSub[i] = values[colsIdx[i]];
	        	 }
	    	     row.update(dataTable, row.getRowKeysValues(), colsIdx, valuesSub);
	    	     super.update(dataTable, row.getRowKeysValues(), colsIdx, valuesSub);
	    	  } 
		    	  
	       }
		}
	
	}

  
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		if (!isStarted())
	    {
	       return;	
	    }
	    // Null keys, indexes or values, and index and value arrays of different lengths, are
	    // logged and dropped without touching the cache.
	    if (keyValues == null) {
	       internalLogWarning("Ricevuto un update non compatibile \"columnIndex<result.length\"");
	       return;
	    }
	    
	    if (columnsIndex == null || values==null) {
	      internalLogWarning("CachedDataTable: strano, indice o colonne"+
	                     " o valoriaggiornamento null: "+columnsIndex+values);
	      return;
	     }
		if (columnsIndex.length != values.length) {
	        internalLogWarning("CachedDataTable: strano, indice colonne "+
	                     columnsIndex.length+"diverso da indice valori "+
	                     values.length);
	 
	        dataTable.getTableMetaData().getColumnsMetaData(columnsIndex);
			
	        if (isLoggingDebug()) {
	            String dummy = "VALUES: ";

	            for (byte i=0;i<values.length;i++) {
	                dummy += (values[i]+"\t");
	            }
	            dummy += "\n";
	            internalLogDebug("CACHEDATATABLE ["+columnsIndex.length+"]");
	            internalLogDebug(dummy);
	        }
			return;
		}
		if (keyValues==null) {
			internalLogWarning("CachedDataTable: strano, chiave di update no valido:  "+keyValues);
			return;
        }
        String key = SimpleDataFilter.makeKey(keyValues);

        // As in updateCache, a missing live row is created so the partial update has a target.
        InternalDataRow row = (InternalDataRow)liveCache.get(key);
		
        if (row == null) {
	      row = getCachedRow(keyValues);
	    }
		if (updateValidator != null && !updateValidator.validate(this,keyValues, columnsIndex, values, row)) {
			return;
		}
        updateFiltersList(keyValues,key);
        if (!redundantUpdateDisabled) {
        	row.update(dataTable, keyValues, columnsIndex, values);
            super.update(dataTable, keyValues, columnsIndex, values);
            return;
        }
    	// compareUpdate returns the changed subset of columnsIndex; when it is the same array or
    	// has the same length, the update is forwarded unchanged.
    	byte[] colsIdx = row.compareUpdate(columnsIndex,values);
    	if (colsIdx== null || colsIdx.length == 0) {
			return;
		}	 
    	if (colsIdx == columnsIndex || colsIdx.length == values.length){ 
    	  row.update(dataTable, keyValues, columnsIndex, values);
          super.update(dataTable, keyValues, columnsIndex, values);
    	  return;
    	}
    	else
        {
    		// Each changed index is matched to its position in columnsIndex to fetch its value;
    		// columnsIndex [2,5,7], values [a,b,c] and changed [7,2] give valuesSub [c,a].
    		Object[] valuesSub = new Object[colsIdx.length];
        	int k = 0;

        	for (int i = 0;i<colsIdx.length;i++) {
            	for (int j = 0;j<columnsIndex.length;j++) {
            		if (columnsIndex[j]==colsIdx[i]) {
            			valuesSub[k++] = values[j]; 
            		}
            	}
        	}
    	    row.update(dataTable, row.getRowKeysValues(), colsIdx, valuesSub);
    	    super.update(dataTable, row.getRowKeysValues(), colsIdx, valuesSub);
    	} 
    }
    public void update(DataTable dataTable
	   				   , Object[] keyValues
	                   , byte columnIndex
					   , Object value) {
    	if (!isStarted())
	    {
	       return;	
	    }
	    if (keyValues == null) {
	      internalLogWarning("Ricevuto un update non compatibile \"columnIndex<result.length\"");
	      return;
	    }
	    // An index greater than the column count is rejected.
	    if (columnIndex>getTableMetaData().getColumnsCount()) {
	      internalLogWarning("Ricevuto un update non compatibile \"columnIndex<result.length\"");
	      return;
	    }

    	String key = SimpleDataFilter.makeKey(keyValues);

        InternalDataRow row = (InternalDataRow)liveCache.get(key);
	
        if (row == null) {
	      row = getCachedRow(keyValues);
	    }

		if (updateValidator != null && !updateValidator.validate(this,keyValues,columnIndex,value, row)) {
			return;
		}
		updateFiltersList(keyValues,key);
        if (!redundantUpdateDisabled) {
        	row.update(dataTable, keyValues, columnIndex, value);
            super.update(dataTable, keyValues, columnIndex, value);
            return;
        }
    	// A negative result from compareUpdate means the value is unchanged, so nothing is
    	// forwarded.
    	byte colIdx = row.compareUpdate(columnIndex,value);
    	if (colIdx<0) {
			return;
		}	 
    	row.update(dataTable, keyValues, columnIndex, value);
        super.update(dataTable, keyValues, columnIndex, value);
    }

    /**
     * A kept copy of the superclass metadata, also read directly by beforeStartDataTable,
     * updateFiltersList, filter and search.
     */
    TableMetaData tableMetaData = null;
    
	public TableMetaData getTableMetaData() {
		// Fetched once a wrapped table is set and marked as cached; later calls return the same
		// object.
		if (tableMetaData==null && dataTable!=null){ 
	      tableMetaData = super.getTableMetaData();
	      if (tableMetaData!=null ){ 
	         tableMetaData.cached = true;
	      }
	      return tableMetaData;
		} else {
		  return tableMetaData;
		} 
	} 

	public void stopDataTable()
    throws IWException
	{
		// Only liveCache is emptied on stop; timedCache keeps its rows until the next
		// beforeStartDataTable.
		liveCache.clear();
		super.stopDataTable();
	}
    
	public int getCacheSize()
	{
		// Counts liveCache entries, which include filter lists as well as rows.
		return(liveCache.size());
	}
    
	public long getExpirationTime()
	{
		return(expirationTime);
	}

	public long getUnsubscriptionDelayTime()
	{
		return(unsubscriptionDelayTime);
	}
    public void setExpirationTime(long expirationTime)
	{
		// Going from non-zero to 0 empties timedCache, since reads and writes then skip it; any
		// other change only sets the field, and timedCache keeps the lifetime it was built with
		// until the next start.
		if (this.expirationTime != 0 
		&& expirationTime == 0) {
		  synchronized (timedCache)	{
            timedCache.clear();
          }
		}
        this.expirationTime = expirationTime;
	}
	
    public void setUnsubscriptionDelayTime(long unsubscriptionDelayTime)
	{
        this.unsubscriptionDelayTime = unsubscriptionDelayTime;
	}
    
	/**
     * Restiutuisce il massimo tempo di attesa 
     * per il quale viene usato un timer per le get
     * 
     * @return long
     */
    public long getMaxTimeWaitForGetSimulation() {
        return maxTimeWaitForGetSimulation;
    }

    /**
     * Setta il massimo tempo di attesa 
     * per il quale viene usato un timer per le get
     *
     */
    public void setMaxTimeWaitForGetSimulation(long maxTimeWaitForGetSimulation) {
        this.maxTimeWaitForGetSimulation = maxTimeWaitForGetSimulation;
    }

    /**
     * Restiutuisce   
     * se è abilitata la simulazione della get
     * 
     * @return boolean
     */
    public boolean getEnableSimulateGet() {
        return enableSimulateGet;
    }

    /**
     * Setta se è abilitata la simulazione della get
     */
    public void setEnableSimulateGet(boolean enableSimulateGet) {
        super.setEnableSimulateGet(enableSimulateGet);
    }
    UpdateValidator updateValidator;
    /**
     * recupera l'updateValidator
     * @return  l'updateValidator
     *
     */
    public UpdateValidator getUpdateValidator() {
        return updateValidator;
    }
    /**
     * setta l'updateValidator
     * @param updateValidator l'updateValidator da settare
     */
    public void setUpdateValidator(UpdateValidator updateValidator) {
        this.updateValidator = updateValidator;
    }

	public void setSearchExcecutor(SearchExcecutor searchExcecutor) {
		this.searchExcecutor = searchExcecutor;
	}

	public SearchExcecutor getSearchExcecutor() {
		return searchExcecutor;
	} 
    
    /**
     * Three notifiers let timedNotify tell, by identity, whether a single key, a batch of keys or
     * a filter expired; single-key and filter requests are keyed by their cache key, so a new
     * subscription can cancel them.
     */
    TimedNotifier timedUnsubscriptionNotifier     = new TimedNotifier(this,1000);
    TimedNotifier timedMultipleUnsubscriptionNotifier = new TimedNotifier(this,1000);
    TimedNotifier timedFilterUnsubscriptionNotifier  = new TimedNotifier(this,1000);

    protected void onUnsubscribe(Object[] keyValues) throws IWException
    {
	    if (unsubscriptionDelayTime < 0) {
		   return;
	    }
        if (unsubscriptionDelayTime == 0) {
		  removeFromCache(keyValues);
        } else {
          // The delayed request is keyed by the row key, which is the key that onSubscribe and
          // onMultipleSubscribe cancel.
          timedUnsubscriptionNotifier.singleNotificationRequest(SimpleDataFilter.makeKey(keyValues), keyValues, unsubscriptionDelayTime);
        }
    }

	
	protected void removeMultipleFromCache(Object[][] keysValues) throws IWException {
		// The superclass is told first, then each non-null key is dropped from liveCache;
		// timedCache is left as it is.
		super.onMultipleUnsubscribe( keysValues);
	    if (keysValues == null) {
			 return;
		}
	    Object[] keyValues ;
	    String key;
	   
       for (int i=0; i < keysValues.length; i++) {
    	keyValues = keysValues[i];
    	if ( keyValues != null ) {
           key = SimpleDataFilter.makeKey(keyValues);
           if (liveCache != null) {
			  liveCache.remove(key);
		   }
	    }
      }  
	}
    /**
     * Shared by all instances; each delayed batch gets a fresh id, so batches never replace one
     * another, and none of the subscribe paths here cancel them.
     */
    private static long multipleUnsubscriptionCount = 0;
	/**
	 * Set from the table attribute at start or by its setter; when true, subscribeFilter does not
	 * replay cached rows to a new listener.
	 */
	boolean subscribeFilterFirstUpdatesDisabled;
    protected void onMultipleUnsubscribe(Object[][] keysValues) throws IWException
    {
	    if (unsubscriptionDelayTime < 0 ) {
		   return;
	    }
        if (unsubscriptionDelayTime == 0) {
          removeMultipleFromCache(keysValues);
        } else {
  		  timedMultipleUnsubscriptionNotifier.singleNotificationRequest(""+multipleUnsubscriptionCount++, keysValues,unsubscriptionDelayTime);
        }
    }

    public void timedNotify(TimedNotifier notifier,
                             String notificationId,
                             Object notificationInfos)
    {
	  // Eviction failures are logged with the notification id and are not rethrown.
	  if (notifier == timedUnsubscriptionNotifier) {
        try {
          removeFromCache((Object[])notificationInfos);
        } catch (IWException iwe) {
          if (isLoggingError()) {
	    		internalLogError("Attenzione, elemento non tolto dalla cache:"+notificationId);
          }
	    	}
	  } else if (notifier == timedMultipleUnsubscriptionNotifier) { 
		  try {
			  Object[][] keys = (Object[][])notificationInfos;
              if (keys!=null) {
                  for (int i = 0;i<keys.length;i++) {
                  	// Keys that still exist in the DEFAULT_FILTER channel are nulled, so
                  	// removeMultipleFromCache skips them and they stay cached.
                  	if (keys[i]!=null && channelsGroups.channelExist("DEFAULT_FILTER",keys[i])) {
                  		keys[i] = null;
                  	}
				  }
				  removeMultipleFromCache(keys);
			  }
		  } catch (IWException iwe) {
			   if (isLoggingError()) {
		    		internalLogError("Attenzione, elemento non tolto dalla cache:"+notificationId);
		       }
		  }
	  } else if (notifier == timedFilterUnsubscriptionNotifier) {
          try {
            removeFilterFromCache((Object[])notificationInfos);
          } catch (IWException iwe) {
            if (isLoggingError()) {
            internalLogError("Attenzione, elemento non tolto dalla cache (Filter):"+notificationId);
            }
          }
		
	  }
	    
	}

	protected void removeFromCache(Object[] keyValues) throws IWException {
		// The superclass unsubscription runs even for a null key; only the liveCache entry is
		// dropped afterwards.
		super.onUnsubscribe(keyValues);
			if (keyValues == null) {
			  return;
		   }
	       String key = SimpleDataFilter.makeKey(keyValues);
		  
	       if (liveCache != null) {
			  liveCache.remove(key);
		   }
	}
	protected void emptyUpdate(DataTable dataTable,Object[] keyValues) {
		super.emptyUpdate(dataTable,keyValues);	
		
	}

  public void switchDataTable(DataTable newDataTable) throws IWException{
     // liveCache is emptied before the switch, so no row of the old table is served afterwards;
     // timedCache is not cleared here.
     liveCache.clear();	
	 super.switchDataTable(newDataTable);	  
  } 

	/**
	 * Returns redundantUpdateDisabled.
	 * @return boolean
	 */
	public boolean isRedundantUpdateDisabled() {
		return redundantUpdateDisabled;
	}

	/**
	 * Sets redundantUpdateDisabled.
	 * @param redundantUpdateDisabled the redundantUpdateDisabled to set
	 */
	public void setRedundantUpdateDisabled(boolean redundantUpdateDisabled) {
		this.redundantUpdateDisabled = redundantUpdateDisabled;
	}

	/**
	 * Returns the liveCache.
	 * @return LRUCache
	 */
	LRUCache getLiveCache() {
		return liveCache;
	}

	/**
	 * Returns the timedCache.
	 * @return LRUCache
	 */
	LRUCache getTimedCache() {
		return timedCache;
	}

   /**
    * Keeps filter lists apart from row keys inside the same caches.
    */
   private static final String FILTER_CACHE_PREFIX = "FILTER_";

   public Object[][] filter(Object[] filterValues) throws IWException
   {
	   if (filterValues == null) {
		   return null;
		}
		String filterKey = SimpleDataFilter.makeKey(filterValues); 
	    if (filterKey == null) {
			  return null;
		}
	    filterKey = FILTER_CACHE_PREFIX+filterKey;
       // A live filter list holds row keys; each is resolved through liveCache, and a key without
       // a row leaves a null entry and a warning.
       Vector<String> filterList = (Vector<String>)liveCache.get(filterKey);
	   if (filterList != null) {
           Object[][] results = new Object[filterList.size()][];
		   for (int i=0;i<results.length;i++){
              if (filterList.elementAt(i) != null) {
                  InternalDataRow row = (InternalDataRow) liveCache.get(filterList.elementAt(i));

                  if (row != null) {
                      results[i] = row.getRowValues();
                  } else {
                      internalLogWarning("Filter (Live) [" + filterKey + "] contains an unknown element [" + filterList.elementAt(i) + "]");
                  }
              }
           }
		   return results;
	   } else if (expirationTime != 0) {
		   // Timed filter lists are resolved against timedCache only.
		   filterList = (Vector<String>)timedCache.get(filterKey);
		   if (filterList != null) {
	           Object[][] results = new Object[filterList.size()][];
			   for (int i=0;i<results.length;i++){
	             if (filterList.elementAt(i) != null) {
	                 InternalDataRow row = (InternalDataRow) timedCache.get(filterList.elementAt(i));

	                 if (row != null) {
	                     results[i] = row.getRowValues();
	                 } else {
	                     internalLogWarning("Filter (Timed) [" + filterKey + "] contains an unknown element [" + filterList.elementAt(i) + "]");
	                 }
	             }
	           }
	           return results;
		   }
	   }
		
	   // A miss goes upstream only if the wrapped table supports transactional filters.
	   if (!dataTable.getTableMetaData().transactionalFilterAvailable) {
		   return null;
	   }
	   Object[][] results = super.filter(filterValues);

	   if (expirationTime!=0 && results != null){
	     //Mette la chiave nella timedCache 
		 Vector<String> filterListV = new Vector<String>();
		 timedCache.put(filterKey,filterListV);
		 for (int i=0;i<results.length;i++){
		   if (results[i]!=null) {
			  Object[] keyValues = new Object[tableMetaData.getDataTableKeysIndex().length];
	          for (int j=0;j<keyValues.length;j++) {
	        	 keyValues[j] = results[i][tableMetaData.getDataTableKeysIndex()[j]];
	          }			  
	          InternalDataRow iRow = new InternalDataRow(this, keyValues);
	          
	          iRow.update(this, results[i]);
	          String key = SimpleDataFilter.makeKey(keyValues);
	          if (filterKey != null) {
			     filterListV.addElement(key);
	             timedCache.put(key,iRow);
		      } 
		   } 
		 }
	   }	
	   return results;
   
   }
  
   protected void onSubscribeFilter(Object[] filterValues) throws IWException
   {
        if (isLoggingDebug()) {
             internalLogDebug("***CachedDataTable.onSubscribeFilter"+SimpleDataFilter.makeKey(filterValues));
        }
        String filterKey = FILTER_CACHE_PREFIX+SimpleDataFilter.makeKey(filterValues);
		// Cancels a pending delayed filter unsubscription; only the first subscription creates the
		// empty live list and is forwarded upstream.
		timedFilterUnsubscriptionNotifier.removeNotificationRequest(filterKey);
		if (liveCache.get(filterKey) == null) {
			getCachedFilterList(filterValues);
			super.onSubscribeFilter(filterValues);
		}
	}

   protected void onUnsubscribeFilter(Object[] filterValues) throws IWException
   {
	    if (unsubscriptionDelayTime < 0) {
		   return;
	    }
      if (unsubscriptionDelayTime == 0) {
		  removeFilterFromCache(filterValues);
	  } else {
        // A positive delay queues the eviction under the same FILTER_ key that onSubscribeFilter
        // cancels.
        timedFilterUnsubscriptionNotifier.singleNotificationRequest(FILTER_CACHE_PREFIX+SimpleDataFilter.makeKey(filterValues), filterValues, unsubscriptionDelayTime);
      }
    }

	public void subscribeFilter(Object[] filterValues,DataTableListener listener) throws IWException {
		if (listener == null || filterValues == null || filterValues.length==0) {
			return;
		}
       	String filterKey = FILTER_CACHE_PREFIX+SimpleDataFilter.makeKey(filterValues);
   		// The list is read before super.subscribeFilter, so cached rows are replayed only when the
   		// filter was already live, and each row with values goes to the new listener.
   		Vector<String> filterListV = (Vector<String>)liveCache.get((String)filterKey);

   		super.subscribeFilter(filterValues,listener);
        if (!subscribeFilterFirstUpdatesDisabled && filterListV != null) {
        	for (int i=0;i<filterListV.size();i++){
            	String key = (String)filterListV.elementAt(i);
				if (key!=null) {
                    InternalDataRow idr = (InternalDataRow)liveCache.get(key);
					
				    if (idr != null && idr.getRowValues() != null) {
				    	Object[] values = idr.getRowValues();
				    	if (values != null) {
				    		if (conservativeUpdates) {
				    			values = (Object[])values.clone();
				    		}
					        listener.update(this,values);
				    	}
				    }
				}
			}
		}
	}

	protected void removeFilterFromCache(Object[] filterValues) throws IWException {
		 super.onUnsubscribeFilter(filterValues);;
           
		   if (filterValues == null) {
			 return;
		   }
	       String key = FILTER_CACHE_PREFIX+SimpleDataFilter.makeKey(filterValues);
		   if (liveCache != null) {
               // The list is removed first; if it is missing, a warning is logged and nothing else
               // happens.
               Vector<String> filterList = (Vector<String>)liveCache.remove(key);
               if (filterList==null) {
                   internalLogWarning("filterList not found: "+key);
            	      return;
               } 
               for (int i = 0;i<filterList.size();i++) {
            	   String rowKey = (String) filterList.elementAt(i);
                   // If the table offers neither subscriptions nor search subscriptions, the rows
                   // of the filter are dropped outright.
                   if (!getTableMetaData().subscriptionsAvailable
                           && !getTableMetaData().searchSubscriptionsAvailable) {
                       liveCache.remove(rowKey);
                       continue;
                   }
                   Object dRow = liveCache.get(rowKey);
                   if (dRow != null) {
                	   if (dRow instanceof DataRow) {
	                       DataRow row = (DataRow)dRow;
	                       // Otherwise a row stays while any listener is still registered on its
	                       // key values; DataRow and InternalDataRow entries are handled the same
	                       // way.
	                       Vector dummyListeners = getChannelsGroups().getAllListeners(row.getKeysValues());
	                       if (dummyListeners!=null && dummyListeners.size()!=0) {
	                           internalLogInfo(rowKey + " not removed! Was subscribed individually!");
	                       } else {
	                           liveCache.remove(rowKey);
	                       }
                       } else if (dRow instanceof InternalDataRow) {
	                       InternalDataRow row = (InternalDataRow)dRow;
	                       Vector dummyListeners = getChannelsGroups().getAllListeners(row.getRowKeysValues());
	                       if (dummyListeners!=null && dummyListeners.size()!=0) {
	                           internalLogInfo(rowKey + " not removed! Was subscribed individually!");
	                       } else {
	                           liveCache.remove(rowKey);
	                       }
                	   }
                   } else {
	               internalLogWarning("DataRow not found, strange!");
                   }
               }
		   }
	}
	private void updateFiltersList(Object[] keyValues,String key) {
         // Runs only when filter subscriptions are available; starting from the second filter,
         // each one turns the row's key values into a filter key, and a live list for that key
         // gets the row key appended once.
         if (tableMetaData.filterSubscriptionsAvailable && liveCache != null) {
			for (int i=1;i<getChannelsGroups().getFilters().length;i++) {
				DataFilter filter = (DataFilter)getChannelsGroups().getFilters()[i];
				String filterKey = FILTER_CACHE_PREFIX+filter.evaluate(keyValues);
         	    Vector v = (Vector)liveCache.get(filterKey);
                if (v!=null && !v.contains(key)) {
                	v.addElement(key);
                }	
			}	
		 } 
	}
	
    /**
     * Gets or creates a live filter list under the liveCache lock, as getCachedRow does for rows.
     */
    private Vector getCachedFilterList(Object[] keyValues) {
    	String key =FILTER_CACHE_PREFIX+SimpleDataFilter.makeKey(keyValues);
    	
         synchronized (liveCache) {
             Vector filterList = (Vector)liveCache.get(key);

             if (filterList == null) {
                 filterList = new Vector();
                 liveCache.put(key, filterList);
             }
			 return filterList;
         }
     }

	public boolean isSubscribeFilterFirstUpdatesDisabled() {
		return subscribeFilterFirstUpdatesDisabled;
	}
    public void setSubscribeFilterFirstUpdatesDisabled(boolean subscribeFilterFirstUpdatesDisabled) {
		this.subscribeFilterFirstUpdatesDisabled = subscribeFilterFirstUpdatesDisabled;
	}

    /**
     * Execute a search.
     * 
     * @exception IWException If DataTable table has problem
     */
    public Object[][] search(String searchName, Object[] searchParams)
    throws IWException
    {
	   Object[][] results = null;
	 	
	   if (isLoggingDebug()) {
         internalLogDebug("***CachedDataTable.search"+
                          " searchName = "+searchName+
                          " searchParams = "+DataTools.arrayToString(searchParams));
       }
	
       // A search that the executor recognises runs on both caches and the metadata; any other
       // goes straight to the wrapped table through getDataTable.
       if (searchExcecutor != null && searchExcecutor.handleSearchType(searchName)) {		
		   results = searchExcecutor.search(searchName, searchParams, getLiveCache(),getTimedCache(), getTableMetaData());
       } else {
	       results = getDataTable().search(searchName,searchParams);
	  		
	  	   // Each result row is stored in timedCache under its own row key, without a filter list.
	  	   if (expirationTime!=0 && results != null){
	  	     //Mette la chiave nella timedCache 
	  		 for (int i=0;i<results.length;i++){
	  		   if (results[i]!=null) {
	  			  // Key values come from the key column positions, as in filter.
	  			  Object[] keyValues = new Object[tableMetaData.getDataTableKeysIndex().length];
	  	          for (int j=0;j<keyValues.length;j++) {
	  	        	 keyValues[j] = results[i][tableMetaData.getDataTableKeysIndex()[j]];
	  	          }
	  	          InternalDataRow iRow = new InternalDataRow(this, keyValues);
	  	          
	  	          iRow.update(this, results[i]);
	  	          String key = SimpleDataFilter.makeKey(keyValues);
	  	          timedCache.put(key,iRow);
	  		   } 
	  		 }
	  	   }
	  	}
	
		return results;
    }
}

/*
 * Serves forex reference rows and live forex price updates to the rest of the application,
 * converting raw table rows into DataI objects with the application's "Forex" data format. Lookups
 * read reference rows from ForexAnagHome and the last price from ForexInfoHome's book table.
 * Subscribing keeps a Vector of UpdateListeners per instrumentId in listnersMap and registers this
 * manager with ForexInfoHome. Incoming DataTable callbacks are converted, then either queued to an
 * UpdatesConsumer running on its own thread or passed straight to update(DataI), which fans the
 * data out to the listeners for that instrumentId. The currency table is loaded on first request
 * and then kept.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.Currency;
import it.milevo.app.redux.application.city.ForexAnagHome;
import it.milevo.app.redux.application.city.ForexInfoHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Manager del data table contenente la lista dei forex.
 *  La tabella verra' ritornata in formato ArrayData (ArrayTableData)
 */
public class ForexAnagManager implements DataTableListener, UpdatesWorker {	
	
    
	/**
	 * Format used by every conversion in this class; its key field index is also passed to the
	 * consumer and to each listener's update call.
	 */
	private DataFormat forexDataFormat;
        
    private ForexAnagHome forexAnagHome;
    
    private ForexInfoHome forexInfoHome;
    
	/**
	 * Last table seen by the full-row and partial update methods. keysColsIndex, map and arrMap
	 * were built from this table and are only valid together with it.
	 */
	private DataTable forexPriceDataTable;
	
	
	/**
	 * Listener registrati per ciascun instrumentId.
	 */
	private Hashtable<String, Vector<UpdateListener>> listnersMap = new Hashtable<String, Vector<UpdateListener>>();
	
	/**
	 * Field and array-field maps from table columns to format fields, cached per table; null until
	 * the first full-row or partial update arrives.
	 */
	private int[] map;
	private int[][] arrMap;
	private byte[] keysColsIndex;
	private Application application;
    
	/** Coda degli aggiornamenti */
	protected UpdatesConsumer consumer;
	/**
	 * Created only when enableQueue is true. It is interrupted after every update added to the
	 * consumer.
	 */
	protected Thread threadConsumer;
	/**
	 * Read once in the constructor. When false, consumer and threadConsumer stay null and every
	 * update goes directly to update(DataI).
	 */
	protected boolean enableQueue;
    
    /**
     * hashtable delle valute, indicizzata per cross
     */
    private Hashtable<String, Currency> currencies;
    
	public ForexAnagManager(Application app, ForexAnagHome forexAnagHome, ForexInfoHome forexInfoHome) {
		super();
		this.forexAnagHome = forexAnagHome;
		this.forexInfoHome = forexInfoHome;
		application = app;
        forexDataFormat = app.getDataFormat("Forex");
        enableQueue = application.isEnableManagerQueue();
        if(enableQueue) {
        	// The consumer gets this manager as its worker and the format's key field index. Its
        	// thread is started here, so queued updates can run as soon as any update method is
        	// called.
        	consumer = new UpdatesConsumer(this, forexDataFormat.getKeyFieldIndex(), 10000);
        	threadConsumer = new Thread(consumer);
        	threadConsumer.start();
        }
		
	}

	
	/**
	 * Richiede l'ultimo prezzo del forex relativo all'instrumentId richiesto.
	 */
	public ArrayData getForexPrice(String instrumentId) {
		ArrayData priceData = null;
		
		try {
			String[] keyValues = new String[]{instrumentId};
			DataTable bookDataTable = forexInfoHome.getForexBookDataTable();
			// The book table is keyed by instrumentId alone, so the key is a one-element array.
			Object[] values = bookDataTable.get(keyValues);
			// The conversion uses the metadata of the book table the values come from, not the
			// maps saved by the update methods. Any exception yields null.
			priceData = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(forexDataFormat, bookDataTable, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return priceData;
	}
    
    /**
     * Ritorna i dati di anagrafica del forex.
     */
    public DataI getRowAnagFromSymbol(String symbol) {
        DataI anagData = null;
        
        if (symbol != null) {
            try {
                // The symbol is upper-cased before the lookup, so "abc" and "ABC" resolve to the
                // same instrument. A null symbol or an unknown symbol yields null, and lookup
                // exceptions go to the application handler.
                String instrumentId = forexAnagHome.getInstrumentIdFromSymbol(symbol.toUpperCase());
                if (instrumentId != null) {
                    anagData = getRowAnagFromInstrumentId(instrumentId);
                }
            } catch (Exception e) {
                application.handleException(e);
            }
        }
        return anagData;
    }
    
    public String getInstrumentIdFromSymbol(String symbol) {
    	String instrumentId = null;
    	DataI anag = getRowAnagFromSymbol(symbol);
    	if(anag != null) {
    		// Field 0 of the converted reference row is read as the instrumentId.
    		instrumentId = (String)anag.getFieldValue(0);
    	}
		return instrumentId;
	}
    
	public String getSymbolFromInstrumentId(String istrumentId) {
		String symbol = null;
    	DataI anag = getRowAnagFromInstrumentId(istrumentId);
    	if(anag != null) {
    		// Field 1 of the converted reference row is read as the symbol; null when no row is
    		// found.
    		symbol = (String)anag.getFieldValue(1);
    	}
		return symbol;
	}
    
    public DataI getRowAnagFromInstrumentId(String instrumentId) {
        DataI anag = null;
        try {
            // getAnag returning null leaves the result null. A conversion failure is printed and
            // also gives null.
            Object[] objs = forexAnagHome.getAnag(instrumentId); 
            if (objs != null) {
                anag = DataTableDataFormatUtil.convertUpdate2DataI(forexDataFormat, forexAnagHome.getForexAnagDataTable(), objs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anag;
    }
    
    public TableDataI getForexAnagFromInstrumentIds(String[] instrumentIds){
        ArrayTableData data = null;
        try {
            if (instrumentIds != null && instrumentIds.length > 0) {
                // The rows are read by position: row j is taken as the row for instrumentIds[j].
                // Null or empty input returns null rather than an empty table.
                Object[][] anagArray = forexAnagHome.multipleGetAnag(instrumentIds);
                
                ArrayData[] forexData = new ArrayData[instrumentIds.length];
                
                for (int j=0; j<instrumentIds.length; j++) {
                    forexData[j] = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(forexDataFormat, forexAnagHome.getForexAnagDataTable(), anagArray[j]);
                }

                data = new UpdatableTableData(21, forexData);
            }
        } catch (IWException e) {
            application.handleException(e);
        }
        return data;
    }
   
    /**
     * Chiama l'homesession per tornare l'elenco dei forex
     */
   public TableDataI searchAllForex() {
	   TableDataI result = null;
		try {
			// All instrumentIds come back first, then the full rows are fetched in one multiple
			// read. If the search fails, the result is null.
			String[] instrumentIds = forexAnagHome.searchAllForex(forexDataFormat);
			result = getForexAnagFromInstrumentIds(instrumentIds);
		} catch (IWException e) {
			application.handleException(e);
		}
		return result;
	}
   

	public synchronized void subscribeForex(String instrumentId, UpdateListener updListner) {
		subscribeForex(new String[]{instrumentId}, updListner);
	}
    
    /**
     * Each non-null id gets a listener Vector on first use, even when the listener is invalid and
     * not added. Unlike addUpdateListner, there is no contains check, so subscribing the same
     * listener twice stores it twice.
     */
    public synchronized void subscribeForex(String[] instrumentIds, UpdateListener updListener) {
		
    	for (int i=0; i< instrumentIds.length; i++) {
    		if(instrumentIds[i] != null) {
    			Vector<UpdateListener> listeners = listnersMap.get(instrumentIds[i]);
		    	if (listeners == null) {
					// Se non esiste nella Hastable la aggiungo
					listeners = new Vector<UpdateListener>();
					listnersMap.put(instrumentIds[i], listeners);
				}
		    	
		    	if (LoggingService.getDefaultLogger().isLoggingDebug()) {
					LoggingService.getDefaultLogger().logDebug(this, "ForexAnagManager subscribe add for item : " + DataTools.arrayToString(instrumentIds) + " listener : " + updListener);
				}
		    	
		    	// Aggiungo il listener tenendo solo i listener validi
				if (updListener.isValidListener()) {
					listeners.addElement(updListener);
				}
    		}
		}
    	try {
    		// The whole array, including any null entries, is passed to the home. If that call
    		// fails, the error is printed and the listeners added above stay registered.
    		forexInfoHome.multipleSubscribe(instrumentIds, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 
	 * async update eseguito dal market 
	 * 
	 */
	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		// Market callbacks take the same path as a direct full-row update.
		update(dataTable, values);
	}
	
    
    public void update(DataTable dataTable, Object[] values) {
    	try {
			// The metadata is rebuilt on the first call and whenever a different table object
			// arrives. With two tables alternating, it is rebuilt on every call.
			if (forexPriceDataTable == null || forexPriceDataTable != dataTable) {
				// PRIMA UPDATE, SALVO I RIFERIMENTI ALLE MAPPE
				forexPriceDataTable = dataTable;
				// SALVO INDICI CHIAVI
				keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
				// SALVO MAPPE CAMPI
				map = DataTableDataFormatUtil.getDataTable2DataFormatMap(forexDataFormat, dataTable);
				// SALVO MAPPE ARRAY DI CAMPI
				arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(forexDataFormat, dataTable);				
			}
			// Uses the cached maps, so it relies on the block above having run for this table. Any
			// exception is printed and the update is dropped.
			DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexDataFormat, keysColsIndex, map, arrMap, values);
			// Queued updates are handed to the consumer thread; otherwise listeners are notified
			// on the caller's thread.
			if(enableQueue) {
				consumer.add(data);
				threadConsumer.interrupt();
			} else {
				update(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Partial-row variant that carries only the changed columns. It caches metadata the same way
     * but has no try block, so conversion exceptions reach the caller.
     */
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		
    	if (forexPriceDataTable == null || forexPriceDataTable != dataTable) {
			// PRIMA UPDATE, SALVO I RIFERIMENTI ALLE MAPPE
    		forexPriceDataTable = dataTable;
			// SALVO INDICI CHIAVI
    		keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			// SALVO MAPPE CAMPI
    		map = DataTableDataFormatUtil.getDataTable2DataFormatMap(forexDataFormat, dataTable);
			// SALVO MAPPE ARRAY DI CAMPI
    		arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(forexDataFormat, dataTable);				
		}
    	DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexDataFormat, keysColsIndex, map, arrMap, keyValues, columnsIndex, values);
    	if(enableQueue) {
    		consumer.add(data);
    		threadConsumer.interrupt();
    	} else {
    		update(data);
    	}
	}
	
    
	/** Scrive gli aggiornamenti sul buffer dei dati
	 */
    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
    	// Single-column variant. It converts with the table itself and neither reads nor refreshes
    	// the cached maps.
    	DataI data = DataTableDataFormatUtil.convertUpdate2DataI(forexDataFormat, dataTable, keyValues, columnIndex, value);
    	if(enableQueue) {
    		consumer.add(data);
    		threadConsumer.interrupt();
    	} else {
    		update(data);
    	}
	}
    
	/**
	 * Notifica l'aggiornamento del forex ai listener registrati
     * @param forexData Struttura dati con l'aggiornamento di prezzo
	 */
	@Override
	public synchronized void update(DataI forexData) {
        
		try {
            // Field 0 of the update is the instrumentId used to find the listeners; updates
            // without one are ignored.
            String instrumentId = (String)forexData.getFieldValue(0);
			
			if (instrumentId != null) {
                
                Vector<UpdateListener> listeners = listnersMap.get(instrumentId);
                
                // A DataI that is not an ArrayData throws ClassCastException here, which the outer
                // catch prints.
                ArrayData forex = (ArrayData)forexData;
					
				if (listeners != null ) {
					// Failing listeners are collected and removed only after the loop. Removing
					// them while iterating by index would shift the Vector and skip the next
					// listener.
					Vector<UpdateListener> invalidListeners = null;
					for (int i=0; i<listeners.size(); i++) {
						UpdateListener tds =  listeners.elementAt(i);
						// Aggiorno il dato dei listener
						if(tds != null) {
							int error = tds.update(forex,forexDataFormat.getKeyFieldIndex());
							// Only a return value of -1000 marks a listener for removal; any other
							// value is ignored.
							if (error == -1000) {
								if (invalidListeners == null) {
									invalidListeners = new Vector<UpdateListener>();
								}
								invalidListeners.add(tds);
							}
						}
					}
					// Cerco i listener in errore e li tolgo dalla lista
					for (int i = 0; invalidListeners != null && i < invalidListeners.size(); i++)
					{
						UpdateListener updLis = invalidListeners.get(i);
						
						if (LoggingService.getDefaultLogger().isLoggingError()) {
							LoggingService.getDefaultLogger().logError(this, "Rimuovo un listener invalido ---> " + updLis);
						}
						
						// removeUpdateListner is synchronized on this same manager, so calling it
						// here while holding the lock is reentrant.
						removeUpdateListner(instrumentId, updLis);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The home is unsubscribed when the id has no listeners left or was never registered. The
     * empty Vector stays in listnersMap.
     */
    public synchronized void unsubscribeForex(String instrumentId, UpdateListener tds) {
        Vector listeners = listnersMap.get(instrumentId);
		if (listeners != null) {
			listeners.remove(tds);
			
			if (LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "ForexAnagManager unsubscribe remove for item : " + instrumentId + " listener : " + tds + " others : " + listeners.size());
			}
		}
		
		if (listeners == null || listeners.size() == 0) {
			try {
				if (LoggingService.getDefaultLogger().isLoggingDebug()) {
					LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + instrumentId);
				}
                
				forexInfoHome.unsubscribe(instrumentId, this);
                
			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
	}
    
    /**
     * Ids left without listeners are collected and unsubscribed with a single multiple call,
     * skipped when there are none.
     */
    public synchronized void unsubscribeForex(String[] instrumentIds, UpdateListener updListener) {
    	Vector<String> unsubcribeItems = new Vector<String>();
    	for(int i=0; i<instrumentIds.length; i++) {
    		if(instrumentIds[i] != null) {
    			Vector listeners = listnersMap.get(instrumentIds[i]);
    			if (listeners != null) {
    				// remove reports whether the listener was present, and that result is logged
    				// as RESULT.
    				boolean o = listeners.remove(updListener);
    				
    				if (LoggingService.getDefaultLogger().isLoggingDebug()) {
    					LoggingService.getDefaultLogger().logDebug(this, "ForexAnagManager multipleUnsubscribe remove for item : " + instrumentIds[i] + " RESULT = " + o + " listener" + i +" : " + updListener);
    				}
    			}

    			if (listeners == null || listeners.size() == 0) {

    				unsubcribeItems.add(instrumentIds[i]);    				
    				if (LoggingService.getDefaultLogger().isLoggingDebug()) {
    					LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + instrumentIds[i]);
    				}
    			}    			
    		}
    	}

    	try {
    		if(unsubcribeItems.size() != 0) {
    			String array[] = new String[unsubcribeItems.size()];
        		unsubcribeItems.copyInto(array);
        		forexInfoHome.multipleUnsubscribe(array, this);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();				
    	}
    	
	}

	/**
     * Rimuove il listener dagli strumenti indicati
     */
    public void removeUpdateListners(String[] instrumentId, UpdateListener tds) {
    	// Not synchronized itself, so each removal takes the lock separately. It changes only the
    	// local lists and never unsubscribes at the home.
    	for (int i=0; i<instrumentId.length; i++) {
    		removeUpdateListner(instrumentId[i], tds);
		}
	}

    /**
     * Rimuove il listener dallo strumento indicato
     */
	public synchronized void removeUpdateListner(String instrumentId, UpdateListener tds) {
		Vector listeners = listnersMap.get(instrumentId);		
		if (listeners != null) {
			if (LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "ForexAnagManager removeListener remove for item : " + instrumentId + " listener : " + tds);
			}
			listeners.remove(tds);
		}		
	}
	
	
	/**
	 * Aggiunge il listener agli strumenti indicati
	 */
	public void addUpdateListners(String[] instrumentId, UpdateListener tds) {
		for (int i=0; i<instrumentId.length; i++) {
			addUpdateListner(instrumentId[i], tds);
		}
		
	}
	
	/**
	 * Aggiunge il listener allo strumento indicato
	 */
	public synchronized void addUpdateListner(String instrumentId, UpdateListener tds) {
		Vector<UpdateListener> listeners = listnersMap.get(instrumentId);
		if (listeners == null) {
			// Se non esiste nella Hastable la aggiungo
			listeners = new Vector<UpdateListener>();
			listnersMap.put(instrumentId, listeners);
		}

		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "ForexAnagManager addUpdateListner add for item : " + instrumentId + " listener : " + tds);
		}
		
		// Aggiungo il listener tenendo solo i listener validi
		if (tds.isValidListener() && !listeners.contains(tds)) {
			listeners.addElement(tds);
		} else {
			System.out.println("ForexAnagManager listener invalido ---> " + tds);
		}	
	}
	
	public String printForexPricesListeners() {
		StringBuffer sb = new StringBuffer("-- ForexAnagManaget --\n");
		
		// Hashtable enumeration order is unspecified, so the index j only numbers the keys within
		// this one dump.
		Enumeration<String> e = listnersMap.keys();
		
		int j = 0;
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			sb.append("\t -- (" + j + ")" + key + " --\n");
			
			Vector<UpdateListener> listeners = listnersMap.get(key);
			
			if (listeners == null || listeners.size() == 0)
				sb.append("\t\tempty\n");
			else {
				for (int i=0; i<listeners.size(); i++) {
					sb.append("\t\t(" + i + ") " + listeners.get(i) + "\n");
				}
			}
			j++;
		}
		
		return sb.toString();
		
	}

    /**
     * Ritorna le valute indicizzate per cross (valuta locale + altra valuta).
     */
    public Hashtable<String, Currency> getCurrencies() {
        // Once built, the table is returned as it is, even if it is empty because loading failed.
        if (currencies != null) {
            return currencies;
        }
        // The table is assigned before loading, so a failed load leaves it partly or wholly empty,
        // and it is never retried.
        currencies = new Hashtable<String, Currency>();
        
        IWException exception = null;
        
        try {
            Dictionary[] result = forexAnagHome.getCurrencies(); //result rappresenta un array di righe di tabella convertite in dizionari.
            
            for (int i=0; i<result.length; i++){
                Currency currency = new Currency(result[i]);
                // The key joins the local and other currency ids with no separator. For example,
                // local "A" and other "B" give "AB", and a later row with the same cross replaces
                // the earlier one.
                String cross = currency.getIdCurrencyLocal()+""+currency.getIdCurrencyOther();
                currencies.put(cross, currency);
            }
        } catch (IWException e){
            exception =e;
        }
        
        // The exception is handed on only after the loop, and the possibly incomplete table is
        // still returned.
        if (exception != null){
            application.handleException(exception);
        }
        
        return currencies;
    }
}

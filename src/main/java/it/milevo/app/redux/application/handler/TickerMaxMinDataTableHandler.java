/*
 * Relays ticker max/min data from a DataTable to registered UpdateListeners. Each push is turned
 * into a DataI through field maps cached for the current table. Missing symbol and market are then
 * filled from instrumentsAnag, keyed by instrument id, before every listener gets the record.
 * Subscriptions start from tickerListNames, labels that tickerList maps to ids; ids starting with
 * "WL_" expand to a watchlist's composition and others to an index's composition, and the
 * resulting instrument ids are subscribed or unsubscribed with stockPriceHome. subscribeAll,
 * loadFilterList and unSubscribeAll do this work on new threads that change listenersList,
 * instrumentsAnag and tickerListNames, the same fields the update path reads.
 */
package it.milevo.app.redux.application.handler;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.StockPriceHome;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TickerMaxMinDataTableHandler 
extends DataTableHandler{
		
	private Application application;
    protected String[] tickerListNames;
	private List<UpdateListener> listenersList;
	private Hashtable<String,String[]> instrumentsAnag;		//idStrumento,[symbol,market] 
	/**
	 * Maps each ticker list label to an id that decodeTickerList expands into instrument ids.
	 */
	protected Hashtable<String,String> tickerList;	
	
	private DataFormat tickerMaxMinDataFormat;
	private DataTable tickerMaxMinDataTable;
	private StockPriceHome stockPriceHome;
	/**
	 * map, arrMap and keysColsIndex belong to tickerMaxMinDataTable and are rebuilt whenever
	 * updates start arriving from another table.
	 */
	private int[] map;
	private int[][] arrMap;
	private byte[] keysColsIndex;
	
	
    
    
	/**
	 * The tickerList parameter only fills tickerListNames; the tickerList field is taken from the
	 * stock anag manager. A null parameter gives a single default label read from the resources.
	 */
	public TickerMaxMinDataTableHandler(Application application, StockPriceHome stockPriceHome,String[] tickerList){
		
		this.application = application;
        this.tickerList = application.getStockAnagManager().getTickerMaxMinList();
        listenersList = new ArrayList<UpdateListener>(0);
	    this.tickerListNames = tickerList!=null ? tickerList
	    										: new String[]{application.getResourceString("DEFAULT_TICKER_LBL")}; 
		tickerMaxMinDataFormat = application.getDataFormat("TickerMaxMin");
		this.stockPriceHome = stockPriceHome;
	
	}		
	
    public void update(DataTable dataTable, Object[] values) {
    	
    	try{
    		// Recomputing the maps only when the table changes avoids deriving them again on every
    		// full-row push.
    		if(tickerMaxMinDataTable == null || tickerMaxMinDataTable != dataTable) {
	            tickerMaxMinDataTable = dataTable;
	            keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
	            map = DataTableDataFormatUtil.getDataTable2DataFormatMap(tickerMaxMinDataFormat, dataTable) ;
	            arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(tickerMaxMinDataFormat, dataTable) ;
	        } 
	        
	        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(tickerMaxMinDataFormat,keysColsIndex, map, arrMap, values);
	        
	        update(data); 
	        
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    
    
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
    
    	if(tickerMaxMinDataTable == null || tickerMaxMinDataTable != dataTable) {
    		tickerMaxMinDataTable = dataTable;
	        keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
	        map = DataTableDataFormatUtil.getDataTable2DataFormatMap(tickerMaxMinDataFormat, dataTable) ;
	        arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(tickerMaxMinDataFormat, dataTable) ;
    	}
            
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(tickerMaxMinDataFormat,keysColsIndex, map, arrMap, keyValues, columnsIndex, values);
		
        update(data);
                        
    }
    
    
    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
    		
		// This single-column form gives the whole table to the converter on every call and does
		// not use the cached maps.
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(tickerMaxMinDataFormat,dataTable, keyValues, columnIndex, value);
		
        update(data);
        
   	}
    
    
	public void asyncUpdate(DataTable dataTable, Object[] values){
		
		update(dataTable,values);
		
	}
	
	
	
    public void update(DataI updateData) {
    	
        if(listenersList!=null) {
        	//recupero nome instrumento a partire da idStrumento	        	
        	Object idInstr = updateData.getFieldValue(0);

            // Updates for instruments outside the current subscription are dropped; after the last
            // unsubscribe, instrumentsAnag is null, so every push is ignored.
            if(idInstr == null || this.getInstrumentsAnag() == null || this.getInstrumentsAnag().get(idInstr)==null){
            	return;
            }
	        
        	Object symbol = updateData.getFieldValue(2);
        	Object market = updateData.getFieldValue(6);
        	String[] anag = this.getInstrumentsAnag().get(idInstr);
			// Field 2 (symbol) and field 6 (market) are filled from anag[0] and anag[1] only when
			// the update left them null, so values sent in the update win.
			updateData.setFieldValue(2, (symbol==null) && (anag.length>0) && anag[0]!=null ? anag[0]:symbol);
			updateData.setFieldValue(6, (market==null) && (anag.length>1) && anag[1]!=null ? anag[1]:market);
		
			for(int i=0; i<listenersList.size(); i++) {
				UpdateListener tds = listenersList.get(i);
				tds.update(updateData,tickerMaxMinDataFormat.getKeyFieldIndex());
			}
        }
    }
    


	
	public String[] getTickerListNames() {
		return tickerListNames;
	}


	public void setTickerListNames(String[] tickerListNames) {
		this.tickerListNames = tickerListNames;
	}


	public Hashtable<String,String[]> getInstrumentsAnag() {
		return instrumentsAnag;
	}


	public void setInstrumentsAnag(Hashtable<String,String[]> instrumentsAnag) {
		this.instrumentsAnag = instrumentsAnag;
	}
 	
    	
	
	
	/**
	 * Only when the last listener leaves are all instruments unsubscribed and the anag map
	 * dropped; with other listeners still registered, the subscription stays.
	 */
	public void unSubscribeAll(final UpdateListener tickerListener){
		
		
		// The arguments reach the thread through final locals, so each thread keeps the values
		// of its own call.
		final UpdateListener tmpTickerListener = tickerListener;
		final DataTableListener tmpListener = this;
		
		new Thread(){
			public void run(){
				
				listenersList.remove(tmpTickerListener);

				if(listenersList.size() == 0){
					
					String[] unsubscribeList = decodeTickerList(tickerListNames);
					
					try {
						stockPriceHome.multipleUnsubscribeTickerMaxMin(unsubscribeList,tmpListener);
						instrumentsAnag = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}.start();
		
	}
	
	
     
    /**
     * Replaces the ticker list with a new one and moves the subscription to it, all on a
     * background thread; nothing happens when the application does not show ticker max/min.
     */
    public void loadFilterList(String[] list,final UpdateListener tickerListener){
    		
		if(application.showTickerMaxMin()){	
		
			final String[] tmpList = list;
			final UpdateListener tmpTickerListener = tickerListener;
			final DataTableListener tmpListener = this;
			
			new Thread(){
				public void run(){
					
					// The old list is unsubscribed only if someone was listening, which is when a
					// subscription can be active.
					if(listenersList != null && listenersList.size() > 0){
					
				        String[] unsubscribeList  = decodeTickerList(tickerListNames);
				        System.out.println("Unsubscribe: "+Arrays.toString(unsubscribeList));
						
				        try {
							stockPriceHome.multipleUnsubscribeTickerMaxMin(unsubscribeList,tmpListener);
							instrumentsAnag = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
		
					tickerListNames = tmpList;
					DataI anag = null;
					String[] subscribeList  = decodeTickerList(tickerListNames);
					System.out.println("SubscribeList: "+Arrays.toString(subscribeList));
		
					// The map is built before subscribing, so pushes that arrive right after the
					// subscription already find their instrument.
					instrumentsAnag = new Hashtable<String,String[]>(0);
					for(int i=0; i<subscribeList.length; i++){
						anag = application.getStockAnagManager().getRowAnagFromInstrumentId(subscribeList[i]);
						// Field 1 of the anag row gives the symbol and field 4 the market,
						// matching the [symbol, market] order that update(DataI) reads.
						instrumentsAnag.put(subscribeList[i], new String[]{(String)anag.getFieldValue(1),(String)anag.getFieldValue(4)});
					}
					
					try {
						stockPriceHome.multipleSubscribeTickerMaxMin(subscribeList,tmpListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The contains check keeps a listener from being registered twice and so from
					// getting each update twice.
					if(!listenersList.contains(tmpTickerListener)){ 
						listenersList.add(tmpTickerListener);
					}
		
				}
			}.start();	
		}
	}
    
    
    
    
	/**
	 * Subscribes the current tickerListNames on a background thread and registers the listener;
	 * unlike loadFilterList it neither unsubscribes first nor changes the list.
	 */
	public void subscribeAll(final UpdateListener tickerListener){

		if(application.showTickerMaxMin()){
			
			final UpdateListener tmpTickerListener = tickerListener;
			final DataTableListener tmpListener = this;
        
            
			new Thread(){
				public void run(){
							
							
					String[] subscribeList  = decodeTickerList(tickerListNames);
					DataI anag = null;
					
					instrumentsAnag = new Hashtable<String,String[]>(0);
					for(int i=0; i<subscribeList.length; i++){
						anag = application.getStockAnagManager().getRowAnagFromInstrumentId(subscribeList[i]);
						instrumentsAnag.put(subscribeList[i], new String[]{(String)anag.getFieldValue(1),(String)anag.getFieldValue(4)});
					}
					
					try {
						stockPriceHome.multipleSubscribeTickerMaxMin(subscribeList,tmpListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(!listenersList.contains(tmpTickerListener)){ 
						listenersList.add(tmpTickerListener);
					}
				}
			}.start();
			
		}
		
    }
    
    
    
	/**
	 * Turns labels into instrument ids in two steps: labels become ids through tickerList, and
	 * each id is expanded into the instruments it contains. The same instrument can appear more
	 * than once if it belongs to several compositions.
	 */
	private String[] decodeTickerList(String[] list){
		
		String[] decodeResult = null;
		String id = null;
		
		if(list != null ){
			decodeResult = new String[list.length];
			for(int i=0; i<list.length; i++){
				// Labels that tickerList does not know leave a null slot, which the loop below
				// skips.
				id = tickerList.get(list[i]);
				if(id != null){
					decodeResult[i] = id;
				}
			}
		}
		
        String[] composition = null;
		Vector<String> vectorComposition = new Vector<String>();
		for(int i=0; i<decodeResult.length; i++){
			
			if(decodeResult[i] == null){
				continue;
			}
			if(decodeResult[i].startsWith("WL_")){
				// indexOf finds the first underscore, right after the "WL" prefix, so "WL_Tech"
				// gives the watchlist name "Tech" and later underscores stay in the name.
				int pointPosition = decodeResult[i].indexOf("_");
				String wlName = decodeResult[i].substring(pointPosition+1, decodeResult[i].length()); 
				String[] wlComp = application.getWatchlistComposition(wlName);
				for(int j=0; j<wlComp.length; j++){
					vectorComposition.add(wlComp[j]);
				}
			} else{
				String[] indexComp = application.getIndexComposition(decodeResult[i]);
				for(int j=0; j<indexComp.length; j++){
					vectorComposition.add(indexComp[j]);
				}
			}
		}
		
	
		// The collected ids are copied into an array in the order they were added, keeping each
		// composition's order.
		composition = new String[vectorComposition.size()];
		vectorComposition.copyInto(composition);
		
		return composition;
		
	}
	
	
}

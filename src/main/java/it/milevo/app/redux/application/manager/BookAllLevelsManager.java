package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.BookHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the listeners of each instrumentId for one DataTable ("BOOK" or "ORDER_BOOK"). It turns
 * DataTable updates into Book10 DataI objects and then either queues them for the consumer thread
 * or delivers them on the caller's thread.
 */
public class BookAllLevelsManager implements DataTableListener, UpdatesWorker{
	protected Application 	    		application;
	protected BookHome	  		    	bookHome;
	public ArrayTableData       		emptyBook10;
	public ArrayData					zeroBook10;
	
	protected DataFormat 				book10DataFormat;	// DataFormat del Book10
	protected DataFormat				bookRowDataFormat;
	
	protected Hashtable<String, Vector<BookUpdateListener> > 	listnersMap = new Hashtable<String, Vector<BookUpdateListener> >();					// mappa chiave instrumentId, value vettore dei listener
	private DataTable		 	        		book10DataTable;										// istanza DataTable memorizzata per ottimizzare le conversioni.
	private int[]                       		map;												// map che memorizza l'ordine colonna dei campi della classe DataFormat -> ordine colonna campi di DataTable.
	private int[][]								arrMap;												// la stessa map ma relativa agli array
	private byte[]                      		keysColsIndex;                                      // memorizza l'ordine delle colonne chiave nel datatable
	
	protected UpdatesConsumer					consumer;
	protected Thread							threadConsumer;
	
	protected boolean							enableQueue = true;
	
	protected int    							subscribeType;  // BOOK_20_TYPE | ORDER_BOOK_TYPE.
	protected String 							dataTableName;   // "BOOK" | "ORDER_BOOK"
	
	// Costruttore
	// Nota : si assume che nell'applicazione sia definito il DataFormat "Book10".
	public BookAllLevelsManager(Application app, BookHome bookHome, int subscribeType) {
		this.application 	= app;
		this.bookHome    	= bookHome;
		this.subscribeType  = subscribeType;
		
		// Any subscribeType other than BOOK_20_TYPE selects "ORDER_BOOK".
		dataTableName       = (this.subscribeType == BookManagerDispatcher.BOOK_20_TYPE ? "BOOK" : "ORDER_BOOK");
				
		this.book10DataFormat  	 = application.getDataFormat("Book10");				// prepara i DataFormat.
		this.bookRowDataFormat 	 = application.getDataFormat("BookRow");
		
		// ArrayData
		new ArrayData(3, new Object[14]);											// Oggetto vuoto
		// Slot 0 holds the key and slots 1..120 hold 20 levels of 6 values each, so 1 + 20 × 6 =
		// 121. Level 1 uses slots 1..6 and level 20 uses slots 115..120.
		Object[] emptyData = new Object[121];  //20 rows x 6 + null
		for (int i=0; i<emptyData.length;i++){
			emptyData[i] = new Double(0);										// zero
		}
		// This is a single shared template. Each update that carries no level values gets its own
		// copy, with that update's key in slot 0.
		zeroBook10 = new ArrayData(18,emptyData);							// zero, 6 array da 20 elementi cad. 
		
		// TableData vuoto 
		Object[][] emptyRows = new Object[20][8];
		// Each row becomes a 10-field array, the same layout convertBook20ToBookRow builds. Level
		// i+1 sits in fields 1, 8 and 9, and every other field is null.
		for (int i=0; i<emptyRows.length; i++){
			emptyRows[i] = new Object[] {null, new Long(i+1), null, null, null, null, null, null, new Long(i+1), new Long(i+1)};
		}
		emptyBook10 = new UpdatableTableData(3, emptyRows);
		
		enableQueue = application.isEnableManagerQueue();
		// With the queue, updates are handed to UpdatesConsumer on its own thread, started here.
		// Without it, listeners run on the thread that calls update.
		if (enableQueue){
			// --- Prepara il consumer x gli aggiornamenti ---
			consumer = new UpdatesConsumer(this, book10DataFormat.getKeyFieldIndex(), 10000);
			threadConsumer       = new Thread(consumer);
			threadConsumer.start();			
		}
				
	}

	// ---------------------------------------------------------------------------------------------
	// Metodi
	// ---------------------------------------------------------------------------------------------
	/**
	 * Metodo per iscrione alla sottoscrizione di eventi relativi ad un dato instrumentId.	
	 * @param instrumentId
	 * @param tds
	 */
	public synchronized TableDataI subscribe(String instrumentId, BookUpdateListener tds) {
		// The first listener of an instrumentId is stored without the isValidListener check. A
		// later listener that is not yet in the list and fails the check makes this method return
		// null.
		Vector<BookUpdateListener> listeners = listnersMap.get(instrumentId);
		if (listeners == null){
			listeners = new Vector<BookUpdateListener>();
			listeners.addElement(tds);
			listnersMap.put(instrumentId, listeners);
		}
		else{
			if (!listeners.contains(tds)){
				if (tds.isValidListener())
					listeners.addElement(tds);
				else
					return null;        			// non effettua la subcribe x listener non valido.
			}
		}
		TableDataI data = null;
		
		int fieldNum = 14;
		// An empty instrumentId gets a blank 20-row table and never reaches bookHome.
		if (instrumentId == null || instrumentId.length() == 0)
			data = new UpdatableTableData(3, new Object[20][fieldNum]);
		else{
			try {
				// This runs on every call, even when the listener was already registered. If it
				// throws, the listener stays in the map and emptyBook10 is returned.
				bookHome.subscribe(instrumentId, this, dataTableName);		// si sottoscrive solo x casi validi.
				data = emptyBook10;
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		return (data == null ? emptyBook10 : data);
	}
	
	/**
	 * Metodo per disiscrione alla sottoscrizione di eventi relativi ad un dato instrumentId.	
	 * @param instrumentId
	 * @param tds
	 */
	public synchronized void unsubscribe(String instrumentId, BookUpdateListener tds) {
		// bookHome is unsubscribed only when no listener is left, and also when the id was never
		// known. An emptied Vector stays in the map.
		Vector listeners = listnersMap.get(instrumentId);
		if (listeners != null)
			listeners.remove(tds);
		if (listeners == null || listeners.size() == 0){ // non esiste piu' nessun listener x questo instrumentId
			try {
				bookHome.unsubscribe(instrumentId, this, dataTableName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Metodo per subscribe multipla
	 * @param instrumentIds
	 * @param tds
	 */
	public synchronized void multipleSubscribe(String[] instrumentIds, BookUpdateListener tds) {
		// A null array subscribes nothing locally, yet bookHome.multipleSubscribe is still called.
		// Invalid listeners are skipped silently, while bookHome subscribes every id anyway.
		for(int i=0; instrumentIds != null && i<instrumentIds.length; i++){
			Vector<BookUpdateListener> listeners = listnersMap.get(instrumentIds[i]);
			if (listeners == null){
				listeners = new Vector<BookUpdateListener>();
				listeners.addElement(tds);
				listnersMap.put(instrumentIds[i], listeners);
			}
			else{
				if (!listeners.contains(tds))
					if (tds.isValidListener())
						listeners.addElement(tds);
			}
		}
		try {
			bookHome.multipleSubscribe(instrumentIds, this, dataTableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Metodo per disiscrizione multipla -- Opzionale
	 * @param instrumentIds
	 * @param tds
	 */
	public synchronized void multipleUnsubscribe(String[] instrumentIds, BookUpdateListener tds) {
		Vector<String> unsubcribeItems = new Vector<String>();
		for(int i=0; instrumentIds != null && i<instrumentIds.length; i++){
			if (instrumentIds[i] == null)							// salta gli elementi nulli.
				continue;
			Vector listeners = listnersMap.get(instrumentIds[i]);
			if (listeners != null)
				listeners.remove(tds);
			if (listeners == null || listeners.size() == 0){ // non esiste piu' nessun listener x questo instrumentId
				unsubcribeItems.add(instrumentIds[i]);
			}
		}
		// The ids are unsubscribed one by one, so an exception stops the ids after it.
		try {
			if (unsubcribeItems.size() != 0){
				String[] array = new String[unsubcribeItems.size()];
				unsubcribeItems.copyInto(array);
				for (int i=0; i<array.length; i++)
					bookHome.unsubscribe(array[i], this, dataTableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ----------------------------------------------------------
	// Update.
	// ----------------------------------------------------------
	/**
	 * versione asincrona dell'update
	 */
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		update(dataTable, values);
	}
	
	/**
	 * Metodo per aggiornamento ArrayData.
	 * Il DataTable relativo al book viene salvato come variable di istanza interna per migliorare le 
	 * performace 
	 */
	public void update(DataTable dataTable, Object[] values) {
		// The conversion maps depend on the DataTable layout. They are rebuilt only when a
		// different DataTable instance arrives.
		if (book10DataTable == null || book10DataTable != dataTable){
			book10DataTable = dataTable;
			keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			map = DataTableDataFormatUtil.getDataTable2DataFormatMap(book10DataFormat, dataTable);
			arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(book10DataFormat, dataTable);
		}
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(book10DataFormat, keysColsIndex, map, arrMap, values);
	    
		boolean found = false;
		// This checks whether any of slots 1..120 carries a value. If none does, a copy of
		// zeroBook10 with this key is sent instead, so listeners get zeros rather than nulls.
		for (int i=0; i<121 && !found; i++){
			if (i == 0) continue;
			if (data.getFieldValue(i) != null){
				found = true;
			}
		}
		if (found){ 
			if (enableQueue){									// Se richiesto aggiunge alla queue
				consumer.add(data);
				// The interrupt comes after add, so the item is already queued when the consumer
				// thread is interrupted.
				threadConsumer.interrupt();
			}
			else
				update(data);
		}
		else{
			Object[] zeroData = new Object[121];
			for (int i=1; i<zeroData.length; i++)
				zeroData[i] = zeroBook10.getFieldValue(i);
			zeroData[0] = data.getFieldValue(0);		// aggiunge la chiave
			ArrayData zero = new ArrayData(18, zeroData);
			if (enableQueue){										// Se richiesto aggiunge alla queue
				consumer.add(zero);
				threadConsumer.interrupt();		
			}
			else
				update(zero);					
		}
	}
	
	/**
	 * Metodo per update di tipo append.
	 * @param dataTable
	 * @param keyValues
	 * @param columnsIndex
	 * @param values
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		if (book10DataTable == null || book10DataTable != dataTable){
			book10DataTable = dataTable;
			keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
			map = DataTableDataFormatUtil.getDataTable2DataFormatMap(book10DataFormat, dataTable);
			arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(book10DataFormat, dataTable);
		}
		
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(book10DataFormat, keysColsIndex, map, arrMap, keyValues, columnsIndex, values);
	    
		if (enableQueue){									// Se richiesto aggiunge alla queue
			consumer.add(data);
			threadConsumer.interrupt();		
		}
		else
			update(data);			
	}
	
	/**
	 * Metodo per update di tipo UpdateField.
	 * @param dataTable
	 * @param keyValues
	 * @param columnIndex
	 * @param value
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		// Unlike the other DataTable overloads, this one neither uses nor refreshes the cached
		// maps.
		DataI data = DataTableDataFormatUtil.convertUpdate2DataI(book10DataFormat, dataTable, keyValues, columnIndex, value);
		if (enableQueue){									// Se richiesto aggiunge alla queue
			consumer.add(data);
			threadConsumer.interrupt();		
		}
		else
			update(data);	
	}

	/**
	 * Metodo per aggiornamento ArrayData.
	 */
	public synchronized void update(DataI data) {
		// It is synchronized with subscribe and unsubscribe, so the listener list cannot change
		// during delivery. Data with a null key is dropped.
		String instrumentId = (String)data.getFieldValue(0);
		
		if (instrumentId != null){
			TableDataI bookData = null;
			Vector<BookUpdateListener> listeners = listnersMap.get(instrumentId);
			if (listeners != null){
				for (int i=0; i<listeners.size(); i++){
					BookUpdateListener tds = (BookUpdateListener) listeners.elementAt(i);
					// Listeners of type 3 receive the raw DataI. All others share a single
					// converted table, built once per update. Its kind is chosen by the first such
					// listener.
					if (tds.getSubscribeType() == 3) {
						tds.update(data, 0);
					}
					else{
						if (bookData == null) 
							bookData = (tds.getSubscribeType() != BookManagerDispatcher.ORDER_BOOK_TYPE 
										? (TableDataI)convertBook20ToBookRow(data) 
										: (TableDataI)convertBook20ToOrderBookRow(data));                     // converte il data
						tds.update(bookData);                         // notifica il listener.	
					}
				}
			}
		}
	}	
	
	/**
	 * Notifica ai listener della chiave l'oggetto passato come parametro.
	 * @param data
	 * @param key
	 */
	public void update(UpdatableTableData data, Object key) {
		// This is not synchronized, unlike update(DataI).
		Vector listeners = (Vector) listnersMap.get(key);
		if (listeners != null){
			for (int i=0; i<listeners.size(); i++){
				BookUpdateListener tds = (BookUpdateListener) listeners.elementAt(i);
				tds.update(data);
			}
		}
	}
	
	/**
	 * Conversione da Book20 a BookRow
	 * @param data
	 * @return
	 */
	public TableDataI convertBook20ToBookRow(DataI data) {
		if (data == null)
			return emptyBook10;
		
		// Slot 0 must be non-null. Level i reads slots 1+6i..6+6i, e.g. i=2 reads 13..18.
		String instrumentId = data.getFieldValue(0).toString();
		int nid = 3;
		ArrayData[] dataNew = new ArrayData[20];
		for(int i=0, j=1; i<dataNew.length; i++, j = j+6){
			Long rowLevel = new Long(i+1);
			dataNew[i] = (ArrayData)new ArrayData(nid,new Object[] {
										instrumentId,
										rowLevel, 										
										data.getFieldValue(j), 		// bids
										data.getFieldValue(j+1), 	//  
										data.getFieldValue(j+2),
										data.getFieldValue(j+3),  		// asks
										data.getFieldValue(j+4), 	// 
										data.getFieldValue(j+5), 	// row
										rowLevel, 	// 
										rowLevel
									}).clone();
		}
		ArrayTableData bookData = new UpdatableTableData(3, dataNew);
		return bookData;
	}
	
	
	/**
	 * Conversione da Book20 a OrderBookRow
	 * @param data
	 * @return
	 */
	public TableDataI convertBook20ToOrderBookRow(DataI data) {
		if (data == null)
			return emptyBook10;
		
		String instrumentId = data.getFieldValue(0).toString();
		int nid = 3;
		ArrayData[] dataNew = new ArrayData[20];
		// This builds the same 10-field row layout as convertBook20ToBookRow.
		for(int i=0, j=1, bl=0; i<dataNew.length; i++, j = j+6){
			Long rowLevel = new Long(i+1);
			Long bidLevel = null;
			Long askLevel = null;
			if (i==0){
				bidLevel = new Long(1);
				askLevel = new Long(1);
			}
			dataNew[i] = (ArrayData)new ArrayData(nid,new Object[] {
										instrumentId,
										rowLevel, 										
										data.getFieldValue(j), 			// bids PriceQty
										data.getFieldValue(j+1), 		// 
										data.getFieldValue(j+2),		// 
										data.getFieldValue(j+3),  		// asks No attributi
										data.getFieldValue(j+4), 	// 
										data.getFieldValue(j+5), 		// row
										rowLevel,
										rowLevel
									}).clone();
		}
		ArrayTableData bookData = new UpdatableTableData(3, dataNew);
		return bookData;
	}
	
	// ------------------------------
	// Metodi per DEBUG
	// ------------------------------
	public String printBookListeners(){
		StringBuffer sb = new StringBuffer("-- " + (subscribeType == BookManagerDispatcher.BOOK_20_TYPE ? "Book10Manager" : "OrderBookManager") + " -- size : " + listnersMap.size() + "\n");
		if (enableQueue)
			sb.append("**** Consumer size = "+consumer.size()+" ****\n");
		else
			sb.append("**** Consumer disable  ****\n");

		Enumeration e = listnersMap.keys();
		while (e.hasMoreElements()){
			Object key = e.nextElement();
			sb.append("\t -- "+key+" --\n");
			Vector listeners = (Vector)listnersMap.get(key);
			if (listeners == null || listeners.size() == 0){
				sb.append("\t\tempty\n");
				continue;
			}
			for (int i=0; i<listeners.size(); i++){
				sb.append("\t\t("+i+") "+listeners.get(i)+"\n");
			}
		}		
		return sb.toString();
	}
	
}

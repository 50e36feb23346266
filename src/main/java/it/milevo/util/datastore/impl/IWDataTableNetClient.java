/*
 * A DataTableImpl whose reads and subscription hooks are each forwarded to a remote bean through
 * IWDynamoProxy.callRemoteMethod, with the table id as the first argument, while row changes
 * pushed on a SpecializedPublisher channel come back in through update(SpecializedPublisher, ...).
 * Metadata, fetched remotely or passed in, goes through initTableMetaData before anything else. If
 * that detects a hollow routing key, incoming partial updates are reshaped so the last key value
 * becomes a value of that column. Remote IWExceptions are rethrown unchanged by checkException,
 * and other exceptions are wrapped.
 */
package it.milevo.util.datastore.impl;

import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;
import it.milevo.util.SpecializedListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataRow;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class IWDataTableNetClient extends DataTableImpl implements SpecializedListener {
	
	protected IWDynamoProxy iwDynamoProxy;
	protected String remoteServerBeanPath;
	protected TableMetaData tableMetaData;
	protected SpecializedPublisher specializedPublisher;
	/**
	 * Set only by initTableMetaData; the index stays -1 until a hollow key is found and is kept as
	 * a byte because update appends it to byte[] column index arrays.
	 */
	boolean hasHollowKey;
	byte howllowKeyColIndex=-1;
	
	/**
	 * Each constant is the method name passed to callRemoteMethod; GET_METHOD and FULL_GET_METHOD
	 * hold the same name and the two get calls differ only in sending two or three arguments.
	 */
	public static String GET_METHOD="get";
	public static String FULL_GET_METHOD="get";
	public static String SEARCH_METHOD="search";
	public static String FILTER_METHOD="filter";
	public static String SUBSCRIBE_METHOD="subscribe";
	public static String UNSUBSCRIBE_METHOD="unsubscribe";
	public static String SUBSCRIBE_SEARCH_METHOD="subscribeSearch";
	public static String UNSUBSCRIBE_SEARCH_METHOD="unsubscribeSearch";
	public static String SUBSCRIBE_FILTER_METHOD="subscribeFilter";
	public static String UNSUBSCRIBE_FILTER_METHOD="unsubscribeFilter";
	public static String TABLE_METADATA_BYID_METHOD="getTableMetaData";
	public static String MULTIPLE_FULL_GET_METHOD="multipleGet";
	public static String MULTIPLE_SUBSCRIBE_METHOD="multipleSubscribe";
	public static String MULTIPLE_UNSUBSCRIBE_METHOD="multipleUnsubscribe";
	/**
	 * Leaves every field null and channel at -1, so a subclass must set the proxy and metadata
	 * before any call, since each remote call uses iwDynamoProxy and getId dereferences
	 * tableMetaData.
	 */
	protected IWDataTableNetClient(){}
	
	public IWDataTableNetClient(String dataTableId, IWDynamoProxy iwDynamoProxy, String remoteServerBeanPath, SpecializedPublisher specializedPublisher, int channel) throws IWException {
		this.iwDynamoProxy = iwDynamoProxy;
		this.remoteServerBeanPath = remoteServerBeanPath;
		internalLogDebug("Caricamento della DataTable locale ["+dataTableId+"]");
		try{
			// Metadata loaded here goes through initTableMetaData, so a hollow key is detected on
			// this path too. An IOException is rethrown as IWException by checkException.
			this.tableMetaData = initTableMetaData(getRemoteMetaData(dataTableId));
		}catch (IOException ioe) {
			checkException(ioe);
		}
		internalLogDebug("Caricamento completato!");
		this.specializedPublisher = specializedPublisher;
		// Channel is set before registering so addListener sees the given value; if it is 0 or
		// negative, getChannel falls back to the metadata CHANNEL attribute.
		this.channel=channel;
		specializedPublisher.addListener(this, getChannel());
	}

	public IWDataTableNetClient(TableMetaData tableMetaData, IWDynamoProxy iwDynamoProxy, String remoteServerBeanPath, SpecializedPublisher specializedPublisher, int channel) {
		this.iwDynamoProxy = iwDynamoProxy;
		this.remoteServerBeanPath = remoteServerBeanPath;
		this.tableMetaData = initTableMetaData(tableMetaData);
		this.specializedPublisher = specializedPublisher;
		this.channel=channel;
		specializedPublisher.addListener(this, getChannel());
	}
	/**
	 * Its initializer runs before either constructor body, so the -1 is overwritten by the
	 * constructor argument.
	 */
	protected int channel=-1;
	
	/**
	 * A positive value is cached and returned at once; otherwise CHANNEL is parsed on each call,
	 * e.g. "7" caches 7, while a missing or non-numeric attribute makes parseInt throw, leaves -1
	 * and is retried next time. An attribute of "0" is kept but never cached, because 0 fails the
	 * positive test.
	 */
	public int getChannel(){
		if(channel>0) return channel;
		if(tableMetaData!=null){
			try {
				channel = Integer.parseInt((String)tableMetaData.getAttribute("CHANNEL"));
			}catch (Exception e) {
				channel = -1;
				internalLogDebug(e.getMessage());
			}
		}
		return channel;
	}
	
	public TableMetaData getTableMetaData() {
		return tableMetaData;
	}
	
	@Override
	public String getId() {
		return getTableMetaData().getId();
	}
	
	/**
	 * Se l'ultima colonna e' una chiave marcata HOLLOW_ROUTING_KEY, la sostituisce
	 * con una colonna non chiave e ne ricorda l'indice.
	 */
	protected TableMetaData initTableMetaData(TableMetaData result){
	    // Only tables with two or more columns are checked, so a single-column key is never
	    // treated as hollow; null metadata returns null with hasHollowKey left false.
	    ColumnMetaData[] cmds = result==null?null:result.getColumnsMetaData();
	    if (cmds!=null && cmds.length > 1)
	       {
	     	  // The candidate is always the last column, e.g. 4 columns give index 3.
	     	  byte i = (byte) (cmds.length - 1);
				if (cmds[i] != null && cmds[i].isKey())
				{
					String dummyInfo = (String) cmds[i].getAttribute("HOLLOW_ROUTING_KEY");
					if (dummyInfo != null && dummyInfo.equalsIgnoreCase("true"))
						{
							hasHollowKey = true;
							howllowKeyColIndex = i;
							// Attributes are copied into a new Hashtable so the replacement column
							// keeps them; null keys are skipped because Hashtable rejects them.
							Dictionary dict = new Hashtable();
							Enumeration e = cmds[i].getAttributesKeys();
							while(e!=null && e.hasMoreElements()){
								String hyun = (String)e.nextElement();
								if(hyun!=null)
									dict.put(hyun, cmds[i].getAttribute(hyun));
							}
							cmds[i] = new ColumnMetaData(cmds[i].getId(), cmds[i].getShortDescription(), cmds[i].getDescription(), cmds[i].getType(), cmds[i].getDefaultValue(), dict, false);
						}
				}
	       }
	    return result==null?null:(TableMetaData) result.clone();
	}
	
	protected TableMetaData getRemoteMetaData(String dataTableId) throws IWException,IOException{
		TableMetaData result;
		try {
			// The metadata call sends only the table id; an IWException is logged before being
			// rethrown, while an IOException passes to the constructor, which wraps it.
			result = (TableMetaData) iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, TABLE_METADATA_BYID_METHOD, new Object[] {dataTableId});
		}catch (IWException e) {
			LoggingService.getDefaultLogger().logError(this, e) ;
			throw e;
		}
		return result;
		
	}
	
	/**
	 * Returns the whole row for the keys; because checkException always throws, a null result
	 * means only that the remote call returned null.
	 */
	public Object[] get(Object[] keyValues) throws IWException {
		Object[] result = null;
		try {
			result = (Object[])iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, FULL_GET_METHOD, new Object[]{getId(), keyValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
		return result;
		
	}

	/**
	 * Sends the column index array as a third argument so the remote side returns only those
	 * columns.
	 */
	public Object[] get(Object[] keyValues, byte[] columnsIndex) throws IWException {
		internalLogDebug("GET  SEMPLICE in corso...");
		Object[] result = null;
		try {
			result = (Object[])iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, GET_METHOD, new Object[]{getId(), keyValues, columnsIndex});
		}catch (IWException iwe) {
			checkException(iwe);
		}
		return result;
		
	}

	/**
	 * Returns one Object[] per matching row for the named search.
	 */
	public Object[][] search(String searchId, Object[] keyValues) throws IWException {
		Object[][] result = (Object[][])null;
		try {
			result = (Object[][])iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, SEARCH_METHOD, new Object[]{getId(), searchId, keyValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
		return result;
		
	}

	public Object[][] filter(Object[] filterValues) throws IWException {
		Object[][] result = (Object[][])null;
		try {
			result = (Object[][])iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, FILTER_METHOD, new Object[]{getId(), filterValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
		return result;
		
	}

	public Object[][] multipleGet(Object[][] keysValuesArr) throws IWException {
		internalLogDebug("MULTIPLE GET  in corso...");
		Object[][] result = (Object[][])null;
		try {
			result = (Object[][])iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, MULTIPLE_FULL_GET_METHOD, new Object[]{getId(), keysValuesArr});
		}catch (IWException iwe) {
			checkException(iwe);
		}
		return result;
		
	}

	/**
	 * Unlike the single subscribe variants, failures from the inherited multiple subscribe pass
	 * through checkException.
	 */
	public void multipleSubscribe(Object[][] keysValuesArr, DataTableListener listener) throws IWException {
		internalLogDebug("Sottoscrizione MULTIPLA  in corso...");
		try {
			super.multipleSubscribe(keysValuesArr, listener);
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	public void subscribe(Object[] keyValues, DataTableListener listener) throws IWException {
		internalLogDebug("Sottoscrizione in corso...");
		super.subscribe(keyValues, listener);
	}

	public void subscribeFilter(Object[] keyValues, DataTableListener listener) throws IWException {
		internalLogDebug("Sottoscrizione Search in corso...");
		super.subscribeFilter(keyValues, listener);
	}

	public void subscribeSearch(String filterId, Object[] keyValues, DataTableListener listener) throws IWException {
		internalLogDebug("Sottoscrizione Search in corso...");
		super.subscribeSearch(filterId, keyValues, listener);
	}

	/**
	 * The channel argument is not checked. Anything other than a DataRow is ignored; a row
	 * carrying column indexes becomes a partial update, which applies the hollow-key reshaping,
	 * otherwise a full-row update, with this table passed as the source.
	 */
	public void update(SpecializedPublisher o, Object arg, int channel) {
	  	if(arg==null) return;
	  	if(arg instanceof DataRow){
	  		DataRow dataRow = (DataRow)arg;
	  		if(dataRow.getColumnsIndex()!=null){
	  		  	update(this, dataRow.getKeysValues(), dataRow.getColumnsIndex(), dataRow.getValues());  			
	  		}else{
	  		  	update(this, dataRow.getValues());
	  		}
	  	}
	}

	protected void onSubscribe(Object[] keyValues) throws IWException {
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, SUBSCRIBE_METHOD, new Object[]{getId(), keyValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	protected void onUnsubscribe(Object[] keyValues) throws IWException {
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, UNSUBSCRIBE_METHOD, new Object[]{getId(), keyValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	protected void onSubscribeFilter(Object[] keyValues) throws IWException {
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, SUBSCRIBE_FILTER_METHOD, new Object[]{getId(), keyValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	protected void onUnsubscribeFilter(Object[] keyValues) throws IWException {
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, UNSUBSCRIBE_FILTER_METHOD, new Object[]{getId(), keyValues});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	protected void onSubscribeSearch(String filterId, Object[] searchParams) throws IWException {
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, SUBSCRIBE_SEARCH_METHOD, new Object[]{getId(), filterId, searchParams});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	protected void onUnsubscribeSearch(String fitlerId, Object[] searchParams) throws IWException {
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, UNSUBSCRIBE_SEARCH_METHOD, new Object[]{getId(), fitlerId, searchParams});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}
 
	public void onMultipleSubscribe(Object[][] keysArray) throws IWException {
		// The explicit guard avoids building the message with the array length when debug is off;
		// internalLogDebug checks the flag again.
		if(isLoggingDebug()) internalLogDebug("ONMULTIPLESUBSCRIBE  in corso..."+(keysArray==null?"null":"[" +keysArray.length+"]"));
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, MULTIPLE_SUBSCRIBE_METHOD, new Object[]{getId(), keysArray});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}
	
	public void onMultipleUnsubscribe(Object[][] keysArray) throws IWException {
		internalLogDebug("ONMULTIPLEUNSUBSCRIBE  in corso...");
		try {
			iwDynamoProxy.callRemoteMethod(remoteServerBeanPath, MULTIPLE_UNSUBSCRIBE_METHOD, new Object[]{getId(), keysArray});
		}catch (IWException iwe) {
			checkException(iwe);
		}
	}

	public void update(DataTable dataTable, Object[] values) {
		super.update(dataTable, values);
	}
	
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		// An update with any null array is dropped silently.
		if(values!=null && keyValues!=null && columnsIndex!=null){
			// Example with keys [A,B,R], columns [1,2], values [x,y] and hollow index 3: the
			// inherited update receives keys [A,B], columns [1,2,3] and values [x,y,R]. With a
			// hollow key, keyValues must hold at least one element, as an empty array throws an
			// index exception.
			if(hasHollowKey){
				Object[] dummyVal = new Object[values.length+1];
				System.arraycopy(values, 0, dummyVal, 0, values.length);
				dummyVal[values.length]=keyValues[keyValues.length-1];
				byte[] dummyCols = new byte[columnsIndex.length+1];
				System.arraycopy(columnsIndex, 0, dummyCols, 0, columnsIndex.length);
				dummyCols[columnsIndex.length]=howllowKeyColIndex;
				Object[] dummyKeys = new Object[keyValues.length-1];
				System.arraycopy(keyValues, 0, dummyKeys, 0, keyValues.length-1);
				values=dummyVal;
				columnsIndex = dummyCols;
				keyValues=dummyKeys;
			}
			super.update(dataTable, keyValues, columnsIndex, values);
		}
	}

	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		// A null value or negative column index drops the update.
		if(value!=null && keyValues!=null && columnIndex>=0){
			// The hollow key turns the single-column change into a two-column partial update, e.g.
			// column 2 = v with keys [A,R] becomes keys [A], columns [2,3], values [v,R] when the
			// hollow index is 3.
			if(hasHollowKey){
				Object[] dummyVal = {value, keyValues[keyValues.length-1]};
				byte[] dummyCols = {columnIndex, howllowKeyColIndex};
				Object[] dummyKeys = new Object[keyValues.length-1];
				System.arraycopy(keyValues, 0, dummyKeys, 0, keyValues.length-1);
				super.update(dataTable, dummyKeys, dummyCols, dummyVal);
			}else{
				super.update(dataTable, keyValues, columnIndex, value);
			}
		}
	}
	
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		super.asyncUpdate(dataTable, values);
	}
	/**
	 * Every debug message in this class passes here, so nothing is logged unless isLoggingDebug is
	 * true.
	 */
	public void internalLogDebug(String msg){
		if(isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, msg);
	}
	
	/**
	 * Never returns normally: an IWException is rethrown as is, and any other exception is wrapped
	 * with code 111000 and kept as the cause, so a catch block calling this never falls through to
	 * its caller's return.
	 */
	protected void checkException(Exception e) throws IWException{
		if(e instanceof IWException){
			throw (IWException)e;
		}else{
			throw new IWException(e.getMessage(), 111000, e);
		}
		
	}

}

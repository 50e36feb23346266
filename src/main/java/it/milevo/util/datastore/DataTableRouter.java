/*
 * Presents several underlying data tables as one table, picking the target for each key through a
 * pluggable RoutingHelper and translating keys and values in both directions. Every routing call
 * first checks that the helper is set, then delegates to it. An optional trailing ROUTING_KEY
 * column, holding the byte index of the source table, is added to the metadata, to values returned
 * by the router and to keys converted back from a routed table. Metadata is cloned lazily from the
 * default routed table and cached. Starting starts each routed table not yet started; stopping
 * stops them all and reports any failures together at the end.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;

import java.util.Properties;

public class DataTableRouter extends DataTableImpl implements RoutingHelper {
	
	/**
	 * Wall-clock milliseconds recorded once beforeStartDataTable has started the routed tables.
	 */
	long startTime;
	
	/**
	 * Only takes effect together with routingKeyAppended; convertKeysForRouting then strips the
	 * trailing routing key before the helper sees the keys.
	 */
	boolean cleanKeysForced = false;
	
	/**
	 * Built on the first successful getTableMetaData call and reused afterwards; it stays null
	 * while the default routed table has no metadata.
	 */
	TableMetaData tableMetaData;
	
	/**
	 * Read at each conversion, but the metadata column is added only when the cache is first
	 * built, so this must be set before the first getTableMetaData call.
	 */
	boolean routingKeyAppended = false;
	
	/**
	 * Only adds the attribute HOLLOW_ROUTING_KEY="true" to the appended column; it has no effect
	 * unless routingKeyAppended is set.
	 */
	boolean hollowRoutingKey = false;
	
	boolean routingKey = false;
	
	/**
	 * Required by every routing method; while it is null, checkRoutingHelper logs and throws
	 * IWException 112003.
	 */
	RoutingHelper routingHelper;
	
	/**
	 * A non-empty value replaces the id in the cloned metadata; getDataTableId falls back to the
	 * default routed table's id.
	 */
	String dataTableId;
	
	/**
	 * Decides whether a null slot in the routed tables fails beforeStartDataTable or only logs a
	 * warning.
	 */
	boolean throwErrorOnNullDataTable = true;
	
	public DataTableRouter() {
		super();
	}

	public TableMetaData getTableMetaData() {

		// A null result is not cached, so a failed lookup, which only prints its stack trace, is
		// retried on the next call.
		if(tableMetaData==null){
			
			DataTable dataTable = null;
			try
			{
				dataTable = getDefaultRoutedDataTable();
			}
			catch (IWException e)
			{
				e.printStackTrace();
			}
			if(dataTable==null || dataTable.getTableMetaData()==null) return null;
			
			synchronized(this) {
				
				TableMetaData dummy = dataTable.getTableMetaData();
				
				// The id and column changes below are applied to the clone, and the column array
				// is replaced, not changed in place.
				dummy = (TableMetaData)dummy.clone();
				if(dataTableId!=null && dataTableId.length()>0)
					dummy.id=dataTableId;
	
				if(routingKeyAppended){
					
					ColumnMetaData cmd = new ColumnMetaData("ROUTING_KEY",null,"java.lang.Byte",new Byte((byte)0),new Properties(),true);
					if(hollowRoutingKey)
						cmd.getAttributes().put("HOLLOW_ROUTING_KEY",""+hollowRoutingKey);
	
					// For example, 3 columns give a 4-slot array with ROUTING_KEY (type Byte,
					// default 0) at index 3.
					ColumnMetaData[] cmds = new ColumnMetaData[dummy.columnsMetaData.length+1];
					System.arraycopy(dummy.columnsMetaData, 0, cmds, 0, dummy.columnsMetaData.length);
					cmds[dummy.columnsMetaData.length] = cmd;
					dummy.columnsMetaData = cmds;
	
				}
				
				tableMetaData = dummy;
			}
			
		}
		
		return tableMetaData;
	}

	// =========================================
	//
	// get / multiple get
	//
	// =========================================

	public Object[] get(Object[] keyValues) throws IWException {

		if (getTableMetaData().getTransactionalGetAvailable() == false)
			throw new IWException("Transactional Get not available", 112006);

		// Routing is decided on the keys as received, while the routed table gets the converted
		// keys, which may lack the routing key.
		DataTable dataTable = getRoutedDataTable(keyValues);
		Object[] convKeys = convertKeysForRouting(keyValues);

		// An unroutable key yields a null row and a warning rather than an exception.
		if (dataTable == null) {

			internalLogWarning("Unable to route 'get'[1] request for "+DataTools.arrayToString(keyValues));
			return null;
		}

		// Converting the row appends the source table's index when routingKeyAppended is set, so
		// the caller sees the ROUTING_KEY value last.
		return convertValuesFromRouting(dataTable, dataTable.get(convKeys));
	}

	public Object[] get(Object[] keyValues, byte[] columnsIndex) throws IWException {

		if (getTableMetaData().getTransactionalGetAvailable() == false)
			throw new IWException("Transactional Get not available", 112006);

		DataTable dataTable = getRoutedDataTable(keyValues);
		Object[] convKeys = convertKeysForRouting(keyValues);

		if (dataTable == null) {

			internalLogWarning("Unable to route 'get'[2] request for "+DataTools.arrayToString(keyValues));
			return null;
		}

		// The column-subset conversion goes straight to the helper, so no routing key is appended
		// to the result here.
		return convertValuesFromRouting(dataTable, columnsIndex, dataTable.get(convKeys, columnsIndex));
	}

	// =========================================
	//
	// filter
	//
	// =========================================

	public Object[][] filter(Object[] filterValues) throws IWException {

		// The capability check comes first, so a disabled feature reports 112006 and an enabled
		// one 112003.
		if (getTableMetaData().getTransactionalFilterAvailable() == false)
			throw new IWException("Transactional Filter not available", 112006);

		throw new IWException("Transactional Filter available but non implemented", 112003);
	}

	public Object[][] search(String filterId, Object[] searchParams) throws IWException {

		if (getTableMetaData().getTransactionalSearchAvailable() == false)
			throw new IWException("Transactional Search not available", 112006);

		throw new IWException("Transactional Search available but non implemented", 112003);
	}

	// =========================================
	//
	// update
	//
	// =========================================

	public void update(DataTable dataTable, Object[] values) {

		try {
			// Values from the routed table get its index appended before the superclass sees them;
			// an IWException is only logged, so the caller is not told.
			Object[] dummy = convertValuesFromRouting(dataTable, values); 
			super.update(dataTable, dummy);
		} catch (IWException e) {

			internalLogWarning("Update not handled [1]");
		}
	}

	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {

		try {
			Object[] dummy = convertValuesFromRouting(dataTable, columnsIndex, values);
			// Keys are extended with the source table's index so they match this router's own key
			// layout.
			Object[] dummyKeys = convertKeysFromRouting(dataTable,keyValues);
			super.update(dataTable, dummyKeys, columnsIndex, dummy);
			
		} catch (IWException e) {

			internalLogWarning("Update not handled [2]");
		}
	}

	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {

		try {
			// Same as the full update, but for one column; only the keys get the routing index.
			Object dummy = convertValueFromRouting(dataTable, columnIndex, value);
			Object[] dummyKeys = convertKeysFromRouting(dataTable,keyValues);
			super.update(dataTable, dummyKeys, columnIndex, dummy);
		} catch (IWException e) {

			internalLogWarning("Update not handled [3]");
		}
		
	}
 
	public void asyncUpdate(DataTable dataTable, Object[] values) {

		try {

			// Converted like the synchronous full-row update; failures are only logged.
			Object[] dummy = convertValuesFromRouting(dataTable, values);
			super.asyncUpdate(dataTable, dummy);

		} catch (IWException e) {

			internalLogWarning("asyncUpdate not handled");
		}
	}


	// =========================================
	//
	// subscribe
	//
	// =========================================

	protected void onSubscribe(Object[] keyValues) throws IWException {

		if (getTableMetaData().getSubscriptionsAvailable() == false)
			throw new IWException("Subscribe not available", 112006);

		DataTable dataTable = getRoutedDataTable(keyValues);
		Object[] convKeys = convertKeysForRouting(keyValues);

		if (dataTable == null) {

			internalLogWarning("Unable to route subscription for "+DataTools.arrayToString(keyValues));
			return;
		}

		// The router passes itself as the subscriber of the routed table.
		dataTable.subscribe(convKeys, this);
	}

	protected void onUnsubscribe(Object[] keyValues) throws IWException {

		if (getTableMetaData().getSubscriptionsAvailable() == false)
			throw new IWException("Unsubscribe not available", 112006);

		DataTable dataTable = getRoutedDataTable(keyValues);
		Object[] convKeys = convertKeysForRouting(keyValues);

		if (dataTable == null) {

			internalLogWarning("Unable to route unsubscription for "+DataTools.arrayToString(keyValues));
			return;
		}

		// Mirrors onSubscribe, so the same keys must route to the same table to undo a
		// subscription.
		dataTable.unsubscribe(convKeys, this);
	}
	// =========================================
	//
	// subscribe Filter
	//
	// =========================================

	protected void onSubscribeFilter(Object[] searchParams) throws IWException {

		if (getTableMetaData().getFilterSubscriptionsAvailable() == false)
			throw new IWException("Subscribe Filter not available", 112006);

		throw new IWException("Subscribe Filter available but non implemented", 112003);
	}

	protected void onUnsubscribeFilter(Object[] searchParams) throws IWException {

		if (getTableMetaData().getFilterSubscriptionsAvailable() == false)
			throw new IWException("Unsubscribe filter not available", 112006);

		throw new IWException("Unsubscribe filter available but non implemented", 112003);
	}

	protected void onSubscribeSearch(String filterId, Object[] searchParams) throws IWException {

		if (getTableMetaData().getSearchSubscriptionsAvailable() == false)
			throw new IWException("Subscribe search not available", 112006);

		throw new IWException("Subscribe search available but non implemented", 112003);
	}

	protected void onUnsubscribeSearch(String filterId, Object[] searchParams) throws IWException {

		if (getTableMetaData().getSearchSubscriptionsAvailable() == false)
			throw new IWException("Unsubscribe search not available", 112006);

		throw new IWException("Unsubscribe search available but non implemented", 112003);
	}

	// =========================================
	//
	// start / stop
	//
	// =========================================

	protected void beforeStartDataTable() throws IWException {

		// All slots are checked before any table is started, so when a null slot throws, no routed
		// table has been started by this call.
		if (getRoutedDataTables() == null) {

			IWException iwe = new IWException("dataTables not set for routing!");
			internalLogError(iwe);
			throw iwe;
		}

		for (int i = 0; i < getRoutedDataTables().length; i++) {

			if (getRoutedDataTables()[i] == null) {
				
				if (throwErrorOnNullDataTable) {

				IWException iwe = new IWException("dataTable [" + i + "] not set for routing!");
				internalLogError(iwe);
				throw iwe;
				} else {
	
					internalLogWarning("dataTable [" + i + "] not set for routing!");
				}
			}
		}

		// Null slots, allowed when throwErrorOnNullDataTable is false, and tables already started
		// are skipped.
		for (int i = 0; i < getRoutedDataTables().length; i++) {

			if (getRoutedDataTables()[i] != null && !getRoutedDataTables()[i].isStarted())
				getRoutedDataTables()[i].startDataTable();
		}

		startTime = System.currentTimeMillis();

	}

	protected void afterStopDataTable() throws IWException {

		if (getRoutedDataTables() == null) {

			internalLogWarning("Nothing to stop, datatables not set");
			return;
		}

		boolean hasErrors = false;

		// A failing table does not stop the loop; the others are still stopped and one aggregate
		// error is thrown afterwards.
		for (int i = 0; i < getRoutedDataTables().length; i++) {

			if (getRoutedDataTables()[i] != null && getRoutedDataTables()[i].isStarted()) {

				try {

					getRoutedDataTables()[i].stopDataTable();

				} catch (IWException e) {

					hasErrors = true;
					internalLogError("dataTable [" + i + "] not stoped corretcly.");
				}
			}
		}

		if (hasErrors) {

			IWException iwe = new IWException("One or more datatables not stoped correctly!");
			internalLogError(iwe);
			throw iwe;
		}

	}
	
	// =========================================
	//
	// multiple operations
	//
	// =========================================
	
	public Object[][] multipleGet(Object[][] keysArray) throws IWException {
		
		if (keysArray == null || getRoutedDataTables()==null) return null;
		
		// per routed table: the key positions, with the count kept in the last slot
		int[][] dummy = new int[getRoutedDataTables().length][];
		
		for(int i = 0; i< dummy.length;i++){
			// Each bucket holds up to one position per key plus the counter slot, so even if all
			// keys go to one table it cannot overflow.
			dummy[i] = new int[keysArray.length + 1];
		}
		
		for (int i = 0; i < keysArray.length; i++) {
			
			// A negative index means the key could not be routed, and its result stays null.
			byte idx = getRoutedDataTableIndex(keysArray[i]); // idx nel dataTables...
			if(idx>=0){
				// The last slot is both the counter and the next write position: keys k0,k1,k2
				// routed to tables 1,0,1 give bucket 1 = [0,2,0,2] and bucket 0 = [1,0,0,1].
				dummy[idx][dummy[idx][dummy[idx].length-1]++] = i;
			}
		}
		
		Object[][] allValues = new Object[keysArray.length][]; 
		
		for(int i = 0;i< dummy.length;i++){
			
			int len = dummy[i][dummy[i].length-1];
			if(len>0 && getRoutedDataTables()[i]!=null){
				
				Object[][] dummyKeys = new Object[len][];
				
				for(int j=0;j<len;j++){
					dummyKeys[j]=convertKeysForRouting(keysArray[dummy[i][j]]);
				}
				
				// One batched call per routed table that received at least one key.
				Object[][] values = getRoutedDataTables()[i].multipleGet(dummyKeys);
				
				// Results are matched by position, so result j of table i fills slot dummy[i][j];
				// on a count mismatch that table fills nothing and a warning is logged only if it
				// returned some rows.
				if(values!=null && values.length==len){
					
					for(int j=0;j<len;j++){
						allValues[dummy[i][j]] = convertValuesFromRouting(getRoutedDataTables()[i],values[j]);
					}
					
				} else if (values!= null && values.length>0 && values.length!=len) {
					
					internalLogWarning("Values returned not as expected!");
				}
			}
		}
		
		// Same length as keysArray, with null where a key was not routed or its table returned
		// nothing usable.
		return allValues;
	}

	protected void onMultipleSubscribe(Object[][] keysArray) throws IWException {
		// Passed to the superclass unchanged, with no routing or key conversion.
		super.onMultipleSubscribe(keysArray);
	}
	
	protected void onMultipleUnsubscribe(Object[][] keysArray) throws IWException {
		super.onMultipleUnsubscribe(keysArray);
	}

	// ==============================================================
	//
	// implementazione di RoutingHelper
	//
	// ==============================================================
	
	public RoutingHelper getRoutingHelper() {
		return routingHelper;
	}

	public void setRoutingHelper(RoutingHelper routingHelper) {
		this.routingHelper = routingHelper;
	}


	public DataTable[] getRoutedDataTables() throws IWException {
		
		// This and the following helper methods only add the null-helper check before delegating.
		checkRoutingHelper();
		return routingHelper.getRoutedDataTables();
	}


	public DataTable getDefaultRoutedDataTable() throws IWException {
		
		checkRoutingHelper();
		return routingHelper.getDefaultRoutedDataTable();
	}

	public DataTable getRoutedDataTable(Object[] keyValues) throws IWException {
		
		checkRoutingHelper();
		return routingHelper.getRoutedDataTable(keyValues);
	}
	
	public byte getRoutedDataTableIndex(Object[] keyValues) throws IWException {
		
		checkRoutingHelper();
		return routingHelper.getRoutedDataTableIndex(keyValues);
	}	

	public Object[] convertKeysForRouting(Object[] keyValues) throws IWException {
		
		checkRoutingHelper();
		if (keyValues == null)
			return null;
		
		// The caller's array is never changed; a shorter copy is made when the key must be
		// stripped.
		Object[] dummyKeys = keyValues;
		
		// drop the appended routing key before handing the keys on
		if(routingKeyAppended && cleanKeysForced && dummyKeys.length==getTableMetaData().getDataTableKeysIndex().length){
			dummyKeys = new Object[dummyKeys.length-1];
			System.arraycopy(keyValues, 0, dummyKeys, 0, dummyKeys.length);
		}
		
		return routingHelper.convertKeysForRouting(dummyKeys);
	}

	public Object[] convertKeysFromRouting(DataTable dataTable,Object[] keyValues) throws IWException {
		
		checkRoutingHelper();
		if (keyValues == null)
			return null;
		
		// Here the helper converts first and the index is appended afterwards, e.g. keys [a,b]
		// from table 2 become [a,b,(byte)2].
		Object[] dummyKeys = routingHelper.convertKeysFromRouting(dataTable,keyValues);
		
		if(routingKeyAppended){
			Object[] convKeys = dummyKeys;
			dummyKeys = new Object[convKeys.length+1];
			System.arraycopy(convKeys, 0, dummyKeys, 0, convKeys.length);
			dummyKeys[convKeys.length] = new Byte(getDataTableIndex(dataTable));
		}
		
		return dummyKeys;
	}

	public Object[] convertValuesFromRouting(DataTable dataTable,Object[] values) throws IWException {
		
		checkRoutingHelper();
		if (values == null)
			return null;
		
		Object[] dummy = values;
		
		// Unlike keys, the index is appended before the helper runs, so the helper receives the
		// extended row.
		if(routingKeyAppended){
			dummy = new Object[dummy.length+1];
			System.arraycopy(values, 0, dummy, 0, values.length);
			dummy[values.length] = new Byte(getDataTableIndex(dataTable));
		}

		return routingHelper.convertValuesFromRouting(dataTable, dummy);
	}
	
	public Object[] convertValuesFromRouting(DataTable dataTable,byte[] columnsIndex, Object[] values) throws IWException {

		checkRoutingHelper();
		return routingHelper.convertValuesFromRouting(dataTable, columnsIndex, values);
	}
	
	public Object convertValueFromRouting(DataTable dataTable,byte columnIndex, Object value) throws IWException {

		checkRoutingHelper();
		return routingHelper.convertValueFromRouting(dataTable, columnIndex, value);
	}

	public byte getDataTableIndex(DataTable dataTable) throws IWException {
		
		checkRoutingHelper();
		return routingHelper.getDataTableIndex(dataTable);
	}
	
	public byte getDataTableIndex(String dataTableId) throws IWException {
		
		checkRoutingHelper();
		return routingHelper.getDataTableIndex(dataTableId);
	}

	/**
	 * Logs before throwing, so every missing-helper failure is recorded even if the caller catches
	 * it.
	 */
	protected void checkRoutingHelper() throws IWException {
		
		if (routingHelper == null) {

			IWException iwe = new IWException("routingHelper not set", 112003);
			internalLogError(iwe);
			throw iwe;
		}
	}	
	
	public boolean isCleanKeysForced() {
		return cleanKeysForced;
	}

	public void setCleanKeysForced(boolean cleanKeysForced) {
		this.cleanKeysForced = cleanKeysForced;
	}

	public String getDataTableId() {
		try {
			// The fallback id is not stored, and an IWException while looking it up leaves the
			// result null.
			if(dataTableId==null && getDefaultRoutedDataTable()!=null)
				return getDefaultRoutedDataTable().getTableMetaData().getId();
		} catch (IWException e) {}
		return dataTableId;
	}

	public void setDataTableId(String dataTableId) {
		this.dataTableId = dataTableId;
	}

	public boolean isRoutingKeyAppended() {
		return routingKeyAppended;
	}

	/**
	 * Has no effect on metadata already cached by getTableMetaData.
	 */
	public void setRoutingKeyAppended(boolean routingKeyAppended) {
		this.routingKeyAppended = routingKeyAppended;
	}

	public boolean isHollowRoutingKey() {
		return hollowRoutingKey;
	}

	public void setHollowRoutingKey(boolean hollowRoutingKey) {
		this.hollowRoutingKey = hollowRoutingKey;
	}
	
	public boolean isThrowErrorOnNullDataTable() {
		return throwErrorOnNullDataTable;
	}

	public void setThrowErrorOnNullDataTable(boolean throwErrorOnNullDataTable) {
		this.throwErrorOnNullDataTable = throwErrorOnNullDataTable;
	}
}

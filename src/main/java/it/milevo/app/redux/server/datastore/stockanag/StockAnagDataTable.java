/*
 * Serves stock master-data rows by fetching them from an injected anag agent and reshaping them to
 * this table's column layout. Each get converts its keys to BigDecimal numbers and passes them to
 * the agent's getAnag. Each returned OrderedDictionary then becomes an Object array through
 * convertMappedValues, using column metadata loaded lazily from the XML path. The agent must be
 * set through setStockAnagAgent before any lookup with non-null keys.
 */
package it.milevo.app.redux.server.datastore.stockanag;

import it.milevo.app.redux.server.agents.AbstractAnagAgent;
import it.milevo.app.redux.server.datastore.BaseDataTable;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;

import java.math.BigDecimal;
import java.util.Dictionary;

public class StockAnagDataTable extends BaseDataTable {
	
	private AbstractAnagAgent stockAnagAgent;
	private TableMetaData tableMetaData;
	/**
	 * Column metadata attribute whose value names the dictionary key to read; columns without it
	 * stay null in converted rows.
	 */
	private String dbProviderAttributeName = "DBPROVIDERID";
	
	/* =============  setters and getters =============== */
	
	

	public AbstractAnagAgent getStockAnagAgent() {
		return stockAnagAgent;
	}

	public void setStockAnagAgent(AbstractAnagAgent anagAgent) {
		this.stockAnagAgent = anagAgent;
	}

	/* =============  methods =============== */
	
	@Override
	public Object[] get(Object[] keyValues) throws IWException {
		final String idm = "StockAnagDataTable.get(Object[]) - ";
		
		if (isLoggingDebug()){
			MilevoLog.logDebug(this, idm + "params are " + ServerUtil.parseObject(keyValues));
		}
		
		if (keyValues == null){
			MilevoLog.logWarning(this, idm + " Object array passed as parameter is null ");
			return null;
		}
		
		// Each key is mapped to a BigDecimal by the base class; an empty key array still reaches
		// the agent.
		final Number[] param = new Number[keyValues.length];
		
		for (int x=0; x < param.length; x++){
			param[x] = (Number) super.mapSingleElement(keyValues[x], BigDecimal.class);
		}
				
		Object[] result = stockAnagAgent.getAnag(param);
			
		if (result == null || result.length == 0){
			if (isLoggingDebug()){
				MilevoLog.logDebug(this, idm + " result from db is null. Input Parameters are " + ServerUtil.parseObject(param));
			}
			
			return null;
		}

		// Only the first dictionary is used, even if the agent returns several rows.
		final OrderedDictionary orderedDictionary = (OrderedDictionary) result[0];
	
		return convertMappedValues(orderedDictionary);
	}
	
	/**
	 * Projects the row from get onto the requested columns: columnsIndex {3, 0} yields the row's
	 * fourth value, then its first. Returns null when no row is found.
	 */
	public Object[] get(Object[] keyValues, byte[] columnsIndex)
			throws IWException {
		final Object[] tmpObj = get(keyValues);
		if (tmpObj == null){
			return null;
		}
		
		final Object[] retObj = new Object[columnsIndex.length];
		
		for (int x=0; x < retObj.length; x++){
			retObj[x] = tmpObj[columnsIndex[x]];
		}
		
		return retObj;
	}

	@Override
	public Object[][] multipleGet(Object[][] keysArray) throws IWException {
		final String idm = "StockAnagDataTable.multipleGet(Object[][]) - ";
		
		if (isLoggingDebug()){
			MilevoLog.logDebug(this, idm + " params are " + ServerUtil.parseObject(keysArray));
		}	
		
		if (keysArray == null){
			MilevoLog.logWarning(this, idm + " Object array passed as parameter is null ");
			return null;
		}
	
		final Number[] param = new Number[keysArray.length];
			
		for (int x=0; x < param.length; x++){
			// Only the first element of each key row is used, and it must be a String for the cast
			// to succeed.
			param[x] = (Number) super.mapSingleElement((String)keysArray[x][0], BigDecimal.class);
		}
		
		Object[] result = stockAnagAgent.getAnag(param);
		
		if (result == null || result.length == 0  || result[0] == null){
			if (isLoggingDebug()){
				MilevoLog.logDebug(this, idm + " result from db is null. Input Parameters are " + ServerUtil.parseObject(param));
			}
			
			return null;
		}
		
		// One converted row per entry the agent returned, in the agent's order.
		final Object[][] retObj =  new Object[result.length][];
		
		for (int x=0; x < result.length; x++){
			final OrderedDictionary orderedDictionary = (OrderedDictionary) result[x];
			retObj[x] = convertMappedValues(orderedDictionary);
		}
	
		return retObj;
	}

	
	@Override
	public TableMetaData getTableMetaData() {
		// Metadata is loaded once and cached. If loading fails, the error is logged and the field
		// stays null, so the next call retries. A missing XML path logs a warning on every call.
		if (this.tableMetaData == null && getXmlPath() != null) {
			try {
				   tableMetaData = DataTableXmlUtil.loadXmlMetaData(getXmlPath());
			} catch (IWException iwe) {
				   internalLogError("Error loading TableMetaData!");
			}
		} else if (this.getXmlPath() == null) {
			   internalLogWarning("xmlMetaDataDefPath not set!");
		}
		return tableMetaData;
	}
	
	/**
	 * Takes a dictionary passed by agent and converts it to a simple solid Object array matching tableMetaData columns.
	 * @param valuesDict Dictionary
	 * @return Object[]	 
	 */
	protected Object[] convertMappedValues (final Dictionary valuesDict){
		Object[] values = new Object[getTableMetaData().getColumnsCount()];
		
		if (valuesDict == null){
			return null;
		}
		
		// Column i is filled from the dictionary entry named by its DBPROVIDERID attribute, then
		// converted to the column's class type. If conversion throws, the raw value is kept and a
		// warning is logged.
		for (byte i=0; i < values.length;i++){
			final Object dbFieldName = getTableMetaData().getColumnMetaData(i).getAttribute(dbProviderAttributeName);
			
			if (dbFieldName != null){
				values[i] = valuesDict.get(dbFieldName);
				try{
					values[i] = DataTools.normalizeObjectsType(values[i], getTableMetaData().getColumnMetaData(i).getClassType());
				}catch(Exception e){
					internalLogWarning("Problem while normalizing data: ["+values[i]+"]["+getTableMetaData().getColumnMetaData(i).getClass()+"] in field ["+dbFieldName+"]");
					internalLogDebug(e);
					e.printStackTrace();
				}
			}
		}
		
		return values;
	}
}

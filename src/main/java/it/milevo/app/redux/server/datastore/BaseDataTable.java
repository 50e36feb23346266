/*
 * Extends DataTableImpl with column metadata loaded from an XML file and converts incoming row
 * values into the Java types that metadata declares. Setting the XML path loads the TableMetaData
 * at once, and the mapping methods read it for every value, so the path must be set before any
 * mapping. mapObjectArrayToDataTable converts values in place, by explicit column indexes or by
 * position, and hands each conversion to mapSingleElement. mapSingleElement uses the configured
 * date format between Date and String.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseDataTable extends DataTableImpl {
	
	private String xmlPath = null;
	private TableMetaData tmd;
	/**
	 * SimpleDateFormat in mapSingleElement uses this pattern, so it must be set before any
	 * conversion between Date and String, because a null pattern makes SimpleDateFormat throw.
	 */
	private String dateFormat;

	public String getDateFormat()
	{
		return dateFormat;
	}
	
	public void setDateFormat(String IN_dateFormat)
	{
		dateFormat = IN_dateFormat;
	}
	

	protected void setTableMetaData( TableMetaData IN_tableMetaData ) {
		this.tmd = IN_tableMetaData;
	}
	
	
	
	public TableMetaData getTableMetaData() {
		  return tmd;
	}

	public String getXmlPath() {
		return xmlPath;
    }
	
	
	public void setXmlPath(String IN_XmlPath) {
		   this.xmlPath = IN_XmlPath;
		   // Loading happens here, so changing the path replaces the metadata at once.
		   createDataTable();
		   if (isLoggingDebug()) MilevoLog.logDebug(this,tmd.getInfos());   
	}
	
	protected void beforeStartDataTable() throws IWException{
    	if (isLoggingDebug()) MilevoLog.logDebug(this, "==========>StockAnagDataTable.beforeStartDataTable" );
    	   
	}
    
    protected void afterStopDataTable() throws IWException{
   }	
  
	/**
	 * Any failure while reading or parsing the XML is logged and leaves the metadata null instead
	 * of propagating.
	 */
	public void createDataTable(){
		if (isLoggingDebug()) MilevoLog.logDebug(this, "==========>BaseDataTable.createDataTable" );
			
		 
		try {
			tmd = DataTableXmlUtil.loadXmlMetaData(this.xmlPath);
					
		} catch(Exception ex) {
				MilevoLog.logError(this,ex);
				tmd = null;
		}
		
	}
			
			
	/**
	 * IN_columnsIndex[x] gives the column of IN_values[x], so both arrays are read at the same
	 * positions and the index array must be at least as long as the values. The input array itself
	 * is modified and returned.
	 */
	protected Object[] mapObjectArrayToDataTable(Object[] IN_values,byte[] IN_columnsIndex) throws IWException
	{
		String idm  = "BaseDataTable.mapObjectArrayToDataTable(Object[]) - ";

		try {
			ColumnMetaData[] cmd = this.getTableMetaData().getColumnsMetaData();

			for (int x = 0; x < (IN_values).length; x++){
				if (isLoggingDebug()) MilevoLog.logDebug(this,"Infos are " + cmd[IN_columnsIndex[x]].getInfos());
				if (isLoggingDebug()) MilevoLog.logDebug(this,"Description is " + cmd[IN_columnsIndex[x]].getDescription());
				if (isLoggingDebug()) MilevoLog.logDebug(this,"Value at begin is #"+IN_values[x]+"#" );
				if (IN_values[x]!=null) 
				{
					// Empty strings are stored as null and skip conversion.
					if(IN_values[x] instanceof String && IN_values[x].equals("")){
						IN_values[x]=null;
					}
					else
					{
						if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "begin convert #"+IN_values[x]+ "# - " + IN_values[x].getClass() +" to final value" + cmd[IN_columnsIndex[x]].getClassType());
						// A value is left unchanged only when its class equals the column type or
						// is a subtype of it. Otherwise it goes first to the PROVIDERTYPE class,
						// then to the column type.
						if(!cmd[IN_columnsIndex[x]].getClassType().isAssignableFrom(IN_values[x].getClass())){
							if (isLoggingDebug()) MilevoLog.logDebug(this, idm + "first step of convert #"+IN_values[x]+ "# to " + cmd[IN_columnsIndex[x]].getAttribute("PROVIDERTYPE"));
							// PROVIDERTYPE holds a class name; if that class cannot be loaded, the
							// ClassNotFoundException becomes an IWException with code 111000.
							IN_values[x]=this.mapSingleElement(
									IN_values[x],
									Class.forName((String) cmd[IN_columnsIndex[x]].getAttribute("PROVIDERTYPE"))
									);
							// A null from the first step stays null.
							if(IN_values[x]!=null){					
								if (isLoggingDebug()) MilevoLog.logDebug(this,idm + "After first step value is #"+IN_values[x]+ "#");
								IN_values[x]=this.mapSingleElement(IN_values[x], cmd[IN_columnsIndex[x]].getClassType());												    
								if (isLoggingDebug()) MilevoLog.logDebug(this,idm + "Value at the end is: "+IN_values[x]);
							}
						}
					}
				}
			}
			return IN_values; 
	    }
		catch (ClassNotFoundException ex){
			MilevoLog.logError(this,ex);
    		throw new IWException(idm + ex.getMessage(), 111000,ex);
		}
		catch (IWException ex){
			throw ex;
		}
	}
	
	
	/**
	 * 
	 * Metodo utilizzato per effettuare la mappatura da Object[] 
	 */	
	protected Object[] mapObjectArrayToDataTable(Object[] IN_values) throws IWException
	{
		// Maps value x to column x, so values must follow the metadata column order.
		byte[]columnsIndex = new byte[IN_values.length];
		for (byte x = 0; x < (IN_values).length; x++)
			columnsIndex[x] = x;
		return mapObjectArrayToDataTable(IN_values, columnsIndex);		
	}
	
	
	
	/**
	 * 
	 * Metodo utilizzato per effettuare la mappatura di un singolo elemento
	 */	
	protected Object mapSingleElement(Object IN_value,Class IN_classResult)  throws IWException
	{
		String idm  = "BaseDataTable.mapSingleElement(Object,Class) - ";
		Constructor cs;
		
		if (IN_value==null)
			return null;
		if (isLoggingDebug()) MilevoLog.logDebug(this,"in mapSingleElement value " + IN_value + " - final class " + IN_classResult.toString());
		try{

			// Branches are tried in order: already assignable, then String, Number and Date
			// targets; any other target type falls through to the IWException at the end.
			if(IN_classResult.isAssignableFrom(IN_value.getClass())){
				return IN_value;
			}//Converto da Object.class a String class
			else if(String.class.isAssignableFrom(IN_classResult)){
				// A Date becomes text through dateFormat, and any other value through toString.
				if(Date.class.isAssignableFrom(IN_value.getClass())){
					SimpleDateFormat m_dateFormat = new SimpleDateFormat(dateFormat);
					return m_dateFormat.format((Date)IN_value);
				}
				else{
					return IN_value.toString();
				}
			}//Converto da stringa a numerico e da Date a numerico
			else if(Number.class.isAssignableFrom(IN_classResult)){
				if(Date.class.isAssignableFrom(IN_value.getClass())){
					return new Long(((Date)IN_value).getTime());
				}
				else{
					// Numeric targets are built through their String constructor, so Integer with
					// "42" gives 42; a Date gives its milliseconds as a Long instead.
					cs=IN_classResult.getConstructor(new Class[]{String.class});
					return cs.newInstance(new Object[]{IN_value.toString()});
				}
			}//Converto da Stringa a Date e da int/long/Integer/Longa a Date
			else if(java.util.Date.class.isAssignableFrom(IN_classResult)){
			// A Number is taken as milliseconds since the epoch; anything else is parsed with
			// dateFormat and passed as a long to the target class's constructor, so the target
			// needs a (long) constructor.
			if(Number.class.isAssignableFrom( IN_value.getClass())){
				return new Date(((Number)IN_value).longValue());
				}
				else{
					if(IN_value.equals("")){
						return null;
					}else{
					SimpleDateFormat m_dateFormat = new SimpleDateFormat(dateFormat);
					long whatTime=m_dateFormat.parse(IN_value.toString()).getTime();
					cs=IN_classResult.getConstructor(new Class[]{long.class});
					return cs.newInstance(new Object[]{new Long(whatTime)});
					}
				}
			}
		}	
		
		catch (NoSuchMethodException ex){
			MilevoLog.logError(this,ex);
    		throw new IWException(idm + ex.getMessage(), 111000,ex);
		}
		catch (InstantiationException ex){
			MilevoLog.logError(this,ex);
    		throw new IWException(idm + ex.getMessage(), 111000,ex);
		}
		catch (IllegalAccessException ex){
			MilevoLog.logError(this,ex);
    		throw new IWException(idm + ex.getMessage(), 111000,ex);
		}
		catch (InvocationTargetException ex){
			MilevoLog.logError(this,ex.getTargetException());
			MilevoLog.logError(this,ex);
    		throw new IWException(idm + ex.getMessage(), 111000,ex);
		}
		catch (ParseException ex)
		{
			MilevoLog.logError(this,idm +ex);
			throw new IWException(idm + ex.getMessage(), 111000,ex);
						
		}
    	throw new IWException(idm + "We cannot manage input parameter class type: "+IN_value.getClass(), 111000);

	}
	
	
	
	
	
	
	
	
	
	
}

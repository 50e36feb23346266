package it.milevo.app.redux.application.dde.util;

import it.milevo.app.redux.util.ReduxRegionalFormatUtil;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Class that handle catalogs for DDE service. <br>
 */
public class ReduxDDEUtil extends DDEUtil
{
    /** delimitator symbol for item */
    protected static String reduxDelimitatorItem = "?";
    /** openent symbol for array */
    protected static String arrayOpenSymbol = "[";
    /** closing symbol for array  */
    protected static String arrayCloseSymbol = "]";
    /** string that will be used for obtain the easy maxSequence */
    protected static String reduxLastStringForSubMap = "z";

    /**
     * Set the maxSequence string for the HashMap
     * @param IN_value string value
     */
    public static void setReduxLastStringForSubMap(final String IN_value)
    {
        reduxLastStringForSubMap = IN_value;
    }

    /**
     * Get the maxSequence for the HashMap
     * @return the maxSequence for the HashMap (usually "z")
     */
    public static String getReduxLastStringForSubMap()
    {
        return reduxLastStringForSubMap;
    }

    /**
     * Set the arrayOpenSymbol symbol , openent array symbols for item 
     * @param IN_arrayOpenSymbol string value
     */
    public static void setArrayOpenSymbol(final String IN_arrayOpenSymbol)
    {
        // The array symbols are static, so a change affects every key built afterwards by any
        // instance.
        arrayOpenSymbol = IN_arrayOpenSymbol;
    }

    /**
     * Get the arrayOpenSymbol symbol for item
     * @return the arrayOpenSymbol symbol for item
     */
    public static String getArrayOpenSymbol()
    {
        return arrayOpenSymbol;
    }

    /**
     * Set the arrayCloseSymbol symbol , closing array symbols for item 
     * @param IN_arrayCloseSymbol string value
     */
    public static void setArrayCloseSymbol(final String IN_arrayCloseSymbol)
    {
        arrayCloseSymbol = IN_arrayCloseSymbol;
    }
    
    /**
     * Get the arrayCloseSymbol symbol for item
     * @return  the arrayCloseSymbol symbol for item
     */
    public static String getArrayCloseSymbol()
    {
        return arrayCloseSymbol;
    }

    /**
     * Set the delimitator symbol for item (default ?)
     * @param IN_value  the delimitator symbol for item
     */
    public static void setReduxDelimitatorItem(final String IN_value)
    {
        // The delimiter is static and shared; changing it alters every key getItemKey builds
        // afterwards.
        reduxDelimitatorItem = IN_value;
    }
    
    /**
     * Get the delimitator symbol for item (default ?)
     * @return  the delimitator symbol for item
     */
    public static String getReduxDelimitatorItem()
    {
        return reduxDelimitatorItem;
    }
    
    /** presentationType value */
	final protected String presentationType = "PRESENTATIONTYPE";
    
    /**
     * Obtain the correct key related to the hashmap
     * @param IN_keys   keys to use for levels
     * @param IN_lastKey    last key (deeper level)
     * @return correct key related to the hashmap
     */
    public static String getItemKey(final Object[] IN_keys, final String IN_lastKey)
    {
        // With the default delimiter, keys {"A", 5} and last key "PRICE" give "A?5?PRICE". No keys
        // give the last key alone, and a null key shows as "null".
        String result="";
        int x=0;
        while(x < IN_keys.length)
              result += IN_keys[x++] + reduxDelimitatorItem;
        return result+IN_lastKey;
    }
    
    /**
     * Convert a full row of values in HashMap format: the leading values
     * (as many as the table keys) are used as keys, and every value is
     * mapped to the column with the same index.
     * 
     * @param IN_dataTable  DataTable representing the table to convert
     * @param IN_values     row values
     * @return  a HashMap with key-mapped data
     */
    public HashMap convertDataTableToDDEHashMap(final DataTable IN_dataTable, final Object [] IN_values)
    {
    	TableMetaData tmd = IN_dataTable.getTableMetaData();
    	
    	ArrayList keys = new ArrayList();
    	int x = 0;
    	// The first n row values become the key values, where n is the number of key indexes, so
    	// the key columns must lead the row.
    	while(x < tmd.getDataTableKeysIndex().length)
    		 keys.add(IN_values[x++]);
    	
    	// Value i maps to column i. Indexes are bytes, so a row can hold at most 128 values; a
    	// value at position 128 would wrap to -128.
    	byte [] columnsIndex = new byte [IN_values.length];
    	x = 0;
     	// The array index is read before x++ runs, so columnsIndex[x] holds x itself.
     	while(x < IN_values.length)
     		columnsIndex[x] = (byte)x++;
    			
        return convertDataTableToDDEHashMap(IN_dataTable, keys.toArray(), columnsIndex, IN_values);
    }
    
    /**
     * Convert the specified element of the DataTable in HashMap format.
     * 
     * @param IN_dataTable 		DataTable representing the table to convert
     * @param IN_keyValues     	keys to use
     * @param IN_columnIndex    index of the column of the value
     * @param IN_value          value to convert
     * @return  a HashMap with key-mapped data
     */
    public HashMap convertDataTableToDDEHashMap(
            final DataTable IN_dataTable,
            final Object [] IN_keyValues,
            final byte IN_columnIndex,
            final Object IN_value)
    {
        String idm = "ReduxDDEUtil.convertDataTableToDDEHashMap(DataTable,Object[],byte,Object) - ";
        HashMap result = new HashMap();
           
            // The byte index is used directly as a column position.
            ColumnMetaData field = IN_dataTable.getTableMetaData().getColumnsMetaData()[IN_columnIndex];
            
            // not export primary key fields and empty description field
            if(!field.isKey() && field.getDescription() != null )
            {
                // obtain the correct key for HashMap
                Object value = IN_value;
                // An array value gives one entry per non-null element, keyed with its position,
                // for example "A?PRICE[2]". Null elements are skipped, so positions may have gaps.
                if(IN_value instanceof Object[])
                {
	                for(int x = 0; x < ((Object[])IN_value).length; x++)
	    			{
	                	value = ((Object[])IN_value)[x];
	                	if (value != null){
	                		// Conversion runs only when a presentation type is set and differs
	                		// from the column type.
	                		if (field.getAttribute(presentationType) != null && ! field.getType().equals( field.getAttribute(presentationType) )){
    							value = convertSingleDataTableElement(field, value, IN_dataTable.getTableMetaData().getId());	                			
	                		}
	                		// Array elements are stored as strings; a failed conversion yields
	                		// null, which is stored as "".
	                		result.put(
	                				getItemKey(IN_keyValues,field.getDescription().toUpperCase())+arrayOpenSymbol+x+arrayCloseSymbol,
	                				nvl(value,"").toString());
	                	}
	    			}
                } else {
                	if (field.getAttribute(presentationType) != null && ! field.getType().equals( field.getAttribute(presentationType) )){
						value = convertSingleDataTableElement(field, value, IN_dataTable.getTableMetaData().getId());	                			
            		}
                	// Unlike array elements, a scalar keeps its object type, and a null scalar
                	// still gives an entry holding "".
                	result.put(
                			getItemKey(IN_keyValues,field.getDescription().toUpperCase()),
                			nvl(value,""));                		
                }
            }
        
        return result;
    }
    
    /**
     * Convert the specified elements of the DataTable in HashMap format.
     * 
     * @param IN_dataTable      DataTable representing the table to convert
     * @param IN_keyValues      keys to use
     * @param IN_columnsIndex   indexes of the columns of the values
     * @param IN_values         values to convert
     * @return  a HashMap with key-mapped data
     */
    public HashMap convertDataTableToDDEHashMap(
            final DataTable IN_dataTable,
            final Object [] IN_keyValues,
            final byte [] IN_columnsIndex,
            final Object [] IN_values )
    {
        String idm = "ReduxDDEUtil.convertDataTableToDDEHashMap(DataTable,Object[],byte[],Object[]) - ";
        HashMap result = new HashMap();

        // IN_values[x] belongs to column IN_columnsIndex[x], so IN_values must be at least as long
        // as IN_columnsIndex.
        for(int x = 0; x < IN_columnsIndex.length; x++ )
        {
            String description = IN_dataTable.getTableMetaData().getColumnsMetaData()[ IN_columnsIndex[x] ].getDescription();
            boolean isKey = IN_dataTable.getTableMetaData().getColumnsMetaData()[ IN_columnsIndex[x] ].isKey();
            
            // not export primary key fields and empty description field
            if(!isKey && description != null )
            {
                // obtain the correct key for HashMap
                String key = getItemKey(IN_keyValues,description.toUpperCase());

                if(IN_values[ x ] instanceof Object[])
                {
                    Object value;
                    ColumnMetaData field = IN_dataTable.getTableMetaData().getColumnsMetaData()[ IN_columnsIndex[x] ];
	                for(int y = 0; y < ((Object[])IN_values[ x ]).length; y++)
	    			{
	                	value = ((Object[])IN_values[ x ])[y];
	                	if (value != null){
	                		// Array elements are converted only when a presentation type is set
	                		// and differs from the column type.
	                		if (field.getAttribute(presentationType) != null && !field.getType().equals( field.getAttribute(presentationType) )){
    							value = convertSingleDataTableElement(field, value, IN_dataTable.getTableMetaData().getId());	                			
	                		}
		                    // Key values are not upper-cased by getItemKey; upper-casing here
		                    // makes the whole key upper case, as item names are in advise start.
		                    result.put(
		                    		key.toUpperCase()+arrayOpenSymbol+y+arrayCloseSymbol,
		                    		nvl(value,""));	
	                	}
	    			}
                } else {
                	// A null scalar gives no entry at all, unlike in the single-value form.
                	if (IN_values[ x ] != null){
                		ColumnMetaData field = IN_dataTable.getTableMetaData().getColumnsMetaData()[ IN_columnsIndex[x] ];
                		// Scalars are converted whenever a presentation type is set, even if it
                		// equals the column type.
                		if (field.getAttribute(presentationType) != null){
                			result.put(
		                			key.toUpperCase(),
		                			nvl(convertSingleDataTableElement(field, IN_values[ x ], IN_dataTable.getTableMetaData().getId()),""));
                		} else {
                			// Without a presentation type the value is stored as its toString
                			// text.
                			result.put(
		                			key.toUpperCase(),
		                			nvl(IN_values[ x ].toString(),""));
                		}
                	}	               		
                }
            }
        }
        return result;
    }
    
    /**
     * The presentationType attribute names the target class. A numeric column shown as a Date is
     * read as milliseconds since the epoch, so 86400000 is one day after it, and is formatted with
     * the user's date format. Other numeric columns use the user's decimal format. Anything else
     * is passed to the target class's String constructor. Any failure is logged and gives null,
     * which callers store as "".
     */
    private Object convertSingleDataTableElement(ColumnMetaData field, Object value, String dataTableId){
    	try {
    		Class classResultType = Class.forName(field.getAttribute(presentationType).toString());
    		if (Date.class.isAssignableFrom(classResultType) && Number.class.isAssignableFrom(field.getClassType())){
        		//si usa il formato data scelto dall'utente
        		return ReduxRegionalFormatUtil.getDateFormat().format(new Date(((Number)value).longValue()));
        	} else if (Number.class.isAssignableFrom(field.getClassType())){
        		//si usa il formato numero scelto dall'utente
        		return ReduxRegionalFormatUtil.getDecimalFormat().format((Number)value);
        	} else {
        		// Only a String value fits this constructor; any other value makes newInstance
        		// throw, which ends in the null result.
        		Constructor cs = classResultType.getConstructor(String.class);
            	return cs.newInstance(value);
        	}
    	} catch (Exception ex) {
    		LoggingService.getDefaultLogger().logError(
        			this, "Datatable.id " + dataTableId + " - ColumnMetaData.description " + 
        			field.getDescription() + " - ColumnMetaData.type " +
        			field.getType() + " - DataTable.presentationType " +
        			field.getAttribute(presentationType) + " - ErrorMessage: "+ DDEUtil.getStack(ex));
    		return null;
    	}
    }

}

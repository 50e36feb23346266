package it.milevo.app.redux.util;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.DataTools;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.LoggingService;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Util class che contiene i metodi per fare conversioni varie fra datatable e dataformat
 */
public class DataTableDataFormatUtil {


	/**
	 * Both caches are keyed by table id and format nid, e.g. table "T1" with nid 5 gives "T1_[5]".
	 * An entry is never invalidated except through resetCache.
	 */
	static Map mapCache = new HashMap();
	static Map mapArrayCache = new HashMap();
	
	public static int ROUTING_KEY_NID = 3;

	  /**
	   * An instance method, but it replaces the static caches shared by all callers.
	   */
	  public void resetCache(){
      mapCache = new HashMap();
      mapArrayCache = new HashMap();
    }
	/**
	 * Restituisce l'array sui fields del DataFormat che permettono la conversione
	 * fra DataTable e DataFormat
	 * 
	 * @param df DataFormat
	 * @param dt DataTable
	 * @return map
	 */
	public static int[][] getDataTable2DataFormatArrayMap(final DataFormatI df, final DataTable dt) {
			// Returns null when either argument is null. On a cache miss, the array map is filled
			// as a side effect of building the flat map.
			if(df != null && dt != null) {
				int[][] result = null;
				String key = dt.getTableMetaData().getId() + "_[" + df.getNid() + "]";
				if((result = (int[][])mapArrayCache.get(key)) != null) {
					return result;
				} else {
					// try to recompute array
						DataTableDataFormatUtil.getDataTable2DataFormatMap(df, dt);						
				        return (int[][])mapArrayCache.get(key);
				}
			} else {
				return (int[][])null;
			}		
		}

	/**
	 * Restituisce l'array sui fields del DataFormat che permettono la conversione
	 * fra DataTable e DataFormat
	 * 
	 * @param df DataFormat
	 * @param dt DataTable
	 * @return map
	 */
	public static int[] getDataTable2DataFormatMap(final DataFormatI df, final DataTable dt) {
		// Returns, for each table column, the index of the format field with the same nid, or -1.
		// The result is cached and shared, so callers must not modify it.
		if(df != null && dt != null) {
			int[] result = null;
			int dcNid;
			String key = dt.getTableMetaData().getId() + "_[" + df.getNid() + "]";
			if((result = (int[])mapCache.get(key)) != null) {
				return result;
			} else {
				// try to recompute array
				int len = dt.getTableMetaData().getColumnsCount();
				result = new int[len];
				int[][] arrResult = new int[len][];
				int[] arrNid;
				for(int i = 0; i < result.length; i++) {
					result[i] = -1;
					// The NID attribute takes precedence. The column id is used only when NID is
					// missing or not numeric.
					dcNid = convToNum((String)dt.getTableMetaData().getColumnsMetaData()[i].getAttribute("NID"));
					if(dcNid < 0) {
						dcNid = convToNum(dt.getTableMetaData().getColumnsMetaData()[i].getId());
					}
					arrNid = convToArrNum((String)dt.getTableMetaData().getColumnsMetaData()[i].getAttribute("ARRNIDS"));
					if(dcNid >= 0) {
						boolean found = false;
						// Stops at the first field with a matching nid.
						for(int j = 0; !found && j < df.getFieldCount(); j++) {
							if(df.getFieldByIndex(j).getNid() == dcNid) {
								result[i] = j;
								found = true;							
							}
						}
					}
					// ARRNIDS maps the elements of an array-valued column onto separate fields.
					// Here the last matching field wins, and arrResult[i] stays null unless at
					// least one element matches.
					if(arrNid != null && arrNid.length > 0) {
						int[] dummy = new int[arrNid.length];
						boolean foundOne = false;
						for(int j, k = 0; k < arrNid.length; k++) {
							dummy[k] = -1;
							for(j = 0 ; j < df.getFieldCount(); j++) {
								if(df.getFieldByIndex(j).getNid() == arrNid[k]) {									
									dummy[k] = j;
									foundOne = true;
								}
							}	
						}
						if(foundOne)
						  arrResult[i] = dummy;
						
					}
				}
				mapCache.put(key, result);
				mapArrayCache.put(key, arrResult);
				if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(DataTableDataFormatUtil.class,"KEY: " + key  + " - MAP: " + DataTools.arrayToString(result));
				if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(DataTableDataFormatUtil.class,"KEY: " + key  + " - Array MAP: " + DataTools.arrayToString(arrResult));
				return (int[])result;
			}
		} else {
			return null;
		}
	}

	/**
	 * null or non-numeric input gives -1, except "ROUTING_KEY", which maps to ROUTING_KEY_NID (3).
	 */
	private static int convToNum(final String numStr) {
		int dcNid = -1;
		try {
			if(numStr != null) {
				dcNid = Integer.parseInt(numStr);
			}
		} catch(Exception e) {
			if("ROUTING_KEY".equals(numStr))
				dcNid = ROUTING_KEY_NID;						
		}
		return dcNid;
	}
	
	/**
	 * Comma-separated nids, e.g. "10,x,12" gives [10, -1, 12]. null, empty input, or input with no
	 * valid nid gives null.
	 */
	private static int[] convToArrNum(final String arrNumStr) {
		if(arrNumStr == null) return null;
		StringTokenizer tokenizer = new StringTokenizer(arrNumStr, ",");
		int len = tokenizer.countTokens();
		if(len <= 0) return null;
		int[] dcNid = new int[len];
		boolean foundOne = false;
		for(int i = 0; i < len; i++) {
			dcNid[i] = convToNum((String)tokenizer.nextElement());
		  if(dcNid[i] >= 0) foundOne = true;			
		}	
		if(foundOne)
		  return dcNid;
		else
			return null;
	}
	
	/**
	 * Converte Update DataTable in DataI
	 * usando la mappatura per i fields.
	 * 
	 * Fornito il DataFormat.
	 * 
	 * @param df DataFormat
	 * @param dt DataTable
	 * @param dtUpdateKeys DataTable keys values
	 * @param dtUpdateColsIndex array di indici sulla DataTableFormat dei dati modificati
	 * @param dtUpdateValues array con i valori modificati dei dati
	 * @return DataI = DataFormat (df) + values on fields aggiornati
	 */
	public static DataI convertUpdate2DataI(final DataFormatI df, final DataTable dt, final Object[] dtUpdateKeys, final byte[] dtUpdateColsIndex, final Object[] dtUpdateValues) {
		// Column indices arrive as bytes, so only columns 0 to 127 can be addressed.
		final byte[] keysColsIndex = dt.getTableMetaData().getDataTableKeysIndex();
		final int[] map = getDataTable2DataFormatMap(df, dt);
		final int[][] arrMap = getDataTable2DataFormatArrayMap(df, dt);
		final Object[] dfValues = new Object[df.getFieldCount()];
		for(int i = 0; i < dtUpdateColsIndex.length ; i++) {
			if(map[dtUpdateColsIndex[i]] >= 0) {
				// init DataFormat field values
				dfValues[map[dtUpdateColsIndex[i]]] = dtUpdateValues[i];
			}
			// An array value also spreads its elements onto the fields given by arrMap. The copy
			// stops at the shorter of the two lengths.
			if(arrMap[dtUpdateColsIndex[i]] != null && dtUpdateValues[i] != null && dtUpdateValues[i].getClass().isArray()) {
				final Object[] dummyArr = (Object[])dtUpdateValues[i];
				for(int k = 0; k < arrMap[dtUpdateColsIndex[i]].length && k < dummyArr.length; k++) {
					if(arrMap[dtUpdateColsIndex[i]][k] >= 0)
				  dfValues[arrMap[dtUpdateColsIndex[i]][k]] = dummyArr[k];
				}
			}
		}
		// init DataFormat key values....
		for(int i = 0; i < keysColsIndex.length; i++) {
			if(map[keysColsIndex[i]] >= 0)
			  dfValues[map[keysColsIndex[i]]] = dtUpdateKeys[i];
		}
		// creo e ritorno il DataI
		return new ArrayData(df.getNid().intValue(), dfValues);
	}

  /**
   * Converte Update DataTable in DataI
   * usando la mappatura per i fields.
   * 
   * Fornito il DataFormat.
   * 
   * @param df DataFormat
   * @param keysColsIndex indiciDei campi chiave
   * @param map mappa di conversione
   * @param arrMap mappa conversione x array
   * @param dtUpdateKeys DataTable keys values
   * @param dtUpdateColsIndex array di indici sulla DataTableFormat dei dati modificati
   * @param dtUpdateValues array con i valori modificati dei dati
   * @return DataI = DataFormat (df) + values on fields aggiornati
   */
  public static DataI convertUpdate2DataI(final DataFormatI df, final byte[] keysColsIndex, final int[] map, final int[][] arrMap,
      final Object[] dtUpdateKeys, final byte[] dtUpdateColsIndex, final Object[] dtUpdateValues) {
    // The same as the DataTable variant, but with maps the caller has already obtained, so no
    // cache lookup is needed.
    final Object[] dfValues = new Object[df.getFieldCount()];
    for(int i = 0; i < dtUpdateColsIndex.length ; i++) {
      if(map[dtUpdateColsIndex[i]] >= 0) {
        // init DataFormat field values
        dfValues[map[dtUpdateColsIndex[i]]] = dtUpdateValues[i];
      }
      if(arrMap[dtUpdateColsIndex[i]] != null && dtUpdateValues[i] != null && dtUpdateValues[i].getClass().isArray()) {
        final Object[] dummyArr = (Object[])dtUpdateValues[i];
        for(int k = 0; k < arrMap[dtUpdateColsIndex[i]].length && k < dummyArr.length; k++) {
          if(arrMap[dtUpdateColsIndex[i]][k] >= 0) dfValues[arrMap[dtUpdateColsIndex[i]][k]] = dummyArr[k];
        }
      }
    }
    // init DataFormat key values....
    for(int i = 0; i < keysColsIndex.length; i++) {
      if(map[keysColsIndex[i]] >= 0) dfValues[map[keysColsIndex[i]]] = dtUpdateKeys[i];
    }
    // creo e ritorno il DataI
    return new ArrayData(df.getNid().intValue(), dfValues);
  }
	
	
	/**
	 * This method converts Object array of arrays to DataI array.
	 * 
	 * @param dataFormat data format
	 * @param dataTable data table for given data format
	 * @param values Object[][] input array
	 * @return DataI[] 
	 */
	public static DataI[] convertToDataIArray(final DataFormatI dataFormat, final DataTable dataTable, final Object[][] values) {
		// Each row is converted positionally, with row element i being table column i.
		if(values == null) return null;
		DataI[] resultDIs = new ArrayData[values.length];
			for(int i = 0; i < resultDIs.length; i++) {
			resultDIs[i] = (ArrayData)DataTableDataFormatUtil.convertUpdate2DataI(dataFormat, dataTable, values[i]);
		}
		return resultDIs;
	}

  /**
   * Converte Update DataTable in DataI <br>
   * usando la mappatura per i fields
   * 
   * Fornito il DataFormat.

   * @param df DataFormat
   * @param dt DataTable
   * @param dtUpdateKeys DataTable keys values
   * @param upColIndex Indice sulla DataTableFormat dei dati modificati
   * @param upColValue Valore modificato dei dati
   * @return DataI = DataFormat (df) + values on fields aggiornati
   */
  public static DataI convertUpdate2DataI(final DataFormatI df, final DataTable dt, final Object[] dtUpdateKeys, final byte upColIndex, final Object upColValue) {
    final byte[] keysColsIndex = dt.getTableMetaData().getDataTableKeysIndex();
    final int[] map = getDataTable2DataFormatMap(df, dt);
    final int[][] arrMap = getDataTable2DataFormatArrayMap(df, dt);
    final Object[] dfValues = new Object[df.getFieldCount()];
    // Array elements are spread only when the column itself maps to a field.
    if(map[upColIndex] >= 0) {
      // init DataFormat field values
      dfValues[map[upColIndex]] = upColValue;
      if(arrMap[upColIndex] != null && upColValue != null && upColValue.getClass().isArray()) {
        final Object[] dummyArr = (Object[])upColValue;
        for(int k = 0; k < arrMap[upColIndex].length && k < dummyArr.length; k++) {
          if(arrMap[upColIndex][k] >= 0) dfValues[arrMap[upColIndex][k]] = dummyArr[k];
        }
      }
    }
    // init DataFormat key values....
    for(int i = 0; i < keysColsIndex.length; i++) {
      if(map[keysColsIndex[i]] >= 0) dfValues[map[keysColsIndex[i]]] = dtUpdateKeys[i];
    }
    // creo e ritorno il DataI
    return new ArrayData(df.getNid().intValue(), dfValues);
  }

  /**
   * Converte Update DataTable in DataI <br>
   * usando la mappatura per i fields
   * 
   * Fornito il DataFormat.

   * @param df DataFormat
   * @param dt DataTable
   * @param dtUpdateValues array con i valori modificati dei dati, facendo corrispondere posizione dell'indice sulla DataTableFormat
   * @return DataI = DataFormat (df) + values on fields aggiornati
   */
  public static DataI convertUpdate2DataI(final DataFormatI df, final DataTable dt, final Object[] dtUpdateValues) {
     dt.getTableMetaData().getDataTableKeysIndex();
    final int[] map = DataTableDataFormatUtil.getDataTable2DataFormatMap(df, dt); // usa la cache interna....
    final int[][] arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(df, dt);
    final Object[] dfValues = new Object[df.getFieldCount()];
    // Values are positional by column index. A null array produces a DataI whose fields are all
    // null. Key values are not set separately.
    for(int i = 0; dtUpdateValues != null && i < dtUpdateValues.length ; i++) {
      if(map[i] >= 0) {
        // init DataFormat field values
        dfValues[map[i]] = dtUpdateValues[i];
      }
      if(arrMap[i] != null && dtUpdateValues[i] != null && dtUpdateValues[i].getClass().isArray()) {
        final Object[] dummyArr = (Object[])dtUpdateValues[i];
        for(int k = 0; k < arrMap[i].length && k < dummyArr.length; k++) {
          if(arrMap[i][k] >= 0) dfValues[arrMap[i][k]] = dummyArr[k];
        }
      }
    }
    // creo e ritorno il DataI
    return new ArrayData(df.getNid().intValue(), dfValues);
  }

  /**
   * Converte Update DataTable in DataI <br>
   * usando la mappatura per i fields
   * 
   * Fornito il DataFormat.

   * @param df DataFormat
   * @param keysColsIndex indiciDei campi chiave
   * @param map mappa di conversione
   * @param arrMap mappa conversione x array
   * @param dtUpdateValues array con i valori modificati dei dati, facendo corrispondere posizione dell'indice sulla DataTableFormat
   * @return DataI = DataFormat (df) + values on fields aggiornati
   */
  public static DataI convertUpdate2DataI(final DataFormatI df, final byte[] keysColsIndex, final int[] map, final int[][] arrMap, final Object[] dtUpdateValues) {
    final Object[] dfValues = new Object[df.getFieldCount()];
    for(int i = 0; dtUpdateValues != null && i < dtUpdateValues.length ; i++) {
      if(map[i] >= 0) {
        // init DataFormat field values
        dfValues[map[i]] = dtUpdateValues[i];
      }
      if(arrMap[i] != null && dtUpdateValues[i] != null && dtUpdateValues[i].getClass().isArray()) {
        final Object[] dummyArr = (Object[])dtUpdateValues[i];
        for(int k = 0; k < arrMap[i].length && k < dummyArr.length; k++) {
          if(arrMap[i][k] >= 0) dfValues[arrMap[i][k]] = dummyArr[k];
        }
      }
    }
    // creo e ritorno il DataI
    return new ArrayData(df.getNid().intValue(), dfValues);
  }

}

/*
 * Wraps a PipedDataTable so that, when translation is enabled, key and value arrays are converted
 * by a DataTranslator as they pass between this table and the downstream dataTable. Outgoing
 * requests (get, subscribe, unsubscribe) first convert keys to downstream form, and get results
 * come back converted to upstream form. Updates arriving from dataTable are converted to upstream
 * form before PipedDataTable handles them. All conversions go through three private helpers that
 * pass the table metadata and a set of column indexes, using the key column indexes for key
 * arrays. A translation failure makes a read or a single subscribe throw, but an update is logged
 * and dropped.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;

public class TranslatedDataTable extends PipedDataTable { 
	
	/**
	 * Off by default; while false, every method passes its arrays through unchanged.
	 */
	boolean translationEnabled;
	/**
	 * May be null, in which case the conversion helpers return their input unchanged even with
	 * translation enabled.
	 */
	DataTranslator translator; 
	
	public TranslatedDataTable() {
		super();
	}  

	@Override
	public Object[] get(Object[] keysValues) throws IWException {
		// Keys are converted downstream for the lookup and the returned row is converted back
		// upstream; null is passed as the column index set because no columns were requested.
		// Conversion errors propagate to the caller.
		Object[] downStreamKeysValues=keysValues;
		if(translationEnabled) {
			downStreamKeysValues=convertValuesToDownstream(getDataTableKeysIndex(), keysValues);		
		}
		Object[] upStreamValues=super.get(downStreamKeysValues);
		if(translationEnabled) {
			upStreamValues=convertValuesToUpstream(null, upStreamValues);		
		}
		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValues)+" e GETto " + arrayToString(downStreamKeysValues));

		return upStreamValues;
	}


	@Override
	public void update(DataTable dataTable, Object[] keysValues,
			byte[] columnsIndex, Object[] values) {
		if (isLoggingDebug())
			internalLogDebug("update CCC:"+arrayToString(keysValues)+" == "+arrayToString(values));

		Object[] upStreamKeysValues=keysValues;
		Object[] upStreamValues=values;
		// Keys are translated against the key column indexes and values against columnsIndex; if
		// either fails, the whole update is logged and dropped rather than forwarded
		// half-translated.
		if(translationEnabled) {
			try {
				upStreamKeysValues=convertValuesToUpstream(getDataTableKeysIndex(), keysValues);
				upStreamValues=convertValuesToUpstream(columnsIndex, values);
			} catch (IWException e) {
				internalLogError("Discarding Update: "+DataTools.arrayToString(keysValues)+"===>"+DataTools.arrayToString(values));
				return;
			}
		}
		
		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValues)+" e UPDATEto (CCC) " + arrayToString(upStreamKeysValues));

		super.update(dataTable, upStreamKeysValues, columnsIndex, upStreamValues);
	}


	@Override
	public Object[] get(Object[] keysValues, byte[] columnsIndex)
			throws IWException {
		Object[] downStreamKeysValues=keysValues;
		if(translationEnabled) {
			downStreamKeysValues=convertValuesToDownstream(getDataTableKeysIndex(), keysValues);		
		}
		// Unlike the full-row get, the result is converted with columnsIndex, since it holds only
		// the requested columns.
		Object[] upStreamValues=super.get(downStreamKeysValues, columnsIndex);
		if(translationEnabled) {
			upStreamValues=convertValuesToUpstream(columnsIndex, upStreamValues);		
		}
		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValues)+" e GETto (BBB) " + arrayToString(downStreamKeysValues));

		return upStreamValues;
	}

	@Override
	protected void onUnsubscribe(Object[] keysValues) throws IWException {
		// A null key set does nothing; this check comes before translation, whereas onSubscribe
		// checks the translated keys.
		if ( keysValues == null ) return;
		Object[] downStreamKeysValues=keysValues;
		if(translationEnabled) 
			downStreamKeysValues=convertValuesToDownstream(getDataTableKeysIndex(), keysValues);		
		dataTable.unsubscribe(downStreamKeysValues, this);

		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValues)+" e UNSUBSCRIBEo  "+arrayToString(downStreamKeysValues));

	}


	@Override
	protected void onMultipleUnsubscribe(Object[][] keysValuesArr)
			throws IWException {
		if ( keysValuesArr == null ) return;
		Object[][] downStreamKeysValuesArr=keysValuesArr;
		if(translationEnabled) {
			// The new array keeps one entry per input key set, so positions still match; a key set
			// that fails to translate becomes null instead of aborting the whole batch.
			downStreamKeysValuesArr=new Object[keysValuesArr.length][];
			for(int i=0; i<downStreamKeysValuesArr.length; i++) {
				try {
					downStreamKeysValuesArr[i]=convertValuesToDownstream(getDataTableKeysIndex(), keysValuesArr[i]);
				} catch (IWException e) {
					downStreamKeysValuesArr[i]=null;
				}
			}
		}
		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValuesArr)+" e MULTIUNSUBSCRIBEo "+arrayToString(downStreamKeysValuesArr));

		dataTable.multipleUnsubscribe(downStreamKeysValuesArr, this);
	}


	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		updateInternal(dataTable, values, true);
	}
	
	@Override
	public void update(DataTable dataTable, Object[] values) {
		updateInternal(dataTable, values, false);
	}
	
	/**
	 * Shared by update and asyncUpdate so that both full-row paths translate the same way; async
	 * only chooses which superclass method receives the converted row.
	 */
	private void updateInternal(DataTable dataTable, Object[] values, boolean async) {

		Object[] upStreamValues=values;
		if(translationEnabled) {
			try {
				upStreamValues=convertValuesToUpstream(null, values);
			} catch (IWException e) {
				internalLogError("Discarding Update: "+DataTools.arrayToString(values));
				return;
			}
		}
		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(values)+" e UPDATEo (AAAAA) " + arrayToString(upStreamValues));

		if(async)
			super.asyncUpdate(dataTable, upStreamValues);
		else
			super.update(dataTable, upStreamValues);
	}


	@Override
	public void update(DataTable dataTable, Object[] keysValues, byte columnIndex, Object value) {
		Object[] upStreamKeysValues=keysValues;
		Object upStreamValue=value;
		if(translationEnabled) {
			try {
				upStreamKeysValues=convertValuesToUpstream(getDataTableKeysIndex(), keysValues);
				// The single value is converted on its own, with its one column index.
				upStreamValue=convertValueToUpstream(columnIndex, value);
			} catch (IWException e) {
				internalLogError("Discarding Update: "+DataTools.arrayToString(keysValues)+"==>"+value);
				return;
			}
		}	
		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValues)+" e UPDATEo  (CCCC) "+arrayToString(upStreamKeysValues));

		super.update(dataTable, upStreamKeysValues, columnIndex, upStreamValue);

	}

	/**
	 * Failures other than IWException become IWException.SYSTEM_EXCEPTION without logging, unlike
	 * the two sibling helpers, which log and wrap the cause. The translator gets a copy, so any
	 * in-place edit it makes never reaches the caller's array, which the debug logs still print.
	 */
	private Object[] convertValuesToUpstream(byte[] columnsIndex, Object[] values) throws IWException {
		if(translator!=null) {
			try {
				values= translator.convertValuesToUpstream(this.getTableMetaData(), columnsIndex, cloneArray(values));
			}catch(IWException iwe) {
				throw iwe;
			} catch (Exception ie) {
				throw IWException.SYSTEM_EXCEPTION;
			} 
		}	
		return values;
	}

	private Object convertValueToUpstream(byte columnIndex, Object value) throws IWException {
		if(translator!=null) {
			try {
				// Unlike the array helpers, the single value is passed as it is, without a copy.
				value=translator.convertValueToUpstream(this.getTableMetaData(),  columnIndex, value);
			} catch(IWException iwe) {
				throw iwe;
			} catch (Exception ie) {
				internalLogError(ie);
				// The original exception is kept as the cause, and its message is reused.
				throw new IWException(ie.getMessage(), 111000, ie);								
			} 
		}
		return value;
	}


	private Object[] convertValuesToDownstream(byte[] columnsIndex, Object[] values) throws IWException {
		if(translator!=null) {

			try {
				values= translator.convertValuesToDownstream(this.getTableMetaData(), columnsIndex, cloneArray(values));
			}catch(IWException iwe) {
				throw iwe;
			} catch (Exception ie) {
				internalLogError(ie);
				throw new IWException(ie.getMessage(), 111000, ie);				
			} 
		}
		return values;
	}

	public boolean isTranslationEnabled() {
		return translationEnabled;
	}

	public void setTranslationEnabled(boolean translationEnabled) {
		this.translationEnabled = translationEnabled;
	}

	public DataTranslator getTranslator() {
		return translator;
	}

	public void setTranslator(DataTranslator translator) {
		this.translator = translator;
	}

	/**
	 * Key column indexes from the table metadata, used whenever a key array is translated.
	 */
	private byte[] getDataTableKeysIndex() {
		return this.getTableMetaData().getDataTableKeysIndex();
	}

	@Override
	protected void onSubscribe(Object[] keysValues) throws IWException {
		Object[] downStreamKeysValues=keysValues;
		if(translationEnabled)
			downStreamKeysValues=convertValuesToDownstream(getDataTableKeysIndex(), keysValues);
		
		// When translation yields null, returning here skips both the subscribe on dataTable and
		// the debug log.
		if ( downStreamKeysValues == null ) return;
		dataTable.subscribe(downStreamKeysValues, this);
		

		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValues)+" e SUBSCRIBEo "+arrayToString(downStreamKeysValues));

	}
	
	@Override
	protected void onMultipleSubscribe(Object[][] keysValuesArr)
			throws IWException {
		if ( keysValuesArr == null ) return;
		Object[][] downStreamKeysValuesArr=keysValuesArr;
		if(translationEnabled) {
			// Failed entries stay null because new array slots start null; the batch still goes
			// downstream with the remaining translated key sets in their original positions.
			downStreamKeysValuesArr=new Object[keysValuesArr.length][];
			for(int i=0; i<downStreamKeysValuesArr.length; i++) {
				try {
					downStreamKeysValuesArr[i]=convertValuesToDownstream(getDataTableKeysIndex(), keysValuesArr[i]);
				} catch (IWException e) {
					// keys that cannot be translated are left as null entries
				}
			}
		}
		if ( downStreamKeysValuesArr == null ) return;
		dataTable.multipleSubscribe(downStreamKeysValuesArr, this);

		if (isLoggingDebug())
			internalLogDebug("Ricevo :"+arrayToString(keysValuesArr)+" e MULTISUBSCRIBEo "+arrayToString(downStreamKeysValuesArr));

	}

	/**
	 * Returns null for a null array and "{EMPTY}" for a zero-length one; otherwise it joins the
	 * elements with commas, e.g. [a, 1] gives "{a,1}".
	 */
	String arrayToString(Object[] values) {
		String result="{";
		if(values==null) return null ;
		if(values.length==0) return "{EMPTY}";
		for(int i=0; i<values.length; i++) {
			result=result+values[i]+(i==values.length-1?"":",");
		}
		result=result+"}";
		return result;

	}
	
	
	/**
	 * Shallow copy: the new array shares its elements with ar; null input gives null.
	 */
	protected Object[] cloneArray(Object[] ar) {
		if(ar==null)return null;
		Object[] newArr=new Object[ar.length];
		System.arraycopy(ar, 0, newArr, 0, ar.length);
		return newArr;
	}
}

/*
 * Sits in a data-table pipe and rewrites time, price and volume on incoming ticker updates, so
 * downstream receives per-instrument volume differences instead of cumulative totals. The three
 * columns are located by matching the configured ids against the upstream table's metadata; until
 * all are found, updates pass through unchanged. Live updates go through updateCache and
 * asynchronous snapshots through asyncUpdateCache. Both keep one five-slot entry per instrument id
 * in dict, which the unsubscribe hooks, clearCache and beforeStartDataTable clear. Ids starting
 * with '-' get their volume forced to zero while indicesSpecialHandlingEnabled is set.
 */
package it.milevo.app.redux.server.datastore.ticker;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.PipedDataTable;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class TickerDataTable extends PipedDataTable {
private static final Long zeroLong=new Long(0);
/**
 * Slot layout of a cache entry: id, last time, last price, last cumulative volume, and volume
 * difference since the previous update.
 */
private final int CACHED_ID_IDX=0;
private final int CACHED_TIME_IDX=1;
private final int CACHED_PRICE_IDX=2;
private final int CACHED_VOL_IDX=3;
private final int CACHED_DIFF_VOL_IDX=4;
private final Double ZERO_DBL=new Double(0);

/**
 * Identity column mapping 0..n-1, built on the first full-row update so whole rows can be routed
 * through the column-wise update.
 */
byte[] fullCols;
Dictionary dict=new Hashtable();

String diffVolumeId;
String timeId;
String priceId;

/**
 * -1 means the column is not resolved yet; instrumentIdIndex is fixed at column 0.
 */
byte volumeIndex=-1;
byte timeIndex=-1;
byte priceIndex=-1;
byte instrumentIdIndex=0;

boolean indicesSpecialHandlingEnabled=true;
boolean normalizationEnabled=true;

protected void beforeStartDataTable() throws IWException
{
 super.beforeStartDataTable();
 getVolumeIndex();
 getPriceIndex();
 getTimeIndex();
 getInstrumentIdIndex(); 
 // Reset so the column mapping and per-instrument cache are rebuilt for the new run.
 fullCols=null;
 dict=new Hashtable();
}

public byte getInstrumentIdIndex() {
	return instrumentIdIndex; //TODO separare l'indice dell'id strumento dall'indice di volume (byte ins_vol_ind[])
};

public byte getVolumeIndex()
{
 // Scans the upstream columns for the id equal to diffVolumeId. If none matches or a prerequisite
 // is null, the index stays -1 and the next call scans again. The price and time getters follow
 // the same pattern.
 if(volumeIndex<0 && diffVolumeId!=null && getDataTable()!=null && getDataTable().getTableMetaData()!=null)
 {
  for(byte i=0;i<getDataTable().getTableMetaData().getColumnsCount();i++)
  {
  String id=getDataTable().getTableMetaData().getColumnsMetaData()[i].getId();
  if(id!=null && id.equals(diffVolumeId))
  {
   volumeIndex=i;
   break;
  }
  }
 }
 return volumeIndex;
}
public byte getPriceIndex()
{
 if(priceIndex<0 && priceId!=null && getDataTable()!=null && getDataTable().getTableMetaData()!=null)
 {
  for(byte i=0;i<getDataTable().getTableMetaData().getColumnsCount();i++)
  {
  String id=getDataTable().getTableMetaData().getColumnsMetaData()[i].getId();
  if(id!=null && id.equals(priceId))
  {
   priceIndex=i;
   break;
  }
  }
 }
 return priceIndex;
}
public byte getTimeIndex()
{
 if(timeIndex<0 && timeId!=null && getDataTable()!=null && getDataTable().getTableMetaData()!=null)
 {
  for(byte i=0;i<getDataTable().getTableMetaData().getColumnsCount();i++)
  {
  String id=getDataTable().getTableMetaData().getColumnsMetaData()[i].getId();
  if(id!=null && id.equals(timeId))
  {
   timeIndex=i;
   break;
  }
  }
 }
 return timeIndex;
}
public void update(DataTable dataTable, Object[] values) {
	if(!normalizationEnabled){
		super.update(dataTable, values);
		return;
	}
	if(!(volumeIndex<0 || timeIndex<0 || priceIndex<0 || instrumentIdIndex<0))
	{
		if(values==null)
			return;
		String id=""+values[instrumentIdIndex];
		id=id.trim();
		if(indicesSpecialHandlingEnabled && id.length()>0 && id.charAt(0)=='-'){
			// The row is cloned before zeroing volume so the caller's array is left untouched.
			values=(Object[])values.clone();
			values[volumeIndex]=ZERO_DBL;
		}
		
		if(fullCols==null){
			if(getDataTable()!=null && getDataTable().getTableMetaData()!=null){
				fullCols=new byte[getDataTable().getTableMetaData().getColumnsCount()];
			}else if(values!=null)
				fullCols=new byte[values.length];
			for(byte i=0;i<fullCols.length;i++){
				fullCols[i]=i;
			}
		}
		// The full row is re-sent as a column update keyed by its instrument id, so it goes
		// through the same cache normalization as partial updates.
		update(dataTable,new Object[]{values[instrumentIdIndex]},fullCols,values);
		return;
	}
	super.update(dataTable, values);
}

public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
	if(!normalizationEnabled){
		super.update(dataTable, keyValues, columnsIndex, values);
		return;
	}
	
	if(!(volumeIndex<0 || timeIndex<0 || priceIndex<0 || instrumentIdIndex<0))
	{
		// Only single-key updates are normalized; anything else is dropped without forwarding.
		if(values==null || keyValues==null || keyValues.length!=1 || columnsIndex==null)
			return;
		String id=""+keyValues[0];
		id=id.trim();
		byte volArrInd=-1;
		byte priceArrInd=-1;
		byte timeArrInd=-1;
		// bitmask of the tracked columns present: 1 = volume, 2 = price, 4 = time
		byte dudette=0;
		for(byte i=0;i<columnsIndex.length;i++)
		{
			if(columnsIndex[i]==volumeIndex){
				volArrInd=i;
				dudette|=1;
			}else if(columnsIndex[i]==priceIndex){
				priceArrInd=i;
				dudette|=2;
			}else if(columnsIndex[i]==timeIndex){
				timeArrInd=i;
				dudette|=4;
			}
		}
		if(indicesSpecialHandlingEnabled && id.length()>0 && id.charAt(0)=='-'){
			if(volArrInd>=0){
				values=(Object[])values.clone();
				values[volArrInd]=ZERO_DBL;
			}
		}
		
		 if(dudette==0){
			super.update(dataTable, keyValues, columnsIndex, values);
		}else{
		 // A null result means the cache kept the values but the tracked columns should not be
		 // forwarded.
		 Object[] cached=updateCache(id,timeArrInd<0?null:values[timeArrInd],priceArrInd<0?null:values[priceArrInd],volArrInd<0?null:values[volArrInd]);
		 byte columns[]=columnsIndex;
		 Object newValues[]=values;
		 if(cached==null){
			// Removes the tracked columns, so newLen drops by the number of bits set in the mask.
			// For columns {time, price, bid} the mask is 6, the default case applies and newLen is
			// 3-2=1, leaving only bid. If only tracked columns were sent, nothing is forwarded.
			int newLen=columnsIndex.length;
			switch(dudette){
				case 1:
				case 2:
				case 4:{
					newLen--;
					break;
				}
				case 7:{
					newLen-=3;
					break;
				}
				default:{
					newLen-=2;
				}
			}
			if(newLen==0)
			 return;
		    columns=new byte[newLen];
			newValues=new Object[newLen];
			byte k=0;
			for(byte i=0;i<columnsIndex.length;i++){
				if(columnsIndex[i]!=volumeIndex && columnsIndex[i]!=priceIndex && columnsIndex[i]!=timeIndex){
					columns[k]=columnsIndex[i];
					newValues[k++]=values[i];
				}
			}
		    super.update(dataTable, keyValues, columns, newValues);
		}
		else{
			// Forwards all three tracked columns from the cache in slots 0..2, followed by the
			// untracked ones, so newLen grows by the number missing. For columns {volume, bid} the
			// mask is 1 and newLen is 2+2=4: time, price, volume difference, bid.
			int newLen=columnsIndex.length;
			switch(dudette){
				case 1:
				case 2:
				case 4:{
					newLen+=2;
					break;
				}
				case 7:{
					break;
				}
				default:{
					newLen++;
				}
			}
		    columns=new byte[newLen];
			newValues=new Object[newLen];
		    columns[0]=timeIndex;
			columns[1]=priceIndex;
			columns[2]=volumeIndex;
			newValues[0]=cached[CACHED_TIME_IDX];
			newValues[1]=cached[CACHED_PRICE_IDX];
			newValues[2]=cached[CACHED_DIFF_VOL_IDX];
		 	byte k=3;
		    for(byte i=0;i<columnsIndex.length;i++){
				if(columnsIndex[i]!=volumeIndex && columnsIndex[i]!=priceIndex && columnsIndex[i]!=timeIndex){
					columns[k]=columnsIndex[i];
					newValues[k++]=values[i];
				}
			}
		    super.update(dataTable, keyValues, columns, newValues);
		}
		}
		return;
	}
	super.update(dataTable, keyValues, columnsIndex, values); 
}

public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
	if(!normalizationEnabled){
		super.update(dataTable, keyValues, columnIndex, value);
		return;
	}
	// A tracked column is wrapped in one-element arrays so it takes the cached path; other columns
	// pass straight through.
	if(columnIndex==timeIndex || columnIndex==priceIndex || columnIndex==volumeIndex)
	{
		update(dataTable, keyValues, new byte[]{columnIndex}, new Object[]{value});
		return;
	}
	
	super.update(dataTable, keyValues, columnIndex, value); 
}

public void asyncUpdate(DataTable dataTable,Object[] values)
{
	if(!normalizationEnabled){
		super.asyncUpdate(dataTable, values);
		return;
	}
	
	if(!(volumeIndex<0 || timeIndex<0 || priceIndex<0 || instrumentIdIndex<0))
	{
		if(values==null)
			return;
		String id=""+values[instrumentIdIndex];
		id=id.trim();
		
		if(indicesSpecialHandlingEnabled && id.length()>0 && id.charAt(0)=='-'){
			values=(Object[])values.clone();
			values[volumeIndex]=ZERO_DBL;
		}
		 // Snapshot values only seed cache slots that are still empty. The row's volume is then
		 // replaced by the cached difference, which is 0 on first seeding. Unless the row was
		 // cloned above, this writes into the caller's array.
		 Object[] cached=asyncUpdateCache(id,values[timeIndex],values[priceIndex],values[volumeIndex]);
		 if(cached!=null){
		 	values[volumeIndex]=cached[CACHED_DIFF_VOL_IDX];
		 }else{
		  	// Reached only when the volume could not be converted to a Long.
		  	values[volumeIndex]=null;
		 }
	}
 	super.asyncUpdate(dataTable,values); 
}
/**
 * Returns 0 when there is no earlier positive volume, and the increase when volume rose (last
 * 1000, now 1250 gives 250). Returns null when volume stayed the same or fell. Only positive
 * volumes replace the stored one; a non-numeric value logs a warning and returns null.
 */
Object getDiff(String id,Object volVar,boolean isAsync)
{
	if(id==null || volVar==null)
		return null;
	Long volume;
	if(volVar instanceof Long)
		volume=(Long)volVar;
	else
	 try
	 {
	 volume=Long.valueOf(volVar.toString());
	 }catch(Exception e)
	 {
		 this.internalLogWarning(e);
	 	return null;
	 }		
	 Long lastVolume=(Long)dict.get(id);	
	 if(volume>0)
	 dict.put(id,volume);
	 if(lastVolume==null || lastVolume==0)
		return zeroLong;
	 if(lastVolume<volume)
	    return new Long(volume-lastVolume);
	 
	 return null;
}
protected void onMultipleUnsubscribe(Object[][] keysValuesArr) throws IWException {
  if(keysValuesArr!=null)
   for(int i=0;i<keysValuesArr.length;i++)
   {
     // Each key must be a single value; malformed keys are logged and skipped, and the parent
     // unsubscribe still runs.
     if(keysValuesArr[i]==null || keysValuesArr[i].length!=1)
    	    internalLogWarning("onMultipleUnsubscribe["+i+"] impossibile per: "+DataTools.arrayToString(keysValuesArr));
     else
     {
   	  String id=""+keysValuesArr[i][0];
   	  dict.remove(id);
     }
   }
  else
	  internalLogWarning("onMultipleUnsubscribe impossibile per: NULL");
  super.onMultipleUnsubscribe(keysValuesArr);
} 
protected void onUnsubscribe(Object[] keysValues) throws IWException {
  if(keysValues==null || keysValues.length!=1)
	  internalLogWarning("onUnsubscribe impossibile per: "+DataTools.arrayToString(keysValues));
  else
  {
	  String id=""+keysValues[0];
	  dict.remove(id);
  }
 super.onUnsubscribe(keysValues);
}
Object[] updateCache(String id,Object time,Object price,Object volume)
{
  if(id==null)
   return null;
  Object[] cached;
  // Only lookup and creation of the entry happen under the lock on dict; the slot writes below are
  // outside it.
  synchronized(dict)
  {
   cached=(Object[])dict.get(id);
   if(cached==null)
   {
	     cached=new Object[5];		
	     cached[CACHED_ID_IDX]=id;
	     dict.put(id,cached);
   }	
  }
  if(time!=null)
 	cached[CACHED_TIME_IDX]=time;
  if(price!=null)
   cached[CACHED_PRICE_IDX]=price;
  // A numeric or parsable volume becomes a Long. The difference is new minus old when volume rose,
  // else 0. So a first volume, or a drop (old 1000, new 900), gives 0 and resets the baseline to
  // 900.
  if(volume!=null)
  {
 	Long oldVol=(Long)cached[CACHED_VOL_IDX];
 	Long newVol;
 	if(volume instanceof Long)
 	  newVol=(Long)volume;
 	else if(volume instanceof Number)
 	  newVol=new Long(((Number)volume).longValue());
 	else
 	  try
 	  {
 	   newVol=Long.valueOf(volume.toString()); 
 	  }catch(Exception e)
 	  {
 	   this.internalLogError(e);
 	   return null;
 	  }
 	cached[CACHED_VOL_IDX]=newVol;
 	if(oldVol!=null && newVol>oldVol)
 	  cached[CACHED_DIFF_VOL_IDX]=new Long(newVol-oldVol);
 	else
 	  cached[CACHED_DIFF_VOL_IDX]=new Long(0);
 	return cached;
  }
  // Without volume, the entry is returned only for a price change on an instrument with no stored
  // volume yet. Time-only changes, or price-only changes after volume exists, return null and are
  // not forwarded.
  if(price!=null && (cached[CACHED_VOL_IDX]==null || ((Number)cached[CACHED_VOL_IDX]).longValue()==0))
	   return cached;
  return null;
};

Object[] asyncUpdateCache(String id,Object time,Object price,Object volume)
{
 if(id==null)
  return null;
 Object[] cached;
  synchronized(dict)
  {
   cached=(Object[])dict.get(id);
   if(cached==null)
   {
	     cached=new Object[5];		
	     cached[CACHED_ID_IDX]=id;
	     dict.put(id,cached);
   }	
  }
  // Fills only empty slots, so snapshots never overwrite values set by live updates; a newly
  // seeded volume gets a difference of 0.
  if(time!=null && cached[CACHED_TIME_IDX]==null)
	  cached[CACHED_TIME_IDX]=time;
  if(price!=null && cached[CACHED_PRICE_IDX]==null)
   cached[CACHED_PRICE_IDX]=price;
  if(volume!=null && cached[CACHED_VOL_IDX]==null)
  {
	Long newVol;
	if(volume instanceof Long)
	  newVol=(Long)volume;
	else if(volume instanceof Number)
	  newVol=new Long(((Number)volume).longValue());
	else
	  try
	  {
	   newVol=Long.valueOf(volume.toString()); 
	  }catch(Exception e)
	  {
	   this.internalLogError(e);
	   return null;
	  }
	cached[CACHED_VOL_IDX]=newVol;
	cached[CACHED_DIFF_VOL_IDX]=new Long(0);
  }
  return cached;
}

public Dictionary getCache()
{
 return dict;
}
public void clearCache()
{
	((Hashtable)dict).clear();
}

public String getDiffVolumeId() {
	return diffVolumeId;
}

public void setDiffVolumeId(String diffVolId) {
	this.diffVolumeId = diffVolId;
}

public String getPriceId() {
	return priceId;
}

public void setPriceId(String priceId) {
	this.priceId = priceId;
}

public String getTimeId() {
	return timeId;
}

public void setTimeId(String timeId) {
	this.timeId = timeId;
}

public boolean isNormalizationEnabled() {
	return normalizationEnabled;
}

public void setNormalizationEnabled(boolean normalizationEnabled) {
	this.normalizationEnabled = normalizationEnabled;
}

public boolean isIndicesSpecialHandlingEnabled() {
	return indicesSpecialHandlingEnabled;
}

public void setIndicesSpecialHandlingEnabled(boolean indicesSpecialHandlingEnabled) {
	this.indicesSpecialHandlingEnabled = indicesSpecialHandlingEnabled;
}

public void printCache()
{
	if(dict!=null){
		
		for(Enumeration e=dict.keys();e.hasMoreElements();){
			Object key=e.nextElement();
			Object values=dict.get(key);
			
			internalLogInfo(key+"=>"+DataTools.arrayToString(values));
		}
	}else{
		internalLogInfo("Ticker Cache is null!");
	}
}
}

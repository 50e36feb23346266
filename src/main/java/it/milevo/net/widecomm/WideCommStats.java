/*
 * Keeps totals of the objects read and written, plus per-type, per-channel rows in two Hashtables
 * keyed by class name. Each update stamps the last read or write time. The two-argument updates
 * count one object in both the total and its row, while the four-argument ones add sizes to the
 * row only. getObjectInfos finds or creates a row, and the getters return the live tables.
 */
package it.milevo.net.widecomm;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * statistiche sulla connessione da esporre all'esterno aggiornate al momento della lettura/scrittura dei messaggi.
 * Scomposte in base alla tipologia del messaggio e, per ogni tipologia, al canale.
 *
 */
public class WideCommStats {

	protected long lastWriteTime;
	protected long lastReadTime;
	protected long sentObjectsCount;
	protected long receivedObjectsCount;
	
	/** statistiche sui messagi in lettura indicizzate per tipo di oggetto: per ogni canale {canale, numero, dimensione reale, dimensione inviata} */
	Dictionary receivedObjectsInfos=new Hashtable();

	/** statistiche sui messagi in scrittura indicizzate per tipo di oggetto: per ogni canale {canale, numero, dimensione reale, dimensione inviata} */
	Dictionary sentObjectsInfos=new Hashtable();
	
	/**
	 * Lock that guards only the two totals; each row is locked on its own array.
	 */
	Object dummyObject=new Object();


	
	/** 
	 * aggiorna le statistiche in scrittura sui contatori totali e per tipologia di messaggio.
	 * @param channel 
	 * @param obj
	 */
	public void updateWrittenStats(int channel, Object obj) {
		lastWriteTime=System.currentTimeMillis();
		synchronized (dummyObject) {
			sentObjectsCount++;
		}

		// A row is {channel, count, real size, sent size}, so index 1 is the count.
		long[] dummy=getObjectInfos(channel, obj, false);
		synchronized (dummy) {
			dummy[1]++;
		}
	}
	
	/** 
	 * aggiorna le dimensioni in scrittura per tipologia di messaggio e canale.
	 * @param channel 
	 * @param obj
	 */
	public void updateWrittenStats(int channel, Object obj, long realSize, long sentSize) {
		lastWriteTime=System.currentTimeMillis();

		long[] dummy=getObjectInfos(channel, obj, false);
		synchronized (dummy) {
			dummy[2]+=realSize;
			dummy[3]+=sentSize;
		}
	}

	/** 
	 * aggiorna le statistiche in lettura sui contatori totali e per tipologia di messaggio.
	 * @param channel 
	 * @param obj
	 */
	public void updateReadStats(int channel, Object obj) {
		lastReadTime=System.currentTimeMillis();
		synchronized (dummyObject) {
			receivedObjectsCount++;
		}
		long[] dummy=getObjectInfos(channel, obj, true);
		synchronized (dummy) {
			dummy[1]++;
		}
	}
	/** 
	 * aggiorna le dimensioni in lettura per tipologia di messaggio e canale.
	 * @param channel 
	 * @param obj
	 */
	public void updateReadStats(int channel, Object obj, long realSize, long sentSize) {
		lastReadTime=System.currentTimeMillis();

		long[] dummy=getObjectInfos(channel, obj, true);
		synchronized (dummy) {
			dummy[2]+=realSize;
			dummy[3]+=sentSize;
		}
	}
	

	/**
	 * The key is the class name, or NULL for a null object. A type seen for the first time gets a
	 * one-row table. A new channel for a known type copies the rows into an array one longer and
	 * puts it back under the same key; for example, String on channel 3 and then channel 5 gives
	 * two rows, starting with 3 and with 5. Rows are returned for the caller to update in place.
	 */
	private long[] getObjectInfos(int channel, Object obj, boolean in)
	{
		Dictionary objectsInfos=(in?receivedObjectsInfos:sentObjectsInfos);
		
		String objType;
		long[][] objectInfos;
		
		if(obj==null)objType="NULL";
		else objType=obj.getClass().getName();
		
		synchronized (objectsInfos) {
			objectInfos=(long[][])objectsInfos.get(objType);
			if(objectInfos==null) {
				objectInfos=new long[][]{{channel,0,0,0}};
				objectsInfos.put(objType,objectInfos);
				return objectInfos[0];
			}
		}
		
		synchronized (objectInfos) {
			for (int i = 0; i < objectInfos.length; i++) {
				if(objectInfos[i][0]==channel) 
					return objectInfos[i];
			}
			
			long[][] dummyInfos=new long[objectInfos.length+1][];
			System.arraycopy(objectInfos, 0, dummyInfos, 0, objectInfos.length);
			dummyInfos[dummyInfos.length-1]=new long[]{channel,0,0,0};
			objectsInfos.put(objType,dummyInfos);
			return dummyInfos[dummyInfos.length-1];
		}
	}
	

	/**
	 * @return the receivedObjectsInfos
	 */
	public Dictionary getReceivedStats() {
		// Returns the live table: its values are long[][] arrays that later updates keep changing
		// or replacing.
		return receivedObjectsInfos;
	}
	
	/**
	 * @return the sentObjectsInfos
	 */
	public Dictionary getSentStats() {
		return sentObjectsInfos;
	}
	
	/**
	 * @return the lastWriteTime
	 */
	public long getLastWriteTime() {
		return lastWriteTime;
	}
	
	/**
	 * @return the lastReadTime
	 */
	public long getLastReadTime() {
		return lastReadTime;
	}

	/**
	 * @return the sentObjectsCount
	 */
	public long getSentObjectsCount() {
		return sentObjectsCount;
	}
	/**
	 * @return the receivedObjectsCount
	 */
	public long getReceivedObjectsCount() {
		return receivedObjectsCount;
	}

}

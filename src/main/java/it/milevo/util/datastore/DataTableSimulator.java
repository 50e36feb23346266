/*
 * Simulates a live data table by inventing row values for subscribed keys and pushing them through
 * the inherited update calls. Subscribed keys are held in a dictionary keyed by their string form.
 * A background ThreadSimulator reads that dictionary on each pass and builds one row per key.
 * Metadata comes from a constructor, from an XML file loaded in startDataTable, or from the fixed
 * seven-column layout of the boolean constructor. beforeStartDataTable sets running and starts the
 * thread, and afterStopDataTable clears running and waits for the thread to end.
 */
package it.milevo.util.datastore;

import it.milevo.util.BackEndDataAdapterException;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DataTableSimulator extends DataTableImpl {

	/**
	 * Signature used by getDummyValue to build Number subclasses from a decimal string.
	 */
	private static Class[] numberConstructorArgs = { String.class };
	/**
	 * Signature used to build Date subclasses from epoch milliseconds.
	 */
	private static Class[] dateConstructorArgs = { long.class };

	// vars used by service
	private int minDelay = 1; // min delay
	/**
	 * Upper bound, in milliseconds, of the random pause between simulator passes; minDelay is the
	 * floor applied in ThreadSimulator.run.
	 */
	private int maxDelay = 1000; // max delay

	/**
	 * Percentage weight passed to shouldIDoIt for each filter in simulateFiltersNewEntry; 0 turns
	 * new-key invention off.
	 */
	private int newKeySimulationFrequencyWeight = 5;

	private String metaDataXmlPath;

	protected TableMetaData metaData; // meta
	/**
	 * Counter shared by getDummyValue: each Number or String value consumes one step, so
	 * successive values differ, e.g. "DUMMY_NAME: 3" then "DUMMY_NAME: 4".
	 */
	private int value = 0;

	/**
	 * Stores only the path; the metadata is read from it later, in startDataTable.
	 */
	public DataTableSimulator(DataFilter[] dataFilters, String xmlPath)
			throws BackEndDataAdapterException {

		this.dataFilters = dataFilters;
		metaDataXmlPath = xmlPath;

	}

	public DataTableSimulator(TableMetaData metaData) {
		this.metaData = metaData;
	}

	@Override
	public void startDataTable() throws IWException {

		// Loading happens before super.startDataTable so the base start already sees the metadata;
		// on failure the error is logged and metaData keeps its previous value.
		if (metaDataXmlPath != null && metaDataXmlPath.length() > 0) {
			try {
				metaData = DataTableXmlUtil.loadXmlMetaData(metaDataXmlPath);
			} catch (Exception e) {
				internalLogError(e);
			}
		}
		super.startDataTable();
	}

	@Override
	public void beforeStartDataTable() {

		if (isLoggingDebug()) {
			internalLogDebug("Starting Service!");
		}

		if (simulatorThread != null && !simulatorThread.isAlive()) {
			stopThread();
		}
		// running is set before the start: the thread's loop ends at once if it reads false
		running = true;
		simulatorThread = new ThreadSimulator();
		simulatorThread.start();
	}

	@Override
	public void afterStopDataTable() {

		if (isLoggingDebug()) {
			internalLogDebug("Stopping Service!");
		}
		stopThread();
	}

	/**
	 * Clears running so the thread's loop exits after its current pass, then polls isAlive once a
	 * second. The thread may be inside its own wait of up to maxDelay ms, so this call can block
	 * for that long plus one pass.
	 */
	public void stopThread() {
		if (simulatorThread != null && simulatorThread.isAlive()) {
			running = false;
			Object obj = new Object();
			while (simulatorThread.isAlive()) {
				if (isLoggingDebug()) {
					internalLogDebug("Killing Service!");
				}
				synchronized (obj) {
					try {
						obj.wait(1000);
					} catch (Exception e) {
					}
				}
			}
			if (isLoggingDebug()) {
				internalLogDebug("Service Killed!");
			}
		}

	}

	public DataTableSimulator() {
	}

	/**
	 * Builds fixed metadata with two String key columns and five value columns of mixed types; the
	 * boolean argument is not read.
	 */
	public DataTableSimulator(boolean simulate) {
		ColumnMetaData[] cMetaDatas = new ColumnMetaData[7];

		cMetaDatas[0] = new ColumnMetaData("DUMMY_ID",
				"ID della tabella di simulazione", "java.lang.String",
				"N.D. Id", null, true);
		cMetaDatas[1] = new ColumnMetaData("DUMMY_ID_2",
				"ID 2 della tabella di simulazione", "java.lang.String",
				"N.D. Id", null, true);
		cMetaDatas[2] = new ColumnMetaData("DUMMY_NAME",
				"Nome Dei Bonghi", "java.lang.String",
				"N.D. Nome", null, false);
		cMetaDatas[3] = new ColumnMetaData("DUMMY_LASTNAME",
				"Cognome Dei Bonghi", "java.lang.Integer",
				"N.D. Cognome", null, false);

		cMetaDatas[4] = new ColumnMetaData("DUMMY_AGE",
				"Eta Dei Bonghi", "java.lang.String",
				"N.D. Nome", null, false);
		cMetaDatas[5] = new ColumnMetaData("DUMMY_CASUAL",
				"Numero Dei Bonghi", "java.lang.Long",
				"N.D. Nome", null, false);
		cMetaDatas[6] = new ColumnMetaData("DUMMY_DATE",
				"Data Dei Bonghi", "java.util.Date",
				"N.D. Nome", null, false);
		
		metaData = new TableMetaData("TABELLA_SIMULAZIONE",
				"Tabella Simulata", true, true, false, true, true, false, false,
				null, cMetaDatas);
	}

	@Override
	public TableMetaData getTableMetaData() {
		return metaData;
	}

	@Override
	public Object[] get(Object[] keyValues) throws BackEndDataAdapterException {
		// Apart from the null check in simulateRowUpdate, the key values are not used: each call
		// returns a freshly invented row covering every column.
		return simulateRowUpdate(keyValues, metaData.getColumnsMetaData());

	}

	// true with a probability of weigth percent
	protected boolean shouldIDoIt(int weigth) {
		// (int)(100 * Math.random()) lies in 0..99 and the test is weigth >= rndm, so weight w
		// succeeds in w+1 of 100 outcomes, e.g. weight 5 gives about 6%; any weight of 99 or more
		// always succeeds.
		if (weigth <= 0) {
			return false;
		} else if (weigth == 100) {
			return true;
		}
		int rndm = (int) (100 * Math.random());
		return (weigth >= rndm);

	}

	protected Object[] simulateRowUpdate(Object[] keyValues,
			ColumnMetaData[] columnsMetaData) {
		if (keyValues == null || columnsMetaData == null
				|| columnsMetaData.length == 0) {
			return null;
		}

		Object[] results = new Object[columnsMetaData.length];
		for (int i = 0; i < columnsMetaData.length; i++) {
			results[i] = getDummyValue(columnsMetaData[i]); // dummy value
		}
		return results;

	}

	/**
	 * Picks a value by column class: a Number subclass via its String constructor fed value++, a
	 * String as "id: n", a Date subclass via its long constructor with the current time, and
	 * anything else via its public no-arg constructor. Every failure is logged as a warning and
	 * yields null.
	 */
	protected Object getDummyValue(ColumnMetaData colMetaData) {
		Object result = null;
		if (colMetaData == null) {
			return null;
		}
		// find a default value for data class
		Class yoClass = colMetaData.getClassType();
		if (yoClass == null) {
			result = null;

		} else if (Number.class.isAssignableFrom(yoClass)) {
			Constructor cons = null;
			try {
				// Number types without a public String constructor, Number itself included, end
				// with a warning and a null value.
				cons = yoClass.getConstructor(numberConstructorArgs);
			} catch (NoSuchMethodException e) {
				if (isLoggingWarning()) {
					internalLogWarning(e.getMessage());
				}
			}
			if (cons != null) {
				try {
					// value++ is evaluated before newInstance runs, so the counter advances even
					// when construction throws.
					result = cons.newInstance(new String[] { "" + value++ });
				} catch (Exception ie) {
					if (isLoggingWarning()) {
						internalLogWarning(ie.getMessage());
					}
				}
			}
		} else if (yoClass == String.class) {
			result = colMetaData.getId() + ": " + value++;
		} else if (Date.class.isAssignableFrom(yoClass)) {
			Constructor cons = null;
			try {
				cons = yoClass.getConstructor(dateConstructorArgs);
			} catch (NoSuchMethodException e) {
				if (isLoggingWarning()) {
					internalLogWarning(e.getMessage());
				}
			}
			if (cons != null) {
				try {
					result = cons
							.newInstance(new Long(System.currentTimeMillis()));
				} catch (Exception ie) {
					if (isLoggingWarning()) {
						internalLogWarning(ie.getMessage());
					}
				}
			}
		} else {
			try {
				Constructor constr = yoClass.getConstructor((Class[])null);
				if (constr != null) {
					result = yoClass.newInstance();

				} else {
					if (isLoggingWarning()) {
						internalLogWarning("Impossibile simulare un valore per:"
								+ yoClass);
					}
				}
			} catch (Exception e) {
				if (isLoggingWarning()) {
					internalLogWarning(e);
				}
			}
		}
		return result;
	}

	/**
	 * Selects columns from a full dummy row; an index at or past the row length leaves null in
	 * that position.
	 */
	@Override
	public Object[] get(Object[] keyValues, byte[] columnsIndex)
			throws BackEndDataAdapterException {
		Object[] dummy = get(keyValues);
		if (dummy == null || columnsIndex == null) {
			return null;
		}
		Object[] result = new Object[columnsIndex.length];
		for (int i = 0; i < columnsIndex.length; i++) {
			if (columnsIndex[i] < dummy.length) {
				result[i] = dummy[columnsIndex[i]];
			}
		}
		return result;
	}

	/**
	 * Each stored filter is, with the weighted chance, widened into a full key. Its leading
	 * concrete values are copied and the remaining key columns get dummy values. The result is
	 * then added to subscribed as if a client had subscribed it. With two key columns, filter
	 * {"AAA_1","*"} has length 1 and gives {"AAA_1", dummy}.
	 */
	public void simulateFiltersNewEntry() {

		if (newKeySimulationFrequencyWeight == 0) {
			return;
		}
		// for each of filters....
		byte[] keysIndex = getTableMetaData().getDataTableKeysIndex();
		Enumeration e = subscribedFilters.elements();
		while (e.hasMoreElements()) {
			Object[] keysFilter = (Object[]) e.nextElement();
			if (shouldIDoIt(newKeySimulationFrequencyWeight)) {
				// add a key!
				int filterLen = getFitlerLen(keysFilter);
				// A filter with more concrete values than the table has key columns is only
				// logged, not added.
				if (filterLen <= keysIndex.length) {
					Object[] newKey = new Object[keysIndex.length];
					for (int i = 0; i < keysIndex.length; i++) {
						if (i < filterLen) {
							newKey[i] = keysFilter[i];
						} else {
							newKey[i] = getDummyValue(getTableMetaData()
									.getColumnMetaData(keysIndex[i]));
							if (isLoggingDebug()) {
								internalLogDebug("Invento una chiave in posizione "
										+ i + "===>" + newKey[i]);

							}

						}
					}
					// simulate a subscribe
					String keyString = DataTools.arrayToString(newKey);
					subscribed.put(keyString, newKey);
					if (isLoggingDebug()) {
						internalLogDebug("Aggiungo una nuova chiave:"
								+ keyString);
					}
				} else {
					if (isLoggingDebug()) {
						internalLogDebug("DataTableSimulator.simulateFiltersNewEntry: le chiave del filtro ["
								+ filterLen
								+ "]"
								+ "sono maggiore del numero di chiavi ["
								+ keysIndex.length
								+ "] non ha senso:"
								+ DataTools.arrayToString(keysFilter));
					}
				}

			}

		}

	}

	/**
	 * Advanced once per simulateUpdatesPlease pass, so every row of one pass carries the same
	 * number.
	 */
	long counter = 0;
	// constructor cache per class; the class itself marks a missing constructor
	Hashtable dict = new Hashtable(); 
	
	/**
	 * Builds a full row for each subscribed key, skipping when the table is not started. Key
	 * columns take the key's values in order through p; a key column whose position is past the
	 * key's length gets "K" plus counter. Non-key columns are filled by class: String or untyped
	 * get the counter as text, and exactly Number gets a Long. A Date subclass gets the current
	 * time, and any other class is built from the counter text through its String constructor,
	 * e.g. Integer from "5".
	 */
	public void simulateUpdatesPlease() {
		if(!isStarted())
			return;
		Object[][] subscribedKeys = getSubscribedKeysArray();
		ColumnMetaData[] cMds = metaData.getColumnsMetaData();

		for (int i = 0; i < subscribedKeys.length; i++) {
			
			
			Object[] arr = new Object[cMds.length];
			int p = 0;
			for (int j = 0; j < cMds.length; j++) {
				if(cMds[j].isKey()){
					if(j < subscribedKeys[i].length){
						arr[j] = subscribedKeys[i][p++];
					} else {
						arr[j] = "K"+counter;
					}
				} else {
					Class clazz = cMds[j].getClassType();
					if(clazz == null || clazz == String.class ){
						arr[j] = ""+counter;
					} else if(clazz == Number.class){
						// Only the class Number itself lands here; Integer, Long and the like go
						// to the String-constructor branch below.
						arr[j] = new Long(counter);
					} else if(Date.class.isAssignableFrom(clazz)){
						// dict maps a class to its cached constructor, or to the class itself once
						// lookup failed, so later passes skip the lookup and leave the column
						// null.
						Object conz = dict.get(clazz);
						if(conz == null ){
							try{
								conz = clazz.getConstructor(new Class[]{long.class});
								dict.put(clazz,conz);
							} catch(Exception e){
								 e.printStackTrace();
								 dict.put(clazz,clazz);
							}
						}
						if(conz != null && conz != clazz){
							try {
								arr[j] = ((Constructor)conz).newInstance(new Long(System.currentTimeMillis()));
							} catch (Exception e) {
								internalLogWarning(e);
							} 
						}
					} else {
						Object conz = dict.get(clazz);
						if(conz == null ){
							try{
								conz = clazz.getConstructor(new Class[]{String.class});
								dict.put(clazz,conz);
							} catch(Exception e){
								dict.put(clazz,clazz);
							}
						}
						if(conz != null && conz != clazz){
							try {
								arr[j] = ((Constructor)conz).newInstance(""+counter);
							} catch (Exception e) {
								internalLogWarning(e);
							} 
						}
					}
				}
			}
			// The row is handed to the inherited update with this table as the source.
			update(this, arr);
		}
		counter++;
	}
	
	/**
	 * Alternative pass: it may first invent keys from filters, then for each key chooses non-key
	 * columns by the per-column percentages in the "WEIGHTS" attribute, or all of them when that
	 * is absent. A full row is sent when the chosen columns plus the keys cover the table;
	 * otherwise a partial update carries only the chosen columns.
	 */
	public void simulateUpdatesPlease_0() {
		if(!isStarted())
			return;
		simulateFiltersNewEntry();
		Object[][] subscribedKeys = getSubscribedKeysArray();
		byte[] colsIndex = new byte[metaData.getColumnsCount()];
		int[] weights = (int[]) metaData.getAttribute("WEIGHTS");

		for (int i = 0; i < subscribedKeys.length; i++) {
			int count = 0;

			for (byte j = 0; j < colsIndex.length; j++) {
				// pick the non-key columns to update
				if (!metaData.getColumnMetaData(j).isKey()) {
					if (weights == null || shouldIDoIt(weights[j])) {
						colsIndex[count++] = j;
					}
				}
			}
			if (count == 0) {
				continue;
			}
			byte[] dummy = new byte[count];
			System.arraycopy(colsIndex, 0, dummy, 0, count);
			colsIndex = dummy;

			Object[] values = simulateRowUpdate(subscribedKeys[i],
					metaData.getColumnsMetaData(colsIndex));

			byte[] keysIndex = metaData.getDataTableKeysIndex();
			if (colsIndex.length + keysIndex.length == metaData
					.getColumnsCount()) {

				Object[] newValues = new Object[metaData.getColumnsCount()];

				for (int j = 0; j < colsIndex.length; j++) {
					newValues[colsIndex[j]] = values[j];
				}
				for (int j = 0; j < keysIndex.length; j++) {
					// Assumes the subscribed key array is ordered like getDataTableKeysIndex.
					newValues[keysIndex[j]] = subscribedKeys[i][j];
				}
				update(this, newValues);
			} else {
				if (count > 1) {
					update(this, subscribedKeys[i], colsIndex, values);
				} else if (count == 1) {
					update(this, subscribedKeys[i], colsIndex[0], values[0]);
				}
			}
		}
	}

	/**
	 * Takes a snapshot so a pass can iterate without touching the dictionary while subscriptions
	 * change; it locks on this table.
	 */
	private synchronized Object[][] getSubscribedKeysArray() {
		Object[][] result = new Object[subscribed.size()][];
		Enumeration e = subscribed.elements();
		for (int i = 0; i < result.length && e.hasMoreElements(); i++) {
			result[i] = (Object[]) e.nextElement();
		}
		return result;
	}

	Vector listeners = new Vector();
	/**
	 * Maps DataTools.arrayToString of a key to the key array. An equal key replaces the old entry,
	 * so repeated subscriptions collapse into one and a single unsubscribe removes it.
	 */
	Dictionary subscribed = new Hashtable();
	Dictionary subscribedFilters = new Hashtable();

	@Override
	protected void onSubscribe(Object[] keyValues) {
		onSubscribe_misc(keyValues, subscribed);

	}

	@Override
	protected void onUnsubscribe(Object[] keyValues) {
		onUnsubscribe_misc(keyValues, subscribed);
	}

	@Override
	protected void onSubscribeFilter(Object[] keyValues) {
		// Filters are stored in subscribed like plain keys, so simulation passes also produce rows
		// for the filter array itself, "*" included.
		onSubscribe_misc(keyValues, subscribed);
	}

	@Override
	protected void onUnsubscribeFilter(Object[] keysFilter) {

		// Removes the filter's own entry, then looks for the filter named DEFAULT_FILTER_n, where
		// n is the number of wildcard positions. With two key columns, {"AAA_1","*"} has length 1
		// and gives "DEFAULT_FILTER_1". The search starts at index filterLen of the group's
		// filters, and every subscribed key that filter deems equivalent is then dropped.
		onUnsubscribe_misc(keysFilter, subscribed);

		int filterLen = getFitlerLen(keysFilter);
		// look for the default filter matching the number of wildcard keys
		int keysLength = metaData.getDataTableKeysIndex().length;
		String filterName = "DEFAULT_FILTER_" + (keysLength - filterLen);
		DataFilter filter = null;
		for (int i = filterLen; i < channelsGroups.getFilters().length; i++) {
			if (channelsGroups.getFilters()[i].getId().equals(filterName)) {
				filter = channelsGroups.getFilters()[i];
				break;
			}
		}
		if (filter == null) {
			return;

		}
		// drop every subscribed key matched by the filter
		Enumeration e = subscribed.elements();
		while (e.hasMoreElements()) {
			Object[] dummyKeys = (Object[]) e.nextElement();
			if (filter.isEquivalent(dummyKeys, keysFilter)) {
				onUnsubscribe_misc(dummyKeys, subscribed);
			}
		}

	}

	private void onSubscribe_misc(Object[] keyValues, Dictionary dict) {
		if (keyValues == null) {
			if (isLoggingDebug()) {
				internalLogDebug("DataTableSimulator.onSubscribe_misc: Strano la chiave e' null!");
			}
			return;
		}

		String key = DataTools.arrayToString(keyValues);
		dict.put(key, keyValues);
	}

	protected void onUnsubscribe_misc(Object[] keyValues, Dictionary dict) {
		if (keyValues == null) {
			if (isLoggingDebug()) {
				internalLogDebug("DataTableSimulator.onUnsubscribe_misc: Strano la chiave e' null!");
			}
			return;
		}
		String key = DataTools.arrayToString(keyValues);
		dict.remove(key);

	}

	public int getMaxDelay() {
		return maxDelay;
	}

	public void setMaxDelay(int maxDelay) {
		this.maxDelay = maxDelay;
	}

	public int getMinDelay() {
		return minDelay;
	}

	public void setMinDelay(int minDelay) {
		this.minDelay = minDelay;
	}

	public int getNewKeySimulationFrequencyWeight() {
		return newKeySimulationFrequencyWeight;
	}

	public void setNewKeySimulationFrequencyWeight(
			int newKeySimulationFrequencyWeight) {
		this.newKeySimulationFrequencyWeight = newKeySimulationFrequencyWeight;
	}

	// number of leading keys before the first "*" wildcard
	private int getFitlerLen(Object[] keysFilter) {
		// Stops at the first element that is a one-character String equal to "*". For example,
		// {"AAA_1","*"} gives 1, an array without a wildcard gives its full length, and null
		// elements count as concrete values.
		int filterLen = 0;
		for (int i = 0; i < keysFilter.length; i++) {
			if (!(keysFilter[i] == null
					|| !(keysFilter[i] instanceof String) || ((String) keysFilter[i])
					.length() != 1)
					&& ((String) keysFilter[i]).charAt(0) == '*') {
				break;
			} else {
				filterLen++;
			}
		}
		return filterLen;
	}

	public String getMetaDataXmlPath() {
		return metaDataXmlPath;
	}

	public void setMetaDataXmlPath(String metaDataXmlPath) {
		this.metaDataXmlPath = metaDataXmlPath;
	}

	ThreadSimulator simulatorThread;

	boolean running = false;

	/**
	 * Each pass calls simulateUpdatesPlease and then waits a random delay under the dummy lock.
	 * The delay is maxDelay * random truncated to 0..maxDelay-1; below minDelay it becomes
	 * minDelay+1, e.g. min 1 and a computed 0 gives 2 ms. With both bounds 0 the delay stays 0 and
	 * passes run back to back with no wait.
	 */
	class ThreadSimulator extends Thread {

		Object dummy = new Object();

		@Override
		public void run() {
			int delay = 0; 

			while (running) {
				synchronized (dummy) {

					simulateUpdatesPlease();

					try {
						delay = ((int) (maxDelay * 1000 * Math.random()) / 1000);
						if (delay < minDelay) {
                            delay = minDelay+1;
                        }
						if(delay > 0)
							dummy.wait(delay);
					} catch (InterruptedException e) {
					}
				}

			}
		}
	}

	/**
	 * Demo with the built-in metadata and no pause: it subscribes one key and one filter with a
	 * test listener, lets the simulator run for ten seconds, then unsubscribes both.
	 */
	public static void main(String[] args) throws Exception {
		DataTableSimulator ds = new DataTableSimulator(true);
		ds.setMaxDelay(0);
		ds.setMinDelay(0);
		ds.startDataTable();
		
		LoggingService.getDefaultLogger().setLoggingDebug(true);
		
		DataTableListener listener = new TestDataTableListener();
		String[] keys = new String[]{"AAA_1", "bbb_1"};
		String[] keysF = new String[]{"AAA_1"};
		ds.subscribe(keys, listener);
		ds.subscribeFilter(keysF, listener);
		Thread.currentThread().sleep(10000);
		ds.unsubscribe(keys, listener);
		ds.unsubscribeFilter(keysF, listener);
		
	}

}

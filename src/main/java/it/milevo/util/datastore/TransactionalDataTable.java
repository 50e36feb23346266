/*
 * Wraps another DataTable and answers get and multipleGet either through it or, when
 * enableSimulateGet is set, by subscribing InternalDataRow collectors to the requested keys. It
 * then polls every 200 ms until they report ready or the wait budget runs out, unsubscribes, and
 * returns the collectors' row values. Before start it marks the metadata as offering transactional
 * get when simulation is on.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;

/**
 * DataTable che simula l'esecuzione transazionale di una get.<br>
 * Accelle un dataTable subscribe l'argomento e resta in attesa di popolamento. 
 * Se non viene indicato un timer di attesa di default a 200ms viene considerata tale
 * operazione come non andata a buon fine (nulla tornato). 
 */
public class TransactionalDataTable extends SwitchDataTable
{
	/**
	 * Leaves dataTable unset and simulation off, with the default 200 ms wait budget, for
	 * subclasses that set these themselves.
	 */
	protected TransactionalDataTable() { }; 

	public TransactionalDataTable(DataTable dataTable
								, boolean enableSimulateGet
								, long maxTimeWaitForGetSimulation)
	{
		this.dataTable = dataTable;
		this.enableSimulateGet = enableSimulateGet;
		this.maxTimeWaitForGetSimulation = maxTimeWaitForGetSimulation;
	}
	
	protected boolean enableSimulateGet;	
	/**
	 * Wait budget in ms for a simulated get; any value below 200 still allows exactly one 200 ms
	 * wait.
	 */
	protected long maxTimeWaitForGetSimulation=200;
	
	protected void setEnableSimulateGet(boolean enableSimulateGet)
	{
		this.enableSimulateGet = enableSimulateGet;
	}
	

	protected void beforeStartDataTable() throws IWException
	{
		// Only raises the flag: metadata already reporting transactional get keeps true, otherwise
		// it follows enableSimulateGet, and this happens before the superclass start runs.
		if (!tableMetaData.transactionalGetAvailable) tableMetaData.transactionalGetAvailable = enableSimulateGet;
		super.beforeStartDataTable();
	}


	
	private Object[] simulateGet(Object[] keyValues, int[] columnsIndex) throws IWException
	{
		InternalDataRow dList = new InternalDataRow(this,keyValues);
		dataTable.subscribe(keyValues, dList);
		// attese da 200ms; con un tempo massimo inferiore a 200ms si attende una sola volta
		for (double i=1; !dList.isReady(columnsIndex)
				&& ((maxTimeWaitForGetSimulation<200 && i++<2) || maxTimeWaitForGetSimulation/(i++*200)>1);)
		{
			// Readiness is checked before each sleep, so a ready row returns at once. With a
			// budget of 1000 the test 1000/(i*200)>1 holds for i = 1 to 4, giving at most four
			// sleeps (800 ms); with 150 only one sleep happens.
			try { Thread.currentThread().sleep(200); } catch (Exception e) {};
		}
		dataTable.unsubscribe(keyValues, dList);
		return dList.getRowValues(columnsIndex);
	}

	
	private Object[][] simulateMultipleGet(Object[][] keysValuesArr, int[] columnsIndex) throws IWException
	{
		// Null key rows get no collector and stay null at the same position in the result.
		InternalDataRow[] dList = new InternalDataRow[keysValuesArr.length];
		for (int i=0;i<keysValuesArr.length;i++)
			if (keysValuesArr[i] != null)
			{
				dList[i] = new InternalDataRow(this,keysValuesArr[i]);
				dataTable.subscribe(keysValuesArr[i], dList[i]);
			}
			

		for (double i=1; (maxTimeWaitForGetSimulation<200 && i++<2) || maxTimeWaitForGetSimulation/(i++*200)>1;)
		{
			boolean done = true;
			for (int j=0; j<keysValuesArr.length; j++)
				if (dList[j] != null && !dList[j].isReady(columnsIndex))
				{
					done = false;
					break;
				}
			if (done) break;
			// The loop stops early as soon as every non-null collector is ready, otherwise it
			// follows the same budget as simulateGet.
			try { Thread.currentThread().sleep(200); } catch (Exception e) {};
		}

		// Each collector is unsubscribed before its values are read, whether or not it became
		// ready.
		for (int j=0; j<keysValuesArr.length; j++)		
		if (dList[j] != null) dataTable.unsubscribe(keysValuesArr[j], dList[j]);

		Object[][] result = new Object[dList.length][];
		for (int j=0; j<dList.length; j++)
			if (dList[j] !=null)
				result[j] = dList[j].getRowValues(columnsIndex); 
	
		return result;
	}
	
	public Object[][] multipleGet(Object[][] keysValuesArr) throws IWException
	{
		if (keysValuesArr==null) return null;
		if (enableSimulateGet) return simulateMultipleGet(keysValuesArr, null);
		return super.multipleGet(keysValuesArr);
	}

	public Object[] get(Object[] keyValues) throws IWException
	{
		if (enableSimulateGet) return simulateGet(keyValues,null);
		return super.get(keyValues);
	}

	public Object[] get(Object[] keyValues, int[] columnsIndex) throws IWException
	{
		if (enableSimulateGet) return simulateGet(keyValues,columnsIndex);
		if (columnsIndex == null) return super.get(keyValues);
		// Indexes are cast to byte to match the superclass signature, so each must lie in 0–127 to
		// keep its value.
		byte[] columns = new byte[columnsIndex.length];
		for (int i=0; i<columns.length; i++) columns[i] = (byte) columnsIndex[i];
		return super.get(keyValues, columns);
	}
	
	boolean transactionalSubscribeDisabled = false;

	public boolean isTransactionalSubscribeDisabled()
	{
		return transactionalSubscribeDisabled;
	}

	public void setTransactionalSubscribeDisabled(boolean transactionalSubscribeDisabled)
	{
		this.transactionalSubscribeDisabled = transactionalSubscribeDisabled;
	}
	
}

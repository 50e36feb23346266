package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;

/** 
 * DataTable che si collega in catena ad un altro DataTable, utilizzata per consentire di spegnere, aggiungere,
 * rimpiazzare DataTables metendoli in riga fra loro. 
 */
public class SwitchDataTable extends PipedDataTable 
{
	/**
	 * Candidate tables for switching. setDataTablesList strips null entries, so every stored
	 * element is non-null.
	 */
	private DataTable[] dataTablesList; 
	private boolean allowUnknownUpdater;
	private boolean disableUnknownUpdaterWarning; 

	public DataTable[] getDataTablesList() 
	{
		return dataTablesList;
	}

	public boolean getAllowUnknownUpdater() 
	{
		return allowUnknownUpdater;
	}

	public void getAllowUnknownUpdater(boolean allowUnknownUpdater) 
	{
		this.allowUnknownUpdater=allowUnknownUpdater;
	}

	public void getDisableUnknownUpdaterWarning(boolean disableUnknownUpdaterWarning) 
	{
		this.disableUnknownUpdaterWarning=disableUnknownUpdaterWarning;
	}

	/**
	 * Updates pass through only when they come from the active table (compared by reference) or
	 * when allowUnknownUpdater is set. Otherwise they are dropped, with a warning unless warnings
	 * are disabled. The other update overloads below apply the same rule.
	 */
	public void update(DataTable dataTable, Object[] values)
	{
		if (allowUnknownUpdater || dataTable==this.dataTable)
			super.update(dataTable, values);
		else
		{
			if (!disableUnknownUpdaterWarning) 
				internalLogWarning("Unkown Updater for Update1 "+DataTools.arrayToString(values));
		}
	}

	public void update(DataTable dataTable, Object[] keyValues
			, byte[] columnsIndex, Object[] values)
	{
		if (allowUnknownUpdater || dataTable==this.dataTable)
			super.update(dataTable, keyValues, columnsIndex, values);
		else
		{
			if (!disableUnknownUpdaterWarning) 
				internalLogWarning("Unkown Updater for Update3 "+DataTools.arrayToString(values));
		}
	}

	public void update(DataTable dataTable, Object[] keyValues
			, byte columnIndex, Object value)
	{
		if (allowUnknownUpdater || dataTable==this.dataTable)
			super.update(dataTable, keyValues, columnIndex, value);
		else
		{
			if (!disableUnknownUpdaterWarning) 
				internalLogWarning("Unkown Updater for Update3 "+DataTools.arrayToString(value));
		}
	}

	public void asyncUpdate(DataTable dataTable, Object[] values)
	{
		if (allowUnknownUpdater || dataTable==this.dataTable)
			super.asyncUpdate(dataTable, values);
		else
		{
			if (!disableUnknownUpdaterWarning) 
				internalLogWarning("Unkown Updater for asyncUpdate "+DataTools.arrayToString(values));
		}
	}

	/**
	 * Setta la lista di DataTable dalla quale sarà possibile effettuare lo switch a runtime.<br>
	 * Gli elementi null vengono scartati. Se non è ancora impostata una dataTable, il primo 
	 * elemento della lista diventa la dataTable attiva. In ogni caso alla prossima operazione 
	 * di switch verrà disconessa la dataTable corrente. <br>
	 * E' profonsamente sconsigliato l'utilizzo di dataTables diverse da quella primaria impostata con il  
	 * costruttore o con {@link PipedDataTable#setDataTable}.
	 * @param dataTablesList la list di dataTables da utilizzare per lo switch.
	 */
	public void setDataTablesList(DataTable[] dataTablesList) 
	{
		this.dataTablesList = dataTablesList;

		// conto gli elementi settati a NULL, nel caso salvo una lista ridotta
		if (dataTablesList!=null)
		{
			// Two passes: count the nulls, then copy the rest in order. Example: [a, null, b]
			// becomes [a, b].
			int nullCount = 0;
			for (int i=0; i<dataTablesList.length; i++)
				if (dataTablesList[i]==null) nullCount++;
			if (nullCount>0)
			{
				DataTable d[] = new DataTable[dataTablesList.length-nullCount];
				for (int i=0, j=0; i<dataTablesList.length; i++)
					if (dataTablesList[i]!=null) d[j++] = dataTablesList[i];
				// The parameter is reassigned too, so the check below sees the compacted list.
				this.dataTablesList = dataTablesList = d;
			}
		}

		// An active table that is already set is kept. Element 0 becomes active only when none is
		// set.
		if (dataTablesList!=null && dataTablesList.length>0 && dataTable==null)
			dataTable = dataTablesList[0];
	}

	/**
	 * -1 means no switch has been made through this class yet.
	 */
	int currSwitchIndex = -1;

	/**
	 * Effettua un tentativo di switch verso la successiva DataTable della list.<br>
	 * Per inizializzare la prima volta occorre utilizzare il setDatTableList che imposterà l'elemento 0
	 * come dataTable attiva.
	 * @throws IWException 
	 */
	public void switchNextDataTable() throws IWException
	{
		if (dataTablesList==null || dataTablesList.length==0)
		{
			internalLogInfo("Nothing to switch, dataTablesList property is empty!");
			return;
		}
		// On the first call, if element 0 is already active, start from 1 so that the first switch
		// really changes table.
		if (currSwitchIndex==-1)
		{
			// se non esiste già dato che l'elemento 0 era l'iniziale...
			// in questo modo permetto di accettare anche elementi duplicati
			if (dataTablesList[0] == dataTable)
				currSwitchIndex = 1; 
			else
				currSwitchIndex = 0;
		}

		// The field holds one past the element last switched to, so it wraps here. Example: with 3
		// tables and element 0 active, successive calls switch to 1, 2, 0, 1 and so on.
		if (currSwitchIndex>=dataTablesList.length)
			currSwitchIndex = 0;
		currSwitchIndex++;
		internalLogInfo("Swtiching to index: "+(currSwitchIndex-1));
		switchDataTable(dataTablesList[currSwitchIndex-1]);
	}

	/**
	 * Disconnette la dataTable attuale e si connette alla newDataTable specificata in 
	 * parametro operando il network failover.
	 * E' profonsamente sconsigliato l'utilizzo del metodo se non si è sicuri di sapere ciò che si 
	 * stà facendo.<br> 
	 * @param newDataTable dataTable con la quale eseguire il network failover.
	 * @throws IWException 
	 */
	public void switchDataTable(DataTable newDataTable) throws IWException
	{
		// The active reference is replaced before the old table is torn down. Updates the old
		// table sends meanwhile are then rejected by the update filters.
		DataTable oldDataTa = dataTable;
		dataTable = newDataTable;

		// Errors while detaching the old table are only logged and do not stop the switch.
		try
		{
			oldDataTa.unsubscribe(this);
			oldDataTa.stopDataTable();
		} catch (Exception e) {
			internalLogError(e);
		}

		ChannelsGroups channelsGroups = getChannelsGroups();

		// A start failure propagates, but dataTable already points to the new table.
		try
		{
			dataTable.startDataTable();
		} 
		catch (IWException iwe) 
		{
			throw iwe;
		}

		// Subscriptions are rebuilt from the channel groups. Keys of DEFAULT_FILTER go through a
		// plain multipleSubscribe, and failures are ignored.
		if (dataTable.getTableMetaData().getSubscriptionsAvailable())
		{
			Object[][] keys;

			keys = channelsGroups.getChannelsKeys("DEFAULT_FILTER");
			if (keys!=null) try {dataTable.multipleSubscribe(keys, this);} catch (IWException e) {}
				else internalLogWarning("Attenzione non si sono trovati chiavi da sottoscrivere in multipleSubscribe");
		}

		// Every other non-null filter is subscribed separately. DEFAULT_FILTER is skipped because
		// it was handled above, and failures are ignored.
		if (dataTable.getTableMetaData().getFilterSubscriptionsAvailable())
		{
			DataFilter[] filters = channelsGroups.getFilters();
			for (int i = 0; i < filters.length; i++) 
			{
				if (filters[i]!=null && !"DEFAULT_FILTER".equals(filters[i].getId()))
				{
					Object[][] keys = channelsGroups.getChannelsKeys(filters[i].getId());
					try { dataTable.subscribeFilter(keys,this); } catch (IWException e) { };
				}
			}			
		}		
		if (dataTable.getTableMetaData().getSearchSubscriptionsAvailable())
		{
			//TODO Inserire eventuali search subscriptions
		}
	}

	public int getCurrentDataTableIndex()
	{
		return currSwitchIndex;
	}

	/**
	 * Seleziona il DataTable corrente, ed effettua lo switch su di esso.
	 * @param currSwitchIndex indice nella lista della DataTable da attivare
	 * @throws IWException 
	 */
	public void setCurrentDataTableIndex(int currSwitchIndex) throws IWException
	{
		if (dataTablesList==null || dataTablesList.length<0)
		{
			internalLogInfo("Nothing to switch, dataTablesList property is empty!");
			throw new IWException("Nothing to switch, dataTablesList property is empty!", 111000);
		}
		// Valid range is 0 to length-1.
		if (currSwitchIndex<0 || currSwitchIndex > dataTablesList.length-1)
		{
			internalLogInfo("Invalid given 'current switch index'!");
			throw new IWException("Invalid given 'current switch index'!", 111000);		
		}
		else if (dataTablesList[currSwitchIndex]==null)
		{
			internalLogInfo("Invalid given 'current switch index'! DataTable in list is null!");
			throw new IWException("Invalid given 'current switch index'! DataTable in list is null!", 111000);					
		}

		// Like switchNextDataTable, this stores one past the index of the active element.
		this.currSwitchIndex = currSwitchIndex + 1;
		internalLogInfo("Swtiching to index: "+(currSwitchIndex));
		switchDataTable(dataTablesList[currSwitchIndex]);

	}


}

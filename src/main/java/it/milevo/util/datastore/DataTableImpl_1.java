/*
 * Keeps a keyed publish and subscribe table: listeners subscribe to a full key, to a partial key
 * with "*" wildcards, or to a named search, and incoming updates are sent to the listeners
 * registered for the row's keys. Subscriptions are stored in a ChannelsGroups instance that
 * startDataTable builds from default per-key filters plus any extra DataFilters. Subclasses supply
 * the metadata and data access, and react through the on* hooks when ChannelsGroups reports a
 * channel change. Updates are dropped unless the table is running and not in pull mode, so
 * startDataTable must run before subscriptions or updates have any effect.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Receives updates as a HistoryDataTableListener, either from a source table or from a subclass,
 * and sends them on to its own subscribers, always passing itself as the source table.
 */
public abstract class DataTableImpl_1 implements DataTable, HistoryDataTableListener {

	/**
	 * Filter ids for the channel groups: DEFAULT_FILTER groups subscriptions on the full key, and
	 * the numbered ids are returned by getDefaultFilterId for wildcard subscriptions that fix only
	 * the leading key fields.
	 */
	protected static final String DEFAULT_FILTER = "DEFAULT_FILTER";

	protected static final String DEFAULT_FILTER_1 = "DEFAULT_FILTER_1";

	protected static final String DEFAULT_FILTER_2 = "DEFAULT_FILTER_2";

	protected static final String DEFAULT_FILTER_3 = "DEFAULT_FILTER_3";

	protected static final String DEFAULT_FILTER_4 = "DEFAULT_FILTER_4";

	protected static final String DEFAULT_FILTER_5 = "DEFAULT_FILTER_5";

	protected static final String DEFAULT_FILTER_6 = "DEFAULT_FILTER_6";


	/**
	 * Codes compared against updateType in dispatchUpdate to choose which listener method receives
	 * the update.
	 */
	public static byte UPDATE_TYPE_UPDATE = 0x0;


	public static byte UPDATE_TYPE_ASYNC = 0x1;

	public static byte UPDATE_TYPE_HISTORY = 0x2; // History update type

	/**
	 * Listeners kept here get every update, whatever its keys, before the key-matched listeners
	 * do.
	 */
	protected Vector allUpdatesChannel = new Vector();

	/**
	 * Null until startDataTable runs; the subscribe and unsubscribe paths check for null and
	 * return with only a warning.
	 */
	ChannelsGroups channelsGroups;


	/**
	 * Extra filters placed after the default key filters when the table starts; later changes have
	 * no effect until the next start.
	 */
	DataFilter[] dataFilters;

	/**
	 * Set on each startDataTable call, including calls that find the table already started.
	 */
	protected long startTime = 0;

	/**
	 * Number of dispatched updates for which ChannelsGroups returned no listener array.
	 */
	long emptyUpdates;


	@Override
	public abstract TableMetaData getTableMetaData();

	@Override
	public abstract Object[] get(Object[] keyValues) throws IWException;

	@Override
	public abstract Object[] get(Object[] keyValues, byte[] columnsIndex) throws IWException;

	protected abstract void onSubscribe(Object[] keyValues) throws IWException;

	protected abstract void onMultipleSubscribe(Object[][] keysValues) throws IWException;

	protected abstract void onMultipleUnsubscribe(Object[][] keysValues) throws IWException;

	protected abstract void onUnsubscribe(Object[] keyValues) throws IWException;


	/**
	 * Hooks that do nothing by default; a subclass overrides them to start or stop producing data
	 * for a search or a wildcard filter.
	 */
	protected void onSubscribeSearch(String filterId, Object[] searchParams) throws IWException
	{}


	protected void onUnsubscribeSearch(String filterId, Object[] searchParams) throws IWException
	{}

	protected void onSubscribeFilter(Object[] keysFilter) throws IWException
	{}

	protected void onUnsubscribeFilter(Object[] keysFilter) throws IWException
	{}

	@Override
	public abstract Object[][] multipleGet(Object[][] keyValues) throws IWException;

	/**
	 * Called once per start, from the stopped state only, before the channel groups are built; an
	 * exception here leaves the table stopped.
	 */
	protected void beforeStartDataTable() throws IWException
	{}

	protected void afterStopDataTable() throws IWException
	{}

	/**
	 * Incremented once per update that passes the running and pull-mode check, whether or not any
	 * listener received it.
	 */
	long updatesCount;

	/**
	 * Overrides the metadata description when it is not blank; see getDescription.
	 */
	String description;

	/**
	 * Subclasses that support search or filter queries override these; the base versions always
	 * throw with error code 0.
	 */
	@Override
	public Object[][] search(String filterId, Object[] searchParams) throws IWException
	{
		throw new IWException("Search non disponibile!", 0);
	}

	@Override
	public Object[][] filter(Object[] filterKeys) throws IWException
	{
		throw new IWException("Filter non disponibile!", 0);
	}

	/**
	 * Called when an update's keys have no listeners; a subclass may override it to react, and
	 * exceptions it throws are caught by the dispatch loops.
	 */
	protected void emptyUpdate(DataTable dataTable, Object[] keyValues)
	{
		if (loggingDebug)
			internalLogDebug("DataTable [" + getId() + "]: Ricevuto update senza listener: " + DataTools.arrayToString(keyValues));
		emptyUpdates++;
	}

	public long getUpdatesWithoutListenersCount()
	{
		return emptyUpdates;
	}


	/**
	 * Removes the listener from every channel at once. ChannelsGroups returns a Dictionary that
	 * maps each filter id to a Vector of channel key arrays, and each group is passed to the hook
	 * that matches its filter kind.
	 */
	@Override
	public void unsubscribe(DataTableListener listener) throws IWException
	{
		if (channelsGroups == null)
		{
			internalLogWarning("Attenzione channelsGroups==null in " + getId() + ". Unsubscribe( listener ): " + listener);
			return ;
		}

		Dictionary removedInfos = channelsGroups.removeListener(listener);
		if (removedInfos == null)
			return ;

		Enumeration e = removedInfos.keys();

		while (e.hasMoreElements())
		{
			String filterId = (String) e.nextElement();
			Vector emptiedChannelsKeys = (Vector) removedInfos.get(filterId);

			// For full-key channels, every key array is collected into a single
			// onMultipleUnsubscribe batch; a failure is logged and the remaining filter ids are
			// still processed.
			if (filterId == getDefaultFilterId(0))
			{
				java.lang.Object[][] arrs = new Object[emptiedChannelsKeys.size()][];
				for (int i = 0; i < emptiedChannelsKeys.size(); i++)
				{
					arrs[i] = (java.lang.Object[]) emptiedChannelsKeys.elementAt(i);
				}

				try
				{
					onMultipleUnsubscribe(arrs);
				}
				catch (IWException ex)
				{
					ex.printStackTrace();
					internalLogError(ex);
				}

				continue ;
			}
			else if (isSimpleFilter(filterId))
			{
				// Wildcard filter channels are released one at a time through onUnsubscribeFilter;
				// null entries are skipped and each failure is logged without stopping the loop.
				for (int i = 0; i < emptiedChannelsKeys.size(); i++)
				{
					if (emptiedChannelsKeys.elementAt(i) == null)
						continue ;

					try
					{
						onUnsubscribeFilter((Object[]) emptiedChannelsKeys.elementAt(i));
					}
					catch (IWException ex)
					{
						internalLogError(ex);
					}
				}

				continue ;

			}

			// Search:

			for (int i = 0; i < emptiedChannelsKeys.size(); i++)
			{
				// Any filter id that is neither the default nor a simple filter is treated as a
				// search, and its id is passed back with each set of parameters.
				if (emptiedChannelsKeys.elementAt(i) == null)
					continue ;

				try
				{
					onUnsubscribeSearch(filterId, (Object[]) emptiedChannelsKeys.elementAt(i));
				}
				catch (IWException ex)
				{
					internalLogError(ex);
				}
			}
		} // while ( e.hasMoreElements() )


	}


	/**
	 * The three public subscribe forms differ only in filter id and type code: 'n' uses the
	 * full-key filter, 'f' derives the filter from the wildcard positions, and 's' uses the
	 * caller's search id.
	 */
	@Override
	public void subscribe(Object[] keyValues, DataTableListener listener) throws IWException
	{
		internalSubscribe(DataTableImpl_1.DEFAULT_FILTER, keyValues, listener, 'n');
	}

	@Override
	public void subscribeFilter(Object[] keysFilter, DataTableListener listener) throws IWException
	{
		internalSubscribe(getFilterId(keysFilter), keysFilter, listener, 'f');
	}


	@Override
	public void subscribeSearch(String filterId, Object[] searchParams, DataTableListener listener) throws IWException
	{
		internalSubscribe(filterId, searchParams, listener, 's');
	}

	/**
	 * Validates the request, registers the listener in ChannelsGroups, and calls the matching on*
	 * hook only when addListener returns true.
	 */
	private void internalSubscribe(String filterId, Object[] searchParams, DataTableListener listener, char subscribeType) throws IWException
	{
		if (loggingDebug)
		{
			// Drops the first 20 characters of the listener description
			String listenerStr = listener + "";
			if (listenerStr.length() > 20)
				listenerStr = listenerStr.substring(20);

			if (loggingDebug)
				internalLogDebug(
					getId() +
					"[" +
					getClass().getName() +
					"]: Entering internalSubscribe (" +
					"searchParams [" +
					makeKey(searchParams) +
					"], " +
					"listener=[" +
					listenerStr +
					"],  " +
					"subscribeType=[" +
					subscribeType +
					")");
		}

		// Recupera il TableMetaData per farsi dire se disponibili/autorizzati o no:
		if (subscribeType == 'n')
		{
			// Each subscription type needs its own permission flag in the metadata; a refused or
			// unknown type throws with error code 112006 before any state changes.
			if (getTableMetaData().getSubscriptionsAvailable() == false)
				throw new IWException("Subscriptions not allowed!", 112006);
		}
		else if (subscribeType == 'f')
		{
			if (getTableMetaData().getFilterSubscriptionsAvailable() == false)
				throw new IWException("Filter Subscriptions not allowed!", 112006);
		}
		else if (subscribeType == 's')
		{
			if (getTableMetaData().getSearchSubscriptionsAvailable() == false)
				throw new IWException("Search Subscriptions not allowed!", 112006);
		}
		else
			throw new IWException("Subscriptions (unknown [" + subscribeType + "]) not allowed!", 112006);

		// Null arguments are rejected with error code 111001 before the started check.
		if (filterId == null)
			throw new IWException("FilterId may not be null", 111001);

		if ((listener == null) || (searchParams == null))
			throw new IWException("SearchParams && listener may not be null", 111001);


		// Before startDataTable the subscription is not stored; the caller gets no exception, only
		// a warning in the log.
		if (channelsGroups == null)
		{
			internalLogWarning("Attenzione channelsGroups==null in " + getId() + ". internalSubscribe( ... ): " + listener);
			return ;
		}


		// When addListener returns false the listener may still be registered, but no hook is
		// called.
		if (channelsGroups.addListener(filterId, searchParams, listener))
		{
			if (subscribeType == 'n')
				onSubscribe(searchParams);
			else if (subscribeType == 'f')
				onSubscribeFilter(searchParams);
			else
				onSubscribeSearch(filterId, searchParams);
		}
	}


	@Override
	public void unsubscribe(Object[] keyValues, DataTableListener listener) throws IWException
	{
		internalUnsubscribe(DataTableImpl_1.DEFAULT_FILTER, keyValues, listener, 'n');
	}

	@Override
	public void unsubscribeFilter(Object[] keyValues, DataTableListener listener) throws IWException
	{
		String filterId = getFilterId(keyValues);
		internalUnsubscribe(filterId, keyValues, listener, 'f');
	}


	@Override
	public void unsubscribeSearch(String filterId, Object[] searchKeys, DataTableListener listener) throws IWException
	{
		// The search path passes type 'o', which reaches the final else branch in
		// internalUnsubscribe and so calls onUnsubscribeSearch.
		internalUnsubscribe(filterId, searchKeys, listener, 'o');
	}

	/**
	 * Removes a single listener from one channel; the on* hook runs only when removeListener
	 * returns true.
	 */
	private void internalUnsubscribe(String filterId, Object[] channelKeys, DataTableListener listener, char unsubscribeType) throws IWException
	{
		if (loggingDebug)
			internalLogDebug("Unsubscribing: " + (channelKeys == null ? "NULL CHANNEL KEYS, THIS IS WRONG!" : makeKey(channelKeys)) + " == " + this.getClass().getName() + " ==  UnsubscribeType: [" + unsubscribeType + "] == For Listener:" + listener);

		if (channelsGroups == null)
		{
			internalLogWarning("Attenzione channelsGroups==null in " + getId() + ". internalUnsubscribe( ... ): " + listener);
			return ;
		}

		if (channelsGroups.removeListener(filterId, channelKeys, listener))
		{
			if (loggingDebug)
				internalLogDebug("Removing: " + makeKey(channelKeys) + " == " + this.getClass().getName());

			if (unsubscribeType == 'n')
				onUnsubscribe(channelKeys);
			else if (unsubscribeType == 'f')
				onUnsubscribeFilter(channelKeys);
			else
				onUnsubscribeSearch(filterId, channelKeys);
		}
	}


	@Override
	public void unsubscribeAll(Object[] keyValues) throws IWException
	{
		internalUnsubscribeAll(DataTableImpl_1.DEFAULT_FILTER, keyValues, 'n');
	}

	public void unsubscribeFilterAll(Object[] keyValues) throws IWException
	{
		String filterId = getFilterId(keyValues);
		internalUnsubscribeAll(filterId, keyValues, 'f');
	}


	public void unsubscribeSearchAll(String filterId, Object[] keyValues) throws IWException
	{
		internalUnsubscribeAll(filterId, keyValues, 'o');
	}


	/**
	 * Drops a whole channel with all of its listeners; the hook runs only when removeChannel
	 * returns true, and type 'o', like any code other than 'n' or 'f', is handled as a search.
	 */
	protected void internalUnsubscribeAll(String filterId, Object[] keyValues, char unsubscribeAllType) throws IWException
	{
		if (loggingDebug)
			if (loggingDebug)
				internalLogDebug(getId() + "[" + this.getClass().getName() + "]: Entering unsubscribeAll (" + "keyValues [" + makeKey(keyValues) + "])");

		if (channelsGroups == null)
		{
			internalLogWarning("Attenzione channelsGroups==null in " + getId() + ". internalUnsubscribeAll( ... )");
			return ;
		}

		if (channelsGroups.removeChannel(filterId, keyValues))
		{
			if (unsubscribeAllType == 'n')
				onUnsubscribe(keyValues);
			else if (unsubscribeAllType == 'f')
				onUnsubscribeFilter(keyValues);
			else
				onUnsubscribeSearch(filterId, keyValues);
		}
	}


	/**
	 * The incoming dataTable argument is not passed on; subscribers receive this table as the
	 * source.
	 */
	@Override
	public void update(DataTable dataTable, Object[] values)
	{
		dispatchUpdate(this, values, DataTableImpl_1.UPDATE_TYPE_UPDATE);
	}

	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values)
	{
		dispatchUpdate(this, values, DataTableImpl_1.UPDATE_TYPE_ASYNC);
	}


	@Override
	public void asyncUpdate(DataTable dataTable, Object[] values, byte updateType)
	{
		dispatchUpdate(this, values, updateType);
	}

	/**
	 * Shared path for full-row updates of any type: it extracts the row's key values, notifies the
	 * all-updates listeners, then notifies the listeners that ChannelsGroups matches for those
	 * keys.
	 */
	private void dispatchUpdate(DataTable dataTable, Object[] values, byte updateType)
	{
		if (loggingDebug)
		{
			String dataTableStr = ("{" + dataTable.getTableMetaData().getId()) + "} [" + getClass().getName() + "]";

			if (loggingDebug)
				internalLogDebug(
					getId() +
					"[" +
					getClass().getName() +
					"]: Entering " +
					(updateType == UPDATE_TYPE_ASYNC ? "asyncUpdate" : updateType == UPDATE_TYPE_HISTORY ? "historyUpdate" : "update") +
					" (" +
					"DataTable " +
					dataTableStr + ", " +
					"values [" +
					makeKey(values) +
					"]" +
					")");
		}

		// A stopped table (state 0) or a paused one (state 2) drops the update without counting
		// it, and so does pull mode.
		if ((dataTableState != 1) || pullMode)
			return ;

		// Key values are read from the row by column position: with keysIndex {0,2} and values
		// [a,b,c], keyValues becomes [a,c].
		byte[] keysIndex = getTableMetaData().getDataTableKeysIndex();

		Object[] keyValues = new Object[keysIndex.length];
		for (byte i = 0; i < keysIndex.length; i++)
		{
			keyValues[i] = values[keysIndex[i]];
		}

		if (loggingDebug)
			internalLogDebug(
				"Calling " +
				(updateType == UPDATE_TYPE_ASYNC ? "asyncUpdate" : updateType == UPDATE_TYPE_HISTORY ? "historyUpdate" : "update") +
				" [" +
				DataTools.arrayToString(keyValues) +
				"]: " +
				"to (" + ((allUpdatesChannel == null) ? 0 : allUpdatesChannel.size()) + ") " +
				"All Channels listeners!");



		// All-updates listeners always receive a plain update, even for async or history updates;
		// each call is wrapped so that one failing listener does not stop the others.
		for (int i = 0; i < allUpdatesChannel.size(); i++)
		{
			try
			{
				((DataTableListener) allUpdatesChannel.elementAt(i)).update(this, values);
			}
			catch (Exception e)
			{
				if (loggingWarning)
					internalLogWarning(e.getMessage() + ": Eccezione " +
						(updateType == UPDATE_TYPE_ASYNC ? "asyncUpdate" : updateType == UPDATE_TYPE_HISTORY ? "historyUpdate" : "update")
						+ " DataTable [" + getId() + "] per " + allUpdatesChannel.elementAt(i));
			}
		}


		// Prende il/i canali della famiglia:
		DataTableListener[] listeners = channelsGroups.getAllListenersArr(keyValues);

		if (loggingDebug)
			internalLogDebug(
				"Calling " +
				(updateType == UPDATE_TYPE_ASYNC ? "asyncUpdate" : updateType == UPDATE_TYPE_HISTORY ? "historyUpdate" : "update") +
				" [" +
				DataTools.arrayToString(keyValues) +
				"]: " +
				"to (" + ((listeners == null) ? 0 : listeners.length) + ") " +
				"listeners: " + listeners);


		// An empty listener array skips both the loop and emptyUpdate; only a null array counts as
		// an update without listeners.
		if (listeners != null)
			for (int i = 0; i < listeners.length; i++)
			{
				try
				{
					// History updates go only to HistoryDataTableListener instances, with the type
					// code passed along; an unknown type code reaches no listener but the update
					// is still counted.
					if (updateType == UPDATE_TYPE_UPDATE)
						listeners[i].update(this, values);
					else if (updateType == UPDATE_TYPE_ASYNC)
						listeners[i].asyncUpdate(this, values);
					else if (updateType == UPDATE_TYPE_HISTORY)
					{
						// History updates go only to listeners able to receive them
						if (listeners[i] instanceof HistoryDataTableListener == false)
							continue ;
						((HistoryDataTableListener) listeners[i]).asyncUpdate(this, values, updateType);
					}
				}
				catch (Exception e)
				{
					if (loggingWarning)
						internalLogWarning(e.getMessage() + ": Eccezione " +
							(updateType == UPDATE_TYPE_ASYNC ? "asyncUpdate" : updateType == UPDATE_TYPE_HISTORY ? "historyUpdate" : "update")
							+ " DataTable [" + getId() + "] per " + listeners[i]);
				}
			}
		else
		{
			// Avvisa caso particolare.
			try
			{
				// Exceptions from an overridden emptyUpdate are swallowed; IWException instances
				// are not even logged.
				emptyUpdate(dataTable, keyValues);
			}
			catch (Exception e)
			{
				if (loggingError && (e instanceof IWException == false))
				{
					internalLogError(e);
				}
			}
		}

		// The count covers updates with and without listeners alike.
		updatesCount++;
	}

	/**
	 * Partial update with the key values and column positions already supplied; it follows the
	 * same gate, the same all-updates-first order and the same empty-update counting as
	 * dispatchUpdate.
	 */
	@Override
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values)
	{
		if (loggingDebug)
		{
			String dataTableStr = ("{" + dataTable.getTableMetaData().getId()) + "} [" + getClass().getName() + "]";

			if (loggingDebug)
				internalLogDebug(
					getId() +
					"[" +
					getClass().getName() +
					"]: Entering update (" +
					"dataTable " +
					dataTableStr + ", " +
					"keyValues [" +
					makeKey(keyValues) +
					"], " +
					"columnsIndex[], " +
					"values[]" +
					")");
		}

		// Stopped, paused or pull-mode tables drop the change without counting it.
		if ((dataTableState != 1) || pullMode)
			return ;

		if (loggingDebug)
			internalLogDebug(
				"Calling Update" +
				" [" +
				DataTools.arrayToString(keyValues) +
				"]: " +
				"to (" + ((allUpdatesChannel == null) ? 0 : allUpdatesChannel.size()) + ") " +
				"All Channels listeners!");

		for (int i = 0; i < allUpdatesChannel.size(); i++)
		{
			try
			{
				((DataTableListener) allUpdatesChannel.elementAt(i)).update(this, keyValues, columnsIndex, values);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (loggingWarning)
					internalLogWarning(e.getMessage() + ": Eccezione update 1 DataTable [" + getId() + "] per " + allUpdatesChannel.elementAt(i));
			}
		}


		// Prende il/i canali della famiglia:
		DataTableListener[] listeners = channelsGroups.getAllListenersArr(keyValues);
		if (listeners != null)
			for (int i = 0; i < listeners.length; i++)
			{
				try
				{
					listeners[i].update(this, keyValues, columnsIndex, values);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (loggingWarning)
						internalLogWarning(e.getMessage() + ": Eccezione update 2 DataTable [" + getId() + "] per " + listeners[i]);
				}
			}
		else
		{
			// Avvisa caso particolare.
			try
			{
				emptyUpdate(dataTable, keyValues);
			}
			catch (Exception e)
			{
				if (loggingError && (e instanceof IWException == false))
				{
					internalLogError(e);
				}
			}
		}

		updatesCount++;

	}


	/**
	 * Single-column variant of the partial update, with the same gating, delivery order and
	 * counting.
	 */
	@Override
	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value)
	{
		if (loggingDebug)
		{
			String dataTableStr = ("{" + dataTable.getTableMetaData().getId()) + "} [" + getClass().getName() + "]";

			if (loggingDebug)
				internalLogDebug(
					getId() +
					"[" +
					getClass().getName() +
					"]: Entering update (" +
					"dataTable " + dataTableStr + "]," +
					" keyValues [" + makeKey(keyValues) + "]," +
					" columnIndex, value" +
					")");
		}

		if ((dataTableState != 1) || pullMode)
			return ;

		if (loggingDebug)
			internalLogDebug(
				"Calling Update" +
				" [" +
				DataTools.arrayToString(keyValues) +
				"]: " +
				"to (" + ((allUpdatesChannel == null) ? 0 : allUpdatesChannel.size()) + ") " +
				"All Channels listeners!");

		for (int i = 0; i < allUpdatesChannel.size(); i++)
		{
			try
			{
				((DataTableListener) allUpdatesChannel.elementAt(i)).update(this, keyValues, columnIndex, value);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (loggingWarning)
					internalLogWarning(e.getMessage() + ": Eccezione update 3 DataTable [" + getId() + "] per " + allUpdatesChannel.elementAt(i));
			}
		}


		// Prende il/i canali della famiglia:
		DataTableListener[] listeners = channelsGroups.getAllListenersArr(keyValues);
		if (listeners != null)
			for (int i = 0; i < listeners.length; i++)
			{
				try
				{
					listeners[i].update(this, keyValues, columnIndex, value);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (loggingWarning)
						internalLogWarning(e.getMessage() + ": Eccezione update 4 DataTable [" + getId() + "] per " + listeners[i]);
				}
			}
		else
		{
			// Avvisa caso particolare.
			try
			{
				emptyUpdate(dataTable, keyValues);
			}
			catch (Exception e)
			{
				if (loggingError && (e instanceof IWException == false))
				{
					internalLogError(e);
				}
			}
		}

		updatesCount++;

	}

	public long getUpdatesCount()
	{
		return updatesCount;
	}

	/**
	 * Return null when no metadata is defined yet, rather than throwing.
	 */
	public String getTableMetaDataInfos()
	{
		if (getTableMetaData() == null)
			return null;

		return getTableMetaData().getInfos();
	}

	public String getTableMetaDataInfos(String lineFeed)
	{
		if (getTableMetaData() == null)
			return null;

		return getTableMetaData().getInfos(lineFeed);
	}

	public String getId()
	{
		if (getTableMetaData() == null)
			return null;

		return getTableMetaData().getId();
	}

	/**
	 * An explicit description wins unless it is null or blank, such as "  "; otherwise the
	 * metadata's description is used, or null if there is no metadata.
	 */
	public String getDescription()
	{
		if ((description == null) || (description.trim().length() == 0))
		{
			return (getTableMetaData() == null) ? null : getTableMetaData().getDescription();
		}

		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	// 0 = stopped, 1 = running, 2 = paused
	private byte dataTableState = 0;

	/**
	 * A paused table still counts as started, because only state 0 is below 1.
	 */
	@Override
	public boolean isStarted()
	{ return (dataTableState > 0); }

	@Override
	public boolean isPaused()
	{ return (dataTableState == 2); }

	/**
	 * Moves the table from stopped to running, building a fresh ChannelsGroups from the default
	 * key filters followed by the configured dataFilters.
	 */
	@Override
	public void startDataTable() throws IWException
	{
		startTime = System.currentTimeMillis();

		if (getTableMetaData() == null)
			throw new IWException("TableMetaData not defined", 112003);

		// Only a stopped table starts; calling start on a paused table logs a warning and leaves
		// it paused.
		if (dataTableState == 0)
		{
			beforeStartDataTable();

			// Gestione dei filtri:
			int count = (dataFilters == null) ? 0 : dataFilters.length;
			// With 3 key fields and 2 extra filters, count is 5: slot 0 is DEFAULT_FILTER over 3
			// fields, slots 1 and 2 are DEFAULT_FILTER_1 and DEFAULT_FILTER_2 over 1 and 2 fields,
			// and slots 3 and 4 hold the extra filters.
			int keysLength = getTableMetaData().getDataTableKeysIndex().length;
			count += keysLength;

			// Prendo i dataFilters.length filtri e nuovi filtri di default per tutti i campi chiave
			DataFilter[] filters = new DataFilter[count];
			filters[0] = new SimpleDataFilter(getDefaultFilterId(0), keysLength);

			for (int i = 1; i < keysLength; i++)
				filters[i] = new SimpleDataFilter(getDefaultFilterId(i), i);

			for (int i = keysLength; i < count; i++)
				filters[i] = dataFilters[i - keysLength];


			// Each start creates a new instance, so subscriptions made before an earlier stop are
			// not carried over.
			channelsGroups = new ChannelsGroups(filters);

			if (loggingDebug)
			{
				internalLogDebug(this + "=======%=%=%=%=%=%=%=>Creato channelsGroups." + filters.length);
				for (int i = 0; i < filters.length; i++)
					internalLogDebug(this + "=======%=%=%=%=%=%=%=>Filtro[" + i + "]:" + filters[i].getId() + "(" + filters[i] + ")");
			}

			// The state becomes running only after channelsGroups exists, so dispatch never
			// reaches a null channelsGroups while starting.
			dataTableState = 1;
		}
		else
		{
			if (loggingWarning)
				internalLogWarning("DataTable " + getId() + " already started!");
		}
	}

	/**
	 * Works from both running and paused; stopping sets the state back to 0 but keeps
	 * channelsGroups.
	 */
	@Override
	public void stopDataTable() throws IWException
	{
		if (dataTableState > 0)
		{
			// The state is cleared before the hook runs, so updates arriving during
			// afterStopDataTable are already dropped, and a throwing hook still leaves the table
			// stopped.
			dataTableState = 0;

			afterStopDataTable();
		}
		else
		{
			if (loggingWarning)
				internalLogWarning("DataTable " + getId() + " already stopped!");
		}
	}

	/**
	 * Pause only moves running to paused, and resume only moves paused back to running; any other
	 * state just logs a warning.
	 */
	@Override
	public void pauseDataTable() throws IWException
	{
		if (dataTableState == 1)
			dataTableState = 2;
		else
		{
			if (loggingWarning)
				internalLogWarning("DataTable " + getId() + " is not running, may be already paused!");
		}
	}

	@Override
	public void resumeDataTable() throws IWException
	{
		if (dataTableState == 2)
			dataTableState = 1;
		else
		{
			if (loggingWarning)
				internalLogWarning("DataTable " + getId() + " not paused!");
		}
	}

	/**
	 * Maps a wildcard key to the default filter that fixes its leading fields, using the position
	 * of the first "*" found from index 1 onward; null throws with error code 111001.
	 */
	protected String getFilterId(Object[] keysFilter) throws IWException
	{
		if (keysFilter == null)
			throw new IWException("keysFilter non valido in subscribeFilter", 111001);

		String filterId;

		int keysLength = getTableMetaData().getDataTableKeysIndex().length;

		int i = 1;
		// Index 0 is never tested, so the first key field always counts as fixed; the loop stops
		// at the first String that is exactly "*", otherwise i ends at keysFilter.length.
		for (; i < keysFilter.length; i++)
		{
			// Cerco l'asterisco:
			if ((keysFilter[i] != null) && (keysFilter[i] instanceof String) && (((String) keysFilter[i]).length() == 1) && (((String) keysFilter[i]).charAt(0) == '*'))
				break;
		}

		// With 3 key fields, ["A","*","*"] stops at i=1 and gives DEFAULT_FILTER_1, while
		// ["A","B","C"] ends at i=3 and falls back to DEFAULT_FILTER.
		if (i >= keysLength)
			filterId = getDefaultFilterId(0);
		else
			filterId = getDefaultFilterId(i);

		return filterId;
	}

	/**
	 * Indices 0 to 6 return the shared constants; any other value builds a new string such as
	 * "DEFAULT_FILTER_7", or "DEFAULT_FILTER_-1" for a negative index.
	 */
	protected String getDefaultFilterId(int filterIndex)
	{
		String filterId;
		switch (filterIndex)
		{
			case 0 :
				filterId = DEFAULT_FILTER;
				break;
			case 1 :
				filterId = DEFAULT_FILTER_1;
				break;
			case 2 :
				filterId = DEFAULT_FILTER_2;
				break;
			case 3 :
				filterId = DEFAULT_FILTER_3;
				break;
			case 4 :
				filterId = DEFAULT_FILTER_4;
				break;
			case 5 :
				filterId = DEFAULT_FILTER_5;
				break;
			case 6 :
				filterId = DEFAULT_FILTER_6;
				break;
			default :
				filterId = DEFAULT_FILTER + "_" + filterIndex;
		}

		return filterId;
	}

	/**
	 * True for the numbered default filters and for any id beginning with "DEFAULT_FILTER_"; the
	 * plain DEFAULT_FILTER id and null both give false.
	 */
	protected boolean isSimpleFilter(String filterId)
	{
		if (filterId == null)
			return false;

		if (((filterId == DEFAULT_FILTER_1) || (filterId == DEFAULT_FILTER_2) || (filterId == DEFAULT_FILTER_3) || (filterId == DEFAULT_FILTER_4) || (filterId == DEFAULT_FILTER_5) || (filterId == DEFAULT_FILTER_6)))
			return true;

		if (filterId.startsWith(DEFAULT_FILTER + "_"))
			return true;

		return false;
	}

	/**
	 * Debug logging is off by default and the other levels are on; the internalLog* methods check
	 * the flag again, so callers may skip their own check.
	 */
	boolean loggingDebug = false;

	boolean loggingInfo = true;

	boolean loggingWarning = true;

	boolean loggingError = true;

	public boolean isLoggingDebug()
	{
		return loggingDebug;
	}

	public boolean isLoggingInfo()
	{
		return loggingInfo;
	}

	public boolean isLoggingWarning()
	{
		return loggingWarning;
	}

	public boolean isLoggingError()
	{
		return loggingError;
	}

	public void setLoggingDebug(boolean logging)
	{
		loggingDebug = logging;
	}

	public void setLoggingInfo(boolean logging)
	{
		loggingInfo = logging;
	}

	public void setLoggingWarning(boolean logging)
	{
		loggingWarning = logging;
	}

	public void setLoggingError(boolean logging)
	{
		loggingError = logging;
	}

	/**
	 * Every message goes to LoggingService's default logger, with this table as the source object.
	 */
	protected void internalLogInfo(String msg)
	{
		if (loggingInfo)
			LoggingService.getDefaultLogger().logInfo(this, msg);
	}

	protected void internalLogDebug(String msg)
	{
		if (loggingDebug)
			LoggingService.getDefaultLogger().logDebug(this, msg);
	}

	protected void internalLogWarning(String msg)
	{
		if (loggingWarning)
			LoggingService.getDefaultLogger().logWarning(this, msg);
	}

	protected void internalLogError(String msg)
	{
		if (loggingError)
			LoggingService.getDefaultLogger().logError(this, msg);
	}

	protected void internalLogInfo(Throwable throwable)
	{
		if (loggingInfo)
			LoggingService.getDefaultLogger().logInfo(this, throwable);
	}

	protected void internalLogDebug(Throwable throwable)
	{
		if (loggingDebug)
			LoggingService.getDefaultLogger().logDebug(this, throwable);
	}

	protected void internalLogError(Throwable throwable)
	{
		if (loggingError)
			LoggingService.getDefaultLogger().logError(this, throwable);
	}

	protected void internalLogWarning(Throwable throwable)
	{
		if (loggingWarning)
			LoggingService.getDefaultLogger().logWarning(this, throwable);
	}

	Vector getAllUpdatesChannel()
	{
		return allUpdatesChannel;
	}

	/**
	 * When true, all update paths return at once, without delivery or counting.
	 */
	boolean pullMode = false;

	@Override
	public boolean isPullMode()
	{
		return pullMode;
	}

	@Override
	public void setPullMode(boolean pullMode)
	{
		this.pullMode = pullMode;
	}

	/**
	 * Builds the bracketed key text used in debug messages through DataTools.arrayToString.
	 */
	protected static String makeKey(Object obj)
	{
		return DataTools.arrayToString(obj);
	}


	protected ChannelsGroups getChannelsGroups()
	{
		return channelsGroups;
	}

	protected DataFilter[] getDataFilters()
	{
		return dataFilters;
	}


	/**
	 * Read only by startDataTable, so set the filters before starting, or stop and start the table
	 * again.
	 */
	protected void setDataFilters(DataFilter[] dataFilters)
	{
		this.dataFilters = dataFilters;
	}

	@Override
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * Reports false when no metadata is defined, and the metadata's own setting otherwise.
	 */
	public boolean isMergingDisabled()
	{
		if (getTableMetaData() == null)
			return false;

		return getTableMetaData().isMergingDisabled();
	}

}

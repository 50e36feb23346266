/*
 * Connects a ConditionGroup tree to live rows from a DataStore table and runs the group's
 * calculation on each row update. startImpl makes this monitor the group's context, initializes
 * the group, finds the column positions of instrument, date, price, volume, bid and ask in either
 * the forex or the ticker table, and subscribes with one key per instrument id. The update
 * callbacks turn row values into numbers and pass them to evaluate. The monitor also acts as the
 * group's root context: it holds an attribute map, forwards service lookups to the manager, and
 * turns invalidation signals into either a monitor invalidation or a one-time pending-invalidation
 * event.
 */
package it.milevo.app.tradingsystem;

import it.milevo.app.tradingsystem.conditions.ConditionContext;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;

public class ConditionsMonitor extends TsCalcMonitorImpl implements DataTableListener,
		ConditionContext {

	/**
	 * The condition tree this monitor evaluates. It is set once by the constructor and used by
	 * every evaluate, state and validity call.
	 */
	ConditionGroup rootConditionGroup;
	
	/**
	 * Column names looked up in the table metadata to find each field; they are public static and
	 * not final, so any code can change them before a start.
	 */
	public static String INSTRUMENT_NID="122";
	public static String DATE_NID="40";
	public static String PRICE_NID="42";
	public static String VOLUME_NID="58";
	public static String BID_NID="10";
	public static String ASK_NID="15";
	/**
	 * Chosen when the group is not forex; stopImpl unsubscribes from both tables whichever one was
	 * used.
	 */
	public static String tickerDataTableName = "TICKER_RT";
	public static String forexDataTableName = "FOREX_PRICE";
	
	/**
	 * Column positions resolved in startImpl; a negative value means the column was not found, and
	 * price and volume are set to -1 on purpose for forex.
	 */
	byte dateIdx;
	byte volumeIdx;
	byte priceIdx;
	byte instrumentIdIdx;
	byte bidIdx;
	byte askIdx;

	public ConditionsMonitor(TsCalcManager manager, TsCalcMonitorInfo info, ConditionGroup rootConditionGroup) throws IWException {
		super(manager, info);
		this.rootConditionGroup = rootConditionGroup;
	}

	@Override
	public void startImpl() throws IWException {
		
		// The context is set before init, so anything the group looks up during init already
		// resolves to this monitor.
		rootConditionGroup.setContext(this);
		rootConditionGroup.init();
		String instrumentIds[] =  rootConditionGroup.getAllInstrumentIds();
		boolean isForex = rootConditionGroup.isForex();
		// With no instrument ids the start still completes, but nothing is subscribed, so no
		// update ever arrives; only a warning is logged.
		if (instrumentIds == null || instrumentIds.length == 0) {
			LoggingService.getDefaultLogger().logWarning(this, "No instrumentId set!");
			return;
		}
		
		if (getManager() == null) {
			IWException iwe = new IWException("Invalid Manager: " + getManager(), 111000);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		
		if (getDataStore() == null ) {
			IWException iwe = new IWException ("Invalid DataStore: Null", 111000);
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		DataTable dt = null;
		
		if (isForex)
			dt = getDataStore().getDataTable(forexDataTableName);
		else
			dt = getDataStore().getDataTable(tickerDataTableName);
		
				
		instrumentIdIdx = dt.getTableMetaData().getColumnIndex(INSTRUMENT_NID);
		dateIdx = dt.getTableMetaData().getColumnIndex(DATE_NID);
		// Forex rows carry no price or volume; -1 marks those columns as absent, and the full-row
		// update then uses 0 for them.
		priceIdx = isForex?(byte)-1:dt.getTableMetaData().getColumnIndex(PRICE_NID);
		volumeIdx = isForex?(byte)-1:dt.getTableMetaData().getColumnIndex(VOLUME_NID);
		bidIdx = dt.getTableMetaData().getColumnIndex(BID_NID);
		askIdx = dt.getTableMetaData().getColumnIndex(ASK_NID);

		// Every needed column must resolve to a non-negative index. For forex, price and volume
		// are left out of the check because they were set to -1 above.
		if (!isForex && (instrumentIdIdx < 0 || dateIdx < 0 || priceIdx < 0 || volumeIdx < 0 || bidIdx < 0 || askIdx < 0)) {
			IWException iwe = new IWException("Invalide datatable nid not found!");
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		} else if ( isForex && (instrumentIdIdx < 0 || dateIdx < 0 || bidIdx < 0 || askIdx < 0) ) {
			IWException iwe = new IWException("Forex :  Invalide datatable nid not found!");
			LoggingService.getDefaultLogger().logWarning(this, iwe);
			throw iwe;
		}
		
		
		// Each subscription key is a one-element array holding an instrument id, e.g. ids
		// {"A","B"} become {{"A"},{"B"}}.
		String[][] dsKeys =  new String[instrumentIds.length][];
		for (int i=0 ; i<instrumentIds.length; i++) 
			dsKeys[i] = new String[]{instrumentIds[i]};

		dt.multipleSubscribe(dsKeys, this);
	}

	@Override
	public void stopImpl() throws IWException {
		// The finally block destroys the group even when an unsubscribe throws.
		try {
			getDataStore().getDataTable(tickerDataTableName).unsubscribe(this);
			getDataStore().getDataTable(forexDataTableName).unsubscribe(this);
		} finally {
			rootConditionGroup.destroy();
		}
	}
	
	public DataStore getDataStore() {
		return getManager().getDataStore();
	}
	
	public Object getExternalService(String serviceName) {
		return getManager().getExternalService(serviceName);
	}
	
	/**
	 * Full-row update: values are read at the column positions found in startImpl. Each field may
	 * be null (read as 0), a String (parsed) or a Number, e.g. a date of "1700" gives 1700L. A
	 * String that does not parse throws NumberFormatException, which is not caught here.
	 */
	public void update(DataTable dataTable, Object[] values) {
		if (!isStarted() || isPaused())
			return;
		// A maxCount of 0 or less means no limit; otherwise updates are dropped once count reaches
		// maxCount.
		if ( (count >= getInfo().getMaxCount()) && (getInfo().getMaxCount() > 0) )
			return;
		
		if (values == null || values.length == 0 )
			return;

		// A non-String id is converted by string concatenation, so a null id becomes "null".
		String instrumentId = (values[instrumentIdIdx] instanceof String)?(String)values[instrumentIdIdx]:("" + values[instrumentIdIdx]);
		
		LoggingService.getDefaultLogger().logDebug(this, ">>>>>>> Update 1: " + dataTable.getTableMetaData().getDescription());
	
		
		long date, volume=-1;
		double price = -1;
		Object dummy = values[dateIdx];

		if (dummy == null) 
			date=0;
		else if (dummy instanceof String) 
			date=Long.parseLong((String)dummy);
		else 
			date = ((Number)dummy).longValue();

		if (priceIdx != -1) {
			dummy = values[priceIdx];
			if (dummy == null)
				price = 0;
			else if (dummy instanceof String) 
				price = Double.parseDouble((String)dummy);
			else 
				price = ((Number)dummy).doubleValue();
		} else 
			price=0;
		
		if (volumeIdx != -1) {
			dummy = values[volumeIdx];
			if (dummy == null)
				volume = 0;
			else if (dummy instanceof String) 
				volume = Long.parseLong((String)dummy);
			else 
				volume = ((Number)dummy).longValue();
		} else 
			volume=0;
		
		double bidPrice;
		dummy = values[bidIdx];
		if (dummy == null) 
			bidPrice=0;
		else if (dummy instanceof String) 
			bidPrice=Double.parseDouble((String)dummy);
		else 
			bidPrice = ((Number)dummy).doubleValue();

		double askPrice;
		dummy = values[askIdx];
		if (dummy == null) 
			askPrice=0;
		else if (dummy instanceof String) 
			askPrice=Double.parseDouble((String)dummy);
		else 
			askPrice = ((Number)dummy).doubleValue();

		// An IWException from evaluation is swallowed here and does not reach the DataTable that
		// called update.
		try {
			this.evaluate (instrumentId, date, price, volume, bidPrice, askPrice);
		} catch (IWException iwe) {
			// evaluation errors are ignored
		}
	}

	/**
	 * Partial update: columnsIndex[i] gives the column of values[i], and the id comes from
	 * keyValues[0]. Fields that are absent keep -1 (date, price, bid, ask) or 0 (volume), whereas
	 * the full-row path uses 0. Values must be Numbers here, because Strings are not parsed.
	 * Columns other than the six are ignored.
	 */
	public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
		if (!isStarted() || isPaused())
			return;
		if ((count >= getInfo().getMaxCount()) && (getInfo().getMaxCount() > 0) )
			return;
		
		if (keyValues == null || keyValues.length < 1 || columnsIndex==null)
			return;
	
		long date=-1;
		long volume=0;
		double price=-1;
		double askPrice=-1;
		double bidPrice=-1;

		String instrumentId = (keyValues[0] instanceof String)?(String)keyValues[0]:("" + keyValues[0]);
		
		LoggingService.getDefaultLogger().logDebug(this, ">>>>>>> Update 2: " + dataTable.getTableMetaData().getDescription());
		for (int i=0;i<columnsIndex.length;i++) {
			if (values == null || values[i] == null)
				continue;
			
			if (columnsIndex[i]==priceIdx)
				price = ((Number)values[i]).doubleValue();
			else if (columnsIndex[i]==volumeIdx)
				volume = ((Number)values[i]).longValue();
			else if (columnsIndex[i]==dateIdx)
				date = ((Number)values[i]).longValue(); 
			else if (columnsIndex[i]==askIdx)
				askPrice = ((Number)values[i]).doubleValue(); 
			else if (columnsIndex[i]==bidIdx)
				bidPrice = ((Number)values[i]).doubleValue(); 
		}
		
		try {
			this.evaluate (instrumentId, date, price, volume, bidPrice, askPrice);
		} catch (IWException iwe) {
			// evaluation errors are ignored
		}
	}

	
	
	/**
	 * Boolean true is returned only when the group calculates true. A false result and an invalid
	 * group both give RESULT_NOT_AVAILABLE, so callers never see Boolean false.
	 */
	@Override
	protected Object evaluateImpl(String instrumentId, long date,
			double price, long volume, double bidPrice, double askPrice) {
		
		// isValid also clears invSignalSent once the group is valid again.
		if (!isValid()) {
			signalInvalidation(this, "On evaluate (...), rootConditionGroup said it was not valid anymore! ");
			return RESULT_NOT_AVAILABLE;
		}
		
		boolean result = rootConditionGroup.calculate(instrumentId, date, price, volume, bidPrice, askPrice);
		if (!result) 
			return RESULT_NOT_AVAILABLE;
		return new Boolean(result);
	}
	
	/**
	 * Counterpart with no market data; signalMutation calls the no-argument evaluate.
	 */
	@Override
	protected Object evaluateImpl() {
		if (!isValid()) {
			signalInvalidation(this, "On evaluate (), rootConditionGroup said it was not valid anymore! ");
			return RESULT_NOT_AVAILABLE;
		}
		
		boolean result = rootConditionGroup.calculate();
		if (!result)
			return RESULT_NOT_AVAILABLE;
		return new Boolean(result);
	}
	
	
	// single-column updates are not evaluated
	public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
		if (!isStarted() || isPaused())
			return;
		if ((count >= getInfo().getMaxCount()) && (getInfo().getMaxCount() > 0) )
			return;
	}

	/**
	 * Async updates are only logged as warnings and are never evaluated.
	 */
	public void asyncUpdate(DataTable dataTable, Object[] values) {
		LoggingService.getDefaultLogger().logWarning(this, "Received unexpexted AsyncUpdate: " + DataTools.arrayToString(values));
	}

	/**
	 * Returns the group's XML state built by XmlConditionsTools. It returns null when there is no
	 * group, or when building the state throws, in which case the exception is logged as a
	 * warning.
	 */
	@Override
	public Object getExtraInfos() {
		if (rootConditionGroup == null)
			return null;
		try {
			return XmlConditionsTools.getXmlState( rootConditionGroup, null, null);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logWarning(this, "Problem getting XmlState");
			LoggingService.getDefaultLogger().logWarning(this, e);
		}
		return null;
	}

	@Override
	public Object getCurrentState() {
		return rootConditionGroup.getCurrentState();
	}

	/**
	 * The state must be a String, because of the cast; any other type throws ClassCastException
	 * before XmlConditionsTools is reached.
	 */
	@Override
	public void setCurrentState(Object currentState) throws IWException {
		XmlConditionsTools.setCurrentState(rootConditionGroup, (String)currentState);
	}
	private void internalLogInfo_0(String msg) {
		if (isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this, msg);
	}
	
	private void internalLogWarning_0(String msg) {
		if (isLoggingWarning())
			LoggingService.getDefaultLogger().logWarning(this, msg);
	}

	public ConditionGroup getRootConditionGroup() {
		return rootConditionGroup;
	}

	/**
	 * Same lookup as getExternalService, but it reads the manager field directly instead of
	 * calling getManager().
	 */
	@Override
	public Object getService(String serviceName) {
		return manager.getExternalService(serviceName);
	}

	/**
	 * Attribute store for conditions using this monitor as their context. A Hashtable rejects null
	 * values, so setAttribute removes the key when given null.
	 */
	Dictionary attributes = new Hashtable();
	/**
	 * Set after a PENDING_INVALIDATION event is dispatched, so that event and the warning log
	 * happen once per invalid period; isValid resets it when the group becomes valid again.
	 */
	private boolean invSignalSent;

	@Override
	public Object getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	@Override
	public void setAttribute(String attributeName, Object value) {
		if (value == null)
			attributes.remove(attributeName);
		else 
			attributes.put(attributeName, value);
	}

	/**
	 * Returns null because this monitor is the top of the context chain; getRootContext returns
	 * the monitor itself.
	 */
	@Override
	public ConditionContext getContext() {
		return null;
	}

	@Override
	public ConditionContext getRootContext() {
		return this;
	}

	/**
	 * There are three outcomes. A valid group only causes a log line. An invalid group asks the
	 * manager to invalidate this monitor on every call, unless the manager has disabled that.
	 * Otherwise one PENDING_INVALIDATION event is dispatched. For example, with invalidation
	 * disabled and the flag false, the first call dispatches the event and sets the flag, and
	 * later calls do nothing until the group is valid again.
	 */
	@Override
	public void signalInvalidation(Object src, Object info) {
		String id = getInfo() == null?"?":("" + getInfo().getId());
		if (!invSignalSent && isLoggingWarning()) 
			LoggingService.getDefaultLogger().logWarning(this, "[monitor:" + id + "] Invalidation signal from [" + src + "]: " + info);
		boolean valid = isValid();
		if (!valid && !manager.isInvalidationOfInvalidConditionsDisabled()) {
			LoggingService.getDefaultLogger().logWarning(this, "[monitor:" + id + "] Root group is invalid, requesting Monitor invalidation!");
			try {
				super.getManager().invalidateTsCalcMonitor(this.getInfo().getId());
			} catch (IWException iwe) {
				// invalidation failures are ignored
			}
		} else if (!valid && !invSignalSent) {
			super.getManager().dispatchEvent(TsCalcListener.PENDING_INVALIDATION, this, info);
			invSignalSent = true;
		}
	}

	boolean isValid() {
		boolean valid = rootConditionGroup.isValid();
		if (valid && invSignalSent) {
			invSignalSent = false;
		}
		return valid;
	}
	
	/**
	 * Re-evaluates without new data. A failure is logged at info level and is not rethrown.
	 */
	@Override
	public void signalMutation(Object src, Object info) {
		if (isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this, "Signal Mutation from [" + src + "]: " + info);
		try {
			this.evaluate();
		} catch (IWException iwe) {
			LoggingService.getDefaultLogger().logInfo(this, "Signal Mutation failed: " + iwe.getMessage());
		}
	}

	/**
	 * Generic signals are only logged, and only when info logging is on.
	 */
	@Override
	public void signal(int signalType, Object src, Object info) {
		if (isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this, "Signal [" + signalType + "] from [" + src + "]: " + info);
	}
}

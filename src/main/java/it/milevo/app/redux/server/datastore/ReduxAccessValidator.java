/*
 * Decides, per request on a data table, whether a user may read it and at what service level, by
 * rewriting the key array the caller passed. A null result denies the request. Otherwise the
 * second key slot is set to 1 for real time, 0 for delayed or 2 for "other market", using the BYTE
 * constants. The level comes from the instrument's market, which getMarket reads from a STOCK_ANAG
 * table and caches, checked against the user's blocked markets and othersMarkets. Several settings
 * and the market cache are static, so a change made through one instance applies to every
 * instance.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.app.redux.server.city.UserHome;
import it.milevo.util.IWException;
import it.milevo.util.datastore.AccessValidator;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableRouter;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public class ReduxAccessValidator implements AccessValidator {

	/**
	 * Static. When true, BOOK and BOOK5 also treat the user's price-blocked markets as delayed.
	 */
	protected static boolean bookFilterExtendsPriceFilter = true;

	/**
	 * Static. When false, every instance lets requests through, adding only a router's routing
	 * key.
	 */
	protected static boolean validatorEnabled = true;

	/**
	 * Static. Position of the market column in stockAnagDataTable. It is -1 until both the table
	 * and marketColumnId are set, and getMarket throws while it is negative.
	 */
	protected static byte marketIndex = -1;

	protected static String marketColumnId;

	protected static DataTable stockAnagDataTable;

	/**
	 * When true, delayed lets index keys (first key starting with "-") through in real time unless
	 * the user's index package lists them.
	 */
	protected boolean realTimeIndicesForced;

	protected UserHome userHome;

	/**
	 * Markets served at the "other market" level (2) unless a blocked-market rule matches first.
	 */
	protected String[] othersMarkets;

	/**
	 * When true, delayed denies the request (null) instead of serving it delayed.
	 */
	boolean disableDelay = false;

	/**
	 * When true, a delayed TICKER request is denied instead of being served delayed; the default
	 * is true.
	 */
	boolean disableDelayForTicker = true;

	/**
	 * Static. Maps the first key value to its trimmed market string. A null market column is
	 * cached as "", which the callers treat as real time.
	 */
	private static Dictionary cachedMarkets = new Hashtable();

	/**
	 * Checks run in this order: validator disabled, user logged out, access type other than 'g',
	 * then STOCK_ANAG. All of them pass the keys through unchanged except logout, which returns
	 * null, and a disabled validator, which fills a router's routing key.
	 */
	public Object[] checkAccess(DataStore dataStore, DataTable dataTable, Object[] keyValues, char accessType) throws IWException {

		if (!validatorEnabled) {
			return unchecked(dataTable, keyValues);
		}

		if ((userHome != null) && !userHome.isLogged()) {
			return null;
		}

		if (accessType != 'g') {
			return keyValues;
		}

		// STOCK_ANAG reads pass unchanged; any other read needs a userHome and is denied without
		// one.
		if ((dataTable == null) || !dataTable.getTableMetaData().getId().equalsIgnoreCase("STOCK_ANAG")) {

			if (userHome == null) {
				LoggingService.getDefaultLogger().logWarning(this,
						"Attenzione e' stato chiamato checkAccess ma   userHome non e' stato impostato! ");
				return null;
			}
		}
		else {
			return keyValues;
		}

		return checkAccess_0(dataStore, dataTable, keyValues, accessType);
	}

	/**
	 * Picks the level by table id. STOCK_PRICE and TICKER give delayed for a blocked market,
	 * other-market for othersMarkets, and real time otherwise. TICKER_MAX_MIN reverses the blocked
	 * and default cases. BOOK and BOOK5 check book-blocked markets first. An unknown or empty
	 * market gives real time, and any other table keeps its keys.
	 */
	private Object[] checkAccess_0(DataStore dataStore, DataTable dataTable, Object[] keyValues, char accessType) throws IWException {

		String dataTableId = (dataTable == null) ? null : dataTable.getTableMetaData().getId();

		if ((dataTableId != null) && (dataTableId.equalsIgnoreCase("STOCK_PRICE") || dataTableId.equalsIgnoreCase("TICKER"))) {

			String mkt = getMarket(dataTable, keyValues);
			if ((mkt == null) || (mkt.length() == 0)) {
				return realtime(keyValues);
			}

			if (userHome.getBlockedMarkets() != null) {
				for (int i = 0; i < userHome.getBlockedMarkets().length; i++) {
					if ((userHome.getBlockedMarkets()[i] != null)
							&& userHome.getBlockedMarkets()[i].equalsIgnoreCase(mkt)) {
						return delayed(dataTableId, keyValues);
					}
				}
			}

			if (getOthersMarkets() != null) {
				for (int i = 0; i < othersMarkets.length; i++) {
					if ((othersMarkets[i] != null)
							&& othersMarkets[i].equalsIgnoreCase(mkt)) {
						return otherMarket(keyValues);
					}
				}
			}
			return realtime(keyValues);
		}

		// Here a blocked market gives real time and an unlisted market gives delayed, the opposite
		// of STOCK_PRICE.
		if ((dataTableId != null) && (dataTableId.equalsIgnoreCase("TICKER_MAX_MIN"))) {

			String mkt = getMarket(dataTable, keyValues);
			if ((mkt == null) || (mkt.length() == 0)) {
				return realtime(keyValues);
			}

			if (userHome.getBlockedMarkets() != null) {
				for (int i = 0; i < userHome.getBlockedMarkets().length; i++) {
					if ((userHome.getBlockedMarkets()[i] != null)
							&& userHome.getBlockedMarkets()[i].equalsIgnoreCase(mkt)) {
						return realtime(keyValues);
					}
				}
			}

			if (getOthersMarkets() != null) {
				for (int i = 0; i < othersMarkets.length; i++) {
					if ((othersMarkets[i] != null)
							&& othersMarkets[i].equalsIgnoreCase(mkt)) {
						return otherMarket(keyValues);
					}
				}
			}
			return delayed(dataTableId, keyValues);
		}

		if ((dataTableId != null)
				&& (dataTableId.equalsIgnoreCase("BOOK") || dataTableId.equalsIgnoreCase("BOOK5"))) {

			String mkt = getMarket(dataTable, keyValues);
			if ((mkt == null) || (mkt.length() == 0)) {
				return realtime(keyValues);
			}

			if (userHome.getBookBlockedMarkets() != null) {
				for (int i = 0; i < userHome.getBookBlockedMarkets().length; i++) {
					if ((userHome.getBookBlockedMarkets()[i] != null)
							&& userHome.getBookBlockedMarkets()[i].equalsIgnoreCase(mkt)) {
						return delayed(dataTableId, keyValues);
					}
				}
			}

			// Price-blocked markets apply to the book only when the static
			// bookFilterExtendsPriceFilter is true.
			if (bookFilterExtendsPriceFilter && (userHome.getBlockedMarkets() != null)) {
				for (int i = 0; i < userHome.getBlockedMarkets().length; i++) {
					if ((userHome.getBlockedMarkets()[i] != null)
							&& userHome.getBlockedMarkets()[i].equalsIgnoreCase(mkt)) {
						return delayed(dataTableId, keyValues);
					}
				}
			}

			if (getOthersMarkets() != null) {
				for (int i = 0; i < othersMarkets.length; i++) {
					if ((othersMarkets[i] != null)
							&& othersMarkets[i].equalsIgnoreCase(mkt)) {
						return otherMarket(keyValues);
					}
				}
			}
			return realtime(keyValues);
		}
		return keyValues;
	}

	/**
	 * Handles a batch of key arrays with the same rules as checkAccess. A denied batch returns one
	 * null row per input row, so the result always has the input's length. userHome is checked
	 * before the logged-in state here, which is the reverse of checkAccess.
	 */
	public Object[][] checkMultipleAccess(DataStore dataStore, DataTable dataTable, Object[][] keyValuesArr, char accessType) throws IWException {
		if (keyValuesArr == null) {
			return null;
		}

		// Only the outer array is new; each row is the caller's own array, and realtime, delayed
		// and otherMarket may change a row of length above 1 in place.
		Object[][] results = new Object[keyValuesArr.length][];
		for (int i = 0; i < results.length; i++) {
			results[i] = keyValuesArr[i];
		}

		if (!validatorEnabled) {
			for (int i = 0; i < results.length; i++) {
				results[i] = unchecked(dataTable, results[i]);
			}
			return results;
		}

		if (userHome == null) {
			LoggingService.getDefaultLogger().logWarning(this,
					"Attenzione e' stato chiamato checkMultipleAccess ma   userHome non e' stato impostato! ");
			if ((accessType == 'g')
					&& ((dataTable == null) || !dataTable.getTableMetaData().getId().equalsIgnoreCase("STOCK_ANAG"))) {
				// As in checkAccess, rows needing a user are denied: one null row per input row.
				return new Object[keyValuesArr.length][];
			}
			return results;
		}

		if ((userHome != null) && !userHome.isLogged()) {
			return new Object[keyValuesArr.length][];
		}

		if (!validatorEnabled || (accessType != 'g')
				|| ((dataTable != null) && dataTable.getTableMetaData().getId().equalsIgnoreCase("STOCK_ANAG"))) {
			return results;
		}

		if (keyValuesArr.length == 0) {
			LoggingService.getDefaultLogger().logWarning(this,
					"Attenzione e' stato chiamato checkMultipleAccess con il parametro  keyValues vuoto! ");
			return results;
		}

		// Each row is checked on its own, so one batch can mix real time, delayed, other-market
		// and denied (null) rows.
		for (int j = 0; j < keyValuesArr.length; j++) {
			results[j] = checkAccess_0(dataStore, dataTable, keyValuesArr[j], accessType);
		}

		return results;
	}

	/**
	 * With the checks off the keys pass as they are, but a router's routing key, which the caller leaves out, is still
	 * filled (real time): the router's updates carry it, so a subscription without it would get none.
	 */
	private Object[] unchecked(DataTable dataTable, Object[] keyValues) {
		if ((dataTable instanceof DataTableRouter) && ((DataTableRouter) dataTable).isRoutingKeyAppended() && (keyValues != null)
				&& (keyValues.length == 1)) {
			return realtime(keyValues);
		}
		return keyValues;
	}

	/**
	 * Returns null when there is no first key. Returns "FOREX" for the FOREX table. Otherwise
	 * returns the cached market, or reads the STOCK_ANAG row for the whole key array and caches
	 * its market under the first key alone.
	 */
	private String getMarket(DataTable dataTable, Object[] keyValues) throws IWException {
		if ((keyValues == null) || (keyValues.length == 0) || (keyValues[0] == null)) {
			return null;
		}

		if ((dataTable != null) && dataTable.getTableMetaData().getId().equals("FOREX")) {
			return "FOREX";
		}
		String mkt = (String) cachedMarkets.get(keyValues[0]);

		if (mkt == null) {
			if ((stockAnagDataTable == null) || (marketIndex < 0)) {
				LoggingService
						.getDefaultLogger()
						.logWarning(
								this,
								"Attenzione e' stato chiamato checkAccess ma  stockAnagDataTable o l'indice del campo marketID non sono stati impostati/trovato! ");
				throw new IWException("stockAnagDataTable not set");
			}
			// A missing row returns null without caching, so the lookup is repeated on the next
			// request.
			Object[] row = stockAnagDataTable.get(keyValues);
			if (row == null) {
				return null;
			}
			if (row.length < stockAnagDataTable.getTableMetaData().getColumnsCount()) {
				LoggingService.getDefaultLogger().logWarning(this,
						"Attenzione, stockAnagDataTable.get(...) ha ritornato una riga non valida!");
				throw new IWException("Invalid row");
			}

			if (marketIndex > row.length) {
				LoggingService.getDefaultLogger().logWarning(this,
						"Attenzione, stockAnagDataTable.get(...) ha ritornato una riga non valida!");
				throw new IWException("Invalid marketIndex");
			}

			if (row[marketIndex] == null) {
				mkt = "";
			}
			else {
				mkt = row[marketIndex].toString().trim();
			}
			cachedMarkets.put(keyValues[0], mkt);
		}

		return mkt;
	}

	public boolean isValidatorEnabled() {
		return validatorEnabled;
	}

	public void setValidatorEnabled(boolean validatorEnabled) {
		ReduxAccessValidator.validatorEnabled = validatorEnabled;
	}

	public boolean isBookFilterExtendsPriceFilter() {
		return bookFilterExtendsPriceFilter;
	}

	public void setBookFilterExtendsPriceFilter(boolean bookFilterExtendsPriceFilter) {
		ReduxAccessValidator.bookFilterExtendsPriceFilter = bookFilterExtendsPriceFilter;
	}

	public int getMarketColumnIndex() {
		return marketIndex;
	}

	public String getMarketColumnId() {
		return marketColumnId;
	}

	/**
	 * Recomputes the static marketIndex; it can be called before or after setStockAnagDataTable,
	 * since both recompute the index.
	 */
	public void setMarketColumnId(String marketColumnId) {
		ReduxAccessValidator.marketColumnId = marketColumnId;

		if ((stockAnagDataTable != null) && (marketColumnId != null)) {
			marketIndex = stockAnagDataTable.getTableMetaData().getColumnIndex(marketColumnId);
		}
		else {
			marketIndex = -1;
		}
	}

	public DataTable getStockAnagDataTable() {
		return stockAnagDataTable;
	}

	public void setStockAnagDataTable(DataTable stockAnagDataTable) {

		// Recomputes the index when the table changes, and also when the index is 0 or negative,
		// even if the table is the same.
		if ((stockAnagDataTable != ReduxAccessValidator.stockAnagDataTable) || (marketIndex <= 0)) {
			ReduxAccessValidator.stockAnagDataTable = stockAnagDataTable;

			if ((ReduxAccessValidator.stockAnagDataTable != null) && (marketColumnId != null)) {
				marketIndex = ReduxAccessValidator.stockAnagDataTable.getTableMetaData().getColumnIndex(marketColumnId);
			}
			else {
				marketIndex = -1;
			}
		}
	}

	public UserHome getUserHome() {
		return userHome;
	}

	public void setUserHome(UserHome userHome) {
		this.userHome = userHome;
	}

	public Dictionary getCachedMarkets() {
		return cachedMarkets;
	}

	/**
	 * Requires a set userHome (code 888002) and a logged-in user (code 888003).
	 */
	protected void checkAccess() throws IWException {
		if (userHome == null) {
			throw new IWException("userHome dev'essere impostata!", 888002);
		}

		if (!userHome.isLogged()) {
			throw new IWException("Utente non loggato!", 888003);
		}
	}

	/**
	 * Values for the second key slot: 2 other market, 1 real time, 0 delayed.
	 */
	public static final Byte BYTE2 = new Byte((byte) 2);

	public static final Byte BYTE1 = new Byte((byte) 1);

	public static final Byte BYTE0 = new Byte((byte) 0);

	/**
	 * Example: {"X"} becomes a new array {"X", 1}, while {"X","Y"} is changed in place to {"X",
	 * 1}. An empty array is returned unchanged.
	 */
	public Object[] realtime(Object[] keyValues) {
		if (keyValues == null) {
			return null;
		}

		if (keyValues.length > 1) {
			keyValues[1] = BYTE1;
		}
		else if (keyValues.length == 1) {
			keyValues = new Object[] { keyValues[0], BYTE1 };
		}

		return keyValues;
	}

	public Object[] delayed(String dataTableId, Object[] keyValues) {
		if (keyValues == null) {
			return null;
		}

		if (keyValues.length == 0) {
			return keyValues;
		}

		// Example: first key "-5" with an index package of {-3} is served in real time. With {-5}
		// it goes on to the delay rules below. The key must parse as a BigDecimal.
		if (realTimeIndicesForced && (keyValues[0] != null) && (keyValues[0].toString().startsWith("-"))) {

			boolean rtFlag = true;
			Vector<BigDecimal> idxInfoPkg = userHome.getIndexInfoPkg();
			if (idxInfoPkg != null) {
				for (int i = 0; i < idxInfoPkg.size() && rtFlag; i++) {
					if (idxInfoPkg.get(i).compareTo(new BigDecimal(keyValues[0].toString())) == 0) {
						rtFlag = false;
					}
				}
			}
			if (rtFlag) {
				return realtime(keyValues);
			}
		}

		if (disableDelay) {
			return null;
		}

		// With the default disableDelayForTicker, a delayed TICKER request is denied outright.
		if (disableDelayForTicker && (dataTableId != null) && dataTableId.equals("TICKER")) {
			return null;
		}

		if (keyValues.length > 1) {
			keyValues[1] = BYTE0;
		}
		else if (keyValues.length == 1) {
			keyValues = new Object[] { keyValues[0], BYTE0 };
		}

		return keyValues;
	}

	/**
	 * Same slot handling as realtime, using code 2.
	 */
	public Object[] otherMarket(Object[] keyValues) {
		if (keyValues == null) {
			return null;
		}

		if (keyValues.length > 1) {
			keyValues[1] = BYTE2;
		}
		else if (keyValues.length == 1) {
			keyValues = new Object[] { keyValues[0], BYTE2 };
		}

		return keyValues;
	}

	public boolean isRealTimeIndicesForced() {
		return realTimeIndicesForced;
	}

	public void setRealTimeIndicesForced(boolean realTimeIndicesForced) {
		this.realTimeIndicesForced = realTimeIndicesForced;
	}

	public boolean isDisableDelayForTicker() {
		return disableDelayForTicker;
	}

	public void setDisableDelayForTicker(boolean disableDelayForTicker) {
		this.disableDelayForTicker = disableDelayForTicker;
	}

	public boolean isDisableDelay() {
		return disableDelay;
	}

	public void setDisableDelay(boolean disableDelay) {
		this.disableDelay = disableDelay;
	}

	public void setOthersMarkets(String[] newOthersMarkets) {
		othersMarkets = newOthersMarkets;
	}

	public String[] getOthersMarkets() {
		return othersMarkets;
	}
}

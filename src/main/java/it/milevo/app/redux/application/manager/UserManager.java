/*
 * Serves one user's account lists, window limits, alert channels, market restrictions and login
 * credentials to the rest of the application, mostly by forwarding to a UserHome. Most forwarding
 * methods catch IWException, pass it to application.handleException and then return null or a
 * fallback value instead of throwing. Several results are computed once and kept in fields: the
 * cash and stock account tables, the trade account arrays with their id-to-description maps, the
 * package info rows, the permission field index and per-market book-plus flags. getTradeAccount
 * fills the trade caches, so the description lookups and the marginal account getters call it
 * first whenever a cache is still null. login and ccLogin only store credentials locally, and the
 * unlock checks later compare against them.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.charting.application.DelayMarketResolver;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.application.bean.MarginsSummary;
import it.milevo.app.redux.application.city.UserHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.sharedobjects.AvailabilityMultiInfo;
import it.milevo.app.redux.sharedobjects.AvailabilitySummary;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UserManager implements DelayMarketResolver {

	protected UserHome userHome;
	protected Application application;

	/**
	 * Filled on the first successful getCashMultiAccounts call; if that call fails it stays null,
	 * so the next call queries again.
	 */
	protected ArrayTableData cashAccountInfo;
	protected ArrayTableData stockAccountInfo;
	
	/**
	 * Rows of {account id, description} built by getTradeAccount; null means the trade caches have
	 * not been built yet.
	 */
	protected String[][] tradeAccounts;
	/**
	 * Trade accounts whose dominio id is "1", "2" or "3"; superMargTradeAccounts keeps the same
	 * order but drops the "1" accounts.
	 */
	protected AccountInfo[] margTradeAccounts;
	protected AccountInfo[] superMargTradeAccounts;
	/**
	 * Maps each trade account id to the description stored in tradeAccounts; tradeIdToSmallDesc
	 * maps it to the short description instead, falling back to the id.
	 */
	protected Hashtable<String, String> tradeIdToDesc;
	protected Hashtable<String, String> tradeIdToSmallDesc;
	
	/**
	 * Caches the isBookPlusBlockedMarket answer for each market permission value, so the remote
	 * list is read once per market.
	 */
	protected Hashtable<String, Boolean> marketTo20Level;
	
	
	private String userid;
	private String password;

	/**
	 * These defaults are replaced in the constructor with the values from userHome.appConfig.
	 */
	private int	maxNumberOfBook			= 10; // default
	private int	maxNumberOfWL			= 5; // default
	private int	maxNumberOfItemsForWL	= 35; // default
	private int	maxNumberOfForexMonitor		= 1; // default
	private int	maxNumberOfForexOrderEntry	= 10; // default
	private int	maxNumberOfForexWL			= 2; // default
	private int	maxNumberOfItemsForForexWL	= 50; // default

	/**
	 * When non-null, getChannelAlerts returns this array instead of querying userHome.
	 */
	protected Dictionary[] enabledAlertChannels;

	/**
	 * Rows of {market id, market description, data type} built once by getInfoPkg.
	 */
	protected Object[][] infoPkgArray = null;

	/**
	 * Field index in the stock anagraphic rows that holds the market permission value; -1 means it
	 * has not been resolved yet, and isDelayed or chekBookPlusBlockedMarket resolve it on first
	 * use.
	 */
	protected int checkPermitFieldIndex		= -1;

	/**
	 * Set by getCustomerChannelAlerts, and true only when the stored FLAG_TYPE_EXE equals
	 * EXCLUDE_PND.
	 */
	protected boolean noPndFlag;
	
	public static final String EXCLUDE_PND		= "T";
	public static final String INCLUDE_PND		= "P";

	private String deviceCode;

	/**
	 * userHome and its appConfig must be non-null, because every window and row limit is read from
	 * appConfig here.
	 */
	public UserManager(Application appl, UserHome uh) {
		this.application = appl;
		this.userHome = uh;
		
		this.marketTo20Level = new Hashtable<String, Boolean>();

		this.maxNumberOfBook = this.userHome.appConfig.getMaximumBookWindows();
		this.maxNumberOfWL = this.userHome.appConfig.getMaximumWatchListWindows();
		this.maxNumberOfItemsForWL = this.userHome.appConfig.getMaximumWatchListRows();

		this.maxNumberOfForexMonitor = this.userHome.appConfig.getMaximumForexMonitorWindows();
		this.maxNumberOfForexOrderEntry = this.userHome.appConfig.getMaximumForexOrderEntryWindows();
		this.maxNumberOfForexWL = this.userHome.appConfig.getMaximumForexWatchlistWindows();
		this.maxNumberOfItemsForForexWL = this.userHome.appConfig.getMaximumForexWatchListRows();
	}

	public ArrayTableData getCashMultiAccounts ()	{
		// Builds the table only once; after a failure the handler has already run, and the method
		// returns null.
		ArrayTableData result = this.cashAccountInfo;
		
		if (result == null) {
			IWException exception = null;
			try {
				AccountInfo[] accounts = userHome.getCashMultiAccounts();
				
				ArrayData[] data = new ArrayData[accounts.length];
				for (int i = 0; i < accounts.length; i++) {
					// Each row holds three values (account id, description id, currency) inside an
					// ArrayData with the same width argument used for the table.
					data[i] = new ArrayData(8,
							new Object[] {
								accounts[i].getAccountId(), 
								accounts[i].getAccountDescriptionId(),
								accounts[i].getCurrency() 
							});
				}
				this.cashAccountInfo = new UpdatableTableData(8, data);
				result = this.cashAccountInfo;
			} catch (IWException e) {
				exception = e;
			}
			if (exception != null) {
				application.handleException(exception);
			}
		}
		return result;
	}
	
	public ArrayTableData getStockMultiAccounts ()	{
		// Same lazy build as getCashMultiAccounts, but for stock accounts and with a separate
		// cache.
		ArrayTableData result = this.stockAccountInfo;
		
		if (result == null) {
			IWException exception = null;
			try {
				AccountInfo[] accounts = userHome.getStockMultiAccounts();

				ArrayData[] data = new ArrayData[accounts.length];
				for (int i = 0; i < accounts.length; i++) {
					data[i] = new ArrayData(8,
							new Object[] {
								accounts[i].getAccountId(), 
								accounts[i].getAccountDescriptionId(),
								accounts[i].getCurrency() 
							});
				}
				this.stockAccountInfo = new UpdatableTableData(8, data);
				result = this.stockAccountInfo;
			} catch (IWException e) {
				exception = e;
			}
			if (exception != null) {
				application.handleException(exception);
			}
		}
		return result;
	}

	
	public String[] getForexAccounts() {
		// Returns null when userHome throws; the stack trace is printed.
		String[] result = null;
		IWException exception = null;
		try {
			result = userHome.getForexMultiAccounts();
		} catch (IWException e1) {
			e1.printStackTrace();
		}
		if (exception != null)
			application.handleException(exception);
		return result;
	}
	
	public String getName() {
		// Returns null after the exception handler runs when the lookup fails.
		String name = null;
		IWException exception = null;
		try {
			name = userHome.getName();
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return name;
	}

	public String getLastName() {
		String name = null;
		IWException exception = null;
		try {
			name = userHome.getLastName();
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return name;
	}

	public String getInfoDelegato() {
		return this.userHome.getInfoDelegato();
		
	}
	public Boolean isSessioneInDelega() {
		return this.userHome.isSessioneInDelega();
	}
	
	/**
	 * Clears the delegate info before marking the session as delegated.
	 */
	public void setSessioneInDelegaSelf() {
		 this.userHome.setInfoDelegato(null);
		 this.userHome.setSessioneInDelega(true);
		
	}


	public Dictionary[] getDelegatiByIdUser() throws IWException {
		return userHome.getDelegatiByIdUser();
	}
	


	public String getCustomerId() {
		return userHome.getCustomerId();
	}

	public String getExternalId() {
		return userHome.getExternalId();
	}

	
	public AccountInfo[] getAvailabilityMultiAccounts() {
		// Follows the pattern used by the other account fetches: forward, hand any IWException to
		// the application, return null on failure.
		AccountInfo[] result = null;
		IWException exception = null;
		try {
			result = userHome.getAvailabilityMultiAccounts();
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}
	
	public AccountInfo[] getPortfolioMultiAccounts() {
		AccountInfo[] result = null;
		IWException exception = null;
		try {
			result = userHome.getPortfolioMultiAccounts();
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}

	public AccountInfo[] getTradeMultiAccounts() {
		AccountInfo[] result = null;
		IWException exception = null;
		try {
			result = userHome.getTradeMultiAccounts();
		} catch (IWException e1) {
	    	exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}

	// Availability reports -------------------------------------------------------------------------

	public AvailabilityMultiInfo[] getAvailabilityMulti(String availabilityId) {
		// Queries userHome on every call, with no caching; returns null after the handler runs.
		AvailabilityMultiInfo[] result = null;
		IWException exception = null;
		try {
			result = userHome.getAvailabilityMultiInfo(availabilityId);
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}

	public AvailabilitySummary[] getAvailabilitySummary(String availabilityId) {
		AvailabilitySummary[] result = null;
		IWException exception = null;
		try {
			result = userHome.getAvailabilitySummary(availabilityId);
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}

	// Margins reports ------------------------------------------------------------------------------

	public MarginsSummary getMarginsSummary(String dossier) {
		// Wraps the remote dictionary in a MarginsSummary; on IWException the trace is printed,
		// the handler is called and null is returned.
		MarginsSummary ms = null;
			try {
				Dictionary d = userHome.getMarginsSummary(dossier);
				ms = new MarginsSummary(d);
			} catch (IWException e) {
				e.printStackTrace();
				application.handleException(e);
			}
		return ms;
	}

	// Channels and alerts --------------------------------------------------------------------------

	public Dictionary[] getChannelAlerts()	{
		// A result fetched here is not stored, so while enabledAlertChannels is null every call
		// queries userHome again.
		IWException exception = null;
		if (this.enabledAlertChannels == null) {
			Dictionary[] result = null;
			try {
				result = this.userHome.getChannelAlerts();
			} catch (IWException e) {
				exception = e;
			}
			if (exception != null) {
				application.handleException(exception);
			}
			return result;
		} else {
			return this.enabledAlertChannels;
		}
	}

	public String getCustomerChannelAlerts()	{
		// Prints every stored key and value, then returns the CHANNELS entry and updates noPndFlag
		// from FLAG_TYPE_EXE; a null dictionary leaves both unchanged and returns null.
		String result = null;
		IWException exception = null;
		try {
			Dictionary d = this.userHome.getCustomerChannelAlerts();
			if (d != null) {
				
				Enumeration keys = d.keys();
				int i = 0;
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object value = d.get(key);
					System.out.println("key="+key + "   value="+value);
				}
				
				result = (String)d.get("CHANNELS");
				String flag = (String)d.get("FLAG_TYPE_EXE");
				
				// Only the exact value "T" sets the flag to true; "P" or any other value sets it
				// to false.
				this.noPndFlag = flag.equals(EXCLUDE_PND);
				
				
			}
		} catch (IWException e) {
			exception = e;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}
	
	public void addUpdChannelAlerts(String channel, String flag) {
		IWException exception = null;
		try {
			this.userHome.addUpdChannelAlerts(channel, flag);
		} catch (IWException e) {
			exception = e;
		}
		if (exception != null) {
			application.handleException(exception);
		}
	}

	// Forex reports --------------------------------------------------------------------------------

	public Dictionary getForexAvailability(String forexAvailabilityId)	{
		// Failures are only printed, and the result is then null; the application handler is not
		// called here.
		Dictionary result = null;
			try {
				result = userHome.getForexAvailabilityInfo(forexAvailabilityId);
			} catch (IWException e) {
				e.printStackTrace();
			}
		return result;
	}

	public Number getSaldoInizioGG(String pAccount)	{
		// Any exception yields 0.0, so a caller sees the same result for a failed lookup as for a
		// zero balance.
		try {
			return userHome.getSaldoInizioGG(pAccount);
		} catch (Exception e) {
			e.printStackTrace();
			return new Double(0.0);
		}
	}

	public String[] getUserExternalPfInfo()	{
		String[] result = null;
		IWException exception = null;
		try {
			result = userHome.getUserExternalPfInfo();
			// When debugging is on, prints each returned entry before returning it.
			if (application.DEBUG) {
				for (int i=0; result != null && i < result.length;i++) {
					System.out.println ("getUserExternalPfInfo result["+i+"] = "+result[i]);
				}
			}
		} catch (IWException e1) {
			exception = e1;
		}
		if (exception != null) {
			application.handleException(exception);
		}
		return result;
	}

	// Gets and sets --------------------------------------------------------------------------------

	public int getMaxNumberOfBook() {
		return maxNumberOfBook;
	}

	public int getMaxNumberOfWatchList() {
		return maxNumberOfWL;
	}

	public int getMaxNumberOfItemsForWL() {
		return maxNumberOfItemsForWL;
	}


	
	public int getMaxNumberOfForexMonitor()	{
		return maxNumberOfForexMonitor;
	}

	public int getMaxNumberOfForexOrderEntry()	{
		return maxNumberOfForexOrderEntry;
	}

	public int getMaxNumberOfForexWL()	{
		return maxNumberOfForexWL;
	}

	public int getMaxNumberOfItemsForForexWL()	{
		return maxNumberOfItemsForForexWL;
	}

	public boolean isNoPndFlag() {
		return this.noPndFlag;
	}

	public void setNoPndFlag(boolean noPndFlag) {
		this.noPndFlag = noPndFlag;
	}

	public String[] getLocalMarkets()	{
		// Picks the market codes from the application language, for example "DE" gives {"XTR"};
		// any other language, including one not listed, gets the four-code default list. The
		// language must be non-null.
		String[] result = null;
		String language = application.getLanguage();
		if (language.equals("FR")) {
			result = new String[] {"SBF","BEL"};
		} else if (language.equals("DE")) {
			result = new String[] {"XTR"};
		} else if (language.equals("EN")) {
			result = new String[] {"LSE"};
		} else if (language.equals("ES")) {
			result = new String[] {"OBX"};
		} else	{
			result = new String[] {"MTA","MOT","DER","MCW"};
		}
		return result;
	}
	
	// Restrictions ---------------------------------------------------------------------------------
	
	public String[] getBlockedMarkets()	{
		// Queried on every call; returns null on any exception, which isABlockedMatket treats as
		// no blocked markets.
		try {
			return userHome.getBlockedMarkets();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getTipoGruppo()	{
		try {
			return userHome.getTipoGruppo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
		
	public String getScadenzaMifid()	{
		try {
			return this.userHome.getDScadenzaMifid();
		} catch (Exception e) 
		{
			// Logs only the exception message and returns null.
			LoggingService.getDefaultLogger().logError( this, e.getMessage() );
			return null;
		}
	}


	public Object[][] getInfoPkg() throws IWException {
		
		// Built only once, but when userHome returns null the array stays null and the next call
		// queries again.
		if (this.infoPkgArray == null) {
			Hashtable hashInfoPkg = new Hashtable();
			
			Dictionary[] infoPkg = userHome.getInfoPkg();
			if (infoPkg != null)
			{
				for (int i = 0; i < infoPkg.length; i++) {
					if (infoPkg[i] != null)
					{
						String mktId = (String)infoPkg[i].get("MERCATO");
						String tipoDato = (String)infoPkg[i].get("TIPO_DATO");
						// The first entry seen for a market wins, and entries missing either value
						// are skipped; for example {MERCATO:A,TIPO_DATO:x} followed by
						// {MERCATO:A,TIPO_DATO:y} gives one row A with x.
						if (mktId != null && tipoDato != null && !hashInfoPkg.containsKey(mktId))
							hashInfoPkg.put(mktId,tipoDato);
					}
				}
				
				this.infoPkgArray = new Object[hashInfoPkg.size()][3];
				Enumeration keys = hashInfoPkg.keys();
				int i = 0;
				// Row order follows the Hashtable enumeration, not the order of the remote
				// entries.
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					String value = (String)hashInfoPkg.get(key);
					this.infoPkgArray[i][0] = key;
					
					String mktDesc = (String) this.application.getResourceString("MKT_"+key);
					// Uses the resource text for "MKT_" plus the market id when one exists,
					// otherwise the market id itself.
					this.infoPkgArray[i][1] = mktDesc != null ? mktDesc : key;
					this.infoPkgArray[i][2] = value;
					i ++;
				}
			}
		}
		
		return this.infoPkgArray;
	}

	public boolean isDelayed(String idInstrument) {
		// Looks up the instrument's anagraphic row, then reads the service value at field 17 and
		// the market permission value at the lazily resolved index.
		DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(idInstrument);
		if (this.checkPermitFieldIndex < 0)
		{
			DataFormat dataFormat = this.application.getStockAnagManager().getStockAnagDataFormat();
			// Integer.decode accepts decimal or "0x"-prefixed hex text for the column nid.
			int nid = (Integer.decode(userHome.getMarketColumnId())).intValue();
			this.checkPermitFieldIndex = dataFormat.getFieldIndexByNid(nid);
		}
		String service = (String)anag.getFieldValue(17);
		String checkPermitField = (String)anag.getFieldValue(this.checkPermitFieldIndex);
		
		// Returns false when the permission value is null, or when the service is null or "I" and
		// the instrument is not in the index package. Otherwise the result is whether the
		// permission value is a blocked market; for example service "I", instrument listed in the
		// index package and permission "X" blocked gives true.
		if (((service == null || service.equals("I")) && !isCheckDelayIndex(idInstrument)) || 
				checkPermitField == null) {return false;}
		return isABlockedMatket(checkPermitField);
	}

	public boolean isCheckDelayIndex(String idInstrument) {
		// Compares numerically with compareTo, so "100" matches a stored 100.00. The loop stops at
		// the first match, and an IWException gives false.
		boolean checkDelayFlag = false;
		try {
			Vector<BigDecimal> idxInfoPkg = userHome.getIndexInfoPkg();
			if (idxInfoPkg != null)
			{
				for (int i=0; i<idxInfoPkg.size() && ! checkDelayFlag; i++) {
					// idInstrument must be numeric text, because new BigDecimal throws
					// NumberFormatException otherwise, and that is not caught here.
					if (idxInfoPkg.get(i).compareTo(new BigDecimal(idInstrument)) == 0) {
						checkDelayFlag = true;
					}
				}
			}
		} catch (IWException e) {
			e.printStackTrace();
		}
		return checkDelayFlag;
	}

	public boolean isABlockedMatket(String mkt) {
		// Fetches the blocked list on every call and uses exact, case-sensitive equality.
		String[] blockedMarkets = getBlockedMarkets();
		for (int i=0; blockedMarkets != null && i<blockedMarkets.length; i++) 
		{
			if (blockedMarkets[i].equals(mkt)) {return true;}
		}
		return false;
	}
	
	public String getDescFromAccountId(String id) {
		if (id == null) return null;
		// getTradeAccount resets both maps and fills them. If it finds no accounts, the maps stay
		// empty, so every id maps to itself.
		if (this.tradeIdToDesc == null) {
			getTradeAccount();
		}
		String desc = (String)this.tradeIdToDesc.get(id);
		return desc != null ? desc : id;
	}

	public String[] getDescFromTradeIds(String[] tradeIds) {
		if (tradeIds == null) return null;
		// Checks tradeAccounts rather than the map, so a failed fetch is retried on each call. The
		// output keeps the input order and length, with unknown ids passed through unchanged.
		if (this.tradeAccounts == null) {
			getTradeAccount();
		}
		String[] tradeDesc = new String[tradeIds.length];
		for (int i=0;i<tradeIds.length; i++) {
			String desc = (String)this.tradeIdToDesc.get(tradeIds[i]);
			tradeDesc[i] = desc != null ? desc : tradeIds[i];
		}
		return tradeDesc;
	}

	public String getSmallDescFromTradeId(String tradeAccountId) {
		if (tradeAccountId == null) return null;
		// Same fallback rule as getDescFromAccountId, but it reads the short description map.
		if (this.tradeIdToSmallDesc == null) {
			getTradeAccount();
		}
		String desc = (String)this.tradeIdToSmallDesc.get(tradeAccountId);
		return desc != null ? desc : tradeAccountId;
	}

	public String[] getSmallDescFromTradeIds(String[] tradeIds) {
		if (tradeIds == null) return null;
		// Works per element like getDescFromTradeIds, but returns short descriptions.
		if (this.tradeAccounts == null) {
			getTradeAccount();
		}
		String[] tradeSmallDesc = new String[tradeIds.length];
		for (int i=0;i<tradeIds.length; i++) {
			String desc = (String)this.tradeIdToSmallDesc.get(tradeIds[i]);
			tradeSmallDesc[i] = desc != null ? desc : tradeIds[i];
		}
		return tradeSmallDesc;
	}

	public String[][] getTradeAccount() {
		// When the accounts come back null, returns an empty array without caching it, so the next
		// call tries again.
		if (this.tradeAccounts == null) {
			this. tradeIdToDesc = new Hashtable<String, String>();
			this. tradeIdToSmallDesc = new Hashtable<String, String>();
			AccountInfo[] tradeAccount = getTradeMultiAccounts();
			if (tradeAccount == null) {
				return new String[0][2];
			}
			int lenght = tradeAccount.length;
			this.tradeAccounts = new String[lenght][2];
			
			Vector<AccountInfo> margAccountV = new Vector<AccountInfo>();
			int sc = 0;
			for (int i = 0; i < lenght; i++) {
				String description = tradeAccount[i].getAccountDescriptionId();
				
				// For languages other than Italian, the description is replaced by the "ACCOUNT_"
				// resource text when one exists.
				if (! application.isItalianLanguage()) {
					String temp = application.getResourceString("ACCOUNT_"+description);
					description = temp != null ? temp :  description;
				}
				String shortDesc = tradeAccount[i].getAccountShortDescId();
				String id = tradeAccount[i].getAccountId();
				
				tradeAccounts[i][0] = id ;
				tradeAccounts[i][1] = description != null ? description :  id;
				tradeIdToDesc.put(id , tradeAccounts[i][1]);
				
				tradeIdToSmallDesc.put(id, shortDesc != null ? shortDesc :  id);
				
				// getDominioId must be non-null. For example, dominio ids [1,2,4,3] put accounts
				// 0, 1 and 3 in the marginal list, and sc counts 2 for accounts 1 and 3.
				if (tradeAccount[i].getDominioId().equals("2") ||
						tradeAccount[i].getDominioId().equals("3") ||
						tradeAccount[i].getDominioId().equals("1"))
				{
					margAccountV.add(tradeAccount[i]);
					if (! tradeAccount[i].getDominioId().equals("1"))
						sc++;
				}				
			}
			
			margTradeAccounts = new AccountInfo[margAccountV.size()];
			superMargTradeAccounts = new AccountInfo[sc];
			int j = 0;
			// This second pass copies the vector into the two arrays in their original order; the
			// super array was sized by sc, so it fills exactly.
			for (int i = 0; i < margAccountV.size(); i++) {
				AccountInfo o = (AccountInfo)margAccountV.get(i);
				margTradeAccounts[i] = o;	
				if (! o.getDominioId().equals("1")){
					superMargTradeAccounts[j] = o;
					j++;
				}
			}
		}
		return tradeAccounts;
	}

	public AccountInfo[] getMargTradeAccount()	{
		// Can still return null after the call if the trade account fetch failed.
		if (this.margTradeAccounts == null)	{
			getTradeAccount();
		}
		return this.margTradeAccounts;
	}
	
	public AccountInfo[] getSuperMargTradeAccount()	{
		if (this.superMargTradeAccounts == null)	{
			getTradeAccount();
		}
		return this.superMargTradeAccounts;
	}
	
	
	
	
	public String getNewTradeAccountFromOld(String old)	{
		
		// Needs at least one trade account loaded, because every fallback returns the first row's
		// id.
		if (this.tradeAccounts == null) {
			getTradeAccount();
		}
		if (old == null) return tradeAccounts[0][0];
		
		String findNewType = null;

		// Maps each old code to a description text. For example, "MARGN_TR" against rows
		// {A1,"Ordinaria"},{A2,"Marginata"} gives A2, and an unknown code gives A1.
		if (old.equalsIgnoreCase("USUAL_TR")) {
			findNewType = "ordinaria";
		} else if (old.equalsIgnoreCase("MARGN_TR")) {
			findNewType = "marginata";
		} else if (old.equalsIgnoreCase("DERVT_TR")) {
			findNewType = "derivati";
		} else 
			if (old.equalsIgnoreCase("SCUDO_TR")) {
				findNewType = "scudo";
		}
		 
		if (findNewType == null) {
			return tradeAccounts[0][0]; // return first
		}	
		
		String newAccount = null;
		
//		 se entro qui ho trovato un match con la descrizione del account "vecchio"
		for (int i=0; i<tradeAccounts.length;i++) {
			// Matches against the stored description, which for non-Italian languages may be the
			// translated resource text.
			if (tradeAccounts[i][1].equalsIgnoreCase(findNewType)) {
				newAccount = tradeAccounts[i][0];
				break;
			}
		}
			
		if (newAccount != null) 
			return newAccount;
		return tradeAccounts[0][0];
	}

	public void loguot ()	{
		try {
			// Failures are only printed; the stored credentials are kept.
			userHome.logout();
		} catch (IWException e) {
			e.printStackTrace();
		}
	}

	public void changePwd (String oldPwd, String newPwd)	{
		try {
			// The local password changes only after the remote change succeeds. Any exception goes
			// to the handler and leaves the stored password as it was.
			userHome.changePwd (oldPwd, newPwd);

			// modify password		
			modifyPwd (newPwd);
		} catch (Exception e) {
			application.handleException (e);
		}
	}

	private void modifyPwd(String pwd) {
		// Keeps this field and userHome's copy of the password the same.
		this.password  = pwd;
		userHome.setPassword  (pwd);
	}

	
	public boolean login(String username, String password, String deviceCode) throws IWException
	{			
		// Only stores the values and returns true; no remote check happens here.
		this.userid = username;
		this.password = password;
		this.deviceCode = deviceCode; 

		return true;
	}	


	public void setUserid(String username) {
		this.userid = username;
		return;
	}


	/**
	 * Stores the user and password of the configuration that the crm login loaded
	 * (ReduxControlCenter.startMeUpCC), ignores ccLoginNumber and always returns true.
	 */
	public boolean ccLogin(String ccLoginNumber) throws IWException
	{
	    this.userid = application.getReduxControlCenter().getUserAppConf().getUsername();
	    this.password = application.getReduxControlCenter().getUserAppConf().getPassword();
	    
	    return true;
	}


	public boolean unlockValidation(String user, String pass) {
		// Only the entered values are trimmed; the stored userid and password are compared as they
		// were stored.
		user = user.trim(); pass=pass.trim();
		return user.equals(this.userid) && pass.equals(this.password);
	}

	public boolean unlockValidationFideuram(String user) {
		user = user.trim(); 
		// Compares the username only, after trimming it.
		return user.equals(this.userid);
	}
	
	public boolean externalIntefaceUserValidation(String user) {
		// Upper-cases the input before comparing, so the match ignores case; null gives false.
		return user!=null && user.toUpperCase().equals(FideuramUtil.FIDEURAM_NAME);
	}


	public boolean externalIntefacePfValidation(String pfId) {
		if (pfId==null) return false;
		// Prints a notice when the list is empty or null, then falls through to the sub-view
		// check.
		String[] pfIds = getUserExternalPfInfo();
		if (pfIds==null || pfIds.length==0)	System.out.println(" pfIds VUOTA ");
		
		for (int i=0; pfIds!=null && i<pfIds.length; i++) {
			if (application.DEBUG) 
				System.out.println (" pfIds["+i+"] = "+pfIds[i]);
			// A five-character pfId passes when any returned entry starts with it; for example
			// "12345" matches "1234567", while "1234" never passes here.
			if (pfIds[i]!=null && pfId.length()==5 && pfIds[i].startsWith(pfId)) 
				return true;
		}
		
		
		boolean result = false;
		if (pfId != null) {
			String clientSubView = application.getClientSubView();
			// Otherwise pfId "IST" (in any case) passes only when the client sub view is IST, MST
			// or SLV.
			if (clientSubView != null && (clientSubView.equals("IST") || clientSubView.equals("MST") ||
					clientSubView.equals("SLV")	)
					&& pfId.equalsIgnoreCase("IST"))
			{
				result = true;
			} 
		}		
		return result;
	}

	public String getSumQT() {
		try {
			// Returns null after the handler runs when the lookup fails; getCancelQT works the
			// same way.
			return this.userHome.getSumQT();
		} catch (Exception e) {
			application.handleException(e);
			return null;
		}
	}

	public String getCancelQT() {
		try {
			return this.userHome.getCancelQT();
		} catch (Exception e) {
			application.handleException(e);
			return null;
		}
	}

	public void setClientConfirmations(String sumQt, String cancQt) throws IWException {
		this.userHome.setClientXtraInfos(sumQt, cancQt);
	}

	public boolean chekBookPlusBlockedMarket(String instrumentId) {
		// Returns false for a null instrument or a null permission value. Otherwise the cached or
		// newly computed flag for that market is returned.
		Boolean block = new Boolean(false);
		if (instrumentId != null) {
			
			DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
			// Resolves the permission field index the same way isDelayed does, and shares the
			// cached index with it.
			if (this.checkPermitFieldIndex < 0) {
				DataFormat dataFormat = this.application.getStockAnagManager().getStockAnagDataFormat();
				int nid = (Integer.decode(userHome.getMarketColumnId())).intValue();
				this.checkPermitFieldIndex = dataFormat.getFieldIndexByNid(nid);
			}
			String checkPermitField = (String)anag.getFieldValue(this.checkPermitFieldIndex);
			if (checkPermitField != null){
				block = (Boolean)this.marketTo20Level.get(checkPermitField);
				if (block == null) {
					// Only the first call per market queries userHome. If that query fails, false
					// is cached for the market.
					block = new Boolean(isBookPlusBlockedMarket(checkPermitField));
					this.marketTo20Level.put(checkPermitField, block);
				}
			}
		}
		return block;
	}
	private boolean isBookPlusBlockedMarket(String checkPermitField) {
		String[] bookPlusBlockedMarkets = null;
		try {
			// On IWException the handler runs and the list stays null, giving false.
			bookPlusBlockedMarkets = userHome.getBookPlusBlockedMarkets();
		} catch (IWException e) {
			application.handleException(e);
		}
		if (bookPlusBlockedMarkets!= null)
			for (int i=0; i<bookPlusBlockedMarkets.length;i++) {
				if (bookPlusBlockedMarkets[i].equals(checkPermitField)) return true;
			}
		return false;
	}



	public ArrayTableData getInstrumentAvailability(String instrumentId, String dossier) throws IWException {
		ArrayTableData arrayTableData = null;
		// Failures are not caught and reach the caller; a null remote result gives a null table.
		Dictionary<String,Object>[] instrumentAvailability = userHome.getInstrumentAvailability(instrumentId, dossier);
		if (instrumentAvailability != null) {

			// Each row has 18 slots, but only the columns named below are filled; a null
			// dictionary entry leaves an all-null row. Columns 6, 8, 9, 12, 13, 14 and 16 hold the
			// same kinds of values that selector puts there.
			Object[][] data = new Object[instrumentAvailability.length][18];
			for (int i = 0; i < instrumentAvailability.length; i++) {
				if (instrumentAvailability[i] != null)	{

					data[i][6] = instrumentAvailability[i].get("TYPE_OPERATION");	
					data[i][7] = instrumentAvailability[i].get("COUNTERALUE");	
					data[i][8] = instrumentAvailability[i].get("NMAXINSTRUMENT");	
					data[i][12] = instrumentAvailability[i].get("MARGIN_INTRADAY");	
					data[i][13] =	instrumentAvailability[i].get("MARGIN_OVERNIGHT");	
					data[i][9] =	instrumentAvailability[i].get("RATE_OVERNIGHT");	

					data[i][10] =	instrumentAvailability[i].get("NMAX_LOT_ALLOW");	
					data[i][11] =	instrumentAvailability[i].get("NMAX_LOT_TRADEABLE");	
					data[i][14] =	instrumentAvailability[i].get("START_INTRADAY");	
					data[i][16] =	instrumentAvailability[i].get("STOP_INTRADAY");	
				}
			}
			arrayTableData = new UpdatableTableData(27, data);
		}
		return arrayTableData;
	}



	public ArrayTableData selector(Number dominio, String desc, String symbol,	String mkt,
			 Number marg, String opType) throws IWException {
		//Execute the selector remote method
		ArrayTableData  arrayTableData = null;
		// Remote failures reach the caller; a null result gives a null table.
		Dictionary<String,Object>[] selectorData = userHome.selector(dominio,desc,symbol,mkt,marg,opType);

		if (selectorData!=null) {
			Object[][] data = new Object[selectorData.length][18]; 
			for (int i = 0; i < selectorData.length; i++) 
			{
				if (selectorData[i]!=null) {
					BigDecimal instrumentIdNum = (BigDecimal)selectorData[i].get("INSTRUMENTID");
					String instrumentId = instrumentIdNum != null ? instrumentIdNum.toString() : null;

					String oraInizio = (String)selectorData[i].get("ORA_INIZIO_INTRADAY");
					// Inserts a colon after the first two characters, so "0930" becomes "09:30".
					String oraInizioI = oraInizio != null ? oraInizio.substring(0,2) + ":"+ oraInizio.substring(2) : null;

					String oraFine = (String)selectorData[i].get("ORA_FINE_INTRADAY");
					String oraFineI = oraFine != null ? oraFine.substring(0,2) + ":"+ oraFine.substring(2) : null;

					data[i][3] = instrumentId;
					data[i][2] = selectorData[i].get("ISINCODE");
					data[i][0] = selectorData[i].get("SYMBOL");
					data[i][1] = selectorData[i].get("NAME");
					data[i][12] = selectorData[i].get("PERCENTUALE_INTRADAY");
					data[i][13] = selectorData[i].get("PERCENTUALE_OVERNIGHT");
					data[i][9] = selectorData[i].get("TASSO_SHORT_OVERNIGHT");
					data[i][5] = selectorData[i].get("MARKET_ID");
					data[i][4] = selectorData[i].get("CURRENCY");
					data[i][8] = selectorData[i].get("MAX_QTA_PTF");
					data[i][14] = oraInizioI;

					data[i][16] = oraFineI;
					data[i][17] = selectorData[i].get("DATA_ULTIMO_GIORNO_ST");
					data[i][6] =	selectorData[i].get("SHORT_OVERNIGHT");
				}
			}
			arrayTableData = new UpdatableTableData(27, data);
		}
		return arrayTableData;
	}



	public Dictionary<String, Object>[] loadSlaves() throws IWException {
		Dictionary<String,Object>[] result = userHome.loadSlaves();
		return result;
	}

	public void updateSlaves(Vector<Object[]> param) throws IWException {
		userHome.updateSlaves(param);
	}

	public String getPortfolioKey() throws IWException {
		return userHome.getPortfolioKey();
	}

	public String getOrdersKey() throws IWException {
		return userHome.getOrdersKey();
	}	
	public String getUserid() {
		return this.userid;
	}
	
	public String getAliasFromDossier (String dossier){
		try {
			// Queries userHome on every call rather than using the stockAccountInfo cache; returns
			// "" when no account matches or the lookup fails.
			AccountInfo[] accountInfo = userHome.getStockMultiAccounts();
			for (int i=0;i<accountInfo.length;i++){
				if (accountInfo[i].getAccountId().equals(dossier)){
					return accountInfo[i].getAccountDescriptionId();
				}
			}
			return "";
		} catch (IWException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getPassword() {
		// Holds the value stored by login, ccLogin or changePwd.
		return this.password;
	}



	public void writeLogs(String[] logs) throws IWException {
		this.userHome.writeLogs(logs);
		
	}



	public void saveAccConflInt() throws IWException {
		this.userHome.saveAccConflInt();
		
	}
	
	public String getDeviceCode() {
		return this.deviceCode;
	}

	public UserHome getUserHome() {
		return this.userHome;
	}
}

/*
 * Holds the trading rules for one instrument: whether buying and selling are allowed, which price,
 * time, quantity and conditional order parameters may be used, and which accounts can trade it,
 * with each account's type and margin. A StockTrading is filled only by one of its three
 * constructors, because the setters for everything but the two key strings are private. The
 * Dictionary constructor reads values under fixed keys, drops null entries from each array and
 * rewrites some quantity codes. The ForexTradingInfo constructor copies a smaller set of fields
 * the same way. getNoVisQuantityParameters lazily derives a filtered copy of the quantity
 * parameters and keeps it for later calls.
 */
package it.milevo.app.redux.application.bean;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

public class StockTrading implements Serializable{
	
	/**
	 * Keys looked up in the top-level Dictionary passed to the Dictionary constructor; a key that
	 * is absent leaves the matching array field null.
	 */
	private static final String ALLOW_BUY = "ALLOW_BUY";
	private static final String ALLOW_SELL = "ALLOW_SELL";
	private static final String PRICE_PARAMETERS = "PRICE_PARAMETERS";
	private static final String TIME_PARAMETERS = "TIME_PARAMETERS";
	private static final String QUANTITY_PARAMETERS = "QUANTITY_PARAMETERS";
	private static final String ACCOUNTS_IDS = "ACCOUNTS_IDS";
	private static final String CONDITIONAL_PARAMETERS = "CONDITIONAL_PARAMETERS";
	private static final String MKT_CONDITIONAL_PARAMETERS = "MKT_CONDITIONAL_PARAMETERS";
	
	/**
	 * Keys looked up inside each per-account Dictionary found under ACCOUNTS_IDS.
	 */
	private static final String DOSSIER_PARAMETER = "DOSSIER";
	private static final String DOSSIER_TYPE_PARAMETER = "DOSSIER_TYPE";
	private static final String MARGIN_VALUE_PARAMETER = "MARGIN_VALUE";
		
	private static final String INSTRUMENT_ID = "INSTRUMENT_ID";
	
	private static final String KEYLONG_STR = "KEYLONG";
	private static final String KEYSHORT_STR = "KEYSHORT";
	
	
	/**
	 * Account type used when an account Dictionary has no DOSSIER_TYPE; the other TYPE_ constants
	 * have the same form as the "TYPE_" + value strings the constructor builds.
	 */
	public static final String DOSSIER_NORMAL = "TYPE_N";
	
	public static final String DOSSIER_SCALPER = "TYPE_1";
	public static final String DOSSIER_STR_CASH = "TYPE_2";
	public static final String DOSSIER_STR_FUT = "TYPE_3";

	private String instrumentId;

	private boolean allowBuy;
	private boolean allowSell;

	private String[] priceParameters;
	private String[] timeParameters;
	private String[] quantityParameters;
	/**
	 * Lazily built by getNoVisQuantityParameters and kept afterwards; it stays null until that
	 * method is first called.
	 */
	private String[] noVisQuantityParameters;
	private String[] conditionalParameters;
	private String[] mktConditionalParameters;
	private String[] accounts;
	/**
	 * accounts, accountsType and accountsMargin are parallel arrays: the same index describes the
	 * same account in all three.
	 */
	private String[] accountsType;
	private String[] accountsMargin;

	private String keylong;
	private String keyshort;
	
	/**
	 * Only the instrument id is set; the flags stay false and every array and key stays null.
	 */
	public StockTrading(String instumentId) {
		this.instrumentId = instumentId;
	}	
	
	public StockTrading(Dictionary stockTradingInfo) {
		
		String[] temp;
		Dictionary[] temp2;
		int count, j;
		
		setInstrumentId((String)stockTradingInfo.get(INSTRUMENT_ID));
		
		// Both keys must be present, because a null Boolean fails on unboxing with a
		// NullPointerException.
		setAllowBuy(((Boolean)stockTradingInfo.get(ALLOW_BUY)).booleanValue());
		setAllowSell(((Boolean)stockTradingInfo.get(ALLOW_SELL)).booleanValue());
		
		// Each array is compacted in two passes: the first counts the non-null entries to size the
		// result, the second copies them in order; for example {"A", null, "B"} becomes {"A",
		// "B"}.
		temp = (String[])stockTradingInfo.get(PRICE_PARAMETERS);
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] priceParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					priceParam[j] = temp[i];
					j++;
				}
			setPriceParameters(priceParam);
		}
		
		temp = (String[])stockTradingInfo.get(TIME_PARAMETERS);
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] timeParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					timeParam[j] = temp[i];
					j++;
				}
			setTimeParameters(timeParam);
		}
		
		temp = (String[])stockTradingInfo.get(QUANTITY_PARAMETERS);
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			// Same compaction, but codes are rewritten while copying, so {"EOC", null, "VIS"}
			// becomes {"IOC", "VIS"}.
			String[] quantityParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					// EOC e TON vengono mappati su IOC e FOK
					switch(temp[i]){
						case "EOC":
							quantityParam[j] = "IOC";
							break;
						case "TON":
							quantityParam[j] = "FOK";
							break;							
						default: 
							quantityParam[j] = temp[i];
						break;
					}
					j++;
				}
			setQuantityParameters(quantityParam); 
		}
		
		
		// Only accounts whose Dictionary is non-null and has a DOSSIER value are kept, and the
		// same test is used in the counting pass and the copying pass so the arrays are exactly
		// filled.
		temp2 = (Dictionary[])stockTradingInfo.get(ACCOUNTS_IDS);
		if(temp2!=null){
			count = 0;
			for(int i=0; i<temp2.length; i++)
				if((temp2[i]!=null)&&(temp2[i].get(DOSSIER_PARAMETER)!=null))count++;
			String[] accounts = new String[count];
			String[] type = new String[count];
			String[] margin = new String[count];
			j = 0;
			for(int i=0; i<temp2.length; i++)
				if((temp2[i]!=null)&&(temp2[i].get(DOSSIER_PARAMETER)!=null)){
					Dictionary d = temp2[i];
					accounts[j] = (String)d.get(DOSSIER_PARAMETER);
					String t = (String)d.get(DOSSIER_TYPE_PARAMETER);
					// A DOSSIER_TYPE of "1" becomes "TYPE_1", which equals DOSSIER_SCALPER; a
					// missing type becomes DOSSIER_NORMAL.
					type[j] = t==null ? StockTrading.DOSSIER_NORMAL : "TYPE_"+t;
				    // The margin is stored as found, so it can be null even though the account
				    // itself is kept.
				    margin[j] = (String) d.get(MARGIN_VALUE_PARAMETER);
					j++;
				}
			setAccounts(accounts); 
			setAccountsType(type);
			setAccountsMargin(margin);
		}
		
		temp = (String[])stockTradingInfo.get(CONDITIONAL_PARAMETERS);
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] conditionalParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					conditionalParam[j] = temp[i];
					j++;
				}
			setConditionalParameters(conditionalParam);
		}
		
		temp = (String[])stockTradingInfo.get(MKT_CONDITIONAL_PARAMETERS);
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] mktConditionalParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					mktConditionalParam[j] = temp[i];
					j++;
				}
			setMktConditionalParameters(mktConditionalParam);
		}
		
		
		// Either key may be absent, leaving the field null.
		setKeylong((String)stockTradingInfo.get(KEYLONG_STR));
		setKeyshort((String)stockTradingInfo.get(KEYSHORT_STR));		
	}
	
	/**
	 * Costruttore
	 * @param forexTradingInfo
	 */
	public StockTrading(ForexTradingInfo forexTradingInfo ){
		
		String[] temp;
	

		int j, count;
		
		// Only the id, the two flags and the price, quantity and conditional parameters are filled
		// here; the time, market-conditional and account arrays and both keys stay null.
		setInstrumentId(forexTradingInfo.getInstrumentId());
		
		setAllowBuy(forexTradingInfo.getAllowBuy());
		setAllowSell(forexTradingInfo.getAllowSell());
		
		
		
		// Each array is compacted as in the Dictionary constructor, but quantity codes are copied
		// unchanged.
		temp = forexTradingInfo.getPriceParamters();
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] priceParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					priceParam[j] = temp[i];
					j++;
				}
			setPriceParameters(priceParam);
		}
				
		temp = forexTradingInfo.getQuantityParameters();
		if(temp!=null){

			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] quantityParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					quantityParam[j] = temp[i];
					j++;
				}
			setQuantityParameters(quantityParam); 
		}
		
		temp = forexTradingInfo.getConditionalParameters();
		if(temp!=null){
			count = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null)count++;
			String[] condParam = new String[count];
			j = 0;
			for(int i=0; i<temp.length; i++)
				if(temp[i]!=null){
					condParam[j] = temp[i];
					j++;
				}
			setConditionalParameters(condParam);
		}
		
		
	}
	/**
	 * Returns the accountsType.
	 * @return String[]
	 */
	public String[] getAccountsType() {
		// Returns the internal array itself, so writing into it changes this object; index i
		// matches getAccounts()[i].
		return accountsType;
	}

	/**
	 * Sets the accountsType.
	 * @param type The accountsType to set
	 */
	private void setAccountsType(String[] type) {
		this.accountsType = type;
	}


	/**
	 * Index i matches getAccounts()[i]; entries can be null when an account had no MARGIN_VALUE.
	 */
	public String[] getAccountsMargin() {
		return accountsMargin;
	}

	/**
	 * Sets the accountsMargin.
	 * @param margin The accountsMargin to set
	 */
	private void setAccountsMargin(String[] margin) {
		this.accountsMargin = margin;
	}

	
	
	/**
	 * Returns the instrumentId.
	 * @return String
	 */
	public String getInstrumentId() {
		return instrumentId;
	}

	/**
	 * Sets the instrumentId.
	 * @param id The instrumentId to set
	 */
	private void setInstrumentId(String id) {
		this.instrumentId = id;
	}


	/**
	 * Returns the allowBuy.
	 * @return boolean
	 */
	public boolean getAllowBuy() {
		return allowBuy;
	}

	/**
	 * Sets the allowBuy.
	 * @param pAllowBuy The allowBuy to set
	 */
	private void setAllowBuy(boolean pAllowBuy) {
		allowBuy = pAllowBuy;
	}

	/**
	 * Returns the allowSell.
	 * @return boolean
	 */
	public boolean getAllowSell() {
		return allowSell;
	}

	/**
	 * Sets the allowSell.
	 * @param pAllowSell The allowSell to set
	 */
	private void setAllowSell(boolean pAllowSell) {
		allowSell = pAllowSell;
	}

	/**
	 * Sets the priceParameters.
	 * @param pPriceParameters The priceParameters to set
	 */
	private void setPriceParameters(String[] pPriceParameters) {
		priceParameters = pPriceParameters;
	}

	/**
	 * Returns the priceParameters.
	 * @return String[]
	 */
	public String[] getPriceParameters() {
		return priceParameters;
	}

	/**
	 * Sets the timeParameters.
	 * @param pTimeParameters The timeParameters to set
	 */
	private void setTimeParameters(String[] pTimeParameters) {
		timeParameters = pTimeParameters;
	}

	/**
	 * Returns the timeParameters.
	 * @return String[]
	 */
	public String[] getTimeParameters() {
		return timeParameters;
	}

	/**
	 * Sets the quantityParameters.
	 * @param pQuantityParameters The quantityParameters to set
	 */
	private void setQuantityParameters(String[] pQuantityParameters) {
		quantityParameters = pQuantityParameters;
	}

	/**
	 * Returns the quantityParameters.
	 * @return String[]
	 */
	public String[] getQuantityParameters() {
		return quantityParameters;
	}
	
	/**
	 * Returns the quantity parameters without "VIS", for example {"IOC", "VIS", "FOK"} gives
	 * {"IOC", "FOK"}; it returns null while quantityParameters is null.
	 */
	public String[] getNoVisQuantityParameters() {
		if(noVisQuantityParameters==null && quantityParameters!=null){
			Vector v = new Vector();
			for(int i = 0; i<quantityParameters.length; i++){
				// The null test comes first so that equals is never called on a null entry, and
				// any null entries are kept.
				if(quantityParameters[i]==null || !quantityParameters[i].equals("VIS"))
					v.add(quantityParameters[i]);
			}
			noVisQuantityParameters = new String[v.size()];
			for(int i = 0; i<v.size(); i++){
				noVisQuantityParameters[i] = (String)v.elementAt(i);
			}
		}
		return noVisQuantityParameters;
	}
	
	

	/**
	 * Sets the conditionalParameters.
	 * @param pConditionalParameters The conditionalParameters to set
	 */
	private void setConditionalParameters(String[] pConditionalParameters) {
		conditionalParameters = pConditionalParameters;
	}

	/**
	 * Sets the mktConditionalParameters.
	 * @param pMktConditionalParameters The mktConditionalParameters to set
	 */
	private void setMktConditionalParameters(String[] pMktConditionalParameters) {
		mktConditionalParameters = pMktConditionalParameters;
	}
	
	/**
	 * Returns the conditionalParameters.
	 * @return String[]
	 */
	public String[] getConditionalParameters() {
		return conditionalParameters;
	}

	/**
	 * Returns the mktConditionalParameters.
	 * @return String[]
	 */
	public String[] getMktConditionalParameters() {
		return mktConditionalParameters;
	}

	/**
	 * Sets the accounts.
	 * @param pAccounts The accounts to set
	 */
	private void setAccounts(String[] pAccounts) {
		accounts = pAccounts;
	}

	/**
	 * Returns the accounts.
	 * @return String[]
	 */
	public String[] getAccounts() {
		return accounts;
	}
	
	public String getKeylong() {
		return keylong;
	}

	/**
	 * Unlike the other fields, the two keys can be changed after construction.
	 */
	public void setKeylong(String keylong) {
		this.keylong = keylong;
	}

	public String getKeyshort() {
		return keyshort;
	}

	public void setKeyshort(String keyshort) {
		this.keyshort = keyshort;
	}
}

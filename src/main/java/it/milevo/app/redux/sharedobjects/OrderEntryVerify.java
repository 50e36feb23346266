/*
 * Collects the parameters of an order to be verified, through either the constructors or the
 * setters. toDictionary converts them into a Hashtable keyed by the field-name constants. The four
 * numeric fields are always written, boxed, while each object field goes in only when it is
 * non-null. The short constructor fills the conditional-order fields with fixed defaults, and the
 * full constructor falls back to the order's instrument when no trigger instrument is given.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Input parameters for the verification of an order.
 */
public class OrderEntryVerify implements Serializable {

	private static final long serialVersionUID = 3352234998453320735L;

	// possible order entry types
	public static final String DEFAULT_OE = "DEFLT";

	public static final String VERTICAL_OE = "VERT";

	public static final String SMALL_OE = "SMALL";

	public static final String FC_OE = "FCOE";

	public static final String WL_OE = "WLOE";
	
	public static final String PF_COND_OE = "PFCON";
	
	public static final String BK_COND_OE = "BKCON";
	
	public static final String AT_COND_OE = "ATCON";
	
	public static final String DYN_COND_OE = "DYCON";
	
	public static final String STATIC_COND_OE = "STCON";
	
	public static final String MOD_IW_OE = "MODIW";

	///////////////////////////////////
	// field names

	public static final String ID_INSTRUMENT = "ID_INSTRUMENT"; // type=STRING

	/**
	 * These are the keys that toDictionary writes under. Each trailing type names the class of the
	 * value stored; NUMBER entries are put as Long for quantities and Double for prices.
	 */
	public static final String SIGN = "SIGN";  // type=STRING

	public static final String QTY = "QTY";  // type=NUMBER

	public static final String PRICE = "PRICE";  // type=NUMBER

	public static final String VALIDITY = "VALIDITY";  // type=Date

	public static final String QTY_PARAM = "QTY_PARAM";  // type=STRING

	public static final String PRC_PARAM = "PRC_PARAM";  // type=STRING

	public static final String TME_PARAM = "TME_PARAM";  // type=STRING

	public static final String TRIGGER_PRICE = "TRIGGER_PRICE";  // type=NUMBER

	public static final String TRIGGER_PARAM = "TRIGGER_PARAM";  // type=STRING

	public static final String TRADE_PARAM = "TRADE_PARAM";  // type=STRING  codice conto

	/**
	 * Written from triggerInstrumentId, which the constructors default to the order's own
	 * instrument.
	 */
	public static final String TRIGGER_ID_INSTRUMENT = "TRIGGER_ID_INSTRUMENT";  // type=STRING

	public static final String INFO = "INFO";  // type=STRING

	public static final String VDO = "VDO";     // type=Date

	public static final String VSO = "VSO";     // type=Date

	public static final String FLAG_FORZATURA = "FLAG_FORZATURA";    // type=STRING

	public static final String VIS_QUANTITY = "VIS_QUANTITY";  // type=NUMBER

	public static final String OE_WINDOW = "OE_WINDOW";    // type=STRING

	///////////////////////////////////
	// fields

	private String instrumentId;

	private String sign;

	/**
	 * The primitive amounts default to 0 and are always written by toDictionary, so an unset
	 * quantity or price still travels as 0 rather than being left out.
	 */
	private long orderQuantity;

	private double orderPrice;

	private Date validity;

	private String quantityParameter;

	private String priceParameter;

	private String validityParameter;

	/**
	 * Stored, read back and printed by toString, but toDictionary writes no key for it.
	 */
	private String quantityLimit;

	private double triggerPrice;

	private String triggerType;

	private String tradeAccountCod;  // conto trading

	private String conditionalInfo;

	private Date vdoDate;

	private Date vsoDate;

	private String forcingFlag;

	private long visQuantity;

	private String oeWindow;

	/**
	 * Also has no dictionary key. It is set by the full constructor or setNote, and read only
	 * through getNote.
	 */
	private String note;
	
	/**
	 * The constructors substitute instrumentId when no trigger instrument is given, but
	 * setTriggerInstrumentId stores whatever it receives, null included. A null value then drops
	 * TRIGGER_ID_INSTRUMENT from the dictionary.
	 */
	private String triggerInstrumentId;

	/**
	 * Leaves every object field null and every number 0. toDictionary on such an object yields
	 * only the four numeric entries, all 0.
	 */
	public OrderEntryVerify() {
	}

	///////////////////////////////////
	// constructors

	/**
	 * Consrtuctor.
	 */
	public OrderEntryVerify( String instrumentId, String sign, long qty, double prc, Date validity, String qtyParameter, String prcParameter,
	                         String validityParameter, String quantityLimit, long visQuantity, double triggerPrice, String triggerType, String tradeAccountCod, String oeWind) {

		// Delegates with the instrument as its own trigger instrument and no conditional info,
		// note, VDO or VSO dates. It passes a forcing flag of "0", so FLAG_FORZATURA is present in
		// the dictionary unless setForcingFlag later clears it.
		this( instrumentId, sign, qty, prc, validity, qtyParameter, prcParameter, validityParameter, quantityLimit,
				visQuantity, triggerPrice, triggerType, tradeAccountCod, instrumentId, null, null, null, null, "0", oeWind);

	}

	/**
	 * Consrtuctor.
	 */
	public OrderEntryVerify( String instrumentId, String sign, long qty, double prc, Date validity, String qtyParameter, String prcParameter,
	                         String validityParameter, String quantityLimit, long visQuantity, double triggerPrice, String triggerType,
	                         String tradeAccountCod, String triggerInstrumentId, String info, String note, Date vdo, Date vso, String forcing, String oeWind) {

		this.instrumentId = instrumentId;
		this.sign = sign;
		this.orderQuantity = qty;
		this.orderPrice = prc;
		this.validity = validity;
		this.quantityParameter = qtyParameter;
		this.priceParameter = prcParameter;
		this.validityParameter = validityParameter;
		this.quantityLimit = quantityLimit;
		this.visQuantity = visQuantity;
		this.triggerPrice = triggerPrice;
		this.triggerType = triggerType;
		this.tradeAccountCod = tradeAccountCod;
		// A null trigger instrument is replaced by the order's instrument. For example, passing
		// null for an order on instrument "ABC" yields TRIGGER_ID_INSTRUMENT = "ABC" in
		// toDictionary. If instrumentId is null too, the key is left out.
		this.triggerInstrumentId = (triggerInstrumentId == null) ? instrumentId : triggerInstrumentId;
		this.conditionalInfo = info;
		this.vdoDate = vdo;
		this.vsoDate = vso;
		this.forcingFlag = forcing;
		this.oeWindow = oeWind;
		this.note = note;

	}

	///////////////////////////////////
	// accessors and mutators

	public void setInstrumentId( String instrumentId ) {
		this.instrumentId = instrumentId;
	}

	public String getInstrumentId() {
		return instrumentId;
	}

	public void setSign( String sign ) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setOrderQuantity( long qty ) {
		this.orderQuantity = qty;
	}

	public long getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderPrice( double prc ) {
		this.orderPrice = prc;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setValidity( Date validity ) {
		this.validity = validity;
	}

	public Date getValidity() {
		return validity;
	}

	public void setQuantityParameter( String qtyParameter ) {
		this.quantityParameter = qtyParameter;
	}

	public String getQuantityParameter() {
		return quantityParameter;
	}

	public void setPriceParameter( String prcParameter ) {
		this.priceParameter = prcParameter;
	}

	public String getPriceParameter() {
		return priceParameter;
	}

	public void setValidityParameter( String validityParameter ) {
		this.validityParameter = validityParameter;
	}

	public String getValidityParameter() {
		return validityParameter;
	}

	public void setQuantityLimit( String quantityLimit ) {
		this.quantityLimit = quantityLimit;
	}

	public String getQuantityLimit() {
		return quantityLimit;
	}

	public void setVisQuantity( long visQty ) {
		this.visQuantity = visQty;
	}

	public long getVisQuantity() {
		return visQuantity;
	}

	public void setTriggerPrice( double triggerPrice ) {
		this.triggerPrice = triggerPrice;
	}

	public double getTriggerPrice() {
		return triggerPrice;
	}

	public void setTriggerType( String triggerType ) {
		this.triggerType = triggerType;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setTradeAccountCod( String tradeAccountCod ) {
		this.tradeAccountCod = tradeAccountCod;
	}

	public String getTradeAccountCod() {
		return tradeAccountCod;
	}

	public String getTriggerInstrumentId () {
		return triggerInstrumentId;
	}
	
	public void setTriggerInstrumentId (String id) {
		triggerInstrumentId = id;
	}  

	public String getConditionalInfo() {
		return conditionalInfo;
	}

	public void setConditionalInfo(String info) {
		this.conditionalInfo = info;
	}

	public Date getVsoDate() {
		return vsoDate;
	}

	public void setVsoDate(Date vso) {
		this.vsoDate = vso;
	}

	public Date getVdoDate() {
		return vdoDate;
	}

	public void setVdoDate(Date vdo) {
		this.vdoDate = vdo;
	}

	public String getForcingFlag() {
		return forcingFlag;
	}

	public void setForcingFlag(String forcing) {
		this.forcingFlag = forcing;
	}

	public String getOeWindow() {
		return oeWindow;
	}

	public void setOeWindow(String oeWind) {
		this.oeWindow = oeWind;
	}

	///////////////////////////////////
	// conversions

	public Dictionary toDictionary() {
		Dictionary dict;

		// A Hashtable rejects null keys and values, which is why every object field below is
		// checked before it is put. The primitives are boxed so that they can be stored.
		dict = new Hashtable();

		if ( instrumentId != null ) {
			dict.put( ID_INSTRUMENT, instrumentId );
		}
		if ( sign != null ) {
			dict.put( SIGN, sign );
		}
		// Quantity, price, visible quantity and trigger price are written unconditionally, so a
		// zero value is sent as 0 and never omitted.
		dict.put( QTY, new Long ( orderQuantity ) );
		dict.put( PRICE, new Double ( orderPrice ) );
		dict.put ( VIS_QUANTITY, new Long (visQuantity ) );
		if ( validity != null ) {
			dict.put( VALIDITY, validity );
		}
		if ( quantityParameter != null ) {
			dict.put( QTY_PARAM, quantityParameter );
		}
		if ( priceParameter != null ) {
			dict.put( PRC_PARAM, priceParameter );
		}
		if ( validityParameter != null ) {
			dict.put( TME_PARAM, validityParameter );
		}
		dict.put( TRIGGER_PRICE, new Double ( triggerPrice ) );
		if ( triggerType != null ) {
			dict.put( TRIGGER_PARAM, triggerType );
		}
		if ( tradeAccountCod != null ) {
			dict.put ( TRADE_PARAM, tradeAccountCod );
		}
		// Absent only when both the trigger instrument and the fallback instrument id were null,
		// or when it was cleared through the setter.
		if ( triggerInstrumentId != null ) {
			dict.put ( TRIGGER_ID_INSTRUMENT, triggerInstrumentId );
		}
		if ( conditionalInfo != null ) {
			dict.put ( INFO, conditionalInfo );
		}
		if ( vdoDate != null ) {
			dict.put ( VDO, vdoDate );
		}
		if ( vsoDate != null ) {
			dict.put ( VSO, vsoDate );
		}
		if ( forcingFlag != null ) {
			dict.put ( FLAG_FORZATURA, forcingFlag );
		}
		if ( oeWindow != null ) {
			dict.put ( OE_WINDOW, oeWindow );
		}

		// Each call builds a new table, so changing it does not alter this object's fields. The
		// Date values in the table are the same objects held here, so changing them does affect
		// this object.
		return dict;
	}

	///////////////////////////////////
	// debug utils

	public String toString() {
		StringBuffer buf;

		// Lists the fields through their getters for debugging. oeWindow and note are not
		// included.
		buf = new StringBuffer();

		buf.append( this.getClass().getName() );
		buf.append( "(" );
		buf.append( "instrumentId: " + getInstrumentId() + "  " );
		buf.append( "sign: " + getSign() + "  " );
		buf.append( "orderQuantity: " + getOrderQuantity() + "  " );
		buf.append( "orderPrice: " + getOrderPrice() + "  " );
		buf.append( "validity: " + getValidity() + "  " );
		buf.append( "qtyParameter: " + getQuantityParameter() + "  " );
		buf.append( "prcParameter: " + getPriceParameter() + "  " );
		buf.append( "validityParameter: " + getValidityParameter() + "  " );
		buf.append( "quantityLimit: " + getQuantityLimit() + "  " );
		buf.append( "visQuantity:" + getVisQuantity() + "  " );
		buf.append( "triggerPrice: " + getTriggerPrice() + "  " );
		buf.append( "triggerType: " + getTriggerType() + "  " );
		buf.append( "tradeAccountCod: " + getTradeAccountCod() + "  " );
		buf.append( "triggerInstrumentId: " + getTriggerInstrumentId() + "  " );
		buf.append( "contitionalInfo: " + getConditionalInfo() + "  " );
		buf.append( "vdoDate: " + getVdoDate() + "  " );
		buf.append( "vsoDate: " + getVsoDate() + "  " );
		buf.append( "forcingFlag: " + getForcingFlag() + "  " );
		buf.append( ")" );

		return buf.toString();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}


}

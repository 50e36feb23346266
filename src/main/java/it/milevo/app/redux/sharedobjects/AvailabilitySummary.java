package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Dictionary;

/**
 * One summary row: id names which figure it is, value or valueString holds it, and treeLevel,
 * styleTemplate, currency and help travel with it. Each ID constant below is a string equal to its
 * own name.
 */
public class AvailabilitySummary implements Serializable {
	
	/**
	 * Fixed so serialized instances keep deserializing after recompiling; changing it makes
	 * previously written data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8765221199589812470L;
	/**
	 * ID vale contante
	 */
	public static final String AV_REAL_DEF = "AV_REAL_DEF";
	/**
	 * ID liquidità per acquistare 
	 */
	public static final String AV_INIT_DEF = "AV_INIT_DEF";
	/**
	 * ID liquidità per comprare libera
	 */
	public static final String COMM_DAY = "COMM_DAY";
	/**
	 * ID liquidità facoltativa acquistata ieri
	 */
	public static final String AV_CM_DER_IERI = "AV_CM_DER_IERI";
	/**
	 * ID fido massimo 
	 */
	public static final String AV_MAX_FIDO = "AV_MAX_FIDO";
	/**
	 * ID val delle obbli free 
	 */
	public static final String AV_FREE_DEFLT = "AV_FREE_DEFLT";
	/**
	 * ID val dell'opz free 
	 */
	public static final String AV_FREE_DERVT = "AV_FREE_DERVT";
	/**
	 * ID val (--?--) plus
	 */
	public static final String AV_GAR_FUT = "AV_GAR_FUT";
	/**
	 * ID val posizioni approvate
	 */
	public static final String AV_FREE_MARGN = "AV_FREE_MARGN";
	/**
	 * ID liquidità per incassare
	 */
	public static final String AV_ACQ_FIDO = "AV_ACQ_FIDO";
	/**
	 * ID liquidità bloccata
	 */
	public static final String AV_BLOCK = "AV_BLOCK";
	/**
	 * ID val vendilite
	 */
	public static final String AV_BLOCK_DEFLT = "AV_BLOCK_DEFLT";
	/**
	 * ID val posizioni da approvare
	 */
	public static final String COMM_BLOCK_MARGN = "COMM_BLOCK_MARGN";
	/**
	 * ID val opzioni vendute
	 */
	public static final String AV_BLOCK_DERVT = "AV_BLOCK_DERVT";
	/**
	 * ID val max perdita sul margine (non usata)
	 */
	public static final String LOSS_MARGN = "LOSS_MARGN";
	/**
	 * ID divisa del conto
	 */
	public static final String VALUTE = "VALUTE";
	/**
	 * ID val titoli
	 */
	public static final String TOTAL_ASSET = "TOTAL_ASSET";
	/**
	 * ID val titoli margine
	 */
	public static final String TOTAL_ASSET_MARG = "TOTAL_ASSET_MARG";
	/**
	 * ID val titoli !margine
	 */
	public static final String TOTAL_ASSET_NO_MARG = "TOTAL_ASSET_NO_MARG";
	/**
	 * ID saldo conto
	 */
	public static final String SALDO_CONTO = "SALDO_CONTO";
	/**
	 *  ID liquidità effettiva
	 *  ID saldo conto - comm day + PL cash
	 */
	public static final String SALDO_CC_VINC = "SALDO_CC_VINC";
	/**
	 * ID val contanti
	 */
	public static final String CTV_CASH = "CTV_CASH";
	/**
	 * ID val contanti margine
	 */
	public static final String CTV_CASH_MARG = "CTV_CASH_MARG";
	/**
	 * ID val pos non margine
	 */
	public static final String CTV_POS_NO_MARG = "CTV_POS_NO_MARG";
	/**
	 * ID margine vincolato
	 */
	public static final String MARG_VINC = "MARG_VINC";
	/**
	 * ID flusso cassa dei contanti
	 */
	public static final String M_V_CASH = "M_V_CASH";
	/**
	 * ID flusso cassa degli ottioni
	 */
	public static final String M_V_DERVT = "M_V_DERVT";
	/**
	 * ID mov live
	 */
	public static final String M_V_LIVE_ORD = "M_V_LIVE_ORD";
	/**
	 * ID mov live margin
	 */
	public static final String M_V_LIVE_ORD_MARG = "M_V_LIVE_ORD_MARG";
	/**
	 * ID mov live !margin
	 */
	public static final String M_V_LIVE_ORD_NOMARG = "M_V_LIVE_ORD_NOMARG";
	/**
	 *  ID % di pot perd
	 *  (non usato)
	 */
	public static final String PORF_MARG = "PORF_MARG";
	/**
	 *  ID disponibilità operativa
	 *  Disponibilità contanti + Disp der
	 */
	public static final String DISPO_OPER = "DISPO_OPER";
	/**
	 *   ID disponibilità operativa con fido
	 */
	public static final String DISPO_OPER_OVER = "DISPO_OPER_OVER";
	/**
	 * ID PL operativo
	 */
	public static final String REAL_PL = "REAL_PL";
	/**
	 * ID provv su ordine
	 */
	public static final String COMM_CASH = "COMM_CASH";
	/**
	 *  ID PL potenziale
	 *  (PL contanti + margine + !margine)
	 */
	public static final String P_L_POTENZIALE = "P_L_POTENZIALE";
	/**
	 * ID PL margine 
	 */
	public static final String P_L_POT_MARG = "P_L_POT_MARG";
	/**
	 * ID PL !margine
	 */
	public static final String P_L_POT_NO_MARG = "P_L_POT_NO_MARG";
	/**
	 * ID PL cash
	 */
	public static final String P_L_CASH = "P_L_CASH";
	/**
	 * ID PL --?--
	 */
	public static final String P_L_DERVT = "P_L_DERVT";
	/**
	 * ID lim disp operativa(--?--)
	 * (Liquidità per operazioni @ totale)
	 */
	public static final String LIM_DISP_OPER = "LIM_DISP_OPER";
	/** 
	 * ID % di perdita erosa del margine
	 */
	public static final String PERC_EROSIONE = "PERC_EROSIONE";
	/**
	 * ID fido
	 */
	public static final String FIDO = "FIDO";
	/**
	 * ID rettifica disp operativa
	 *  (--?--)
	 */
	public static final String RETT_DISPO_OPER = "RETT_DISPO_OPER";
	/**
	 * ID val titoli garantiti a fido
	 */
	public static final String VAL_TIT_GAR = "VAL_TIT_GAR";
	/**
	 * ID disp der
	 */
	public static final String DISPO_DER = "DISPO_DER";
	/**
	 * ID posto vincolato azione 
	 */
	public static final String PP_BANKING = "PP_BANKING";
	/**
	 * ID movimenti cassa live
	 */
	public static final String M_V_CASH_LIVE = "M_V_CASH_LIVE";
	/**
	 *  ID movimenti cassa dervt
	 *   M_V_DERVT (non usato)
	 */
	public static final String M_V_DERVT_LIVE = "M_V_DERVT_LIVE";
	/**
	 * ID disp long(--?--)
	 */
	public static final String DISPO_LONG = "DISPO_LONG";
	/**
	 * ID val positions short(--?--)
	 */
	public static final String CTV_POS_SHORT = "CTV_POS_SHORT";
	/**
	 * ID val positions margin short(--?--)
	 */
	public static final String MARG_POS_SHORT = "MARG_POS_SHORT";
	/**
	 * ID disponibilità operativa con fido.Liquidità per opzioni buy
	 */
	public static final String DISPO_OPER_FIDO = "DISPO_OPER_FIDO";
	/**
	 *  saldo fido
	 */
	public static final String SALDO_FIDO = "SALDO_FIDO";
	/**
	 *   disp fido
	 */
	public static final String DISPO_FIDO = "DISPO_FIDO"; 
	
	public static final String POS_SHORT = "POS_SHORT"; 
	
	public static final String HELP_DISPO_OPER_FIDO = "HELP_DISPO_OPER_FIDO";
	
	public static final String HELP_DISPO_DER = "HELP_DISPO_DER";
	
	public static final String MARG_VINC_PL = "MARG_VINC_PL";
	
	public static final String M_V_DERVT_LIVE_PL = "M_V_DERVT_LIVE_PL";
	
	public static final String P_L_POTENZIALE_COMM = "P_L_POTENZIALE_COMM";
	
	public static final String FIDO_COERENTE = "FIDO_COERENTE";
	
	public static final String LIVE_LONG_CASH = "LIVE_LONG_CASH";
	
	public static final String COMM_LIVE_CASH = "COMM_LIVE_CASH";
	
	public static final String COMM_DERVT = "COMM_DERVT";
	
	private final String ID             = "ID";
	private final String VALUE          = "VALUE";
	private final String VALUE_STRING          = "VALUE_STRING";
	private final String TREE_LEVEL     = "TREE_LEVEL";
	private final String STYLE_TEMPLATE = "STYLE_TEMPLATE";
	private final String DIVISA         = "DIVISA";
	private final String HELP           = "HELP";

	private String id;
	private Number value;
	private String valueString;
	private Number treeLevel;
	private String styleTemplate;
	private String currency;
	private String help;
	
/**
 * Reads keys ID, VALUE, VALUE_STRING, TREE_LEVEL, STYLE_TEMPLATE, DIVISA and HELP; the currency
 * comes from DIVISA. Absent keys leave fields null, and a value of the wrong type throws
 * ClassCastException.
 */
public AvailabilitySummary(Dictionary dict) {

		id          = (String)dict.get(ID);
		value       = (Number)dict.get(VALUE);
		valueString = (String)dict.get(VALUE_STRING);
		treeLevel   = (Number)dict.get(TREE_LEVEL);
		styleTemplate = (String)dict.get(STYLE_TEMPLATE);	
		currency 	= (String)dict.get(DIVISA);
		help 		= (String)dict.get(HELP);
	}
	
	public String getId() {
		return id;
	}

	public void setId(String newId) {
		id = newId;
	}

	/**
	 * value and valueString are set independently; nothing here keeps them consistent.
	 */
	public void setValue(Number newValue) {
		value = newValue;
	}

	public Number getValue() {
		return value;
	}

	public void setTreeLevel(Number newTreeLevel) {
		treeLevel = newTreeLevel;
	}
	
	public Number getTreeLevel() {
		return treeLevel;
	}

	public void setStyleTemplate(String newStyleTemplate) {
		styleTemplate = newStyleTemplate;
	}
	
	public String getStyleTemplate() {
		return styleTemplate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	
	/**
	 * Shows only id, value and currency, e.g. "SALDO_CONTO = 1250.5 [EUR]"; valueString,
	 * treeLevel, styleTemplate and help are left out, and unset fields print as "null".
	 */
	public String toString()
	{
		String result;
		result = this.getId() + " = " + this.getValue() + " [" + this.getCurrency() + "]";
		
		return result;
	}
	
	

}

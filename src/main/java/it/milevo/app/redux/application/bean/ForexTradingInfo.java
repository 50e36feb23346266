package it.milevo.app.redux.application.bean;

import it.milevo.util.DataTools;

import java.util.Dictionary;

/**
 * La presente classe contiene le informazioni per l'apertura di un ordine.
 */
public class ForexTradingInfo {

	
	/**
	 * Chiave con cui è memorizzato l'id dello strumento finaziario
	 */
	public final static String INSTRUMENT_ID = "INSTRUMENT_ID";
	/**
	 * Chiave con cui è memorizzato il permesso di acquisto
	 */
	public final static String ALLOW_BUY = "ALLOW_BUY";
	/**
	 * Chiave con cui è memorizzato il permesso di vendita
	 */
	public final static String ALLOW_SELL = "ALLOW_SELL";
	/**
	 * Chiave con cui sono memorizzati i parametri dei prezzi
	 */
	public final static String PRICE_PARAMETERS = "PRICE_PARAMETERS";
	/**
	 * Chiave con cui sono memorizzati i parametri delle quantita
	 */
	public final static String QUANTITY_PARAMETERS = "QUANTITY_PARAMETERS";
	/**
	 * Chiave con cui sono memorizzati i parametri condizionali
	 */
	public final static String CONDITIONAL_PARAMETERS = "CONDITIONAL_PARAMETERS";
	/**
	 * Identificativo dello strumento finanziario
	 */
	protected String instrumentId;
	
	/**
	 * Array con le opzioni del parametro prezzo.
	 */
	protected String[] priceParameters;
	 
	/**
	 * Array con le opzioni del parametro quantita.
	 */
	protected String[] quantityParameters;
	
	/**
	 * Array con le opzioni condizionali
	 */
	protected String[] conditionalParameters;
	
	/**
	 * True se il trader puo fare acquisti su questo strumento, false altrimenti
	 */
	protected boolean allowBuy;
	/**
	 * True se il trader puo fare vendite su questo strumento, false altrimenti
	 */
	protected boolean allowSell;
	
	
	/**
	 * Il costruttore della classe
	 * @param dict il dizionario contenente i parametri
	 */
	public ForexTradingInfo(Dictionary dict){
		// A missing key leaves the field null. A value of the wrong type throws
		// ClassCastException.
		instrumentId = (String) dict.get(INSTRUMENT_ID);
		// The arrays are stored as given and not copied. The getters hand out these same arrays.
		quantityParameters = (String[]) dict.get(QUANTITY_PARAMETERS); 
		priceParameters  = (String[]) dict. get(PRICE_PARAMETERS);
		conditionalParameters = (String[]) dict.get(CONDITIONAL_PARAMETERS);   
		
		// allowBuy stays false when the key is absent. A non-Boolean value throws
		// ClassCastException.
		Object dummy = dict.get(ALLOW_BUY);
		
		if(dummy != null){
			allowBuy = ((Boolean)dummy).booleanValue();
		}
		
		// Same rule for selling: false when the key is absent.
		dummy = dict.get(ALLOW_SELL);
		
		if(dummy != null){
			allowSell = ((Boolean)dummy).booleanValue();
		}
		
		
	}
	
	public String getInstrumentId(){
		return instrumentId;
	}
	/**
	 * Ritorna i parametri di trading per le quantita
	 * @return array con i dati
	 */
	public String[] getQuantityParameters(){
		return this.quantityParameters;
	}

	/**
	 * Ritorna i parametri di trading per i prezzi
	 * @return array con i dati
	 */
	public String[] getPriceParamters(){
		return this.priceParameters;
	}
	/**
	 * Ritorna i parametri di trading condizionali
	 * @return array con i dati
	 */
	public String[] getConditionalParameters(){
		return this.conditionalParameters;
	}
	/**
	 * Ritorna true se e ammesso l'acquisto su questo strumento, false altrimenti
	 * @return un booleano
	 */
	public boolean getAllowBuy(){
		return allowBuy;
	}
	/**
	 * Ritorna true se e ammessa la vendita su questo strumento, false altrimenti
	 * @return un booleano
	 */
	public boolean getAllowSell(){
		return allowSell;
	}
	
	@Override
	public String toString(){
		// The header reads "StockTradingInfo", so log searches must match that text.
		String result="StockTradingInfo\n" +
				"==================================\n" +
				"Instrument Id: " + instrumentId +
				"\nAllow Buy: " + allowBuy +
				"\nAllow Sell: " + allowSell +
				"\nPrice Parameters: " + DataTools.arrayToString(priceParameters) +
				"\nQuantity Parameters: " + DataTools.arrayToString(quantityParameters)+
				"\nConditional Parameters: " + DataTools.arrayToString(conditionalParameters);
		return result;
		
	}
}

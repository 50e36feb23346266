package it.milevo.app.redux.application.manager;

import it.milevo.app.charting.application.InstrumentResolver;
import it.milevo.app.redux.data.DataI;

/**
 * Implementa l'interfaccia InstrumentResolver per la traduzione tra symbol e instrumentId
 * utilizzata dai componenti del charting.
 * Per la traduzione dei nomi utilizza i manager che hanno l'anag dei forex e degli stocks.
 */
public class ChartingInstrumentResolver implements InstrumentResolver{
	private ForexAnagManager  forexAnagManager;
	private StockAnagManager  stockAnagManager;
	
	/**
	 * 
	 * @param sam StockAnagManager 
	 * @param fam ForexAnagManager
	 */
	public ChartingInstrumentResolver (StockAnagManager sam, ForexAnagManager fam){
		this.stockAnagManager = sam;
		this.forexAnagManager = fam;
	}
	
	/**
	 * Dato un symbol, restituisce l'instrumentId cercandolo prima negli stock e poi nei forex.
     * @param symbol
	 * @return 
     */
	public String getInstrumentIdFromSymbol(String symbol) throws Exception{
		// Stocks are tried first and forex second. The result is null when neither knows the
		// symbol.
		String instrumentId = stockAnagManager.getInstrumentIdFromSymbol(symbol);
		if (instrumentId == null){
			instrumentId = forexAnagManager.getInstrumentIdFromSymbol(symbol);
		}
		return instrumentId; 
	}
	
	/**
	 * Dato un instrumentId, restituisce il symbol cercandolo prima negli stock e poi nell'anag dei forex.
	 * @param instrument
	 * @return
	 */
	public String getSymbolFromInstrumentId(String instrument) throws Exception{
		String symbol = stockAnagManager.getSymbolFromInstrumentId(instrument);
		if (symbol == null){
			// For forex, the symbol is field 1 of the anag row. The cast requires that field to be
			// a String.
			DataI anag = forexAnagManager.getRowAnagFromInstrumentId(instrument);
			if (anag != null) symbol = (String)anag.getFieldValue(1);
		}
		return symbol;
	}
}

package it.milevo.app.charting.application;

/**
 * Risolve i simboli in identificativi dello strumento e viceversa senza fare nulla
 * Il simbolo corrisponde all'identificativo dello strumento
 */
public class NopInstrumentResolver implements InstrumentResolver {
	/**
	 * Identity mapping in both directions. A null input is returned as null.
	 */
	@Override
	public String getInstrumentIdFromSymbol(String symbol) {
		return symbol;
	}
	@Override
	public String getSymbolFromInstrumentId(String instrument) {
		return instrument;
	}
}

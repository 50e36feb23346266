package it.milevo.app.charting.application;

/**
 * Risolve i simboli in identificativi dello strumento e viceversa
 */
public interface InstrumentResolver {

	/**
	 * May throw any exception. ExternalSeriesService treats a throw, a null or an empty result as
	 * an invalid symbol.
	 */
	public String getInstrumentIdFromSymbol(String symbol) throws Exception;
	public String getSymbolFromInstrumentId(String instrument) throws Exception;

}

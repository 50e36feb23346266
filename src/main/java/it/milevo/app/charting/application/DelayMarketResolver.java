package it.milevo.app.charting.application;

/**
 * Interfaccia di risoluzione del concetto di ritardo
 * sui dati di un dato strumento.
 * 
 */
public interface DelayMarketResolver {
	/**
	 * Tells whether data for the given instrument arrives with a delay.
	 */
	boolean isDelayed(String instrument);
}

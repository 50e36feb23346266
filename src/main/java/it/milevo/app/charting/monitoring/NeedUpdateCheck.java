package it.milevo.app.charting.monitoring;

/**
 * Callback from UpdateChecker: extend the current candle or start a new one.
 */
public interface NeedUpdateCheck
{
	/**
	 * Crea un update della candela
	 */
	public void updateCandle();
	
	/**
	 * Crea una nuova candela 
	 * @param lastCandleTime
	 */
	public void createNewCandle(double lastCandleTime);
}

/*
 * Lets listeners subscribe to and unsubscribe from calculation events.
 */
package it.milevo.app.tradingsystem;

public interface TsCalcNotifier
{
	public void addTsCalcListener(TsCalcListener listener);
	public void removeTsCalcListener(TsCalcListener listener);
}

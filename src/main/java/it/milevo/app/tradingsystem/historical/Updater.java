/*
 * Applies staged price and volume values to a candle series: the setters store them, then
 * updateCandle passes them to the close data update, or createNewCandle starts a candle at the
 * given time with them. The staged values stay after use, so they are reused until set again.
 */
package it.milevo.app.tradingsystem.historical;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;

class Updater implements NeedUpdateCheck {
	private  StockDataFramed ds;
	private   double updatePrice;
	private   long updateVolume;
	public Updater(StockDataFramed ds) {
		super();
		this.ds = ds;
	}
	/**
	 * @param updatePrice The updatePrice to set.
	 */
	public void setUpdatePrice(double updatePrice) {
		this.updatePrice = updatePrice;
	}
	/**
	 * @param updateVolume The updateVolume to set.
	 */
	public void setUpdateVolume(long updateVolume) {
		this.updateVolume = updateVolume;
	}

	public void updateCandle() {			
		ds.updateCloseDataSet(updatePrice,updateVolume);	
	}

	public void createNewCandle(double lastCandleTime) {
		 ds.createNewCandle(lastCandleTime,updatePrice,updateVolume);
	}
}

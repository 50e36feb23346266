package it.milevo.app.charting.application;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.util.IWException;

import javax.swing.JComponent;

/**
 * Interface for chart object to be added dynamically in the ChartContainer.
 * 
 */
public interface ChartComponent {
	// disegna l'oggetto
	void addData(Column[] columns, double[] data) throws IWException;
	/**
	 * Matrix overload of addData, for adding several rows at once.
	 */
	void addData(Column[] columns, double[][] data) throws IWException;
	void setSeries(Series series) throws IWException;
	void setBidAskSeries(Series bid, Series ask) throws IWException;
	void setPercentageChange(double prec);
	
	// pulisce fisicamente l'oggetto grafico dai dati
	void clean();
	
	// costruisce il pannello grafico
	JComponent getPanel();
	
	/**
	 * Costruisce la chart request a partire dallo stato del componente
	 * 
	 * @param oldRequest la request vecchia
	 */
	ChartRequest fillChartRequest(ChartRequest oldRequest)
	throws InterruptedChartRequestException;
	
	void setMarketCalendar(MarketCalendar marketCalendar);
	void setStockInfos(StockInfos stockInfos) throws InterruptedChartRequestException;
	void setIsDelayInstrument(boolean isDelay);
	void setFirstTickTime(double firstTickTime);
	/**
	 * The flag tells the component whether to adjust the reference price for a wide market.
	 */
	void setRefPriceValue(double refPriceValue, boolean adjForWideMarket);
	double getRefPriceValue();
	void showMessage(String message);
	void destroy();
}

package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

/**
 * Slow Stochastic technical indicator.
 */
public class SlowStochasticIndicator extends StochasticIndicator {
	/**
	 * Instanciates the slow stochastic object.
	 * 
	 * @param framedChart the framedChart object
	 * @param stockDS the stock dataset
	 * @param period1 the period used to compute max and min H/L in exponential average
	 * @param period2 the period used for the exponential average of the K% values
	 * @param period3 the period used to compute the D%, exponential average of K% 
	 */
	public SlowStochasticIndicator(FramedChart framedChart, StockDataFramed stockDS,
								  int period1, int period2, int period3,
								  String desc, boolean fast,
								  Font labelsFont, Color labelsColor) {
		// All three periods and the flags go to StochasticIndicator unchanged.
		super(framedChart, stockDS, period1, period2, period3, desc, fast, labelsFont, labelsColor);
	}
	
	/**
	 * Retrieve period2
	 */
	public int getPeriod2() {
		return period2;
	}
	
	/**
	 * Set the period2 variable. the period2 is used to compute the exp avg
	 * of the K% values
	 * 
	 * @param period the period
	 */
	public void setPeriod2(int period) {
		this.period2 = period;
		// stoDS may be null. period2 is also kept on the indicator, so the value is not lost then.
		if (stoDS != null) {
			stoDS.period2 = period;
		}
		// refresh() recomputes before notifyChange() updates the display, the same order as
		// RocIndicator.setPeriod.
		refresh();
		notifyChange();
	}
}

/*
 * Creates RSI indicators, each with period 14 and a fixed 0 to 100 vertical range. Line colours
 * are picked from COLOR_CHOOSER in turn using a running counter. All indicators share one
 * multi-values displayer, which holds a button displayer for the builder. Every created indicator
 * is kept in IndicatorsAdded so that a change of label colour reaches all of them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class RSIBuilder extends TechnicalIndicatorBuilder {

	protected MultiValuesDisplayer multiValuesDisplayer;

	/**
	 * Only ever increases, so colours wrap around. For example, with four colours the fifth
	 * indicator (counter 4) gets index 0 again.
	 */
	int indicatorCounter = 0;

	private FramedChart framedChart;

	public RSIBuilder(FramedChart framedChart, StockDataFramed stockDS,
			Font labelsFont, Color labelsColor) {
		super(stockDS, true, labelsFont, labelsColor);

		multiValuesDisplayer = new MultiValuesDisplayer();
		// The button displayer is given the framedChart parameter, because the field is not
		// assigned until the end of the constructor.
		buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),
				framedChart, this);
		multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);

		this.framedChart = framedChart;
	}

	public TechnicalIndicator createIndicator() {
		RSIIndicator rsiIndicator = new RSIIndicator(framedChart, getStockDS(),
				14, getLabelsFont(), getLabelsColor(), this);

		rsiIndicator.setPlugOnMainChart(isPlugOnMainChart());
		rsiIndicator.setMultiIndicatorOnSameChart(true);
		// Y resizing is turned off so the static 0 to 100 bounds hold.
		rsiIndicator.setYResizing(false);
		rsiIndicator.setStaticVisibleMax(100.0);
		rsiIndicator.setStaticVisibleMin(0.0);
		rsiIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter
				% COLOR_CHOOSER.length]);

		indicatorCounter++;
		IndicatorsAdded.add(rsiIndicator);
		return rsiIndicator;
	}

	public String getLabelName() {
		return "RSI";
	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return multiValuesDisplayer;
	}

	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);

		// Each indicator takes the new colour, and its displayer, if it has one, is told to
		// repaint its labels.
		Iterator indicatorsiter = IndicatorsAdded.iterator();
		while (indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter
					.next();
			indicator.setLabelsColor(labelsColor);
			if (indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}
	}

}

/*
 * Builds Aroon Up/Down indicators on a fixed 0 to 100 scale and keeps them in its own list, so
 * that a label color change can be pushed to each of them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Oscillatore Aroon UP DOWN
 */
public class AroonUpDownBuilder extends TechnicalIndicatorBuilder {
	
	/**
	 * Holds every indicator createIndicator returned, in creation order, for setLabelsColor to
	 * walk.
	 */
	List aroonUpDownIndicators = new ArrayList();
	private FramedChart framedChart;
	
	public AroonUpDownBuilder(FramedChart framedChart, StockDataFramed stockDS,Font labelsFont,
			Color labelsColor){
		super(stockDS,true,labelsFont,labelsColor);
		this.framedChart =framedChart;
	}

	public TechnicalIndicator createIndicator() {
		// Construction goes through the indicator's factory method. The builder then applies its
		// plug-on-main-chart choice and turns off y resizing, since both Aroon lines stay between
		// 0 and 100.
		AroonUpDownIndicator aroonUpDownIndicator = AroonUpDownIndicator.createAroonUpDownIndicator(framedChart,
				getStockDS(), getLabelsFont(), getLabelsColor());
		aroonUpDownIndicator.setPlugOnMainChart(isPlugOnMainChart());
		aroonUpDownIndicator.setYResizing(false);
		aroonUpDownIndicator.setStaticVisibleMax(100);
		aroonUpDownIndicator.setStaticVisibleMin(0);
		aroonUpDownIndicators.add(aroonUpDownIndicator);
		return aroonUpDownIndicator;
	}

	public String getLabelName() {		
		return "AroonUpDown ";
	}
	
	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		
		// Updates the color of each recorded indicator and, when a values displayer is attached,
		// calls notifyChange on it so that it can reflect the new color.
		Iterator indicatorsiter = aroonUpDownIndicators.iterator();
		TechnicalIndicator indicator = null;
		
		while (indicatorsiter.hasNext()) {
			indicator = (TechnicalIndicator) indicatorsiter.next();  
			indicator.setLabelsColor(labelsColor);
			if(indicator.getValuesDisplayer() != null)
				indicator.getValuesDisplayer().notifyChange();
		}
	}

}

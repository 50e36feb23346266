/*
 * Creates Chande Trendscore indicators with a period of 10 and records each one in
 * IndicatorsAdded, giving each the next colour from COLOR_CHOOSER in turn. One
 * MultiValuesDisplayer is shared by all of its indicators through getMultiValuesDisplayer. It
 * starts out holding a ButtonValueDisplayer bound to the chart and to this builder. setLabelsColor
 * pushes a new label colour to every recorded indicator and asks each one's values displayer to
 * update.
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

/**
 * Builder per la creazione di indicatori Chande Trendscore.
 */
public class ChandeTrendscoreBuilder extends TechnicalIndicatorBuilder {
    
	/**
	 * Shared by every indicator this builder creates; each indicator reaches it through
	 * getMultiValuesDisplayer rather than holding its own copy.
	 */
	protected MultiValuesDisplayer multiValuesDisplayer;
    /**
     * Counts the indicators created so far; createIndicator takes it modulo the palette length, so
     * with a four-colour palette the fifth indicator (counter 4) gets index 0 again.
     */
    int indicatorCounter = 0;
    private FramedChart framedChart;
    
    /**
     * Costruttore di default.
     * 
     * @param stockDS un {@link StockDataFramed} dataset contenente i dati di mercato
     */
    public ChandeTrendscoreBuilder(FramedChart framedChart,StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
        super(stockDS, true, labelsFont,labelsColor);
        multiValuesDisplayer = new MultiValuesDisplayer();         
        // buttonValueDisplayer is a superclass field; it is built here and added next, so the
        // shared displayer holds it from the start.
        buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),framedChart,this);
        multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);      
        // createIndicator passes this chart to every new indicator.
        this.framedChart=framedChart;
    }

    /**
     * Crea un'istanza del Chande Trendscore indicator con periodo 10. Ciascun
     * indicatore creato riceve un colore diverso, scelto a rotazione da
     * COLOR_CHOOSER, per consentire di distinguerli.
     */
    public TechnicalIndicator createIndicator() {
        final ChandeTrendscoreIndicator chandeTrendscoreIndicator = new ChandeTrendscoreIndicator(framedChart,getStockDS(), 10, getLabelsFont(),getLabelsColor(),this);
        chandeTrendscoreIndicator.setPlugOnMainChart(isPlugOnMainChart());
        chandeTrendscoreIndicator.setMultiIndicatorOnSameChart(true);
        chandeTrendscoreIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter++%COLOR_CHOOSER.length]);   
        // Recorded so that setLabelsColor can reach this indicator later; nothing in this class
        // removes entries.
        IndicatorsAdded.add(chandeTrendscoreIndicator); 
        return chandeTrendscoreIndicator;
    }
    
    public String getLabelName() {
        return "Chande Trendscore";
    }
    
    public ValuesDisplayer getMultiValuesDisplayer(){
    	return multiValuesDisplayer;
    }

	public void setLabelsColor(Color labelsColor) {
		super.setLabelsColor(labelsColor);
		Iterator<TechnicalIndicator> indicatorsiter = IndicatorsAdded.iterator();
		while(indicatorsiter.hasNext()) {
			TechnicalIndicator indicator = indicatorsiter.next();
			indicator.setLabelsColor(labelsColor);
			// An indicator may have no values displayer, so the notification is skipped for it.
			if(indicator.getValuesDisplayer()!=null)indicator.getValuesDisplayer().notifyChange();
		}
	}
}

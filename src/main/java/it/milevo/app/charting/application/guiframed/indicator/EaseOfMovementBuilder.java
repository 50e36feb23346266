/*
 * Creates Ease of Movement indicators for a framed chart and keeps every indicator it creates, so
 * that a later label-colour change reaches all of them. Each new indicator gets a 14-bar period,
 * shares its chart with other indicators, resizes the Y axis, and takes the next colour from
 * COLOR_CHOOSER in rotation. The builder owns one MultiValuesDisplayer, which its indicators
 * return as their shared values panel.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EaseOfMovementBuilder extends TechnicalIndicatorBuilder {
    
    protected MultiValuesDisplayer multiValuesDisplayer;
    List eOMIndicators = new ArrayList();
    int indicatorCounter = 0;
    private FramedChart framedChart;

    public EaseOfMovementBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
        super(stockDS, true, labelsFont, labelsColor);
        multiValuesDisplayer = new MultiValuesDisplayer();
        this.framedChart = framedChart;
    }

    public TechnicalIndicator createIndicator() {
        EaseOfMovementIndicator eOMIndicator = new EaseOfMovementIndicator(framedChart, getStockDS(), 14, getLabelsFont(), getLabelsColor(), this);
        eOMIndicator.setPlugOnMainChart(isPlugOnMainChart());
        eOMIndicator.setMultiIndicatorOnSameChart(true);
        eOMIndicator.setYResizing(true);
        // The modulo cycles through the palette: with a palette of 5 colours, the sixth indicator
        // (counter 5) gets colour 0 again.
        eOMIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter % COLOR_CHOOSER.length]);
        indicatorCounter++;

        eOMIndicators.add(eOMIndicator);
        return eOMIndicator;
    }

    public String getLabelName() {
        return "Ease of Movement";
    }

    public ValuesDisplayer getMultiValuesDisplayer() {
        return multiValuesDisplayer;
    }

    public void setLabelsColor(Color labelsColor) {
        super.setLabelsColor(labelsColor);
        
        Iterator indicatorsiter = eOMIndicators.iterator();
        while(indicatorsiter.hasNext()) {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next(); 
            indicator.setLabelsColor(labelsColor);
            // Indicators with a null displayer are skipped, and the others are told to refresh
            // with the new colour.
            if(indicator.getValuesDisplayer() != null) {
                indicator.getValuesDisplayer().notifyChange();
            }
        }
    }
}

/*
 * Creates Average True Range indicators for one framed chart and its stock data. Each indicator
 * gets period 14, is drawn on a shared chart, and takes its line color from COLOR_CHOOSER in turn.
 * Every indicator this builder creates shares one MultiValuesDisplayer, which holds a
 * ButtonValueDisplayer. Each indicator is kept in IndicatorsAdded, so a later label color change
 * reaches all of them.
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
 * Builds Average True Range indicators, each with its own line color.
 */
public class AvarageTrueRangeBuilder extends TechnicalIndicatorBuilder {
    protected MultiValuesDisplayer multiValuesDisplayer;
    int indicatorCounter = 0;
    private FramedChart framedChart;

    public AvarageTrueRangeBuilder(FramedChart framedChart, StockDataFramed stockDS,Font labelsFont, Color labelsColor) {
        super(stockDS, true, labelsFont, labelsColor);
        // One displayer per builder; each indicator's getMultiValuesDisplayer returns this same
        // object.
        multiValuesDisplayer = new MultiValuesDisplayer();
        buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart, this);
        multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
        this.framedChart = framedChart;
    }

    public TechnicalIndicator createIndicator() {
        boolean b = false;
        // The flag set here is not read later in this method.
        if (indicatorCounter > 0) {
            b = true;
        }
        AvarageTrueRangeIndicator atrIndicator = new AvarageTrueRangeIndicator(framedChart, getStockDS(),14, getLabelsFont(), getLabelsColor(), this);
        atrIndicator.setPlugOnMainChart(isPlugOnMainChart());
        atrIndicator.setMultiIndicatorOnSameChart(true);
        // The color is picked before the counter goes up, so the first indicator uses index 0. If
        // COLOR_CHOOSER held 3 colors, the fourth indicator (counter 3) would wrap back to index
        // 0.
        atrIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);

        indicatorCounter++;

        // Recorded so that setLabelsColor can reach this indicator later.
        IndicatorsAdded.add(atrIndicator);

        return atrIndicator;
    }

    public String getLabelName() {
        return "ATR";
    }

    public ValuesDisplayer getMultiValuesDisplayer() {
        return multiValuesDisplayer;
    }

    public void setLabelsColor(Color labelsColor) {
        // The builder's own color is stored first, so indicators created afterwards inherit it.
        super.setLabelsColor(labelsColor);
        for (Iterator indicatorsiter = IndicatorsAdded.iterator(); indicatorsiter.hasNext();) {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            // The indicator color is set before notifyChange so the displayer reads the new value.
            // Indicators without a displayer are skipped.
            if (indicator.getValuesDisplayer() != null) indicator.getValuesDisplayer().notifyChange();
        }
    }

}

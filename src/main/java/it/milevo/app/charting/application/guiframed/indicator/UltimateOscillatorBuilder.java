/*
 * Creates UltimateOscillator instances and keeps them in the inherited IndicatorsAdded list. All
 * of them share one MultiValuesDisplayer, which holds the button displayer first. Label color
 * changes on the builder are pushed to each created indicator and its value panel.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class UltimateOscillatorBuilder extends TechnicalIndicatorBuilder {

    /**
     * Shared by every indicator this builder creates; each one returns it from
     * getMultiValuesDisplayer.
     */
    protected MultiValuesDisplayer multiValuesDisplayer;
    /**
     * Incremented once per createIndicator call and never decremented in this class.
     */
    int indicatorCounter = 0;
    private FramedChart framedChart;

    public UltimateOscillatorBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
        super(stockDS, true, labelsFont, labelsColor);

        multiValuesDisplayer = new MultiValuesDisplayer();
        // Uses the inherited buttonValueDisplayer field and registers it as the first entry of the
        // shared panel.
        buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart, this);
        multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
        this.framedChart = framedChart;
    }

    public TechnicalIndicator createIndicator() {
        // New indicators start with periods 7, 14 and 28 and take the builder's label font and
        // color.
        UltimateOscillator uoIndicator = new UltimateOscillator(framedChart, getStockDS(), 7, 14, 28, getLabelsFont(), getLabelsColor(), this);
        uoIndicator.setPlugOnMainChart(isPlugOnMainChart());
        uoIndicator.setMultiIndicatorOnSameChart(true);

        // Applying the color through the setter also updates the renderer, the annotation and the
        // panel whenever they exist.
        uoIndicator.setPaintLineColor(StockColors.ULTIMATE_OSCILLATOR_COLOR);
        ++indicatorCounter;
        // Recorded so that setLabelsColor can reach this indicator later.
        IndicatorsAdded.add(uoIndicator);
        return uoIndicator;
    }

    public String getLabelName() {
        return "ULT Oscil";
    }

    public ValuesDisplayer getMultiValuesDisplayer() {
        return multiValuesDisplayer;
    }

    /**
     * Updates the builder first, then every indicator it created, and refreshes each one's value
     * panel when it has one.
     */
    public void setLabelsColor(Color labelsColor) {
        super.setLabelsColor(labelsColor);

        Iterator indicatorsiter = IndicatorsAdded.iterator();
        while (indicatorsiter.hasNext()) {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            if (indicator.getValuesDisplayer() != null)
                indicator.getValuesDisplayer().notifyChange();

        }
    }
}

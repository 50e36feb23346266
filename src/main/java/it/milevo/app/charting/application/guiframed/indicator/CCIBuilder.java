/*
 * Builds CCI indicators for one framed chart and keeps every indicator it creates so that a later
 * label colour change reaches all of them. The constructor sets up one shared multi-values
 * displayer holding a button displayer tied to the chart and this builder. Each createIndicator
 * call makes a new 20-period indicator, gives it the next colour from COLOR_CHOOSER in turn, and
 * records it in IndicatorsAdded. setLabelsColor then pushes a new colour to each recorded
 * indicator and asks its displayer to update.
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
 * A builder of the CCI indicator.
 * 
 */
public class CCIBuilder extends TechnicalIndicatorBuilder {

    /**
     * Associated values displayer.
     */
    protected MultiValuesDisplayer multiValuesDisplayer;

    /**
     * Created indicators counter.
     */
    int indicatorCounter = 0;

    /**
     * Chart handed to every indicator this builder creates.
     */
    private FramedChart framedChart;

    /**
     * 
     * Constructor.
     * 
     * @param framedChart
     *            the chart that hold the data set creates the indicator.
     * @param stockDS
     *            the data source.
     * @param labelsFont
     *            the font of indicators labels.
     * @param labelsColor
     *            the color of indicators labels.
     */
    public CCIBuilder(FramedChart framedChart, StockDataFramed stockDS,
            Font labelsFont, Color labelsColor) {
        super(stockDS, true, labelsFont, labelsColor);
        this.multiValuesDisplayer = new MultiValuesDisplayer();
        // The button displayer is tied to both the chart and this builder, and is then placed
        // inside the shared multi-values displayer that getMultiValuesDisplayer returns.
        this.buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart, this);
        this.multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
        this.framedChart = framedChart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder#createIndicator()
     */
    public TechnicalIndicator createIndicator() {
        // Every new indicator starts with period 20; setPeriod on the indicator changes it
        // afterwards.
        CCIIndicator cciIndicator = new CCIIndicator(framedChart, getStockDS(), 20,
                this.getLabelsFont(), this.getLabelsColor(), this);
        cciIndicator.setPlugOnMainChart(this.isPlugOnMainChart());
        cciIndicator.setMultiIndicatorOnSameChart(true);
        // The modulo cycles through the colour table, so with four entries the fifth indicator
        // (counter 4) gets the same colour as the first.
        cciIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter % COLOR_CHOOSER.length]);
        // The counter only grows, so colours keep cycling by creation order even after indicators
        // are removed.
        indicatorCounter++;
        IndicatorsAdded.add(cciIndicator);
        return cciIndicator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder#getLabelName()
     */
    public String getLabelName() {
        return "CCI";
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder#getMultiValuesDisplayer()
     */
    public ValuesDisplayer getMultiValuesDisplayer() {
        return multiValuesDisplayer;
    }

    /**
     * The superclass stores the colour first so that indicators created later pick it up; the loop
     * then updates the indicators already created.
     */
    public void setLabelsColor(Color labelsColor) {
        super.setLabelsColor(labelsColor);

        Iterator indicatorsiter = IndicatorsAdded.iterator();
        while (indicatorsiter.hasNext()) {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            // An indicator may have no displayer, so notifyChange is only sent when one is
            // present.
            if (indicator.getValuesDisplayer() != null) {
                indicator.getValuesDisplayer().notifyChange();
            }
        }
    }
}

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
 * This class is an indicator builder for the Chaikin Oscillator indicator. It
 * builds view instances of the Chaikin Oscillator indicator.
 */

public class ChaikinOscillatorBuilder extends TechnicalIndicatorBuilder {

    protected MultiValuesDisplayer multiValuesDisplayer;

    int indicatorCounter = 0;

    private FramedChart framedChart;

    /**
     * Constructs a view instance of ChaikinOscillatorBuilder.
     */
    public ChaikinOscillatorBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {

        // Builds one shared MultiValuesDisplayer holding a ButtonValueDisplayer. Every indicator
        // created here returns it from getMultiValuesDisplayer().
        super(stockDS, true, labelsFont, labelsColor);

        multiValuesDisplayer = new MultiValuesDisplayer();
        buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart, this);
        multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);

        this.framedChart = framedChart;

    }

    /**
     * Creates a new instance of the indicator.
     *
     * @see TechnicalIndicator
     */
    public TechnicalIndicator createIndicator() {

        // The periods 3 and 10 match the defaults in ChaikinOscillatorDataSet.
        ChaikinOscillator chaikinOscillator = new ChaikinOscillator(framedChart, getStockDS(), 3, 10, // indicator
                                                                                                                 // periods
            getLabelsFont(), getLabelsColor(), this);

        chaikinOscillator.setMultiIndicatorOnSameChart(true);

        // Add the indicator to the list of active indicators, so that label
        // color changes reach it.
        indicatorCounter++;

        // Every created indicator is recorded here, so setLabelsColor() can push the new color to
        // each one.
        IndicatorsAdded.add(chaikinOscillator);
        return chaikinOscillator;
    }

    /**
     * Returns the name of the indicator associated to this builder.
     *
     * @see TechnicalIndicatorBuilder
     */
    public String getLabelName() {
        return "Chaikin Oscillator";
    }

    public ValuesDisplayer getMultiValuesDisplayer() {

        return multiValuesDisplayer;

    }

    public void setLabelsColor(Color labelsColor) {
        super.setLabelsColor(labelsColor);
        Iterator indicatorsiter = IndicatorsAdded.iterator();
        while (indicatorsiter.hasNext()) {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            // notifyChange() updates the name text and colors of the displayer that is already
            // showing, so the change shows at once.
            if (indicator.getValuesDisplayer() != null) {
                indicator.getValuesDisplayer().notifyChange();
            }
        }

    }

}

/*
 * Creates price channel indicators whose line color cycles through COLOR_CHOOSER, driven by a
 * counter passed in through the constructor.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class PriceChannelBuilder extends TechnicalIndicatorBuilder {

    /**
     * Counter object supplied by the caller; createIndicator reads it and then increments it, so
     * any other holder of the same counter sees the advance.
     */
    InteractorsManager.Counter mainChartIndicatorCounter;
    private FramedChart framedChart;

    public PriceChannelBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont,
                                     Color labelsColor,
                               InteractorsManager.Counter mainChartIndicatorCounter) {
        super(stockDS, true, labelsFont, labelsColor);
        this.mainChartIndicatorCounter = mainChartIndicatorCounter;
        this.framedChart = framedChart;
    }

    public TechnicalIndicator createIndicator() {
        // Each call makes a new indicator with 12 as its numeric argument and copies the builder's
        // plug-on-main-chart setting to it.
        PriceChannelIndicator priceChannelIndicator = new PriceChannelIndicator(framedChart, getStockDS(), 12,
                getLabelsFont(), getLabelsColor());
        priceChannelIndicator.setPlugOnMainChart(isPlugOnMainChart());
        // The modulo wraps the color index: a counter of 7 with a palette of 5 colors picks entry
        // 2. The counter is increased only after the color has been chosen.
        priceChannelIndicator.setPaintLineColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue()
                % COLOR_CHOOSER.length]);
        mainChartIndicatorCounter.increase();
        return priceChannelIndicator;
    }

    public String getLabelName() {
        return "Price Channel";
    }
}

/*
 * Creates fast stochastic indicators for a chart and keeps each one it creates, so a change of
 * labels color reaches all of them and their value panels. Each indicator gets a fixed visible
 * range of 0 to 100 with Y resizing turned off. It goes on the main chart or not according to the
 * builder's setting.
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
 *  Stochastic (Fast)
 */
public class StochasticFastBuilder
    extends TechnicalIndicatorBuilder
{
    /**
     * Each indicator created so far; nothing here removes entries.
     */
    List stochasticIndicators = new ArrayList();
    private FramedChart framedChart;
    
    public StochasticFastBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor)
    {
        super(stockDS, true, labelsFont, labelsColor);
        this.framedChart = framedChart;
    }
    
    public TechnicalIndicator createIndicator()
    {
        StochasticIndicator fastStochasticIndicator = StochasticIndicator.createFastStochastic(framedChart, getStockDS(), getLabelsFont(), getLabelsColor());
        fastStochasticIndicator.setPlugOnMainChart(isPlugOnMainChart());
        // %K lies between 0 and 100, so a fixed range replaces automatic resizing.
        fastStochasticIndicator.setYResizing(false);
        fastStochasticIndicator.setStaticVisibleMax(100.0);
        fastStochasticIndicator.setStaticVisibleMin(0.0);
        stochasticIndicators.add(fastStochasticIndicator);
        return fastStochasticIndicator;
    }
    
    public String getLabelName()
    {
        return "Stochastic Fast";
    }
    
    public void setLabelsColor(Color labelsColor)
    {
        super.setLabelsColor(labelsColor);
        // Each indicator takes the new color, and the ones with a value panel tell it to re-read
        // its colors.
        for (Iterator indicatorsiter = stochasticIndicators.iterator(); indicatorsiter.hasNext();)
        {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            if (indicator.getValuesDisplayer() != null)
            {
                indicator.getValuesDisplayer().notifyChange();
            }
        }
    }
}

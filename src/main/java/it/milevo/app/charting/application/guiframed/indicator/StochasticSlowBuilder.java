/*
 * Creates slow stochastic indicators for a chart and keeps every one it creates, so a later change
 * to the labels color reaches all of them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StochasticSlowBuilder extends TechnicalIndicatorBuilder
{
    List stochasticIndicators = new ArrayList();
    private FramedChart framedChart;

	public StochasticSlowBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
        super(stockDS,true,labelsFont,labelsColor);
        this.framedChart = framedChart;
    }

    public TechnicalIndicator createIndicator() 
    {
    	// Each indicator inherits the builder's placement, turns off Y resizing and gets a fixed
    	// visible range of 0..100.
    	StochasticIndicator slowStochasticIndicator = StochasticIndicator.createSlowStochastic(this.framedChart,this.getStockDS(),getLabelsFont(),getLabelsColor());
    	slowStochasticIndicator.setPlugOnMainChart(this.isPlugOnMainChart());
    	slowStochasticIndicator.setYResizing(false);
    	slowStochasticIndicator.setStaticVisibleMax(100D);
    	slowStochasticIndicator.setStaticVisibleMin(0D);
       
        // Kept in the list so that setLabelsColor can update it later.
        stochasticIndicators.add(slowStochasticIndicator);
        return slowStochasticIndicator;
    }

 
    public String getLabelName()
    {
        return "Stochastic Slow";
    }

    
    /**
     * Applies the color to the builder first, then to each indicator created so far, and refreshes
     * its values displayer when it has one.
     */
    public void setLabelsColor(Color labelsColor)
    {
        super.setLabelsColor(labelsColor);

        Iterator indicatorsiter = stochasticIndicators.iterator();
        while(indicatorsiter.hasNext())
        {
            TechnicalIndicator indicator = (TechnicalIndicator) indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            if(indicator.getValuesDisplayer() != null)
                indicator.getValuesDisplayer().notifyChange();
        }

    }
    
}

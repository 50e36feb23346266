/*
 * Creates ChaikinMF indicators with a default period of 21, passing itself so each indicator
 * returns this builder's single shared MultiValuesDisplayer. Each created indicator is kept in a
 * list. A later label colour change is then applied to all of them, and their displayers are
 * restyled.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChaikinMFIndicatorBuilder extends TechnicalIndicatorBuilder
{
    protected MultiValuesDisplayer multiValuesDisplayer;    
    /**
     * Receives every indicator from createIndicator, and nothing here removes them.
     */
    List chaikinMFIndicators = new ArrayList();
    int indicatorCounter = 0;
    double candleWidth;

    public ChaikinMFIndicatorBuilder(StockDataFramed stockDS,
    									Font labelsFont, Color labelsColor, double candleWidth)
    {
        super(stockDS, true, labelsFont, labelsColor);        
        multiValuesDisplayer = new MultiValuesDisplayer();
        this.candleWidth = candleWidth;
    }

    public TechnicalIndicator createIndicator()
    {
    	// The new indicator starts with period 21 and the builder's current fonts, colours and
    	// candle width.
    	ChaikinMFIndicator chaikinMFIndicator = new ChaikinMFIndicator(getStockDS(), 21, getLabelsFont(), getLabelsColor(), candleWidth, this);
    	chaikinMFIndicator.setMultiIndicatorOnSameChart(true);
        indicatorCounter ++;
        chaikinMFIndicators.add(chaikinMFIndicator);
        return chaikinMFIndicator;
    }
    
    public String getLabelName()
    {
        return "ChaikinMF";
    }

    public ValuesDisplayer getMultiValuesDisplayer()
    {
        return multiValuesDisplayer;
    }

    public void setLabelsColor(Color labelsColor)
    {
        super.setLabelsColor(labelsColor);
        Iterator indicatorsiter = chaikinMFIndicators.iterator();
        while(indicatorsiter.hasNext())
        {
            TechnicalIndicator indicator = (TechnicalIndicator)indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            // The displayer may be null, in which case only the indicator's colour is updated.
            if(indicator.getValuesDisplayer() != null)
                indicator.getValuesDisplayer().notifyChange();
        }
    }
   

}

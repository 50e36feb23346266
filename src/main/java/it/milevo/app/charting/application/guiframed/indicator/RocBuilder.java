/*
 * Creates Price ROC indicators, each with period 12, the builder's labels font and color, and the
 * builder's plug-on-main-chart setting, allowing several on the same chart. Each new indicator
 * gets the next color from COLOR_CHOOSER and is recorded in IndicatorsAdded. setLabelsColor later
 * walks that list. One MultiValuesDisplayer, seeded with a button displayer, serves all of them.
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

public class RocBuilder extends TechnicalIndicatorBuilder
{
    protected MultiValuesDisplayer multiValuesDisplayer;
    
    int indicatorCounter=0;
	private FramedChart framedChart;
	
    public RocBuilder(FramedChart framedChart, StockDataFramed stockDataFramed, Font labelsFont, Color labelsColor)
    {
        super(stockDataFramed, true, labelsFont, labelsColor);
        this.multiValuesDisplayer = new MultiValuesDisplayer();
        // buttonValueDisplayer is inherited and is added as the first displayer in the shared
        // multi-displayer.
        this.buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(), framedChart,this);
        multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);        
        this.framedChart=framedChart;
    }

    public TechnicalIndicator createIndicator()
    {
        RocIndicator rocIndicator = new RocIndicator(framedChart, getStockDS(),12,this.getLabelsFont(),this.getLabelsColor(), this);
        rocIndicator.setPlugOnMainChart(isPlugOnMainChart());
		rocIndicator.setMultiIndicatorOnSameChart(true);        
        // Colors cycle by counter; with four colors, the fifth indicator (counter 4) reuses color
        // 0.
        rocIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);
        indicatorCounter++;
        IndicatorsAdded.add(rocIndicator);
        return rocIndicator;
    }

    public String getLabelName()
    {
        return "Price ROC";
    }

    public ValuesDisplayer getMultiValuesDisplayer()
    {
        return multiValuesDisplayer;
    }
    
    /**
     * Pushes the new color to every indicator this builder created and has each displayer reapply
     * its colors.
     */
    public void setLabelsColor(Color labelsColor)
    {
        super.setLabelsColor(labelsColor);
        for (Iterator indicatorsiter = IndicatorsAdded.iterator(); indicatorsiter.hasNext();)
        {
            final TechnicalIndicator indicator = (TechnicalIndicator)indicatorsiter.next();
            indicator.setLabelsColor(labelsColor);
            if( indicator.getValuesDisplayer() != null)
                indicator.getValuesDisplayer().notifyChange();                
        }
    }
}

/*
 * Creates BandWidthIndicator instances for one chart and data source, giving each a line colour
 * from COLOR_CHOOSER in turn. It keeps every indicator it made, so a later label colour change
 * reaches all of them and refreshes their value displays.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builder of BandWidth indicators.
 */
public class BandWidthBuilder extends  TechnicalIndicatorBuilder
{
   /**
    * Every indicator made by createIndicator, in creation order; entries are only ever added here.
    */
   List bwIndicators = new ArrayList();
   int indicatorCounter = 0;
   private FramedChart framedChart;
   
   public BandWidthBuilder(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor)
   {
      super(stockDS,true,labelsFont,labelsColor);
      this.framedChart = framedChart;
   }

   public TechnicalIndicator createIndicator() {
      BandWidthIndicator bwIndicator = new BandWidthIndicator(framedChart,getStockDS(),getLabelsFont(),getLabelsColor());
      bwIndicator.setPlugOnMainChart(isPlugOnMainChart());
      // Colours cycle through the table: with four entries, the fifth indicator (counter 4) gets
      // entry 0 again.
      bwIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);
      indicatorCounter++;
      bwIndicators.add(bwIndicator);                  
      return bwIndicator;
      
   }

   public String getLabelName() {
      return "BandWidth";
   }
   
   public void setLabelsColor(Color labelsColor) {
      super.setLabelsColor(labelsColor);
      // The new label colour goes to each indicator made so far, and any displayer that exists is
      // told to redraw with it.
      for(Iterator indicatorsiter = bwIndicators.iterator();indicatorsiter.hasNext();){
          TechnicalIndicator indicator = (TechnicalIndicator)indicatorsiter.next();
         indicator.setLabelsColor(labelsColor);
         if(indicator.getValuesDisplayer()!=null){
         indicator.getValuesDisplayer().notifyChange();
         }
         
      }
   }
  
  

}

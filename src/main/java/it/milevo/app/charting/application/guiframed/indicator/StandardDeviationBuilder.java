/*
 * Creates standard deviation indicators for a framed chart and lets several of them share one
 * chart. All the indicators it makes share one MultiValuesDisplayer, whose first child is the
 * builder's button displayer. Each indicator is recorded in IndicatorsAdded so that later label
 * colour changes reach all of them.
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

public class StandardDeviationBuilder extends TechnicalIndicatorBuilder {

    protected MultiValuesDisplayer multiValuesDisplayer;
    int indicatorCounter=0;

    private FramedChart framedChart;

    public StandardDeviationBuilder(FramedChart fc,StockDataFramed stockDS, Font labelsFont,Color labelsColor){

        super(stockDS,true,labelsFont,labelsColor);

        multiValuesDisplayer= new MultiValuesDisplayer();
        buttonValueDisplayer= new ButtonValueDisplayer(new BorderLayout(),fc,this);
        multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
        framedChart = fc;
    }


    public  TechnicalIndicator createIndicator(){

        // The new indicator gets the builder's stock data, label font and label colour, a back
        // reference to this builder, and 20 and 1 as fixed constructor arguments.
        StandardDeviationIndicator atrIndicator=new StandardDeviationIndicator(framedChart,getStockDS(),20,1,getLabelsFont(),getLabelsColor(),this);
        atrIndicator.setPlugOnMainChart(isPlugOnMainChart());
        atrIndicator.setMultiIndicatorOnSameChart(true);
        // Colours cycle through COLOR_CHOOSER by the counter modulo its length: with 5 colours,
        // the sixth indicator (counter 5) reuses entry 0.
        atrIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);
        indicatorCounter++;
        IndicatorsAdded.add(atrIndicator);


        return atrIndicator;
    }

    public  String getLabelName(){

        return "Standard Deviation";
    }

      public void setLabelsColor(Color labelsColor) {
       super.setLabelsColor(labelsColor);
       Iterator indicatorsiter=IndicatorsAdded.iterator();
       while(indicatorsiter.hasNext()){
          TechnicalIndicator indicator= (TechnicalIndicator)indicatorsiter.next();
          indicator.setLabelsColor(labelsColor);
          // Indicators without a values displayer just take the new colour; those with one also
          // get notifyChange.
          if(indicator.getValuesDisplayer()!=null)  indicator.getValuesDisplayer().notifyChange();


        }
   }

    public ValuesDisplayer getMultiValuesDisplayer(){

        return multiValuesDisplayer;
    }


}

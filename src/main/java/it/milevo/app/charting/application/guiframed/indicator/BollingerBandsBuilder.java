/*
 * Creates BollingerBandsIndicator instances bound to one FramedChart and its price data. Each
 * indicator gets a color chosen from a counter that the caller passes in.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class BollingerBandsBuilder extends TechnicalIndicatorBuilder {
    private FramedChart framedChart;
    InteractorsManager.Counter mainChartIndicatorCounter;


    public BollingerBandsBuilder(FramedChart framedChart,StockDataFramed stockDS,Font labelsFont,Color labelsColor,InteractorsManager.Counter mainChartIndicatorCounter) {
        super(stockDS,true,labelsFont,labelsColor);
        this.mainChartIndicatorCounter=mainChartIndicatorCounter;
        this.framedChart=framedChart;


    }

    public String getLabelName() {
        return "Bollinger Bands";
    }


    public TechnicalIndicator createIndicator() {

  
        BollingerBandsIndicator bollingerBandsIndicator=new BollingerBandsIndicator(framedChart,getStockDS(),getLabelsFont(),getLabelsColor());

        bollingerBandsIndicator.setPlugOnMainChart(isPlugOnMainChart());
        
            // The color index is the counter modulo COLOR_CHOOSER.length, and the counter is
            // increased afterwards. With five colors and a counter of 7, index 2 is used and the
            // counter becomes 8. Indicators built on the same counter therefore take successive
            // colors and wrap around.
            bollingerBandsIndicator.setColor(COLOR_CHOOSER[mainChartIndicatorCounter.getValue()%COLOR_CHOOSER.length]);
            mainChartIndicatorCounter.increase();


        return bollingerBandsIndicator;


    }

}

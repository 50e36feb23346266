/*
 * Creates P-Ciclica indicators for a framed chart and keeps track of them so that a labels colour
 * change reaches each one. The constructor builds a MultiValuesDisplayer that holds a
 * ButtonValueDisplayer, which getMultiValuesDisplayer hands out. Each createIndicator call builds
 * an indicator with periods 10 and 20, allows several of them on the same chart, and picks a
 * colour from COLOR_CHOOSER before adding it to IndicatorsAdded.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

public class PCiclicaBuilder extends TechnicalIndicatorBuilder
{

	protected MultiValuesDisplayer multiValuesDisplayer;

	/**
	 * Number of indicators created so far; it is never decremented here, so colours keep cycling.
	 */
	int indicatorCounter=0;
	
	private FramedChart framedChart;
	
	private static final Logger log = LoggingService.getDefaultLogger();


	public PCiclicaBuilder(FramedChart framedChart,StockDataFramed stockDS,Font labelsFont, Color labelsColor) {
		super(stockDS, true,labelsFont, labelsColor);			// supporta plugOnMain chart
		 if (log.isLoggingDebug())  log.logDebug(this,"Creating PCiclicaBuilder"); 
		 multiValuesDisplayer = new MultiValuesDisplayer();
		 buttonValueDisplayer = new ButtonValueDisplayer(new BorderLayout(),framedChart,this);
		 multiValuesDisplayer.addValuesDisplayer (buttonValueDisplayer);
		 this.framedChart=framedChart;  

	}
	
	@Override
	public TechnicalIndicator createIndicator() {
		log.logInfo(this,"************************** Creating Indicator *****************************************");		
		StockDataFramed stockDSlocal=getStockDS(); 		
		
		if(log.isLoggingDebug() && stockDSlocal.getCloseDataSet() !=null && stockDSlocal.getCloseDataSet().getData()!=null ) log.logInfo(this,"STOCK DS CLOSE In Builder:"+stockDSlocal.getCloseDataSet().getData().getYValues());
		// Every new indicator starts with periods 10 and 20 and receives this builder.
		PCiclicaIndicator pCiclicaIndicator =  new PCiclicaIndicator(framedChart,stockDSlocal,
				10, 20,
				this.getLabelsFont(), this.getLabelsColor(),this);

	    pCiclicaIndicator.setPlugOnMainChart(this.isPlugOnMainChart());
	    pCiclicaIndicator.setMultiIndicatorOnSameChart(true);      //N indicatori P-C possono essere accesi contemporaneamente sullo stesso chart
	    // The modulo cycles the palette; with 4 colours, the fifth indicator (counter 4) gets
	    // colour 0 again.
	    pCiclicaIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);
	    indicatorCounter++;
	    IndicatorsAdded.add(pCiclicaIndicator);
 		
	    return pCiclicaIndicator;
	}


	 @Override
	 public String getLabelName(){
	        return "PCiclica";
	    }
	 
	    @Override
	    public ValuesDisplayer getMultiValuesDisplayer(){
			return this.multiValuesDisplayer; 
		}
		   
	    @Override
	    public void setLabelsColor(Color labelsColor) {
	    	super.setLabelsColor(labelsColor);
	    	Iterator indicatorsiter = IndicatorsAdded.iterator();
	    	while(indicatorsiter.hasNext()){
	    		TechnicalIndicator indicator=(TechnicalIndicator)indicatorsiter.next();
	    		indicator.setLabelsColor(labelsColor);
		    	if((indicator.getValuesDisplayer())!=null)
		    		indicator.getValuesDisplayer().notifyChange();
	    	}

		}
		

	    
	}

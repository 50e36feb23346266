/*
 * Builds a volume-at-price profile for the part of a stock chart currently on screen and draws it
 * as a chart decoration. computeIndicatorData walks the close and volume series and keeps only
 * bars whose close and date both fall inside the visible axis ranges. It sums volume per distinct
 * close price and hands the sums and their maximum to a MultiHorizontalSemiLineVolume decoration,
 * which is added to the chart on the Swing event thread. detach removes that decoration again, and
 * setParameters swaps the inputs so the same decoration object is reused across recomputes.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.decorations.MultiHorizontalSemiLineVolume;
import it.milevo.util.logging.LoggingService;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

import javax.swing.SwingUtilities;

class CrossVolumeDataSet extends IndicatorDataSet {

	StockDataFramed stockDS;

	int type;

	FramedChart framedChart;

	IlvChart chart;

	MultiHorizontalSemiLineVolume decorationLine;
	
	IlvStyle style;
	
	
	/**
	 * When false, computeIndicatorData skips all work, so no decoration is built or refreshed.
	 */
	boolean visible = false;


	public CrossVolumeDataSet(StockDataFramed stockDS,FramedChart framedChart , IlvChart chart , IlvStyle style , boolean visible)
	{
		// The close series is the only parent data set; getIndicatorName and computeIndicatorData
		// both treat a count of zero as having no input.
		super(new IlvDataSet[]{stockDS.getCloseDataSet()});
		setMaxDataSetCount(1);
		this.stockDS = stockDS;
		this.framedChart = framedChart;
		this.chart = chart;	
		this.style = style;
		this.visible = visible;
		updateIndicatorData();
	}
	
	public void setParameters(StockDataFramed stockDS,FramedChart framedChart , IlvChart chart , IlvStyle style , boolean visible)
	{
		this.stockDS = stockDS;
		this.framedChart = framedChart;
		this.chart = chart;	
		this.style = style;
		this.visible = visible;
		
	
		// Only the colour of an already built decoration follows the new style; its number format
		// stays as first created.
		if(decorationLine != null)
		{
			decorationLine.setColor(style.getStrokeColor());
		}
		
	}

	protected  String getIndicatorName() {
		if (getDataSetCount()==0) return null;
		return "CrossVolume";
	}
	
	
	protected void setVisible(boolean visible){
		this.visible = visible;
	}

	protected double[] computeIndicatorData(){
		
		
		if(getDataSetCount()!=0 && framedChart!=null && visible){
			
			if(LoggingService.getDefaultLogger().isLoggingDebug())
				LoggingService.getDefaultLogger().logDebug(this,"****Starting new Elaboration****");
			 
			
			 
			 // Keys are close prices as Double and values the running volume total at that price;
			 // equal closes on different bars share one entry, so two visible bars closing at 10.5
			 // with volumes 100 and 300 give 10.5 mapped to 400.
			 Hashtable volumeColLength = new Hashtable();
			 IlvDataInterval xVisibleRange = chart.getXAxis().getVisibleRange();
			 IlvDataInterval yVisibleRange = chart.getYAxis(0).getVisibleRange();
			 IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			 IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			 
			 
			 
			 if(LoggingService.getDefaultLogger().isLoggingDebug()){
				 LoggingService.getDefaultLogger().logDebug(this,"Visibile PRICE Range Y: "+yVisibleRange.getMin()+" - "+yVisibleRange.getMax());
				 LoggingService.getDefaultLogger().logDebug(this,"Visibile DATA Range X: "+xVisibleRange.getMin()+" - "+xVisibleRange.getMax());
			 }
			 int count = closeDataSet.getDataCount();
			 
			 if(LoggingService.getDefaultLogger().isLoggingDebug())
				 LoggingService.getDefaultLogger().logDebug(this,"TOTAL DATA COUNT TO BE EXAMINED: "+count);
			 
			 // An empty volume series ends the run before any decoration is created or touched.
			 if(volumeDataSet.getDataCount()==0)
				 return null;
			 
			 int visibileDataCount = 0;
			 int discardedForYCount = 0;
			 int discardedForXCount = 0;
			 // Double.MIN_VALUE is the smallest positive double, so the first positive total
			 // replaces it; if every visible volume is zero or no bar is visible it stays at that
			 // value.
			 double maxVolumePerClose = Double.MIN_VALUE;
			 
			 for(int i=0;i<count;i++){
				 
				 // The price filter runs first: bars whose close lies outside the visible Y range
				 // are counted and skipped, with both bounds inclusive.
				 if(!(yVisibleRange.getMin() <= closeDataSet.getYData(i) && closeDataSet.getYData(i) <= yVisibleRange.getMax() )){
					 discardedForYCount++;
					 continue;
				 }
				 Double close = new Double(closeDataSet.getYData(i)); 
				 // The date filter is also inclusive at both ends; volume index i is read as the
				 // same bar as close index i, so the two series must line up.
				 if(closeDataSet.getXData(i) < xVisibleRange.getMin() || closeDataSet.getXData(i) > xVisibleRange.getMax() )
				 {
					 discardedForXCount++;
					 continue;
				 }
				 
				 Double volumePerClose = (Double)volumeColLength.get(close);
				 visibileDataCount++;
				 
				 if(volumePerClose == null)
				 {
					 volumePerClose = new Double(volumeDataSet.getYData(i));
				 }
				 else
				 {
					 volumePerClose = new Double(volumePerClose.doubleValue()+volumeDataSet.getYData(i));
				 }
				 if(maxVolumePerClose < volumePerClose.doubleValue())
					 maxVolumePerClose = volumePerClose.doubleValue();
				 
				 
				 volumeColLength.put(close, volumePerClose);
				 
				 
			 }
			 if(LoggingService.getDefaultLogger().isLoggingDebug()){
				 LoggingService.getDefaultLogger().logDebug(this,"VISIBILE DATA COUNT : "+visibileDataCount);
				 LoggingService.getDefaultLogger().logDebug(this,"DISCARDED DATA COUNT, NOT In RANGE FOR Y value: "+discardedForYCount);
				 LoggingService.getDefaultLogger().logDebug(this,"DISCARDED DATA COUNT, NOT In RANGE FOR X value: "+discardedForXCount);

			 }
			 
			 
			 // Created once and reused; later runs only replace its drawing parameters.
			 if(decorationLine==null){
				 decorationLine = new MultiHorizontalSemiLineVolume(style.getStrokeColor(),(DecimalFormat)framedChart.numFmt);	
			 }
			 // Keys and values are read back to back from the unchanged table and passed as two
			 // arrays together with the largest total.
			 Double[] closePoints = (Double[])volumeColLength.keySet().toArray(new Double[0]);
			 Double[] volumeForClosePoints = (Double[])volumeColLength.values().toArray(new Double[0]);
			 
			 decorationLine.setDrawingParametes(closePoints,volumeForClosePoints,maxVolumePerClose);
			
			try {
				Runnable executor = new Runnable() {
					
					
					// Removing the decoration before adding it keeps it in the chart's list
					// exactly once across repeated recomputes.
					public void run() {
						List decorations = chart.getDecorations();
						if(decorations.indexOf(decorationLine)!= -1)
							chart.removeDecoration(decorationLine);
						
						if(chart != null)
						{	
						chart.addDecoration(decorationLine);
						decorationLine.setVisible(true);
						}
					};
				};
				// invokeAndWait throws an Error when called on the event dispatch thread, so the
				// runnable runs directly there; on other threads the caller blocks until the chart
				// is updated.
				if(!EventQueue.isDispatchThread())
				{
					SwingUtilities.invokeAndWait(executor);
				}
				else
					executor.run();;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			 
		}
		
		// The histogram lives in the decoration, so this method returns null on every path.
		return null;
	}
	
	
	
	
	/**
	 * Takes the decoration off the chart on the event thread, blocking as computeIndicatorData
	 * does; the decoration object itself is kept for reuse.
	 */
	public void detach()
	{
		try {
			Runnable executor = new Runnable() {
				
				
				public void run() {
					if(chart== null)
						return;
					List decorations = chart.getDecorations();
					if(decorations.indexOf(decorationLine)!= -1)
						chart.removeDecoration(decorationLine);
					
				};
			};
			if(!EventQueue.isDispatchThread())
			{
				SwingUtilities.invokeAndWait(executor);
			}
			else
				executor.run();;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes each element followed by a comma to standard output, with no trailing newline.
	 */
	private void logDoubleArray(Double[] arrayToLog)
	{
		for (int i = 0; i < arrayToLog.length; i++) {
			System.out.print(arrayToLog[i] + ",");
		}
	}

}

package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;

import javax.swing.BoundedRangeModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *   Listener delle Barre di scrolling verticali
 */
public class YAxisChangeListener implements ChangeListener 
{	
	IlvChart mainChart;
	// bounded model della scroolbar
	private BoundedRangeModel boundedModel;
		
	int lastValue,lastExtent;
	
	FramedChart framedChart; // gestisce lo svuotamento del buffer dei disegni
	/**
	 *  Costruttore 
	 */
	public YAxisChangeListener( IlvChart mainChart, BoundedRangeModel boundedModel, FramedChart framedChart) 
	{
		this.mainChart = mainChart;
		this.boundedModel = boundedModel;
		this.framedChart = framedChart;
	}
					
	/** 
	 * Gestisce lo spostamento della BoundedModel
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Updated before the early return so the axis learns when a drag ends even if value and
		// extent did not move.
		mainChart.getYAxis(0).setAdjusting(boundedModel.getValueIsAdjusting());
		// Skips events that do not move or resize the knob, so repeated notifications do not
		// redraw the axis.
		if (boundedModel.getValue()==lastValue && boundedModel.getExtent()==lastExtent) return;

		if (framedChart!=null) framedChart.getDrawingManager().stopDraw();
		//get the real knob ratio
		double knobRatio  =(double)(boundedModel.getMaximum()-boundedModel.getValue()-boundedModel.getExtent())/(boundedModel.getMaximum()-boundedModel.getMinimum());
        //find the axis range normal position
        final double normalAxisPosition =knobRatio*(mainChart.getYAxis(0).getDataMax()-mainChart.getYAxis(0).getDataMin())+mainChart.getYAxis(0).getDataMin();
        //find the axis range normal length
        final double normalMaxVisibleLength =normalAxisPosition+(mainChart.getYAxis(0).getVisibleMax()-mainChart.getYAxis(0).getVisibleMin());
                
        // The range change runs later on the event thread, using the final values captured here.
        SwingUtilities.invokeLater(
            new Runnable(){
                     public void run() {                             
                         mainChart.getYAxis(0).setVisibleRange(normalAxisPosition,normalMaxVisibleLength);
                    }
               }
        );
        lastValue = boundedModel.getValue();
        lastExtent = boundedModel.getExtent();
   }	
}

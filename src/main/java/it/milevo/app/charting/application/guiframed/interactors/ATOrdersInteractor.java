/*
 * Turns a single mouse click on a chart into a value handed to the frame's ATOrdersWriter. It
 * draws and keeps no decorations, so most decoration operations do nothing and return null or the
 * given table unchanged. On a click, the point becomes a Y value on the owning chart's first Y
 * scale and an X value on the main chart's X scale. Both go to frameChart.checkTA, and a non-blank
 * result is written; otherwise only the main chart writes the raw Y value.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.ATOrdersWriter;
import it.milevo.app.charting.application.guiframed.FramedChart;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

public class ATOrdersInteractor extends DecorationInteractor {

  	public static String AT_ORDER_NAME = "AT_ORDER";
	protected IlvChart ownerChart;
	protected FramedChart frameChart;
	protected boolean isMainChart = false;

	public ATOrdersInteractor(IlvChart chart, FramedChart frameChart) 
	{
		ownerChart = chart;
		this.frameChart = frameChart;
		// Computed once here; it decides whether a blank checkTA result still writes the Y value.
		isMainChart = frameChart.getMainChart().equals(ownerChart);
	}

	public void activeLine(IlvChartDecoration decoration) 
	{
	}
	
	public Vector getDecorations()
	{
		return null;
	}
	
	public void stopDraw() 
	{
	}

	public void processMouseMotionEvent(MouseEvent evt) 
	{
	}

	public void processMouseEvent(MouseEvent evt) 
	{
		// Double clicks arrive with a click count of 2 and are ignored, as are presses and
		// releases.
		if (evt.getID() == MouseEvent.MOUSE_CLICKED && evt.getClickCount() ==1 )
		{
			Point dp = evt.getPoint();
			double YValue = ownerChart.getYScale(0).toValue(dp.x, dp.y);
			// X is read from the main chart's scale, not the owner's, even when the click is on
			// another chart.
			double XValue = frameChart.getMainChart().getXScale().toValue(dp.x, dp.y);
			String str = frameChart.checkTA(ownerChart, XValue, YValue);
			ATOrdersWriter writer = frameChart.getATOrdersWriter();
			if (writer == null) return;
			
			// A blank result such as "  " trims to length 0, so it falls through to the Y value,
			// and only on the main chart; elsewhere nothing is written.
			if (str != null && str.trim().length() != 0) writer.write(str);
			else if (isMainChart) writer.write(new Double(YValue));
		}
	}
  	
	public void eraseAll(IlvChart chart)
	{
	}

  	public void eraseSelection()
  	{
  	}
  
  	public void copySelection()
  	{
  	}

	public void setColor(Color color) 
	{
	}	
	
	public IlvChartDecoration getSelectedDecoration() 
	{
		return null;
	}
	
	public IlvChartDecoration isOver(Point p) 
	{
		return null;
	}
	
	public  Hashtable getParameters(Hashtable hashtable, int chartIndex) 
	{
		return hashtable;
	}
	
	public String getInteractorName()
	{
		return AT_ORDER_NAME;
	}
	
	public void setParameters(Object value, IlvChart chart) 
	{
	}
}

/*
 * Sets the contract shared by decoration interactors: ending a drawing, erasing, copying and
 * recoloring the selection, hit testing, and saving and restoring decorations through a Hashtable.
 * Subclasses build their table keys from getInteractorName, CHART_POSTFIX and a chart index. The
 * mouse handlers are abstract, so each subclass must supply its own press, drag and move behavior.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

public abstract class DecorationInteractor extends IlvChartInteractor
{
	public static String CHART_POSTFIX = "_CHAR_";
	
	/** Color used for the decoration line. */
	protected Color lineColor = Color.red;

	public abstract void stopDraw();	
	public abstract void eraseAll(IlvChart chart);
	public abstract void eraseSelection();
	public abstract void copySelection();
	public abstract void setColor(Color color);
	public abstract IlvChartDecoration getSelectedDecoration();
	public abstract Vector getDecorations();
	public abstract Hashtable getParameters(Hashtable hashtable, int chartIndex);
	public abstract String getInteractorName();
	public abstract void setParameters(Object value, IlvChart chart);
	public abstract IlvChartDecoration isOver(Point p);
	public abstract void processMouseMotionEvent(MouseEvent evt);
	public abstract void processMouseEvent(MouseEvent evt);
	
	/**
	 * By default no active decoration is reported under any point.
	 */
	public boolean activeIsOver(Point p)
	{
		return false;
	}

    public abstract void activeLine(IlvChartDecoration decoration);
}

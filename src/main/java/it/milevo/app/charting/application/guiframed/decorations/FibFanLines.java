/*
 * A fan decoration with three rays at the fractions 0.382, 0.5 and 0.618 of the span between its
 * two heights, and with the main segment turned off; both constructors delegate to FanLines and
 * then set these.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;

import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;

import java.awt.Paint;

/**
 * 0.3819660112501051
 * 0.6180339887498948
 *
 * 0.382
 * 0.500
 * 0.618
 */

public class FibFanLines extends FanLines
{
  public FibFanLines(Paint fillPaint,IlvChart main)
  {
    super(fillPaint,main);
    coef  = new double []{0.382f,0.5f,0.618f};
    setDrawMainLine(false);
  }

  public FibFanLines(Paint fillPaint,Double startY,Double startX,Double endY,Double endX,
    Double aF,Double bF,BusinessTimeAxisTransformer trans,boolean hatching,int width,IlvChart main)
  {
    super(fillPaint,startY,startX,endY,endX,aF,bF,trans,hatching,width,main);
    coef  = new double []{0.382f,0.5f,0.618f};
    setDrawMainLine(false);
  }
}

/*
 * Event carrying the chart interactor, a point and an index along with its source; each is set
 * once in the constructor and only read afterwards.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChartInteractor;

import java.awt.Point;
import java.util.EventObject;

class InteractionEvent extends EventObject
{
  private IlvChartInteractor interactor;
  private Point point;
  private int index;

  /**
   * The Point is kept by reference, so later changes the caller makes to it show through getPoint.
   */
  public InteractionEvent(Object source, IlvChartInteractor interactor,
                          Point point, int index)
  {
    
    super(source);

    this.index = index;
    
    this.interactor = interactor;
    
    this.point = point;
  }

  public IlvChartInteractor getInteractor()
  {
    return interactor;
  }

  public Point getPoint()
  {
    return point;
  }

  public int getIndex()
  {
    return index;
  }
}

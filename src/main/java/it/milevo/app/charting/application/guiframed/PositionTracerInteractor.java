/*
 * Tracks the mouse over a chart and turns its position into highlight and drawing events. Each
 * motion builds a data picker that ranks points mostly by horizontal distance and ignores
 * ZigZagRenderer series. The nearest point is sent to the optional PositionTracerDispatcher and
 * announced as a chart highlight event. Clicks and presses go to the DrawingManager, so
 * setDrawingManager must be called before the first click or press.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDefaultChartDataPicker;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.event.ChartHighlightInteractionEvent;

import it.milevo.app.charting.application.guiframed.indicator.ZigZagRenderer;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class PositionTracerInteractor extends IlvChartInteractor {

  private PositionTracerDispatcher crossVisualizer;

  /**
   * @param crossVisualizer
   */
  public void setCrossVisualizer(PositionTracerDispatcher crossVisualizer) {
    this.crossVisualizer = crossVisualizer;
  }

  private DrawingManager drawingManager;

  /**
   * @param drawingManager
   */
  public void setDrawingManager(DrawingManager drawingManager) {
    this.drawingManager = drawingManager;
  }

  private static final Logger log = LoggingService.getDefaultLogger();

  /**
   * Constructs a PositionTracerInteractor listening to mouse and mouse motion events.
   */
  public PositionTracerInteractor() {
    super();
    // Without these masks the two process methods below would not receive mouse or motion events.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  /**
   * mouse motion
   */
  public void processMouseMotionEvent(java.awt.event.MouseEvent event) {
    IlvDefaultChartDataPicker picker = createDataPicker(event);
    IlvDisplayPoint point = getChart().getNearestPoint(picker);

    if (point != null) {
      // The cross snaps horizontally to the data point's x, but keeps the mouse's own y, so it
      // still follows the cursor up and down.
      if (crossVisualizer != null)
        crossVisualizer.highlight(new InteractionEvent(event.getSource(), this,
            new Point((int) point.getXCoord(), event.getY()), (int) point.getIndex()));
      fireChartInteractionEvent(new ChartHighlightInteractionEvent(this, point, true));
    }
    else {
      // With no nearest point, a highlight event with a null point and false is fired so that any
      // earlier highlight is cleared.
      fireChartInteractionEvent(new ChartHighlightInteractionEvent(this, point, false));
    }
  }

  /**
   * mouse clicked/pressed
   */
  public void processMouseEvent(java.awt.event.MouseEvent event) {
    // Releases, drags, enters and exits are dropped here; only clicks and presses reach the
    // drawing manager.
    if ((event.getID() == MouseEvent.MOUSE_CLICKED) || (event.getID() == MouseEvent.MOUSE_PRESSED))
      drawingManager.fireExternalMouseEvent(event);
  }

  protected IlvDefaultChartDataPicker createDataPicker(MouseEvent evt) {
    // Integer.MAX_VALUE as the pick distance means any point can win, however far from the mouse
    // it is.
    return new IlvDefaultChartDataPicker(evt.getX(), evt.getY(), Integer.MAX_VALUE) {
      // Example: dx=3, dy=0 scores 3+log(0.1), about 0.70; dx=0, dy=100 scores log(100.1), about
      // 4.61; so the point 3 px to the side wins. The 0.1 keeps log finite when dy is 0.
      public double computeDistance(double x1, double y1, double x2, double y2) {
        // the horizontal distance counts linearly, the vertical one only logarithmically
        return Math.abs(x2 - x1) + Math.log(Math.abs(y2 - y1) + .1);
      }
        
      @Override
      public boolean accept(IlvChartRenderer r) {
        // ZigZag series are never picked, so their vertices cannot capture the highlight.
        if(r instanceof ZigZagRenderer) return false;
        else return true;
      }
    };
  }
}

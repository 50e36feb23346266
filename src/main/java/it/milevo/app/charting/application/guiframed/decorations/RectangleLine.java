/*
 * Draws a rectangle outline on a chart between two corner points, either in pixels while it is
 * being placed (with square markers on the corners) or, once fixed, from data values that are
 * turned back into pixels on every draw so the box follows the axes. stopDraw turns the pixel
 * corners into values using the x scale of mainChart and the first y scale of the chart the
 * decoration is attached to, and hides the markers; restartDraw switches back to pixel mode. draw
 * and isOver refresh start and end from those values in fixed mode, so later pixel edits start
 * from the position on screen. The stroke style is rebuilt whenever colour, hatching or width
 * changes, and getParameters exports the fixed state in the same order the second constructor
 * takes it.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Decoration class for a rectangle.
 *
 */
public class RectangleLine extends IlvChartDecoration
{
  /**
   * Start point.
   */
  private Point start = null;

  /**
   * End point.
   */
  private Point end = null;

  /**
   * Handle point.
   */
  private Point handlePoint = null;
  /**
   * Corners in data units, null until stopDraw runs or the second constructor sets them; x values
   * are read on the mainChart x scale and y values on the first y scale of the attached chart.
   */
  protected Double startXValue;
  protected Double startYValue;
  protected Double endXValue;
  protected Double endYValue;
  
  /**
   * Marker used to represent the start point.
   */
  public IlvMarker startMarker;

  /**
   * Marker used to represent the end point.
   */
  public IlvMarker endMarker;
  /** 
   * Style used to draw the rectangle.
   */
  private IlvStyle fillStyle;
  
  /**
   * True while the box is being placed: draw uses the pixel corners and paints markers. False
   * means the four data values, when all set, decide the position.
   */
  protected boolean showMarker = true;
  
  /**
   * Selects a dashed stroke instead of a solid one when the style is rebuilt.
   */
  protected boolean hatching = false;
  
  /**
   * Stroke width used each time the style is rebuilt; setLineWidth only accepts 1 to 4.
   */
  protected int lineWidth = 1;
  
  /**
   * Supplies the x scale, which may belong to a different chart than the one returned by getChart.
   */
  protected IlvChart mainChart;

  /**
   * Constructor for the RectangleLine decoration.
   * @param fillPaint the fill color.
   * @param main the main chart.
   */
  public RectangleLine(Paint fillPaint, IlvChart main)
  {
    this.mainChart = main;
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    startMarker = IlvMarkerFactory.getSquareMarker();
    endMarker = IlvMarkerFactory.getSquareMarker();
  }
  
  public RectangleLine(
		  Paint fillPaint, 
		  Double startY, 
		  Double startX,
		  Double endY,
		  Double endX,
		  boolean isHatching,
		  int width,
		  IlvChart main)
  {
    this.mainChart = main;
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    startMarker = IlvMarkerFactory.getSquareMarker();
    endMarker = IlvMarkerFactory.getSquareMarker();
    // A box restored from stored values starts in fixed mode without markers.
    showMarker = false;
    // The parameters come in y-before-x order, the same order getParameters returns them in.
    this.startYValue = startY;
    this.startXValue = startX;
    this.endYValue = endY;
    this.endXValue = endX;
    this.hatching = isHatching;
    this.lineWidth = width;
    if (isHatching) 
    {
        // A single dash length gives 5 pixels drawn followed by 5 pixels skipped, with a miter
        // limit of 10.
        float[] dash1 = {5.0f};
        BasicStroke dashed = new BasicStroke(
                              width,
                              BasicStroke.CAP_BUTT,
                              BasicStroke.JOIN_MITER,
                              10.0f, dash1, 0.0f);
        fillStyle = new IlvStyle(dashed, fillPaint, fillPaint);
    }
    else
    {
    	fillStyle = new IlvStyle(width, fillPaint);
    }
  }

  /**
   * Sets the decoration start point position.
   * @param dp the start point position.
   */
  public void setStartPoint(Point dp)
  {
    // Passing the current reference does nothing; a null start hides the decoration.
    if (dp == this.start) return;
    Point oldStart = this.start;
    if (dp != null)
    this.start = dp;
    else{
      setVisible(false);
      this.start = dp;
    }
  }

  /**
   * Sets the decoration end point position.
   * @param dp the end point position.
   */
  public void setEndPoint(Point dp){
    if (dp == this.end) return;
    Point oldEnd = this.end;
    if (dp != null){
      this.end = dp;
      // The box becomes visible only when the end goes from null to a point, so the first end
      // point placed after a start shows it.
      if (oldEnd == null) setVisible(true);
    }
    else{
       setVisible(false);
       this.end = dp;
    }
  }

  /**
   * Translates the decoration.
   * @param h the hotpoint of the translation; nothing happens if it is null.
   * @param deltax the x offset.
   * @param deltay the y offset.
   */
  public void translate(Point h, int deltax, int deltay)
  {
    // Only the pixel corners move. In fixed mode the next draw or isOver overwrites them from the
    // unchanged data values, so a move sticks only if stopDraw runs afterwards.
    if (h != null) {
      start = new Point(start.x + deltax, start.y + deltay);
      end = new Point(end.x + deltax, end.y + deltay);
    }
  }

  /**
   * Returns the decoration start point.
   * @return the start point.
   */
  public Point getStartPoint()
  {
    return start;
  }

  /**
   * Returns the decoration end point.
   * @return the end point.
   */
  public Point getEndPoint()
  {
    return end;
  }

  /**
   * Sets the box color.
   * @param color the new box color.
   */
  public void setColor(Color color)
  {
	   // The stroke kind stays as it was; in the dashed case the colour is used for both stroke
	   // and fill.
	   if (hatching)
	   {
	       float[] dash1 = {5.0f};

	       BasicStroke dashed = new BasicStroke(
	                              lineWidth,
	                              BasicStroke.CAP_BUTT,
	                              BasicStroke.JOIN_MITER,
	                              10.0f, dash1, 0.0f);
	       fillStyle = new IlvStyle(dashed, color, color);
	   }
	   else
	   {
		   fillStyle = new IlvStyle(lineWidth, color);
	   }

  }

  /**
   * Returns the box color.
   * @return the box color.
   */
  public Color getColor()
  {
	  return fillStyle.getStrokeColor();
  }
  
  public void setHatching(boolean h)
  {
     this.hatching = h;
	   if (hatching)
	   {
	       float[] dash1 = {5.0f};

	       BasicStroke dashed = new BasicStroke(
	                              lineWidth,
	                              BasicStroke.CAP_BUTT,
	                              BasicStroke.JOIN_MITER,
	                              10.0f, dash1, 0.0f);
	       // Keeps the current stroke colour while switching between the dashed and solid stroke.
	       fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
	   }
	   else
	   {
		   fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
	   }
   }
  
  public boolean getHatching()
  {
	  return this.hatching;
  }
  
  public void setLineWidth(int w) throws IllegalArgumentException
  {
	  // Widths 1 to 4 are accepted; 0 or 5, for example, throw and leave the style unchanged.
	  if((w>0)&&(w<5))
	  {
		  this.lineWidth = w;
		  if (hatching)
		  {
			  float[] dash1 = {5.0f};

			  BasicStroke dashed = new BasicStroke(
		              lineWidth,
		              BasicStroke.CAP_BUTT,
		              BasicStroke.JOIN_MITER,
		              10.0f, dash1, 0.0f);
			  fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
		  }
		  else
		  {
			  fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
		  }
	  }
	  else
	  {
		  throw new IllegalArgumentException();
	  }
	  
  }
  
  public int getLineWidth()
  {
	  return this.lineWidth;
  }

  public void restartDraw()
  {
	  this.showMarker = true;
	  repaint();
  }
  
  public void stopDraw()
  {
	  this.showMarker=false;
	  // Needs both pixel corners set. Each corner is converted once per axis, so the stored values
	  // then drive drawing until restartDraw.
	  startXValue = new Double(mainChart.getXScale().toValue(start.x,start.y));
	  endXValue = new Double(mainChart.getXScale().toValue(end.x,end.y));
	  startYValue = new Double(getChart().getYScale(0).toValue(start.x,start.y));
	  endYValue = new Double(getChart().getYScale(0).toValue(end.x,end.y));
	  repaint();
  }

  public boolean isOver(Point p){
   if (end == null || start == null) return false;
   int xs,ys,w,h;
   // In fixed mode the corners are first recomputed from the values so the hit test matches the
   // current zoom and scroll.
   if (!showMarker)
   {
	   int x1 = mainChart.getXScale().toPoint(startXValue).x;
	   int y1 = getChart().getYScale(0).toPoint(startYValue).y;
	   int x2 = mainChart.getXScale().toPoint(endXValue).x;
	   int y2 = getChart().getYScale(0).toPoint(endYValue).y;
	   start = new Point(x1, y1);
	   end = new Point(x2, y2);
   }
   // Normalising to top-left plus size makes corner order irrelevant: start (50,80) and end
   // (10,20) give xs 10, ys 20, w 40, h 60.
   xs = Math.min(end.x,start.x);
   ys = Math.min(start.y,end.y);
   w = Math.abs(end.x - start.x);
   h = Math.abs(end.y - start.y);

   // hit test on the vertical sides
   if (((p.x <= xs+4) && (p.x >= xs-4)) || ((p.x <= xs+w+4) && (p.x >= xs+w-4))){
     if ((p.y >= ys)&&(p.y<=ys+h)) return true;
     else return false;
   }
   // hit test on the horizontal sides
   else if (((p.y <= ys+4) && (p.y >= ys-4)) || ((p.y <= ys+h+4) && (p.y >= ys+h-4))){
     if ((p.x >= xs)&&(p.x<=xs+w)) return true;
     else return false;
   }
   return false;
  }

  /**
   * Draws the decoration.
   * @param g the Graphics object to draw on.
   */
  public void draw(Graphics g)
  {
    IlvChart chart = getChart();
    // Returns early only when there is no chart and a corner is missing.
    if (chart == null) {
    	if ((start == null) || (end == null)) return;
    }
    IlvStyle style = fillStyle;
    
    int w,h,xs,ys;

    // Fixed mode needs all four values; otherwise the pixel corners are used if both are present.
    if ((showMarker==false) && (startXValue != null) && (startYValue != null) && (endXValue != null) && (endYValue != null))
    {
   	   Rectangle plotRect = getChart().getChartArea().getPlotRect();
	   Rectangle r = plotRect.getBounds();
	   int x1 = mainChart.getXScale().toPoint(startXValue).x;
	   int y1 = getChart().getYScale(0).toPoint(startYValue).y;
	   int x2 = mainChart.getXScale().toPoint(endXValue).x;
	   int y2 = getChart().getYScale(0).toPoint(endYValue).y;
	   Point p = r.getLocation();
	   double hD = r.getHeight();
	   double wD = r.getWidth();
	   Shape oldClip = g.getClip();
	   // Clipping to the plot rectangle keeps a box that extends past the visible range from
	   // painting over the axes; the old clip is restored afterwards.
	   g.setClip(p.x, p.y, (int)wD, (int)hD);
	   xs = Math.min(x1, x2);
	   ys = Math.min(y1, y2);
	   w = Math.abs(x2 - x1);
	   h = Math.abs(y2 - y1);
	   style.drawRect(g, xs, ys, w, h);
       // Storing the refreshed pixels lets restartDraw, translate and isOver start from where the
       // box is on screen.
       start = new Point(x1, y1);
       end = new Point(x2, y2);			
	   g.setClip(oldClip);
     }
    else if ((end != null) && (start != null))
    {
     xs = Math.min(end.x,start.x);
     ys = Math.min(start.y,end.y);
     w = Math.abs(end.x - start.x);
     h = Math.abs(end.y - start.y);
     style.drawRect(g, xs, ys, w,h);
    if (showMarker){
      startMarker.draw(g, start.x, start.y, 2, fillStyle);
      endMarker.draw(g, end.x, end.y, 2, fillStyle);
      }
    }
    else
    {
      // Reached when neither mode has enough data; nothing is drawn and the state is logged.
      if (LoggingService.getDefaultLogger().isLoggingError()) {
        LoggingService.getDefaultLogger().logError(this,"Inconsitente ---> start = " 
        		+ start + " end = " + end + " startXValue = " + startXValue + " startYValue = " 
        		+ startYValue + " showMarker = " + showMarker);
      }
    }
  }
  
  /**
   * Returns the decoration parameters: color, start and end values, hatching and line width.
   * @return the object array containing the color, start and end values, hatching and line width.
   */
  public Object[] getParameters() 
  {
	if (fillStyle == null)
		return null;
	if ((startYValue==null) || (startXValue==null) || (endYValue==null) || (endXValue==null) )
		return null;
    // Order: colour as a decimal RGB string, start y, start x, end y, end x, hatching, width.
    // Returns null until all four values exist.
    return new Object[] {""+fillStyle.getStrokeColor().getRGB(), startYValue, startXValue, endYValue, endXValue, new Boolean(hatching), new Integer(lineWidth)};
  }
  
  public void setStartValue(double v)
  {
	  // Values of zero or below are ignored. Only the y value changes and the box switches to
	  // fixed mode, which draws only once the x values are set too.
	  if(v>0)
	  {
		 this.showMarker=false;
		 this.startYValue = new Double(v);
		 repaint();
	  }
  }
  
  public double getStartValue()
  {
	  // Rounded to two decimals for display; startYValue must already be set.
	  return round2Digits(this.startYValue);
  }
  
  public void setEndValue(double v)
  {
	  if(v>0)
	  {
		 this.showMarker=false;
		 this.endYValue = new Double(v);
		 repaint();
	  }
  }
  
  public void setHandlePoint(Point p)
  {
	  // Stored and returned only; nothing in this class reads it.
	  this.handlePoint = p;
  }
  
  public Point getHandlePoint()
  {
	  return this.handlePoint;
  }
  
  public double getEndValue()
  {
	  return round2Digits(this.endYValue);
  }

   // rounds the given number to 2 digits 
   protected double round2Digits(Double d)
   {
      // Scales by 100, rounds to a whole number and scales back: 3.14159 becomes 314.159, then
      // 314, then 3.14.
      double temp = d.doubleValue() * 100;
      long t = Math.round(temp);
      temp = new Double(new Long(t).doubleValue()).doubleValue() / 100;
      return temp; 
    }
}

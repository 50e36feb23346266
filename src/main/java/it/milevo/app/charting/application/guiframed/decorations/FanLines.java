/*
 * Draws a fan of straight lines on an IlvChart: a main segment between a start and an end point,
 * plus one ray for each entry of the coef array that subclasses supply. Each ray aims at a height
 * that lies a set fraction of the way from the start's y toward the end's y. While the user is
 * placing the points, the shape lives in pixel Points set by setStartPoint and setEndPoint, and
 * markers are shown. stopDraw then converts those points to data values, and from then on draw and
 * isOver re-project the values through the chart scales on every call. Two line equations are
 * kept: aPoint/bPoint use pixel x against an upward height measured from the plot bottom, and
 * aFinal/bFinal use data y against the output of the x axis transformer.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;
import it.milevo.app.charting.application.util.DrawingDecoration;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Fan Lines decoration.
 */
public abstract class FanLines extends IlvChartDecoration
{
  /**
   * Pixel positions of the two defining points; in anchored mode draw and isOver overwrite them
   * with freshly projected positions.
   */
  private Point start = null;
  private Point end = null;

  private Point handlePoint = null;

  /**
   * Slope and intercept of the main line in pixel x against yPointToOrt height; they stay null
   * until both points exist, and translate, isOver and draw reuse or refresh them.
   */
  protected Double aPoint = null;
  protected Double bPoint = null;

  /**
   * Data coordinates of the two points, filled by stopDraw or the restoring constructor; when all
   * four are non-null and showMarker is false, draw works from these instead of the pixel points.
   */
  protected Double startXValue,startYValue,endXValue,endYValue;
  public IlvMarker startMarker,endMarker;
  private IlvStyle fillStyle;
  /**
   * True while points are still being placed: draw then takes the pixel path and shows square
   * markers, and isOver skips re-projection.
   */
  protected boolean showMarker = true;

  /**
   * Slope and intercept in data space, with x taken after trans.apply; setting them to null makes
   * the next draw call calcTransformed.
   */
  Double aFinal, bFinal;
  BusinessTimeAxisTransformer trans;
  /**
   * Chart whose x scale is used for every x conversion, while every y conversion uses the first y
   * scale of this decoration's own chart.
   */
  protected IlvChart mainChart;

  protected boolean hatching = false;
  protected int lineWidth = 1 ;

  /**
   * When false, the main segment is drawn dashed during placement and not at all once anchored;
   * the rays are still drawn.
   */
  boolean drawMainLine = true;

  protected BasicStroke dashed ;
  protected IlvStyle dStyle;

  /**
   * Ray fractions supplied by subclasses; drawOthers dereferences this array, so it must be set
   * before the first draw.
   */
  protected double coef [];

  /**
   * Creates a FanLines decoration from a paint.
   */
  public FanLines(Paint fillPaint,IlvChart main)
  {
    // No data values are set here, so draw follows the pixel path until stopDraw fills them.
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    mainChart = main;

    startMarker = IlvMarkerFactory.getSquareMarker();
    endMarker = IlvMarkerFactory.getSquareMarker();
    // A one-element dash array alternates 5-unit dashes and 5-unit gaps; dStyle uses it for the
    // guide rectangle and for the dashed segment.
    float dash1[] = {5.0f};
    dashed = new BasicStroke(lineWidth,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,5.0f, dash1, 0.0f);
    dStyle = new IlvStyle(dashed, fillPaint, fillPaint);
  }

  /**
   * Rebuilds an anchored shape from stored values; showMarker is false, so draw projects the data
   * values at once, and aF/bF may be null, in which case calcTransformed computes them on the
   * first draw.
   */
  public FanLines(Paint fillPaint,Double startY,Double startX,Double endY,Double endX,
    Double aF,Double bF,BusinessTimeAxisTransformer trans,boolean hatching,int width,IlvChart main)
  {
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    mainChart = main;

    startMarker = IlvMarkerFactory.getSquareMarker();
    endMarker = IlvMarkerFactory.getSquareMarker();
    showMarker = false;

    startYValue = startY;
    startXValue = startX;
    endYValue = endY;
    endXValue = endX;
    aFinal = aF;
    bFinal = bF;
    this.trans = trans;
    this.hatching = hatching;
    this.lineWidth = width;
    float dash1[] = {5.0f};
    dashed = new BasicStroke(width,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,5.0f, dash1, 0.0f);
    dStyle = new IlvStyle(dashed, fillPaint, fillPaint);

    // Hatching swaps the solid stroke of the given width for the dashed one.
    if(hatching)
    {
        fillStyle = new IlvStyle(dashed, fillPaint, fillPaint);
    }
    else
    {
        fillStyle = new IlvStyle(width, fillPaint);
    }
  }

  public void setDrawMainLine(boolean flag)
  {
    drawMainLine = flag;
  }

  /**
   * Sets the chart point corresponding to the start of the drawing process.
   */
  public void setStartPoint(Point dp)
  {
    // The check is by identity, so a distinct Point with equal coordinates still triggers
    // recomputation.
    if (dp == start)
      return;
    Point oldStart = start;
    if (dp != null) {
      start = dp;
      // Equal x values give an infinite slope or NaN from double division, and translate and
      // isOver treat that case separately. Example: start (100,300) and end (200,200) on a plot
      // whose bottom is 400 give heights 100 and 200, so a = 1 and b = 0.
      if (end != null) { // 2 points available
        double eY = yPointToOrt(end.y);
        double sY = yPointToOrt(start.y);
        double a = (eY - sY)/(end.x - start.x);
        double b = sY - a*start.x;
        aPoint = new Double(a);
        bPoint = new Double(b);
      }
    } else {
      // Hides the decoration; setEndPoint shows it again only when it sets an end while none is
      // set.
      setVisible(false); // next time an end point is created
      start = dp;
    }
  }

  /**
   * Sets the chart point corresponding to the end of the drawing process.
   */
  public void setEndPoint(Point dp)
  {
    if (dp == end)
      return;
    Point oldEnd = end;
    if (dp != null) {
      end = dp;
      double eY = yPointToOrt(end.y);
      // Precondition: start must already be set, since its y is read here.
      double sY = yPointToOrt(start.y);
      double a = (eY - sY)/(end.x - start.x);
      double b = sY - a*start.x;
      aPoint = new Double(a);
      bPoint = new Double(b);
      // Only the first end after none was set makes the decoration visible; later drags keep the
      // current visibility.
      if (oldEnd == null)
        setVisible(true);
    } else {
      setVisible(false); // next time an end point is created
      end = dp;
    }
  }

  /**
   * Sets a handle point.
   */
  public void setHandlePoint(Point p)
  {
    handlePoint = p;
  }

  public Point getHandlePoint()
  {
	  return handlePoint;
  }

  public Point getStartPoint()
  {
	  return start;
  }

  public Point getEndPoint()
	{
		return end;
	}

	/**
	 * Moves both points by (deltax, deltay) and keeps the slope: the intercept is chosen so the
	 * line passes through h, and each endpoint's y is then read back from that line at its shifted
	 * x. A null h changes nothing, and aPoint must be non-null.
	 */
	public void translate(Point h, int deltax, int deltay)
	{
		if(h != null)
		{
			double hY = yPointToOrt(h.y);
			double a, b;
			a = aPoint.doubleValue();
			// A vertical line has no usable intercept, so both points are simply shifted.
			if(Double.isInfinite(aPoint.doubleValue()))
			{
				start = new Point(start.x+deltax,start.y+deltay);
				end = new Point(end.x+deltax,end.y+deltay);
			}
			else
			{
				b = hY - a*h.x;
				Point tempStart = new Point(start.x+deltax,start.y+deltay);
				Point tempEnd = new Point(end.x+deltax,end.y+deltay);
				double sY = 0;
				// When the intercept through h is beyond ±1000, it is rebuilt from the shifted
				// start instead, so the start keeps its exact shifted y and only the end is read
				// from the line.
				if(b > 1000 || b < -1000)
				{
					sY = yPointToOrt(tempStart.y);
					b = sY - a*tempStart.x;
				}
				else
					sY = a*tempStart.x + b;
				double eY = a*tempEnd.x + b;
				// The cast truncates to whole pixels. Example: a = 1, b = 20 and a shifted start x
				// of 110 with a plot bottom of 400 give height 130, which is pixel y 270.
				start = new Point(tempStart.x, (int)ortToYPoint(sY));
				end = new Point(tempEnd.x, (int)ortToYPoint(eY));
				bPoint = new Double(b);
			}
		}
	}

  /**
   * Rebuilds the dashed stroke at the current width and every style with the one color, keeping
   * the current hatching choice.
   */
  public void setColor(Color color)
  {
    float dash1[] = {5.0f};
    dashed = new BasicStroke(lineWidth,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,5.0f, dash1, 0.0f);
    dStyle = new IlvStyle(dashed, color, color);

    if(hatching)
    {
      fillStyle = new IlvStyle(dashed, color, color);
    }
    else
    {
      fillStyle = new IlvStyle(lineWidth, color);
    }
  }

  public Color getColor()
  {
    // fillStyle's stroke color is also the color source that setHatching and setLineWidth reuse.
    return fillStyle.getStrokeColor();
  }

  public void setHatching(boolean h)
  {
    hatching = h;
    // Only the stroke changes, between dashed and solid; the current color is kept.
    if(hatching)
    {
        fillStyle = new IlvStyle(dashed,fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
    }
    else
    {
        fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
    }
  }

  public boolean getHatching()
  {
    return hatching;
  }

  public void setLineWidth(int w) throws IllegalArgumentException
  {
    // Accepted widths are 1 to 4; any other value throws before any style changes.
    if(w > 0 && w < 5)
    {
        lineWidth = w;
        float dash1[] = {5.0f};
        dashed = new BasicStroke(lineWidth,BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,5.0f, dash1, 0.0f);
        if(hatching)
        {
            fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
        }
        else
        {
            fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
        }
        dStyle = new IlvStyle(dashed,fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
    }
    else
    {
        throw new IllegalArgumentException();
    }
  }

  public int getLineWidth()
  {
    return lineWidth;
  }

  public void restartDraw()
  {
    // Returns to placement mode: the next draw uses the pixel points and shows the markers.
    showMarker = true;
    repaint();
  }

  private void calcTransformed()
  {
    // The chart's x axis transformer must be a BusinessTimeAxisTransformer. aFinal/bFinal are
    // filled only when one of them is missing. Example: transformed x values 10 and 20 with y
    // values 50 and 70 give a = 2 and b = 30.
    trans = (BusinessTimeAxisTransformer)getChart().getXAxis().getTransformer();
    if(aFinal == null || bFinal == null)
    {
      double startXValueApplied = 0, endXValueApplied = 0;
      try
      {
        startXValueApplied = trans.apply(startXValue.doubleValue());
        endXValueApplied = trans.apply(endXValue.doubleValue());
      }
      catch(IlvAxisTransformerException e)
      {}
      double temp = (endYValue.doubleValue() - startYValue.doubleValue())/(endXValueApplied - startXValueApplied);
      aFinal = new Double(temp);
      temp = startYValue.doubleValue() - aFinal.doubleValue() * startXValueApplied;
      bFinal = new Double(temp);
    }
  }

  /**
   * Finishes the drawing process and draws the decoration in order to
   * use it later.
   */
  public void stopDraw() {
    // Freezes the shape into data values, so start and end must be set. x comes from mainChart's x
    // scale and y from this chart's first y scale, and aFinal/bFinal are then recomputed every
    // time, unlike in calcTransformed.
    showMarker = false;

    startXValue = new Double(mainChart.getXScale().toValue(start.x,start.y));
    endXValue = new Double(mainChart.getXScale().toValue(end.x,end.y));
    startYValue = new Double(getChart().getYScale(0).toValue(start.x,start.y));
    endYValue = new Double(getChart().getYScale(0).toValue(end.x,end.y));

    this.trans = (BusinessTimeAxisTransformer)getChart().getXAxis().getTransformer();
    double startXValueApplied=0,endXValueApplied=0;
    try
    {
      startXValueApplied = trans.apply(startXValue.doubleValue());
      endXValueApplied = trans.apply(endXValue.doubleValue());
    }
    catch(IlvAxisTransformerException e)
    {}
    double temp = (endYValue.doubleValue() - startYValue.doubleValue())/(endXValueApplied - startXValueApplied);
    aFinal = new Double(temp);
    temp = startYValue.doubleValue() - aFinal.doubleValue() * startXValueApplied;
    bFinal = new Double(temp);

    repaint();
  }

  /**
   * Determines whether the given point is inside the Fan Lines.
   */
	public boolean isOver(Point p)
	{
	  // Hit test against the main segment only, not the rays; without both points there is no hit.
	  if(end == null || start == null)
		return false;

	  double init;
	  init = getChart().getXAxis().getDataMin();

	  // In anchored mode the pixel points are first re-projected from the data values, and an x
	  // before the axis data minimum counts as no hit.
	  if (!showMarker)
	  {

		if(startXValue.doubleValue() < init || endXValue.doubleValue() < init)
			return false;

		int xs = mainChart.getXScale().toPoint(startXValue.doubleValue()).x;
		int ys = getChart().getYScale(0).toPoint(startYValue.doubleValue()).y;
		int xe = mainChart.getXScale().toPoint(endXValue.doubleValue()).x;
		int ye = getChart().getYScale(0).toPoint(endYValue.doubleValue()).y;
		start = new Point(xs,ys);
		end = new Point(xe,ye);

		double sY = yPointToOrt(start.y);
		double a = (yPointToOrt(end.y) - sY)/(end.x - start.x);
		double b = sY - a*start.x;
		aPoint = new Double(a);
		bPoint = new Double(b);
	  }

	  // A point outside the segment's x span never hits, whichever way the segment runs.
	  if(start.x < end.x && (p.x < start.x || p.x>end.x))
		  return false;
	  if(start.x > end.x && (p.x < end.x || p.x>start.x))
		return false;

	  if (aPoint == null || bPoint == null)
	  {
		double sY = yPointToOrt(start.y);
		double a = (yPointToOrt(end.y) - sY)/(end.x - start.x);
		double b = sY - a*start.x;
		aPoint = new Double(a);
		bPoint = new Double(b);
	  }

	  double temp = aPoint.doubleValue()*p.x + bPoint.doubleValue();
	  // For a vertical segment, a hit is any x within 1 px of start.x.
	  if(aPoint.isInfinite() || Double.isNaN(temp))
	  {
		return p.x >= start.x -1 && p.x <= start.x + 1;
	  }
	  else
	  {
	    // With an intercept beyond ±700, the segment's bounding rectangle also counts as a hit.
	    if(bPoint.doubleValue() > 700 || bPoint.doubleValue() < -700)
	    {
	      Rectangle r = new Rectangle(Math.min(start.x,end.x),Math.min(start.y,end.y),
	        Math.abs(end.x-start.x),Math.abs(end.y-start.y));
          if(r.contains(p))
            return true;
	    }
      // Otherwise a hit lies within 2 px of the line's y at p.x. Example: a = 1, b = 0, plot
      // bottom 400 and p = (150,252) give height 150, which is pixel y 250, so 252 hits.
      if(p.y >= ortToYPoint(temp) - 2 && p.y <= ortToYPoint(temp) + 2)
      {
        return true;
      }
      return false;
	  }
	}

  /**
   * Draws the Fan Lines.
   */
  public void draw(Graphics g)
  {
    IlvChart chart = getChart();
    if (chart == null && (start == null || end == null)) {
      return;
    }
    IlvStyle style = fillStyle;
    Rectangle plotRect = getChart().getChartArea().getPlotRect();
    Rectangle r = plotRect.getBounds();

    // Anchored path: screen positions are recomputed from the data values on every paint, so the
    // shape follows changes of the scales.
    if (!showMarker && startXValue != null && startYValue != null && endXValue != null && endYValue != null)
    {
      // setStartValue and setEndValue clear aFinal/bFinal, so they are rebuilt here.
      if(aFinal == null || bFinal == null)
        calcTransformed();
      if(trans == null)
        return;

      int x1 = mainChart.getXScale().toPoint(startXValue.doubleValue()).x;
      int y1 = getChart().getYScale(0).toPoint(startYValue.doubleValue()).y;
      int x2 = mainChart.getXScale().toPoint(endXValue.doubleValue()).x;
      int y2 = getChart().getYScale(0).toPoint(endYValue.doubleValue()).y;

      double xDataMin,xDataMax;
      xDataMin = getChart().getXAxis().getDataMin();
      xDataMax = getChart().getXAxis().getDataMax();
      boolean easy = true;

      // A start outside the axis data range moves to the nearest bound, and its y is taken from
      // the data-space line at that x.
      if(startXValue.doubleValue() < xDataMin || xDataMax < startXValue.doubleValue() )
      {
        double startXToDraw = 0;
        if(startXValue.doubleValue() < xDataMin)
        {
          startXToDraw = xDataMin;
        }
        else if(xDataMax < startXValue.doubleValue())
        {
          startXToDraw = xDataMax;
        }

        double startXToDrawApplied = 0;
        try
        {
          startXToDrawApplied = trans.apply(startXToDraw);
        }
        catch(IlvAxisTransformerException e)
        {}
        double startYToDraw = aFinal.doubleValue() * startXToDrawApplied + bFinal.doubleValue();
        x1 = mainChart.getXScale().toPoint(startXToDraw).x;
        y1 = getChart().getYScale(0).toPoint(startYToDraw).y;
        easy = false;
      }

      if(endXValue.doubleValue() < xDataMin || xDataMax < endXValue.doubleValue())
      {
        double endXToDraw = 0;
        if(endXValue.doubleValue() < xDataMin)
        {
          endXToDraw = xDataMin;
        }
        else if(xDataMax < endXValue.doubleValue())
        {
          endXToDraw = xDataMax;
        }

        double endXToDrawApplied = 0;
        try
        {
          endXToDrawApplied = trans.apply(endXToDraw);
        }
        catch(IlvAxisTransformerException e)
        {}
        double endYToDraw = aFinal.doubleValue() * endXToDrawApplied + bFinal.doubleValue();
        x2 = mainChart.getXScale().toPoint(endXToDraw).x;
        y2 = getChart().getYScale(0).toPoint(endYToDraw).y;
      }
      else
      {
        // An end inside the data range is pushed to the bound in its direction, so the anchored
        // line runs on to the edge of the data; for example, an end left of the start goes to
        // xDataMin.
        double endXToDraw = 0;
        if(endXValue.doubleValue() < startXValue.doubleValue())
        {
          endXToDraw = xDataMin;
        }
        else
        {
          endXToDraw = xDataMax;
        }

        double endXToDrawApplied = 0;
        try
        {
          endXToDrawApplied = trans.apply(endXToDraw);
        }
        catch(IlvAxisTransformerException e)
        {}
        double endYToDraw = aFinal.doubleValue() * endXToDrawApplied + bFinal.doubleValue();
        x2 = mainChart.getXScale().toPoint(endXToDraw).x;
        y2 = getChart().getYScale(0).toPoint(endYToDraw).y;
      }

      // Clips x to the plot rectangle while keeping the direction of travel.
      int xs = x1, xe = x2,ys = y1,ye = y2;
      if(x1 < x2)
      {
        xs = (int)Math.max(x1,r.getMinX());
        xe = (int)Math.min(x2,r.getMaxX());
      }
      else
      {
        xs = (int)Math.min(x1,r.getMaxX());
        xe = (int)Math.max(x2,r.getMinX());
      }

      double a,b;
      boolean calc = false;
      // The pixel-space equation is rebuilt when clipping moved an end or when none exists yet;
      // otherwise the stored one is reused.
      if(x1 != xs || x2 != xe || aPoint == null)
      {
        double eY = yPointToOrt(y2);
        double sY = yPointToOrt(y1);
        a = (eY - sY)/(x2 - x1);
        b = sY - a*x1;
        aPoint = new Double(a);
        bPoint = new Double(b);
        calc = true;
      }
      else
      {
        a = aPoint.doubleValue();
        b = bPoint.doubleValue();
      }

      double temp;
      // A y at a clipped x is read from the line; a vertical line skips clipping and keeps its raw
      // points.
      if(!Double.isInfinite(a))
      {
        if(x1 != xs)
        {
          temp = a*xs + b;
          ys = (int)ortToYPoint(temp);
        }

        if(x2 != xe)
        {
          temp = a*xe + b;
          ye = (int)ortToYPoint(temp);
        }
      }
      else
      {
        xs = x1;
        xe = x2;
        ys = y1;
        ye = y2;
      }

      int ys2 = ys, ye2 = ye, xs2 = xs, xe2 = xe;
      // Only the end lower on screen (larger pixel y) is clamped to the plot bottom; for example,
      // ys 450 with a bottom of 400 becomes 400.
      if(ys > ye)
      {
        ys2 = (int)Math.min(ys,r.getMaxY());
      }
      else
      {
        ye2 = (int)Math.min(ye,r.getMaxY());
      }

      // After a clamp, both x values are solved back from the line so the ends stay on it.
      if(ys != ys2 || ye != ye2)
      {
        if(!calc)
        {
          double eY = yPointToOrt(y2);
          double sY = yPointToOrt(y1);
          a = (eY - sY)/(x2 - x1);
          b = sY - a*x1;
          aPoint = new Double(a);
          bPoint = new Double(b);
        }
        xs2 = (int)((yPointToOrt(ys2) - bPoint.doubleValue()) / aPoint.doubleValue());
        xe2 = (int)((yPointToOrt(ye2) - bPoint.doubleValue()) / aPoint.doubleValue());
      }

      if(!DrawingDecoration.areRegularSize(xs2,ys2,xe2,ye2))
        return;

      if(drawMainLine)
        style.drawLine(g, xs2,ys2,xe2,ye2);

      //disegnamo increspature
      drawOthers(g,style,r,x1,y1, xe2, ye2);

      // The rays start from the projected start, not the clipped one. The pixel points are then
      // stored as the extended line's unclipped positions.
      start = new Point(x1,y1);
      end = new Point(x2,y2);
    }
    else
    {
      // This path serves placement mode, or anchored data that is still incomplete; both pixel
      // points are required.
      if(end == null || start == null)
      {
        if(LoggingService.getDefaultLogger().isLoggingError()) {
            LoggingService.getDefaultLogger().logError(this, "Inconsitente ---> start = " + start + " end = " + end +
                                          " startXValue = " + startXValue + " startYValue = " + startYValue +
                                          " showMarker = " + showMarker);
        }
        return;
      }
      if(!DrawingDecoration.areRegularSize(start.x,start.y,end.x,end.y))
        return;

      // During placement the main segment gets a dashed bounding box as a guide; with the main
      // line off, only a dashed segment is shown.
      if(drawMainLine)
      {
        style.drawLine(g, start.x, start.y, end.x, end.y);
        int xs = Math.min(end.x,start.x), ys = Math.min(start.y,end.y);
        int w = Math.abs(end.x-start.x), h = Math.abs(end.y-start.y);
        dStyle.drawRect(g,xs,ys,w,h);
      }
      else
        dStyle.drawLine(g, start.x, start.y, end.x, end.y);

      drawOthers(g,style,r,start.x,start.y, end.x, end.y);

      if(showMarker)
      {
        startMarker.draw(g, start.x,start.y, 2, fillStyle);
        endMarker.draw(g, end.x,end.y, 2, fillStyle);
      }
    }
  }

  /**
   * Draws one ray per coef entry from (xs,ys), clipped to the plot, and restores the caller's clip
   * afterwards. Target heights are ys + delta·coef; for example, ys 100, ye 300 and coef 0.382
   * give 176. An end inside the plot and right of the start extends each ray to the right edge,
   * and one to the left extends it to the left edge. In any other case the rays stop at (xe,
   * Y[i]).
   */
  private void drawOthers(Graphics g, IlvStyle style, Rectangle r, int xs, int ys, int xe, int ye)
  {
    Shape oldShape = g.getClip();
    g.clipRect(r.x,r.y,r.width,r.height);

    int delta = ye - ys;

    int [] Y = new int[coef.length];
    for(int i=0;i<coef.length;i++)
    {
        Y[i] = ys+(int)(delta*coef[i]);
    }

    double a,b,ye2,eY,sY;
    int xe2=0;
    if(xe > xs && xe < r.x + r.width)
    {
        xe2 = r.x + r.width;

        //trovo equazione retta y=ax+b
        for(int i=0;i<Y.length;i++)
        {
            eY = yPointToOrt(Y[i]);
            sY = yPointToOrt(ys);
            a = (eY - sY)/(xe - xs);
            b = sY - a*xs;
            ye2 = ortToYPoint((a*xe2 + b));
            style.drawLine(g,xs,ys,xe2,ye2);
        }
    }
    else if(xe < xs && xe > r.x)
    {
        xe2 = r.x;

        //trovo equazione retta y=ax+b
        for(int i=0;i<Y.length;i++)
        {
            eY = yPointToOrt(Y[i]);
            sY = yPointToOrt(ys);
            a = (eY - sY)/(xe - xs);
            b = sY - a*xs;
            ye2 = ortToYPoint((a*xe2 + b));
            style.drawLine(g,xs,ys,xe2,ye2);
        }
    }
    else
    {
        for(int i=0;i<coef.length;i++)
          style.drawLine(g, xs,ys,xe,Y[i]);
    }

    g.setClip(oldShape);
  }

  /**
   * Turns a pixel y into a height above the plot bottom that grows upward: with a bottom of 400,
   * pixel 100 becomes 300. The formula is its own inverse, so ortToYPoint uses the same one, and
   * both re-read the plot rectangle on each call.
   */
  protected double yPointToOrt(int yp)
  {
    Rectangle plotRect = getChart().getChartArea().getPlotRect();
    Rectangle r = plotRect.getBounds();
    return r.getMaxY() - yp;
  }

  protected double ortToYPoint(double yo)
  {
    Rectangle plotRect = getChart().getChartArea().getPlotRect();
    Rectangle r = plotRect.getBounds();
    return r.getMaxY() - yo;
  }

  public Object[] getParameters()
  {
    // Returns null until every value and trans are set. Slot 0 holds the color's packed RGB as a
    // String; slots 1 to 6 follow the order of the restoring constructor's value arguments; slot 7
    // is the transformer's range array, 8 its fixed gap length, 9 hatching and 10 the width.
    if(	fillStyle == null ||
        startYValue == null ||
        startXValue == null ||
        endYValue == null ||
        endXValue == null ||
        aFinal == null ||
        bFinal == null ||
        trans == null)
      return null;

    Object[] o = new Object[11];
    o[0] = ""+fillStyle.getStrokeColor().getRGB();
    o[1] = startYValue;
    o[2] = startXValue;
    o[3] = endYValue;
    o[4] = endXValue;
    o[5] = aFinal;
    o[6] = bFinal;
    double[] d = trans.getRanges();
    o[7] = d;
    o[8] = new Double(trans.getFixedGapLength());
    o[9] = new Boolean(hatching);
    o[10] = new Integer(lineWidth);
    return o;
  }

  public void setStartValue(double v)
  {
      // Only positive values are accepted, and others are silently ignored. An accepted value
      // switches to anchored mode and clears aFinal/bFinal, so the next draw recomputes the line
      // through calcTransformed.
      if(v > 0)
      {
          showMarker = false;
          startYValue = new Double(v);
          aFinal = null;
          bFinal = null;
          repaint();
      }
  }

  public double getStartValue()
  {
      // Precondition: startYValue must be set.
      return round2Digits(startYValue);
  }

  public void setEndValue(double v)
  {
      if(v > 0)
      {
          showMarker = false;
          endYValue = new Double(v);
          aFinal = null;
          bFinal = null;
          repaint();
      }
  }

  public double getEndValue()
  {
      return round2Digits(endYValue);
  }

  protected double round2Digits(Double d)
  {
    // Rounds half up to two decimals; for example, 3.14159 becomes 314.159, then 314, then 3.14.
    double temp = d.doubleValue();
    temp *= 100;
    long t = Math.round(temp);
    temp = new Double(new Long(t).doubleValue()).doubleValue()/100;
    return temp;
  }

}

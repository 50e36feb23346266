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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class that implements the straight line; it is implemented using two points, and the slope is calculated by these points.
 * It implements the method draw(), then the base method is overridden and some operations in the process of painting are performed.
 * @see it.milevo.app.charting.application.guiframed.decorations.FanLines
 */
public class FreeLine extends IlvChartDecoration {


    /**
     * Pixel positions on the chart. In marker mode they are what the user dragged. Otherwise they
     * are recomputed from the stored business values on each draw and hit test.
     */
    private Point start = null, end = null, handlePoint = null;

    /**
     * Slope and intercept in pixel space, with y measured upward from the plot bottom (see
     * yPointToOrt). A vertical line gives an infinite slope, and two points at the same place give
     * NaN.
     */
    protected Double aPoint = null, bPoint = null;
    /**
     * Business coordinates: X is the axis value (epoch milliseconds when edited as a date) and Y
     * is the axis value on the first Y scale. Unlike the pixel points, these survive zoom and
     * scroll.
     */
    protected Double startXValue, startYValue, endXValue, endYValue;

    /**
     * In finished mode, each flag extends the line to the plot edge past that point, both when
     * drawing and when hit testing.
     */
    public boolean infinityStart, infinityEnd;
    public IlvMarker startMarker, endMarker;
    private IlvStyle  fillStyle;
    /**
     * True while the line is being drawn with the mouse, when markers are shown and the pixel
     * points drive everything. False once the line is finished or restored, when the business
     * values drive drawing.
     */
    protected boolean showMarker = true;

    /**
     * The line in business terms is y = aFinal * trans.apply(x) + bFinal, so the slope is taken
     * over the transformed X, not the raw axis value.
     */
    Double aFinal, bFinal;
    BusinessTimeAxisTransformer trans;
    protected IlvChart mainChart;
    protected boolean hatching = false;
    protected int lineWidth = 1;
    /**
     * Used by the X value getters and setters. A string that does not match this pattern leaves
     * the value unchanged.
     */
    protected DateFormat timeFormat  = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALIAN);

    public FreeLine(Paint fillPaint, IlvChart main) {
        fillStyle = new IlvStyle(fillPaint, fillPaint);
        mainChart = main;
        startMarker = IlvMarkerFactory.getSquareMarker();
        endMarker = IlvMarkerFactory.getSquareMarker();
    }

    /**
     * Constructor for the bean construction from properties of the saved file
     * @param fillPaint stroke color
     * @param startY Y mouse start
     * @param startX X mouse start
     * @param endY  Y mouse end
     * @param endX  X mouse end
     * @param aFinal  aValue into the math function, y=a*x+b
     * @param bFinal  bValue into the math function, y=a*x+b
     * @param trans time axis transformer
     * @param isHatching hatching flag
     * @param width line width
     * @param main main chart
     */
    public FreeLine(Paint fillPaint, Double startY, Double startX, Double endY, Double endX, Double aFinal, Double bFinal, BusinessTimeAxisTransformer trans, boolean isHatching, int width, IlvChart main) {
        fillStyle = new IlvStyle(fillPaint, fillPaint);
        mainChart = main;
        startMarker = IlvMarkerFactory.getSquareMarker();
        endMarker = IlvMarkerFactory.getSquareMarker();
        // A restored line starts in finished mode, so draw() projects the stored values instead of
        // expecting pixel points.
        showMarker = false;
        startYValue = startY;
        startXValue = startX;
        endYValue = endY;
        endXValue = endX;
        this.aFinal = aFinal;
        this.bFinal = bFinal;
        this.trans = trans;
        hatching = isHatching;
        lineWidth = width;
        // The dashed stroke is 5 px on and 5 px off, starting at the line start.
        if (isHatching) {
            float []dash1= {5.0f};
            BasicStroke dashed = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5.0f, dash1, 0.0f);
            fillStyle = new IlvStyle(dashed, fillPaint, fillPaint);
        } else {
            fillStyle = new IlvStyle(width, fillPaint);
        }
    }


    /**
     * Passing the same reference does nothing. The slope is only computed once an end point
     * exists, and null hides the line.
     */
    public void setStartPoint(Point dp) {
        if (dp == start) {
            return;
        }

        Point oldStart = start;
            if (dp != null) {
                start = dp;
                if (end != null) {
                    double eY = yPointToOrt(end.y);
                    double sY = yPointToOrt(start.y);
                    // Example: start at x 10 with sY 50 and end at x 30 with eY 90 give a = 2 and
                    // b = 30. Equal x values give an infinite or NaN slope.
                    double a = (eY - sY) / (end.x - start.x);
                    double b = sY - a * start.x;

                    aPoint = new Double(a);
                    bPoint = new Double(b);
                }
            } else {
                setVisible(false);
                start = dp;
            }
    }

    /**
     * A start point must already be set, since the slope is computed from it. The first non-null
     * end makes the line visible.
     */
    public void setEndPoint(Point dp) {
        if (dp == end) {
            return;
        }

        Point oldEnd = end;
            if (dp != null) {
                end = dp;
                double eY = yPointToOrt(end.y);
                double sY = yPointToOrt(start.y);
                double a = (eY - sY) / (end.x - start.x);
                double b = sY - a * start.x;

                aPoint = new Double(a);
                bPoint = new Double(b);
                if (oldEnd == null) {
                    setVisible(true);
                }
            } else {
                setVisible(false);
                end = dp;
            }
    }

    public void setHandlePoint(Point p) {
            handlePoint = p;
    }

    public Point getHandlePoint() {
        return handlePoint;
    }

    public Point getStartPoint() {
        return start;
    }

    public Point getEndPoint() {
        return end;
    }

    /**
     * The translation uses the algebraic function: y = ax + b (fnc a cartesian plane). 
     *      * Have: (h.x,h.y) , start ,end   ===> (b = point.y - (a*point.x))
     *      * Have: h.y  ===> (hY = yPointToOrt(h.y))
     *      * Have: b        ===> (hY - (a * h.x))==> new valor of b (print b1)
     *      * Translate of a small bit the start and end and calculate temp bx value ===> a*start.x + b1 print bx
     *      * Calculate the new end  using (a and bx)
     *      * Calculate the new point
     */
    public void translate(Point h, int deltax, int deltay) {
            // h is the grab point and aPoint must already be set. The slope is kept; only the
            // intercept and the two points change.
            if (h != null) {
                double hY = yPointToOrt(h.y);
                double a = aPoint.doubleValue();

                // A vertical line has no usable intercept, so both points are simply shifted.
                if (Double.isInfinite(aPoint.doubleValue())) {
                    start = new Point(start.x + deltax, start.y + deltay);
                    end = new Point(end.x + deltax, end.y + deltay);
                } else {

                // This is the intercept of the line with slope a through h.
                double b = hY - (a * h.x);

                Point tempStart = new Point(start.x + deltax, start.y + deltay);
                Point tempEnd = new Point(end.x + deltax, end.y + deltay);

                double sY = 0;
                // For a large intercept, b is re-derived from the shifted start so the start keeps
                // its shifted y. Otherwise both new y values are read off the line through h, and
                // deltay does not enter the result.
                if (b > 1000 || b < -1000) {
                    sY = yPointToOrt(tempStart.y);
                    b = sY - (a * tempStart.x);
                } else {
                    sY = (a * (tempStart.x)) + b;
                 }

                double eY = (a * (tempEnd.x)) + b;

                // The cast drops the fractional pixel.
                start = new Point(tempStart.x, (int) ortToYPoint(sY));
                end = new Point(tempEnd.x, (int) ortToYPoint(eY));

                bPoint = new Double(b);
                }
            }
    }


    /**
     * Set the fill color into the fillStyle attribute
     * @param color fill color
     */
    public void setColor(Color color) {
        // The style is rebuilt so the current width and hatching carry over to the new color.
        if (hatching) {
            float []dash1= {5.0f};
            BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5.0f, dash1, 0.0f);
            fillStyle = new IlvStyle(dashed, color, color);
        } else {
            fillStyle = new IlvStyle(lineWidth, color);
        }
    }

    /**
     * Return the fill color into the fillStyle attribute
     * @return fill color
     */
    public Color getColor() {
        return fillStyle.getStrokeColor();
    }


     /**
      * Set the hatching drawing
      * @param h hatching flag
      */
    public void setHatching(boolean h) {
        // The current color and width are kept; only the stroke pattern changes.
        hatching = h;
        if (hatching) {
            float []dash1= {5.0f};
            BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5.0f, dash1, 0.0f);
            fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
        } else {
            fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
        }

    }

    /**
    * Return the current hatching drawing
    * @return hatching flag
    */
    public boolean getHatching() {
        return hatching;
    }

    /**
    * Set the infinity flag to the start X point
    * @param isInfinity infinity flag
    */
    public void setInfinityStart(boolean isInfinity) {
         infinityStart = isInfinity;
    }

    /**
     * Return the infinity start flag
     * @return infinity start flag
     */
    public boolean getInfinityStart() {
        return infinityStart;
    }

    /**
     * Set the infinity flag to the end X point
     * @param isInfinity infinity end flag
     */
    public void setInfinityEnd(boolean isInfinity) {
         infinityEnd = isInfinity;
    }

    /**
     * Return the infinity end flag
     * @return  true if the flag is equals to infinity
     */
    public boolean getInfinityEnd() {
        return infinityEnd;
    }

    /**
     * Set the fill line width (are graphically accepted only the values > 0 && < 5)
     * @param w the lines width
     * @throws IllegalArgumentException if the lines width is out of the graphics bounds
     */
    public void setLineWidth(int w) throws IllegalArgumentException {
        // Accepted widths are 1 to 4. Anything else throws and keeps the current width and style.
        if (w > 0 && w < 5) {
            lineWidth = w;
            if (hatching) {
                float []dash1= {5.0f};
                BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5.0f, dash1, 0.0f);
                fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
            } else {
                fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Return the line width
     * @return the lines width
     */
    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * Returns to marker mode, where the pixel points and markers are drawn instead of the stored
     * values.
     */
    public void restartDraw() {
        showMarker = true;
        repaint();
    }

    /**
     * Computes aFinal and bFinal only when one of them is missing. If the transformer throws, the
     * applied X stays 0.0, and with both values at 0.0 the slope becomes infinite or NaN.
     */
    private void  calcTransformed() {
        // The X axis transformer must be a BusinessTimeAxisTransformer, or this cast throws
        // ClassCastException.
        trans = (BusinessTimeAxisTransformer)getChart().getXAxis().getTransformer();
        if (aFinal == null || bFinal == null) {
            double startXValueApplied = 0.0;
            double endXValueApplied = 0.0;
            try {
                startXValueApplied = trans.apply(startXValue);
                endXValueApplied = trans.apply(endXValue);
            } catch (IlvAxisTransformerException e) {
                //ignore exception
            }
            double temp = (endYValue.doubleValue() - startYValue.doubleValue()) / (endXValueApplied - startXValueApplied);
            aFinal = new Double(temp);
            temp = startYValue.doubleValue() - aFinal.doubleValue() * startXValueApplied;
            bFinal = new Double(temp);
        }
    }

    /**
     * This stops the repaint of the line into the rubber band mode
     * edits: start and end points
     * (XValue,YValue) points in business coordinates
     */
    public void stopDraw() {
        // Leaves marker mode. From here on, draw() and isOver() work from the business values
        // computed below.
        showMarker = false;

            // X comes from the main chart's scale, while Y comes from this decoration's chart.
            startXValue = new Double(mainChart.getXScale().toValue(start.x, start.y));
            endXValue = new Double(mainChart.getXScale().toValue(end.x, end.y));

            startYValue = new Double(getChart().getYScale(0).toValue(start.x, start.y));
            endYValue = new Double(getChart().getYScale(0).toValue(end.x, end.y));

            // Same computation as calcTransformed, but always redone. Example: Y 10 at applied X
            // 100 and Y 20 at applied X 200 give aFinal = 0.1 and bFinal = 0.
            trans =(BusinessTimeAxisTransformer)getChart().getXAxis().getTransformer();
            double startXValueApplied = 0.0;
            double endXValueApplied = 0.0;
            try {
                startXValueApplied = trans.apply(startXValue);
                endXValueApplied = trans.apply(endXValue);
            } catch (IlvAxisTransformerException e) {
                //ignore exception
            }
            double temp = (endYValue.doubleValue() - startYValue.doubleValue()) / (endXValueApplied - startXValueApplied);
            aFinal = new Double(temp);
            temp = startYValue.doubleValue() - aFinal.doubleValue() * startXValueApplied;
            bFinal = new Double(temp);
        repaint();
    }

    /**
     * Control if the user selected this drawing
     * @param p selected point
     * @return true if the user selected this drawing 
     */
    public boolean isOver(Point p) {


        // Without both points nothing can be hit.
        if (end != null && start != null) {

            double init = getChart().getXAxis().getDataMin();

            // In finished mode the pixel points are rebuilt from the business values, since zoom
            // or scroll may have moved them. A line starting or ending before the first data value
            // is never hit.
            if (!showMarker) {
                if (startXValue.doubleValue()<init || endXValue.doubleValue()<init) {
                    return false;
                } else {
                    int xs = mainChart.getXScale().toPoint(startXValue.doubleValue()).x;
                    int ys = getChart().getYScale(0).toPoint(startYValue.doubleValue()).y;
                    int xe = mainChart.getXScale().toPoint(endXValue.doubleValue()).x;
                    int ye = getChart().getYScale(0).toPoint(endYValue.doubleValue()).y;
                    start = new Point(xs,ys);
                    end = new Point(xe, ye);

                    double sY = yPointToOrt(start.y);
                    double eY = yPointToOrt(end.y);

                    double a = (eY - sY) / (end.x - start.x);
                    double b = sY - (a * start.x);

                    aPoint = new Double(a);
                    bPoint = new Double(b);
                }
            }


            // In marker mode the hit range is the segment itself. In finished mode an infinity
            // flag lifts the limit on its side.
            if (showMarker) {
                if (start.x < end.x) {
                    if ((p.x < start.x) || (p.x > end.x)) {
                        return false;
                    }
                } else if (start.x > end.x) {
                    if ( (p.x < end.x) || (p.x > start.x)) {
                        return false;
                    }
                }

            } else {
                if (start.x < end.x) {
                    if ((p.x < start.x && !infinityStart) || (p.x > end.x && !infinityEnd)) {
                        return false;
                    }
                } else if (start.x > end.x) {

                    if ((p.x < end.x && !infinityEnd) || (p.x > start.x && !infinityStart)) {
                        return false;
                    }

                }

            }

            // The slope is only missing here when the points were set without computing it.
            if (aPoint == null || bPoint == null) {
                double sY = yPointToOrt(start.y);
                double eY = yPointToOrt(end.y);

                double a = (eY - sY) / (end.x - start.x);
                double b = sY - (a * start.x);

                aPoint = new Double(a);
                bPoint = new Double(b);
            }
            // Line height at p.x, in upward pixel units.
            double temp = aPoint.doubleValue() * p.x + bPoint.doubleValue();

            if (!aPoint.isInfinite() && !Double.isNaN(temp)) {

                // For large intercepts, a click inside the segment's bounding box also counts.
                // This catches steep lines, where the 4 px vertical band is very narrow in x.
                if (bPoint > 700 || bPoint < -700) {
                    Rectangle r = new Rectangle(Math.min(start.x,end.x), Math.min(start.y,end.y), Math.abs(end.x - start.x), Math.abs(end.y-start.y));
                    if (r.contains(p)) {
                        return true;
                    }
                }

                // A hit means p.y is within 4 px of the line. Example: a = 2, b = 0 and p.x = 50
                // give 100 upward, which is plot maxY - 100 on screen.
                if (p.y >= (ortToYPoint(temp)-4) && p.y <= (ortToYPoint(temp)+4)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // For a vertical line, a hit is within 1 px either side of start.x.
                if (p.x < start.x - 1 || p.x > start.x + 1) {
                    return false;
                } else {
                    return true;
                }

            }

        } else {
            return false;
        }

    }

    /**
     * Drawing draw(g) method. Draw the straight line. 
     * @param g graphics object
     */
    public void draw(Graphics g) {

        // The clip is put back at the end of the method.
        Shape oldShape = g.getClip();
        IlvChart chart = getChart();
        if (chart == null && (start == null || end == null)) {
            return;
        }
            IlvStyle style = fillStyle;
            
            // Finished mode: the line is projected from business values, clipped to the data range
            // and the plot rectangle, then drawn.
            if (!showMarker && startXValue != null && startYValue != null && endXValue != null && endYValue != null) {
                Rectangle plotRect = getChart().getChartArea().getPlotRect();
                Rectangle r = plotRect.getBounds();

                // Without a transformer the data-range clipping below cannot be done, so nothing
                // is drawn.
                if (trans == null) {
                    return;
                }

                int x1 = mainChart.getXScale().toPoint(startXValue.doubleValue()).x;
                int y1 = getChart().getYScale(0).toPoint(startYValue.doubleValue()).y;
                int x2 = mainChart.getXScale().toPoint(endXValue.doubleValue()).x;
                int y2 = getChart().getYScale(0).toPoint(endYValue.doubleValue()).y;

                double dataxMin, dataxMax;
                double dataYMIn, dataYMax;
                dataxMin = getChart().getXAxis().getDataMin();
                dataxMax = getChart().getXAxis().getDataMax();
                dataYMIn = getChart().getYAxis(0).getDataMin();
                dataYMax = getChart().getYAxis(0).getDataMax();

                // clip the start point to the visible data range along the stored line
                if (startXValue.doubleValue()<dataxMin || dataxMax<startXValue.doubleValue()) {
                    double startXToDraw = 0.0;
                    if (startXValue.doubleValue()<dataxMin) {
                        startXToDraw = dataxMin;
                    } else if (dataxMax<startXValue.doubleValue()) {
                        startXToDraw = dataxMax;
                    }
                    double startXToDrawApplied = 0.0;
                    try {
                        startXToDrawApplied = trans.apply(startXToDraw);
                    } catch (IlvAxisTransformerException e) {
                        //ignore exception
                    }
                    // Y comes from aFinal and bFinal at the transformed edge X, so the clipped
                    // point stays on the stored line. Example: aFinal 0.1, bFinal 0 and applied
                    // edge X 150 give Y 15.
                    double startYToDraw = aFinal.doubleValue() * startXToDrawApplied + bFinal.doubleValue();
                    x1 = mainChart.getXScale().toPoint(startXToDraw).x;
                    y1 = getChart().getYScale(0).toPoint(startYToDraw).y;
                }
                // The end point is clipped the same way.
                if (endXValue.doubleValue()<dataxMin || dataxMax<endXValue.doubleValue()) {
                    double endXToDraw = 0.0;
                    if (endXValue.doubleValue()<dataxMin) {
                        endXToDraw = dataxMin;
                    } else if (dataxMax<endXValue.doubleValue()) {
                        endXToDraw = dataxMax;
                    }
                    double endXToDrawApplied = 0.0;
                    try {
                        endXToDrawApplied = trans.apply(endXToDraw);
                    } catch (IlvAxisTransformerException e) {
                        // ignore exception
                    }
                    double endYToDraw = aFinal.doubleValue() * endXToDrawApplied + bFinal.doubleValue();
                    x2 = mainChart.getXScale().toPoint(endXToDraw).x;
                    y2 = getChart().getYScale(0).toPoint(endYToDraw).y;
                }

                int xs = x1;
                int xe = x2;

                int ys = y1;
                int ye = y2;

                // X is clipped to the plot rectangle, or stretched to its edge when the matching
                // infinity flag is set. The else branch covers lines drawn right to left and equal
                // x.
                if (x1 < x2) {
                    if (infinityStart) {
                       xs = (int) r.getMinX();
                   } else {
                       xs = (int) Math.max(x1, r.getMinX());
                   }
                    if (infinityEnd) {
                        xe = (int) r.getMaxX();
                    } else {
                        xe = (int) Math.min(x2, r.getMaxX());
                    }
                } else {
                    if (infinityStart) {
                        xs = (int) r.getMaxX();
                    } else {
                        xs = (int) Math.min(x1, r.getMaxX());
                    }
                    if (infinityEnd) {
                        xe = (int) r.getMinX();
                    } else {
                        xe = (int) Math.max(x2, r.getMinX());
                    }
                }

                boolean calc = false;
                // The pixel slope is recomputed whenever x was clipped, since the new y must be
                // read from the line.
                if (x1 != xs || x2 != xe || aPoint == null) {
                    double sY = yPointToOrt(y1);
                    double eY = yPointToOrt(y2);

                    double a = (eY - sY) / (x2 - x1);
                    double b = sY - (a * x1);

                    aPoint = new Double(a);
                    bPoint = new Double(b);
                    calc = true;
                }

                // Vertical lines are drawn unclipped between the projected points.
                if (!Double.isInfinite(aPoint.doubleValue())) {
                    if (x1 != xs) {
                        double sY = (aPoint.doubleValue() * xs) + bPoint.doubleValue();
                        ys = (int) ortToYPoint(sY);
                    }

                    if (x2 != xe) {
                        double eY = (aPoint.doubleValue() * xe) + bPoint.doubleValue();
                        ye = (int) ortToYPoint(eY);
                    }
                } else {
                    xs = x1;
                    xe = x2;

                    ys = y1;
                    ye = y2;

                }

                int ys2 = ys;
                int ye2 = ye;

                int xs2 = xs;
                int xe2 = xe;

                // Only the lower end on screen (the larger y) is clipped, against the plot bottom.
                // Its infinity flag forces it onto that edge.
                if (ys > ye) {
                    if (infinityStart) {
                        ys2 = (int) r.getMaxY();
                    } else {
                        ys2 = (int) Math.min(ys, r.getMaxY());
                    }

                } else {
                    if (infinityEnd) {
                        ye2 = (int) r.getMaxY();
                    } else {
                        ye2 = (int) Math.min(ye, r.getMaxY());
                    }
                }

                if (ys != ys2 || ye != ye2) {
                    if (calc == false) {
                        double sY = yPointToOrt(y1);
                        double eY = yPointToOrt(y2);

                        double a = (eY - sY) / (x2 - x1);
                        double b = sY - (a * x1);

                        aPoint = new Double(a);
                        bPoint = new Double(b);
                    }
                    // x is solved from the clipped y as x = (y - b) / a in upward units. Example:
                    // a = 2, b = 10 and y 50 give x 20.
                    xs2 = (int)((yPointToOrt(ys2)-bPoint) / aPoint);
                    xe2 = (int)((yPointToOrt(ye2)-bPoint) / aPoint);

                }

                // Coordinates that DrawingDecoration rejects are not drawn.
                if (!DrawingDecoration.areRegularSize(xs2, ys2, xe2, ye2)) {
                    return;
                }

                style.drawLine(g, xs2,ys2,xe2,ye2);
                // The unclipped projected points are kept, so hit tests and moves work on the full
                // segment.
                start =  new Point(x1,y1);
                end = new Point(x2, y2);
            } else if (end != null && start != null){

                if (!DrawingDecoration.areRegularSize(start.x, start.y, end.x, end.y)) {
                    return;
                }
                style.drawLine(g, start.x,start.y,end.x,end.y);

                if (showMarker) {
                    // Markers at size 2 mark the two dragged points.
                    startMarker.draw(g, start.x, start.y, 2, fillStyle);
                    endMarker.draw(g, end.x, end.y, 2, fillStyle);
                }
      } else {
                // Neither mode has enough data to draw.
                if(LoggingService.getDefaultLogger().isLoggingError()) {
                    LoggingService.getDefaultLogger().logError(this, "Inconsitente ---> start = " + start + " end = " + end+" startXValue = "+startXValue+" startYValue = "+startYValue+" showMarker = "+showMarker);
                }
            }
        g.setClip(oldShape);
    }

    /**
     * Conversion from y to ortogonal graphic refer system 
     * @param yp  y start
     * @return yo y end into the graphic refer system
     */
    protected double yPointToOrt(int yp) {

        // Flips y so that up is positive, measured from the plot bottom. Example: with plot maxY
        // 400, yp 100 gives 300.
        Rectangle plotRect = getChart().getChartArea().getPlotRect();
        Rectangle r = plotRect.getBounds();
        return r.getMaxY() - yp;

    }

    /**
     * Conversion from ortogonal to y graphic refer system
     * @param yo y start
     * @return yp  y end into the graphic refer system
     */
    protected double ortToYPoint(double yo) {
        // Inverse of yPointToOrt. With maxY 400, 300 gives 100.
        Rectangle plotRect = getChart().getChartArea().getPlotRect();
        Rectangle r = plotRect.getBounds();
        return r.getMaxY() - yo;
    }


    /**
     * Values for saving: the color as an RGB string, then the Y/X values and aFinal/bFinal in the
     * order the restoring constructor takes them. After those come the transformer ranges and gap
     * length, then hatching, width and the infinity flags. Returns null until all of these are
     * filled.
     */
    public Object[] getParameters() {
        if (fillStyle == null || startYValue == null || startXValue == null ||
            endYValue == null || endXValue == null || aFinal == null ||
            bFinal == null || trans == null) {
            return null;
        } else {
            return new Object[] {
                               "" + fillStyle.getStrokeColor().getRGB(),
                                startYValue, startXValue, endYValue, endXValue,
                                aFinal, bFinal,
                                trans.getRanges(),
                                new Double(trans.getFixedGapLength()),
                                new Boolean(hatching),
                                new Integer(lineWidth),
                                new Boolean(infinityStart),
                                new Boolean(infinityEnd)};
        }
    }

    /**
     * Set the start Y value (only values greater than 0 are accepted)
     * @param v the new Y start value
     */
    public void setStartValue(double v) {
        // Zero and negative values are ignored. A successful set switches to finished mode.
        if (v > 0) {
            showMarker = false;

            startYValue = new Double(v);
            recalcFinal();
            repaint();
        }

    }

    /**
     * Get the start Y value (rounded to 2 digits)
     * @return the Y start value
     */
    public double getStartValue() {
        // Throws NullPointerException while no Y value exists.
        return round2Digits(startYValue.doubleValue());
    }

    /**
     * Set the end Y value (only values greater than 0 are accepted)
     * @param v the Y end value
     */
    public void setEndValue(double v) {
        if (v > 0) {
            showMarker = false;

            endYValue = new Double(v);
            recalcFinal();
            repaint();
        }
    }

    /**
     * Return the Y end value (rounded to 2 digits)
     * @return the Y end value
     */
    public double getEndValue() {

        return round2Digits(endYValue.doubleValue());
    }

    /**
     * Set the start X value from a date string (dd/MM/yyyy HH:mm)
     * @param v the new X start value
     */
    public void setStartValueX(String v) {
    	
    	try {

    		// The string is parsed with the Italian locale, and the stored X is epoch
    		// milliseconds. On a parse error both the value and the mode are unchanged.
    		Date date = timeFormat.parse(v.trim());
    	
    		
    		showMarker = false;
    		startXValue = new Double(date.getTime());
    		recalcFinal();
    		System.out.println("--------->setStartValueX="+startXValue);
    		repaint();

    	} catch (ParseException pe) {
    		pe.printStackTrace();    		
    	} catch (Exception e) {
    		e.printStackTrace();    		
    	}

    }

    /**
     * Get the start X value formatted as a date string (dd/MM/yyyy HH:mm)
     * @return the formatted startXValue
     */
    public String getStartValueX() {
    	
    	
    	System.out.println("----------->getStartValueX="+startXValue);
    	
        // Fractional milliseconds are dropped, and seconds are not shown.
        return timeFormat.format(new Date(startXValue.longValue()));
    }

    /**
     * Set the end X value from a date string (dd/MM/yyyy HH:mm)
     * @param v the X end value
     */
    public void setEndValueX(String v) {
        
    	System.out.println("--------->setEndValueX="+v);
    	try {
    	
    		Date date = timeFormat.parse(v.trim());
    		
    		
    		showMarker = false;
    		endXValue = new Double(date.getTime());
    		recalcFinal();
    		System.out.println("--------->setEndValueX="+endXValue);
    		repaint();
    	} catch (ParseException pe) {
    		pe.printStackTrace();    
    	} catch (Exception e) {
    		e.printStackTrace();    
    	}        
    }

    /**
     * Return the X end value formatted as a date string (dd/MM/yyyy HH:mm)
     * @return end X value
     */
    public String getEndValueX() {
    	System.out.println("----------->getEndValueX="+endXValue);

        return timeFormat.format(new Date(endXValue.longValue()));
    }

    private void recalcFinal() {
        // aFinal and bFinal are rebuilt from the current values once all of them are known.
        if (getChart() != null && startXValue != null && startYValue != null && endXValue != null && endYValue != null) {
            aFinal = null;
            bFinal = null;
            calcTransformed();
        }
    }

    /**
     * Rounds half up to two decimals: 12.346 gives 1234.6, then 1235, then 12.35.
     */
    protected double round2Digits(Double d) {
        double temp = d.doubleValue() * 100;
        long t = Math.round(temp);
        temp = (new Long(t)).doubleValue()/100;
        return temp;
    }

}

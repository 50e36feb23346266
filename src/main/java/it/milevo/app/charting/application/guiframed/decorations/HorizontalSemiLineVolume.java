package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.app.charting.application.util.DrawingDecoration;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.text.DecimalFormat;

/**
 * Horizontal bar from the left edge of the plot. Its length is colLength scaled against
 * maxColLength, and the longest bar spans a quarter of the plot width. The label is off by
 * default.
 */
public class HorizontalSemiLineVolume extends IlvChartDecoration {

  private Double YPoint = null;
  private double YValue;
  private double maxColLength;
  private double colLength;
  private IlvMarker midleMarker;
  private IlvStyle fillStyle;
  protected boolean showMarker = false;
  protected boolean showLable = false;

  protected DecimalFormat decimalFormat;

  public HorizontalSemiLineVolume(Paint fillPaint, DecimalFormat df) {
    super();
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    midleMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
  }

  public HorizontalSemiLineVolume(Paint fillPaint, DecimalFormat df, double y, double colLength, double maxColLength,
      Stroke stroke) {
    super();
    // Unlike the other decorations, this uses the two-argument style with stroke and paint.
    fillStyle = new IlvStyle(stroke, fillPaint);
    midleMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
    YValue = y;
    this.maxColLength = maxColLength;
    this.colLength = colLength;
    showMarker = false;
  }

  public void setPoint(Point dp) {
    Double old = YPoint;
    if (dp != null) {
      YPoint = new Double(dp.getY());
      YValue = getChart().getYScale(0).toValue(dp.x, dp.y);
      if (old == null) {
        setVisible(true);
      }
    }
    else {
      setVisible(false);
      YPoint = null;
    }
  }

  public Double getYPoint() {
    return YPoint;
  }

  /** * Enables the drawing of a square on the line. */

  public void restartDraw() {
    showMarker = true;
    repaint();
  }

  /** * sets the color of the line. */

  public void setColor(Color color) {
    fillStyle = new IlvStyle(color, color);
    repaint();
  }

  /** * gets the color of the line. */

  public Color getColor() {
    return ((Color) fillStyle.getStrokeColor());
  }

  /** * Disables the drawing of a square on the line. */

  public void stopDraw() {
    showMarker = false;
    repaint();
  }

  /** * Tells whether the point lies within 2 pixels of the line. */

  public boolean isOver(Point p) {
    // converts yValue to a screen coordinate and tests for overlap with p.
    Point point = getChart().getYScale(0).toPoint(YValue);
    if (p.y >= point.y - 2 && p.y <= point.y + 2) {
      return true;
    }
    return false;
  }

  /** * Draws a line to represent the YValue. * * @param g The Graphics context. */

  public void draw(Graphics g) {
    IlvChart chart = getChart();

    if (chart == null)
      return;

    IlvStyle style = fillStyle;
    g.setFont(new Font("Dialog", Font.PLAIN, 10)); //$NON-NLS-1$

    // gets the graphic bound of the chart.
    Rectangle plotRect = getChart().getChartArea().getPlotRect();
    Rectangle r = plotRect.getBounds();

    // converts YValue to a screen coordinate.
    int y = getChart().getYScale(0).toPoint(YValue).y;

    // the longest column spans a quarter of the plot width.
    double plotRectWidth = (r.getMaxX() - r.getMinX()) / 4;

    if (y < r.getMaxY()) {
      if(!DrawingDecoration.areRegularSize( r.getMinX(), y, r.getMaxX(), y)) {
        return;
      }
      // draws the line
      if (r.getMinX() > (r.getMinX() + colLength * plotRectWidth / maxColLength)) {
        style.drawLine(g, r.getMinX(), y, r.getMinX(), y);
      }
      else {
        style.drawLine(g, r.getMinX(), y, r.getMinX() + colLength * plotRectWidth / maxColLength, y);
      }

      if (showLable) {
        // Label placed 1 px right of the plot edge and 1 px above the line.
        g.drawString(decimalFormat.format(YValue), (int) r.getMinX() + 1, y - 1);
      }
    }

    YPoint = new Double(y);

    // *****draws the square in the middle of the line.*****
    if (showMarker) {
      int mx = (int) ((plotRect.getMaxX() + plotRect.getMinX())) / 2;
      midleMarker.draw(g, mx, y, 2, fillStyle);
    }
  }

  /** * @return The color and value of this line. */

  public Object[] getParameters() {
    // Reports the fill colour and value. The stroke colour is not included.
    return new Object[] { "" + fillStyle.getFillColor().getRGB(), new Double( //$NON-NLS-1$
        YValue) };
  }

  /** * Sets YValue; negative values are ignored. */

  public void setValue(double yValue, double xValue) {
    // xValue is ignored here, and a negative yValue is dropped.
    if (yValue >= 0) {
      Double old = YPoint;
      this.YValue = yValue;
      int y = getChart().getYScale(0).toPoint(YValue).y;
      YPoint = new Double(y);
      if (old == null) {
        setVisible(true);
      }
      repaint();
    }
  }

  /** * Return YValue. */

  public double getValue() {
    double temp = YValue * 10000;
    long t = Math.round(temp);
    temp = new Double(new Long(t).doubleValue()).doubleValue() / 10000;
    return temp;
  }

  public void setShowLabel(boolean b) {
    showLable = b;
    repaint();
  }

  public boolean getShowLabel() {
    return showLable;
  }
}

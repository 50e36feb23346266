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
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

/**
 * Horizontal line from XValue to the right edge of the plot. A filled box at the right holds
 * prefix followed by the formatted value.
 */
public class HorizontalSemiLine extends IlvChartDecoration {

  private Double YPoint = null;
  private double YValue;
  private double XValue;
  private IlvMarker midleMarker;
  private IlvStyle fillStyle;
  protected boolean showMarker = false;
  protected boolean showLable = true;
  private Color chartBackground;

  protected DecimalFormat decimalFormat;

  String prefix;

  public HorizontalSemiLine(Paint fillPaint, DecimalFormat df) {
    super();
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    midleMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
  }

  /**
   * stroke draws the line. chartBackground becomes the text colour over the label box.
   */
  public HorizontalSemiLine(Paint fillPaint, DecimalFormat df, double y, double x, Stroke stroke,
      Color chartBackground, boolean showLastValue, String prefix) {
    super();
    fillStyle = new IlvStyle(stroke, fillPaint, fillPaint);
    midleMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
    YValue = y;
    XValue = x;
    showMarker = false;
    this.chartBackground = chartBackground;
    this.showLable = showLastValue;
    this.prefix = prefix;
  }

  public void setChartBackground(Color color) {
    this.chartBackground = color;
  }

  public void setShowLastValue(boolean showLastValue) {
    this.showLable = showLastValue;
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
    // The Stroke given to the constructor is not carried into the new style.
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

    // converts YValue and XValue to screen coordinates.
    int y = getChart().getYScale(0).toPoint(YValue).y;
    // XValue goes through the X scale, YValue through Y scale 0.
    int x = getChart().getXScale().toPoint(XValue).x;

    // the line starts right of the plot area: nothing to draw.
    if (r.getMaxX() < x)
      return;

    if (y < r.getMaxY()) {
      // The size check uses the full plot width, although the line starts at x.
      if(!DrawingDecoration.areRegularSize( r.getMinX(), y, r.getMaxX(), y)) {
        return;
      }
      // draws the line
      style.drawLine(g, x, y, r.getMaxX(), y);

      if (showLable) {
        // The text uses the label format of Y scale 1, so the chart needs a second Y scale with a
        // format. A null prefix prints as "null".
        String yValue = prefix + " " + chart.getYScale(1).getLabelFormat().formatValue(YValue);
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(yValue, g);
        // Right-aligned box whose bottom is 1 px above the line. At y=200 with text 12 high, the
        // box spans 187 to 199.
        style.fillRect(g, (int) (r.getMaxX() - bounds.getWidth()), y - (int) bounds.getHeight() - 1, (int) bounds.getWidth(),
            (int) bounds.getHeight());

        g.setColor(chartBackground);
        // Drawn in the background colour so the text reads as cut out of the box. The baseline
        // sits 4 px above the line.
        g.drawString(yValue, (int) (r.getMaxX() - bounds.getWidth()), y - 4);
      }
    }

    YPoint = new Double(y);

    // draws the square in the middle of the line.
    if (showMarker) {
      int mx = (int) ((plotRect.getMaxX() + plotRect.getMinX())) / 2;
      midleMarker.draw(g, mx, y, 2, fillStyle);
    }
  }

  /** * @return The color and value of this line. */

  public Object[] getParameters() {
    // Reports the fill colour. Both constructors and setColor set fill and stroke to the same
    // paint.
    return new Object[] { "" + fillStyle.getFillColor().getRGB(), new Double( //$NON-NLS-1$
        YValue) };
  }

  /** * Sets YValue and XValue; negative y values are ignored. */

  public void setValue(double yValue, double xValue) {
    // A negative yValue is dropped whole, and xValue with it.
    if (yValue >= 0) {
      Double old = YPoint;
      this.YValue = yValue;
      this.XValue = xValue;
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

package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;

import it.milevo.app.charting.application.util.DrawingDecoration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;

/**
 * Horizontal decoration marking one value of Y scale 0 across the whole plot width. It can show a
 * value label at the right edge and a square marker at mid-width.
 */
public class HorizontalLine extends IlvChartDecoration {

  /**
   * Last screen y of the line in pixels, or null until it is placed. setPoint and setValue make
   * the line visible only when this goes from null to set.
   */
  private Double YPoint = null;
  private double YValue;
  private IlvMarker midleMarker;
  private IlvStyle fillStyle;
  private Font stringFont = new Font("Dialog", Font.PLAIN, 10); //$NON-NLS-1$
  protected boolean showMarker = true;
  protected boolean showLable = true;
  protected boolean hatching = false;
  protected int lineWidth = 1;
  protected DecimalFormat decimalFormat;

  public HorizontalLine(Paint fillPaint, DecimalFormat df) {
    super();
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    midleMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
  }

  /**
   * Builds a line already placed at y, with the marker hidden. width is used as given; only
   * setLineWidth enforces the range 1 to 4.
   */
  public HorizontalLine(Paint fillPaint, DecimalFormat df, double y, boolean isHatching, int width) {
    super();
    midleMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
    YValue = y;
    showMarker = false;
    hatching = isHatching;
    lineWidth = width;
    if (isHatching) {
      // pattern; qui le linee sono lunghe 5 pixels
      float[] dash = new float[1];
      dash[0] = 5f;
      // A one-element dash array alternates 5 px drawn and 5 px blank. The value 10 is the miter
      // limit.
      BasicStroke myStroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
      fillStyle = new IlvStyle(myStroke, fillPaint, fillPaint);
    }
    else {
      fillStyle = new IlvStyle(width, fillPaint);
    }
  }

  public void setPoint(Point dp) {
    Double old = YPoint;
    if (dp != null) {
      YPoint = new Double(dp.getY());
      // Keeps the data value, not just the pixel, so later redraws follow changes of scale.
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
    // Rebuilds the stroke so the current hatching and width are kept. There is no repaint here, so
    // the change shows on the next redraw.
    if (hatching) {
      // pattern; qui le linee sono lunghe 5 pixels
      float[] dash = new float[1];
      dash[0] = 5f;
      BasicStroke myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
      fillStyle = new IlvStyle(myStroke, color, color);
    }
    else {
      fillStyle = new IlvStyle(lineWidth, color);
    }
  }

  /** * gets the color of the line. */

  public Color getColor() {
    return ((Color) fillStyle.getStrokeColor());
  }

  public void setHatching(boolean h) {
    hatching = h;
    if (hatching) {
      // pattern; qui le linee sono lunghe 5 pixels
      float[] dash = new float[1];
      dash[0] = 5f;
      BasicStroke myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
      // Reuses the current colour. hatching must already be updated, because it picks the branch.
      fillStyle = new IlvStyle(myStroke, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
    }
    else {
      fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
    }
  }

  public boolean getHatching() {
    return hatching;
  }

  public void setLineWidth(int w) throws IllegalArgumentException {
    // Accepted widths are 1 to 4, the range the BeanInfo error message states. lineWidth is stored
    // before the style is rebuilt because the stroke reads it.
    if ((w <= 0) || (w >= 5)) {
      throw new IllegalArgumentException();
    }
    lineWidth = w;
    if (hatching) {
      // pattern; qui le linee sono lunghe 5 pixels
      float[] dash = new float[1];
      dash[0] = 5f;
      BasicStroke myStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
      fillStyle = new IlvStyle(myStroke, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
    }
    else {
      fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
    }
  }

  public int getLineWidth() {
    return lineWidth;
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
    // Hit band of 5 px: a line at y=100 matches 98 to 102 inclusive.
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
    g.setFont(stringFont);

    // gets the graphic bound of the chart.
    Rectangle plotRect = getChart().getChartArea().getPlotRect();
    Rectangle r = plotRect.getBounds();

    // converts YValue to a screen coordinate.
    int y = getChart().getYScale(0).toPoint(YValue).y;

    // draws only when the line is above the bottom of the plot area.
    if (y < r.getMaxY()) {
      // Returning here leaves YPoint at its previous value.
      if(!DrawingDecoration.areRegularSize( r.getMinX(), y, r.getMaxX(), y)) {
        return;
      }
      // draws the line
      style.drawLine(g, r.getMinX(), y, r.getMaxX(), y);

      if (showLable) {
        FontMetrics fm = g.getFontMetrics();
        IlvValueFormat format = getChart().getYScale(0).getLabelFormat();
        String text = null;
        // The axis label format is preferred so the label matches the axis. decimalFormat is only
        // the fallback and must then be non-null.
        if (format != null) {
          text = format.formatValue(YValue);
        }
        else {
          text = decimalFormat.format(YValue);
        }
        int xs = (int) r.getMaxX();
        int w = fm.stringWidth(text) + 3;
        fm.getHeight();
        // Right-aligned with a 3 px margin and raised by lineWidth so the text clears the stroke.
        // With a plot right edge of 500 and text 40 wide, x = 500 - 43 = 457.
        g.drawString(text, xs - w, y - lineWidth);
      }
    }

    // Updated even when the line lies below the plot.
    YPoint = new Double(y);

    // *****draws the square in the middle of the line.*****
    if (showMarker) {
      // Integer midpoint: minX 50 and maxX 551 give 601 / 2 = 300.
      int mx = (int) ((plotRect.getMaxX() + plotRect.getMinX())) / 2;
      midleMarker.draw(g, mx, y, 2, fillStyle);
    }
  }

  /** * @return The color, value, hatching and line width of this line. */

  public Object[] getParameters() {
    // The colour goes out as its RGB int in decimal text, then the value, hatching and width.
    // Readers depend on this order.
    return new Object[] { "" + fillStyle.getStrokeColor().getRGB(), //$NON-NLS-1$
        new Double(YValue), new Boolean(hatching), new Integer(lineWidth) };
  }

  /** * Sets YValue. */

  public void setValue(double v) {
    Double old = YPoint;
    YValue = v;
    // Needs the decoration to be attached to a chart, because getChart() is used without a check.
    int y = getChart().getYScale(0).toPoint(YValue).y;
    YPoint = new Double(y);
    if (old == null) {
      setVisible(true);
    }
    repaint();
  }

  /** * Return YValue. */

  public double getValue() {
    // Rounds to 4 decimals: 1.234567 becomes 12345.67, then 12346, then 1.2346.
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

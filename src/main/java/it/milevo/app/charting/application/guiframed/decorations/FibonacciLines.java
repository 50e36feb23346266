/*
 * Draws a set of horizontal retracement lines across a chart's plot area, placed between a start
 * and an end value on the first Y scale. Each of ten ratios gives one level, start - (start - end)
 * * ratio, and a negative ratio switches that level off. The first two values are set from mouse
 * pixels (setStartPoint, setPoint) or directly (setStartValue, setEndValue), and the pivot setters
 * change the ratios from percent text. draw() turns values into pixels, paints lines, labels and
 * optional markers, and caches the level values and pixel positions that isOver and the getters
 * later read. Style setters rebuild one shared IlvStyle from the current colour, width and dash
 * flag.
 */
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

public class FibonacciLines extends IlvChartDecoration {

  // stringhe associate ai valori dei pivot
  protected String FIB_CONST0_STR = " - 0%";
  /**
   * Label suffixes appended after each level's formatted value; a disabled level has a null
   * suffix, and the four extra levels start with none.
   */
  protected String FIB_CONST1_STR = " - 23.6%";
  protected String FIB_CONST2_STR = " - 38.2%";
  protected String FIB_CONST3_STR = " - 50% ";
  protected String FIB_CONST4_STR = " - 61.8% ";
  protected String FIB_CONST5_STR = " - 100% ";
  protected String FIB_CONST6_STR;
  protected String FIB_CONST7_STR;
  protected String FIB_CONST8_STR;
  protected String FIB_CONST9_STR;
  // valori dei pivot, di default sono quelli tipici di fibonacci
  protected double FIB_CONST0 = 0;
  /**
   * Ratios stored as fractions of the start-to-end distance: 0 is the start value, 1 the end
   * value, and values above 1 extend past the end. A value below zero means the level is not
   * drawn; levels six to nine are off by default.
   */
  protected double FIB_CONST1 = 0.236;
  protected double FIB_CONST2 = 0.382;
  protected double FIB_CONST3 = 0.5;
  protected double FIB_CONST4 = 0.618;
  protected double FIB_CONST5 = 1;
  protected double FIB_CONST6 = -1;
  protected double FIB_CONST7 = -1;
  protected double FIB_CONST8 = -1;
  protected double FIB_CONST9 = -1;
  // punti in termini di pixel su canvas
  private Double YPointEnd = null;
  /**
   * Cached pixel Y of the start and end lines, null until a point has been placed; draw() rewrites
   * them on every paint. The matching double fields hold the same positions as values on the first
   * Y scale.
   */
  private double YValueEnd;
  private Double YPointStart = null;
  private double YValueStart;
  // Valori dei fib calcolati internamente
  protected double YValue0;
  /**
   * Level values worked out by the last draw(); isOver reads them, so they only match the screen
   * after at least one paint.
   */
  protected double YValue1;
  protected double YValue2;
  protected double YValue3;
  protected double YValue4;
  protected double YValue5;
  protected double YValue6;
  protected double YValue7;
  protected double YValue8;
  protected double YValue9;
  /**
   * One style used for every line and both markers; the colour is read back from its stroke colour
   * whenever the style is rebuilt.
   */
  private IlvStyle fillStyle;
  protected IlvChart mainChart;
  public IlvMarker startMarker;
  public IlvMarker endMarker;
  /**
   * When true, the start and end lines are always drawn and a square marker is painted on each at
   * the plot centre.
   */
  protected boolean showMarker = true;
  protected boolean showLable = true;
  protected boolean hatching = false;
  /**
   * Stroke width in pixels, also used as the gap between a line and the baseline of its label.
   */
  protected int lineWidth = 1;

  protected DecimalFormat decimalFormat;
  protected DecimalFormat percDecimalFormat;

  /**
   * Interactive form: keeps the default ratios, draws solid lines of width 1 and shows markers,
   * with no start or end value until points are placed.
   */
  public FibonacciLines(Paint fillPaint, IlvChart main, DecimalFormat df, DecimalFormat pdf) {
    fillStyle = new IlvStyle(fillPaint, fillPaint);
    mainChart = main;
    startMarker = IlvMarkerFactory.getSquareMarker();
    endMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
    percDecimalFormat = pdf;
  }

  /**
   * Restoring form: takes start and end values directly, turns markers off and, if values is
   * given, reads exactly ten ratios from it, so a shorter array throws
   * ArrayIndexOutOfBoundsException.
   */
  public FibonacciLines(Paint fillPaint, DecimalFormat df, double ys, double ye, boolean isHatching, int width,
      IlvChart main, double[] values, DecimalFormat pdf) {
    mainChart = main;
    startMarker = IlvMarkerFactory.getSquareMarker();
    endMarker = IlvMarkerFactory.getSquareMarker();
    decimalFormat = df;
    percDecimalFormat = pdf;

    YValueStart = ys;
    YValueEnd = ye;

    showMarker = false;

    hatching = isHatching;

    lineWidth = width;
    // Dashed stroke of 5 pixels on and 5 off, with the same pattern rebuilt by setColor,
    // setHatching and setLineWidth.
    if (isHatching) {
      float dash1[] = {5.0f};
      BasicStroke dashed = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
      fillStyle = new IlvStyle(dashed, fillPaint, fillPaint);
    } else {
      fillStyle = new IlvStyle(width, fillPaint);
    }

    if (values != null) {
      // Each ratio arrives as a fraction and its label is built from the percentage, so 0.618 is
      // stored as 0.618 and formatted from 61.8; any negative entry disables the level and clears
      // its label.
      if (values[0] >= 0) {
        FIB_CONST0 = values[0];
        FIB_CONST0_STR = " - " + percDecimalFormat.format(FIB_CONST0 * 100) + "%";
      } else {
        FIB_CONST0 = -1;
        FIB_CONST0_STR = null;
      } // if ... else

      if (values[1] >= 0) {
        FIB_CONST1 = values[1];
        FIB_CONST1_STR = " - " + percDecimalFormat.format(FIB_CONST1 * 100) + "%";
      } else {
        FIB_CONST1 = -1;
        FIB_CONST1_STR = null;
      } // if ... else

      if (values[2] >= 0) {
        FIB_CONST2 = values[2];
        FIB_CONST2_STR = " - " + percDecimalFormat.format(FIB_CONST2 * 100) + "%";
      } else {
        FIB_CONST2 = -1;
        FIB_CONST2_STR = null;
      } // if ... else

      if (values[3] >= 0) {
        FIB_CONST3 = values[3];
        FIB_CONST3_STR = " - " + percDecimalFormat.format(FIB_CONST3 * 100) + "%";
      } else {
        FIB_CONST3 = -1;
        FIB_CONST3_STR = null;
      } // if ... else

      if (values[4] >= 0) {
        FIB_CONST4 = values[4];
        FIB_CONST4_STR = " - " + percDecimalFormat.format(FIB_CONST4 * 100) + "%";
      } else {
        FIB_CONST4 = -1;
        FIB_CONST4_STR = null;
      } // if ... else

      if (values[5] >= 0) {
        FIB_CONST5 = values[5];
        FIB_CONST5_STR = " - " + percDecimalFormat.format(FIB_CONST5 * 100) + "%";
      } else {
        FIB_CONST5 = -1;
        FIB_CONST5_STR = null;
      } // if ... else

      if (values[6] >= 0) {
        FIB_CONST6 = values[6];
        FIB_CONST6_STR = " - " + percDecimalFormat.format(FIB_CONST6 * 100) + "%";
      } else {
        FIB_CONST6 = -1;
        FIB_CONST6_STR = null;
      } // if ... else

      if (values[7] >= 0) {
        FIB_CONST7 = values[7];
        FIB_CONST7_STR = " - " + percDecimalFormat.format(FIB_CONST7 * 100) + "%";
      } else {
        FIB_CONST7 = -1;
        FIB_CONST7_STR = null;
      } // if ... else

      if (values[8] >= 0) {
        FIB_CONST8 = values[8];
        FIB_CONST8_STR = " - " + percDecimalFormat.format(FIB_CONST8 * 100) + "%";
      } else {
        FIB_CONST8 = -1;
        FIB_CONST8_STR = null;
      } // if ... else

      if (values[9] >= 0) {
        FIB_CONST9 = values[9];
        FIB_CONST9_STR = " - " + percDecimalFormat.format(FIB_CONST9 * 100) + "%";
      } else {
        FIB_CONST9 = -1;
        FIB_CONST9_STR = null;
      } // if ... else

    } // if

  } // FibonacciLines

  /**
   * Converts the pixel to a value with the first Y scale, then repaints; the decoration becomes
   * visible only on the first call, when no start pixel existed before.
   */
  public void setStartPoint(Point dp) {
    Double old = YPointStart;
    YPointStart = new Double(dp.getY());
    YValueStart = (getChart().getYScale(0)).toValue(dp.x, dp.y);
    if (old == null) {
      setVisible(true);
    } // if
    repaint();
  }

  /**
   * Called while dragging: once a start exists each call moves only the end. Without a start, the
   * point becomes the start and, if no end exists either, the end is seeded 8 pixels lower on
   * screen so the two lines never coincide. A null point hides the decoration.
   */
  public void setPoint(Point dp) {
    if (dp != null) {
      if (YPointStart != null) {
        YPointEnd = new Double(dp.getY());
        YValueEnd = (getChart().getYScale(0)).toValue(dp.x, dp.y);
      } else {
        // Se il primo punto non è stato programmato, lo inizializza col punto dp che gli viene passato
        Double old = YPointStart;
        YPointStart = new Double(dp.getY());
        YValueStart = (getChart().getYScale(0)).toValue(dp.x, dp.y);
        if (YPointEnd == null) {
          YPointEnd = new Double(dp.getY() + 8);
          YValueEnd = (getChart().getYScale(0)).toValue(dp.x, dp.y + 8);
        }
        if (old == null) {
          setVisible(true);
        } // if
      }
    } else {
      setVisible(false);
    }
  }

  public Double getYPointStart() {
    return YPointStart;
  }

  public Double getYPointEnd() {
    return YPointEnd;
  }

  /**
   * Rebuilds the style with the current width and dash setting; it does not repaint, so the change
   * shows at the next paint.
   */
  public void setColor(Color color) {

    if (hatching) {
      float dash1[] = {5.0f};
      BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
      fillStyle = new IlvStyle(dashed, color, color);
    } else {
      fillStyle = new IlvStyle(lineWidth, color);
    }
  }

  public Color getColor() {
    return fillStyle.getStrokeColor();
  }

  /**
   * Keeps the current colour while switching between dashed and solid strokes, without repainting.
   */
  public void setHatching(boolean h) {
    hatching = h;
    if (hatching) {
      float dash1[] = {5.0f};
      BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
      fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
    } else {
      fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
    }
  }

  public boolean getHatching() {
    return hatching;
  }

  /**
   * Accepts widths 1 to 4 only; any other value, including 0, throws IllegalArgumentException and
   * leaves the style unchanged.
   */
  public void setLineWidth(int w) throws IllegalArgumentException {
    if ((w > 0) && (w < 5)) {
      lineWidth = w;
      if (hatching) {
        float dash1[] = {5.0f};
        BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
        fillStyle = new IlvStyle(dashed, fillStyle.getStrokeColor(), fillStyle.getStrokeColor());
      } else {
        fillStyle = new IlvStyle(lineWidth, fillStyle.getStrokeColor());
      }
    } else
      throw new IllegalArgumentException();
  }

  public int getLineWidth() {
    return lineWidth;
  }

  /**
   * Parses a percentage, so "38.2" becomes 0.382 and the label is rebuilt from the parsed number.
   * Text that does not parse, such as the "#" returned by getPivot0 for an off level, disables the
   * level instead, and in that case no repaint is requested.
   */
  public void setPivot0(String pivot0) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot0);
    } catch (Exception e) {
      perc = null;
      FIB_CONST0 = -1;
      FIB_CONST0_STR = null;
    }
    if (perc != null) {
      FIB_CONST0 = perc.doubleValue() / 100;
      FIB_CONST0_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Returns "#" for an off level, otherwise the ratio as a percentage, so 0.5 comes back formatted
   * from 50.
   */
  public String getPivot0() {
    if (FIB_CONST0 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST0 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the second level.
   */
  public void setPivot1(String pivot1) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot1);
    } catch (Exception e) {
      perc = null;
      FIB_CONST1 = -1;
      FIB_CONST1_STR = null;
    }
    if (perc != null) {
      FIB_CONST1 = perc.doubleValue() / 100;
      FIB_CONST1_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the second level, or "#" when it is off.
   */
  public String getPivot1() {
    if (FIB_CONST1 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST1 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the third level.
   */
  public void setPivot2(String pivot2) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot2);
    } catch (Exception e) {
      perc = null;
      FIB_CONST2 = -1;
      FIB_CONST2_STR = null;
    }
    if (perc != null) {
      FIB_CONST2 = perc.doubleValue() / 100;
      FIB_CONST2_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the third level, or "#" when it is off.
   */
  public String getPivot2() {
    if (FIB_CONST2 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST2 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the fourth level.
   */
  public void setPivot3(String pivot3) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot3);
    } catch (Exception e) {
      perc = null;
      FIB_CONST3 = -1;
      FIB_CONST3_STR = null;
    }
    if (perc != null) {
      FIB_CONST3 = perc.doubleValue() / 100;
      FIB_CONST3_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the fourth level, or "#" when it is off.
   */
  public String getPivot3() {
    if (FIB_CONST3 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST3 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the fifth level.
   */
  public void setPivot4(String pivot4) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot4);
    } catch (Exception e) {
      perc = null;
      FIB_CONST4 = -1;
      FIB_CONST4_STR = null;
    }
    if (perc != null) {
      FIB_CONST4 = perc.doubleValue() / 100;
      FIB_CONST4_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the fifth level, or "#" when it is off.
   */
  public String getPivot4() {
    if (FIB_CONST4 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST4 * 100);
  }

  /**
   * Same parse rules as setPivot0; because draw() treats a ratio of exactly 1.0 here as the end
   * line itself, any other value adds a separate line.
   */
  public void setPivot5(String pivot5) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot5);
    } catch (Exception e) {
      perc = null;
      FIB_CONST5 = -1;
      FIB_CONST5_STR = null;
    }
    if (perc != null) {
      FIB_CONST5 = perc.doubleValue() / 100;
      FIB_CONST5_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the sixth level, or "#" when it is off.
   */
  public String getPivot5() {
    if (FIB_CONST5 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST5 * 100);
  }

  /**
   * Same parse rules as setPivot0; this and the following three levels are off until given a
   * ratio.
   */
  public void setPivot6(String pivot6) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot6);
    } catch (Exception e) {
      perc = null;
      FIB_CONST6 = -1;
      FIB_CONST6_STR = null;
    }
    if (perc != null) {
      FIB_CONST6 = perc.doubleValue() / 100;
      FIB_CONST6_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the seventh level, or "#" when it is off.
   */
  public String getPivot6() {
    if (FIB_CONST6 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST6 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the eighth level.
   */
  public void setPivot7(String pivot7) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot7);
    } catch (Exception e) {
      perc = null;
      FIB_CONST7 = -1;
      FIB_CONST7_STR = null;
    }
    if (perc != null) {
      FIB_CONST7 = perc.doubleValue() / 100;
      FIB_CONST7_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the eighth level, or "#" when it is off.
   */
  public String getPivot7() {
    if (FIB_CONST7 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST7 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the ninth level.
   */
  public void setPivot8(String pivot8) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot8);
    } catch (Exception e) {
      perc = null;
      FIB_CONST8 = -1;
      FIB_CONST8_STR = null;
    }
    if (perc != null) {
      FIB_CONST8 = perc.doubleValue() / 100;
      FIB_CONST8_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the ninth level, or "#" when it is off.
   */
  public String getPivot8() {
    if (FIB_CONST8 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST8 * 100);
  }

  /**
   * Same parse rules as setPivot0, applied to the tenth level.
   */
  public void setPivot9(String pivot9) {
    Number perc = null;
    try {
      perc = percDecimalFormat.parse(pivot9);
    } catch (Exception e) {
      perc = null;
      FIB_CONST9 = -1;
      FIB_CONST9_STR = null;
    }
    if (perc != null) {
      FIB_CONST9 = perc.doubleValue() / 100;
      FIB_CONST9_STR = " - " + percDecimalFormat.format(perc) + "%";
      repaint();
    }
  }

  /**
   * Percentage text of the tenth level, or "#" when it is off.
   */
  public String getPivot9() {
    if (FIB_CONST9 < 0)
      return "#";
    else
      return percDecimalFormat.format(FIB_CONST9 * 100);
  }

  /**
   * Turns markers back on, which also forces the start and end lines to be drawn whatever their
   * ratios.
   */
  public void restartDraw() {
    showMarker = true;
    repaint();
  }

  /**
   * Hides markers; afterwards the start and end lines show only while the first ratio is exactly 0
   * and the sixth exactly 1.
   */
  public void stopDraw() {
    showMarker = false;
    repaint();
  }

  /**
   * Hit test on the Y axis only: the point counts as over the decoration when it lies within 2
   * pixels of the start line, the end line or any cached level, whatever its X position.
   */
  public boolean isOver(Point p) {
    (getChart().getYScale(0)).toValue(p.x, p.y);
    if ((isOverStart(p)) || (isOverEnd(p)))
      return true;

    boolean overP0 = false;
    boolean overP1 = false;
    boolean overP2 = false;
    boolean overP3 = false;
    boolean overP4 = false;
    boolean overP5 = false;
    boolean overP6 = false;
    boolean overP7 = false;
    boolean overP8 = false;
    boolean overP9 = false;
    int tolleranza = 2;

    // Levels are converted from the values saved by the last draw(), not recomputed from the
    // ratios.
    Point point0 = (getChart().getYScale(0)).toPoint(YValue0);
    Point point1 = (getChart().getYScale(0)).toPoint(YValue1);
    Point point2 = (getChart().getYScale(0)).toPoint(YValue2);
    Point point3 = (getChart().getYScale(0)).toPoint(YValue3);
    Point point4 = (getChart().getYScale(0)).toPoint(YValue4);
    Point point5 = (getChart().getYScale(0)).toPoint(YValue5);
    Point point6 = (getChart().getYScale(0)).toPoint(YValue6);
    Point point7 = (getChart().getYScale(0)).toPoint(YValue7);
    Point point8 = (getChart().getYScale(0)).toPoint(YValue8);
    Point point9 = (getChart().getYScale(0)).toPoint(YValue9);
    if ((p.y >= (point0.y - tolleranza)) && (p.y <= (point0.y + tolleranza)))
      overP0 = true;
    if ((p.y >= (point1.y - tolleranza)) && (p.y <= (point1.y + tolleranza)))
      overP1 = true;
    if ((p.y >= (point2.y - tolleranza)) && (p.y <= (point2.y + tolleranza)))
      overP2 = true;
    if ((p.y >= (point3.y - tolleranza)) && (p.y <= (point3.y + tolleranza)))
      overP3 = true;
    if ((p.y >= (point3.y - tolleranza)) && (p.y <= (point3.y + tolleranza)))
      overP3 = true;
    if ((p.y >= (point4.y - tolleranza)) && (p.y <= (point4.y + tolleranza)))
      overP4 = true;
    if ((p.y >= (point5.y - tolleranza)) && (p.y <= (point5.y + tolleranza)))
      overP5 = true;
    if ((p.y >= (point6.y - tolleranza)) && (p.y <= (point6.y + tolleranza)))
      overP6 = true;
    if ((p.y >= (point7.y - tolleranza)) && (p.y <= (point7.y + tolleranza)))
      overP7 = true;
    if ((p.y >= (point8.y - tolleranza)) && (p.y <= (point8.y + tolleranza)))
      overP8 = true;
    if ((p.y >= (point9.y - tolleranza)) && (p.y <= (point9.y + tolleranza)))
      overP9 = true;

    // Any single match is enough; for example a click at pixel 141 hits a level drawn at 143 but
    // not one at 144.
    if ((overP0) || (overP1) || (overP2) || (overP3) || (overP4) ||
        (overP5) || (overP6) || (overP7) || (overP8) || (overP9))
      return true;
    else
      return false;
  }

  /**
   * True when the point is within 2 pixels above or below the start line, so a band 5 pixels tall.
   */
  public boolean isOverStart(Point p) {
    Point pointStart = (getChart().getYScale(0)).toPoint(YValueStart);
    if ((p.y >= pointStart.y - 2) && (p.y <= pointStart.y + 2))
      return true;
    else
      return false;
  }

  /**
   * Same 5-pixel band test as isOverStart, around the end line.
   */
  public boolean isOverEnd(Point p) {
    Point pointEnd = (getChart().getYScale(0)).toPoint(YValueEnd);
    if ((p.y >= pointEnd.y - 2) && (p.y <= pointEnd.y + 2))
      return true;
    else
      return false;
  }


  /**
   * Paints in order: start line, end line, then each enabled level; a level is skipped when its
   * pixel is at or below the bottom edge of the plot area. Labels use the Y scale's own label
   * format when it has one, and decimalFormat otherwise.
   */
  public void draw(Graphics g) {
    IlvChart chart = getChart();
    if (chart == null)
      return;
    IlvStyle style = fillStyle;
    g.setFont(new Font("Dialog", Font.PLAIN, 10));
    Rectangle plotRect = getChart().getChartArea().getPlotRect();
    Rectangle r = plotRect.getBounds();
    FontMetrics fm = g.getFontMetrics();

    // The start line handles ratio 0 itself: it is drawn when the first ratio is exactly 0 or
    // markers are on, and labelled only in the first case.
    int y = (getChart().getYScale(0)).toPoint(YValueStart).y;
    IlvValueFormat format = getChart().getYScale(0).getLabelFormat();
    if (y < r.getMaxY()) {
      // A rejected start line ends the whole paint, so the end line, markers and levels are not
      // drawn either.
      if (!DrawingDecoration.areRegularSize(r.getMinX(), y, r.getMaxX(), y))
        return;

      if ((FIB_CONST0 == 0.0) || (showMarker)) {
        style.drawLine(g, r.getMinX(), y, r.getMaxX(), y);
      } // if
      if ((showLable) && (FIB_CONST0 == 0.0)) {
        String text = null;
        if (format != null) {
          text = format.formatValue(YValueStart) + FIB_CONST0_STR;
        } else {
          text = decimalFormat.format(YValueStart) + FIB_CONST0_STR;
        }
        // Labels are right-aligned 3 pixels inside the plot's right edge, with the baseline
        // lineWidth pixels above the line.
        int xs = (int)r.getMaxX();
        int w = fm.stringWidth(text)+3;
        g.drawString(text, xs-w, y-lineWidth);
      }
    }
    // Stored even when the line was not drawn, so getYPointStart always reports the last computed
    // pixel.
    YPointStart = new Double(y);

    int mx = 0;
    if (showMarker) {
      // Markers sit at the horizontal centre of the plot; mx is only set here, and the end marker
      // below is drawn under the same condition.
      mx = (int) (plotRect.getMaxX() + plotRect.getMinX())/2;
      startMarker.draw(g, mx, y, 2, fillStyle);
    }
    y = (getChart().getYScale(0)).toPoint(YValueEnd).y;
    if (y < r.getMaxY()) {
      // Mirror of the start-line rule: the end line stands for a ratio of exactly 1 and carries
      // that level's label.
      if ((FIB_CONST5 == 1.0) || (showMarker)) {
        style.drawLine(g, r.getMinX(), y, r.getMaxX(), y);
      } // if
      if ((showLable) && (FIB_CONST5 == 1.0)) {
        String text = null;
        if (format != null) {
          text = format.formatValue(YValueEnd) + FIB_CONST5_STR;
        } else {
          text = decimalFormat.format(YValueEnd) + FIB_CONST5_STR;
        }
        int xs = (int)r.getMaxX();
        int w = fm.stringWidth(text)+3;
        g.drawString(text, xs-w, y-lineWidth);
      }
    }
    YPointEnd = new Double(y);
    if (showMarker) {
      endMarker.draw(g, mx, y, 2, fillStyle);
    }

    // A first ratio above zero gets its own line; with start 100, end 80 and ratio 0.1 that line
    // sits at 100 - 20 * 0.1 = 98.
    if (FIB_CONST0 > 0) {
      YValue0 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST0;
      int y0 = (getChart().getYScale(0)).toPoint(YValue0).y;
      if (y0 < r.getMaxY()) {
        style.drawLine(g, r.getMinX(), y0, r.getMaxX(), y0);
        if (showLable) {
          String text = null;
          if (format != null) {
            text = format.formatValue(YValue0) + FIB_CONST0_STR;
          } else {
            text = decimalFormat.format(YValue0) + FIB_CONST0_STR;
          }
          int xs = (int)r.getMaxX();
          int w = fm.stringWidth(text)+3;
          g.drawString(text, xs-w, y0-lineWidth);
        }

      }
    }

    // With start 100, end 80 and ratio 0.236 the level is 100 - 20 * 0.236 = 95.28, placed between
    // the two ends.
    if (FIB_CONST1 >= 0) {
    YValue1 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST1;
    int y1 = (getChart().getYScale(0)).toPoint(YValue1).y;
    if (y1 < r.getMaxY()) {
      style.drawLine(g, r.getMinX(), y1, r.getMaxX(), y1);
      if (showLable) {
        String text = null;
        if (format != null) {
          text = format.formatValue(YValue1) + FIB_CONST1_STR;
        } else {
          text = decimalFormat.format(YValue1) + FIB_CONST1_STR;
        }
        int xs = (int)r.getMaxX();
        int w = fm.stringWidth(text)+3;
        g.drawString(text, xs-w, y1-lineWidth);
      }
    }
    }

    // Same formula; ratio 0.382 on the 100-to-80 range gives 92.36.
    if (FIB_CONST2 >= 0) {
    YValue2 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST2;
    int y1 = (getChart().getYScale(0)).toPoint(YValue2).y;
    if (y1 < r.getMaxY()) {
      style.drawLine(g, r.getMinX(), y1, r.getMaxX(), y1);
      if (showLable) {
        String text = null;
        if (format != null) {
          text = format.formatValue(YValue2) + FIB_CONST2_STR;
        } else {
          text = decimalFormat.format(YValue2) + FIB_CONST2_STR;
        }
        int xs = (int)r.getMaxX();
        int w = fm.stringWidth(text)+3;
        g.drawString(text, xs-w, y1-lineWidth);
      }

    }
    }

    // Same formula; ratio 0.5 gives the midpoint, 90 on the 100-to-80 range.
    if (FIB_CONST3 >= 0) {
    YValue3 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST3;
    int y1 = (getChart().getYScale(0)).toPoint(YValue3).y;
    if (y1 < r.getMaxY()) {
      style.drawLine(g, r.getMinX(), y1, r.getMaxX(), y1);
      if (showLable) {
        String text = null;
        if (format != null) {
          text = format.formatValue(YValue3) + FIB_CONST3_STR;
        } else {
          text = decimalFormat.format(YValue3) + FIB_CONST3_STR;
        }
        int xs = (int)r.getMaxX();
        int w = fm.stringWidth(text)+3;
        g.drawString(text, xs-w, y1-lineWidth);
      }

    }
    }

    // Same formula; ratio 0.618 on the 100-to-80 range gives 87.64.
    if (FIB_CONST4 >= 0) {
    YValue4 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST4;
    int y1 = (getChart().getYScale(0)).toPoint(YValue4).y;
    if (y1 < r.getMaxY()) {
      style.drawLine(g, r.getMinX(), y1, r.getMaxX(), y1);
      if (showLable) {
        String text = null;
        if (format != null) {
          text = format.formatValue(YValue4) + FIB_CONST4_STR;
        } else {
          text = decimalFormat.format(YValue4) + FIB_CONST4_STR;
        }
        int xs = (int)r.getMaxX();
        int w = fm.stringWidth(text)+3;
        g.drawString(text, xs-w, y1-lineWidth);
      }

    }
    }

    // Ratio 1.0 is left to the end line above; any other positive ratio draws here, so 1.618 on
    // the 100-to-80 range lands past the end at 67.64.
    if ((FIB_CONST5 > 0) && (FIB_CONST5 != 1.0)) {
      YValue5 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST5;
      int y5 = (getChart().getYScale(0)).toPoint(YValue5).y;
      if (y5 < r.getMaxY()) {
        style.drawLine(g, r.getMinX(), y5, r.getMaxX(), y5);
        if (showLable) {
          String text = null;
          if (format != null) {
            text = format.formatValue(YValue5) + FIB_CONST5_STR;
          } else {
            text = decimalFormat.format(YValue5) + FIB_CONST5_STR;
          }
          int xs = (int)r.getMaxX();
          int w = fm.stringWidth(text)+3;
          g.drawString(text, xs-w, y5-lineWidth);
        }
      }
    }

    // Extra levels use the same formula and are drawn only once given a ratio of zero or more.
    if (FIB_CONST6 >= 0) {
      YValue6 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST6;
      int y6 = (getChart().getYScale(0)).toPoint(YValue6).y;
      if (y6 < r.getMaxY()) {
        style.drawLine(g, r.getMinX(), y6, r.getMaxX(), y6);
        if (showLable) {
          String text = null;
          if (format != null) {
            text = format.formatValue(YValue6) + FIB_CONST6_STR;
          } else {
            text = decimalFormat.format(YValue6) + FIB_CONST6_STR;
          }
          int xs = (int)r.getMaxX();
          int w = fm.stringWidth(text)+3;
          g.drawString(text, xs-w, y6-lineWidth);
        }
      }
    }

    // Same rule as the seventh level, for the eighth.
    if (FIB_CONST7 >= 0) {
      YValue7 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST7;
      int y7 = (getChart().getYScale(0)).toPoint(YValue7).y;
      if (y7 < r.getMaxY()) {
        style.drawLine(g, r.getMinX(), y7, r.getMaxX(), y7);
        if (showLable) {
          String text = null;
          if (format != null) {
            text = format.formatValue(YValue7) + FIB_CONST7_STR;
          } else {
            text = decimalFormat.format(YValue7) + FIB_CONST7_STR;
          }
          int xs = (int)r.getMaxX();
          int w = fm.stringWidth(text)+3;
          g.drawString(text, xs-w, y7-lineWidth);
        }
      }
    }

    // Same rule as the seventh level, for the ninth.
    if (FIB_CONST8 >= 0) {
      YValue8 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST8;
      int y8 = (getChart().getYScale(0)).toPoint(YValue8).y;
      if (y8 < r.getMaxY()) {
        style.drawLine(g, r.getMinX(), y8, r.getMaxX(), y8);
        if (showLable) {
          String text = null;
          if (format != null) {
            text = format.formatValue(YValue8) + FIB_CONST8_STR;
          } else {
            text = decimalFormat.format(YValue8) + FIB_CONST8_STR;
          }
          int xs = (int)r.getMaxX();
          int w = fm.stringWidth(text)+3;
          g.drawString(text, xs-w, y8-lineWidth);
        }
      }
    }

    // Same rule as the seventh level, for the tenth.
    if (FIB_CONST9 >= 0) {
      YValue9 = YValueStart - (YValueStart - YValueEnd) * FIB_CONST9;
      int y9 = (getChart().getYScale(0)).toPoint(YValue9).y;
      if (y9 < r.getMaxY()) {
        style.drawLine(g, r.getMinX(), y9, r.getMaxX(), y9);
        if (showLable) {
          String text = null;
          if (format != null) {
            text = format.formatValue(YValue9) + FIB_CONST9_STR;
          } else {
            text = decimalFormat.format(YValue9) + FIB_CONST9_STR;
          }
          int xs = (int)r.getMaxX();
          int w = fm.stringWidth(text)+3;
          g.drawString(text, xs-w, y9-lineWidth);
        }
      }
    }

  }// draw

  /**
   * Snapshot in a fixed order: colour RGB as text, start value, end value, hatching, width, then
   * the ten ratios with -1 for off levels. This matches the argument set of the restoring
   * constructor.
   */
  public Object[] getParameters() {
    Object[] param = {"" + fillStyle.getStrokeColor().getRGB()
        , new Double(YValueStart)
        , new Double(YValueEnd)
        , new Boolean(hatching)
        , new Integer(lineWidth)
        , new Double(FIB_CONST0)
        , new Double(FIB_CONST1)
        , new Double(FIB_CONST2)
        , new Double(FIB_CONST3)
        , new Double(FIB_CONST4)
        , new Double(FIB_CONST5)
        , new Double(FIB_CONST6)
        , new Double(FIB_CONST7)
        , new Double(FIB_CONST8)
        , new Double(FIB_CONST9)
    };
    return param;
  }

  /**
   * Negative values are ignored; otherwise the pixel cache is refreshed from the new value, and
   * the decoration is shown if no start had been placed before.
   */
  public void setStartValue(double v) {
    if (v >= 0) {
      Double old = YPointStart;
      YValueStart = v;
      int y = (getChart().getYScale(0)).toPoint(YValueStart).y;
      YPointStart = new Double(y);
      if (old == null) {
        setVisible(true);
      } // if
      repaint();
    }
  }

  /**
   * Rounds to four decimals: 92.36125 becomes 923612.5, rounds to 923613 and returns 92.3613.
   */
  public double getStartValue() {
    double temp = YValueStart*10000;
    long t = Math.round(temp);
    temp = new Double(new Long(t).doubleValue())/10000;
    return temp;
  }

  /**
   * Same rules as setStartValue, for the end line.
   */
  public void setEndValue(double v) {
    if (v >= 0) {
      Double old = YPointEnd;
      YValueEnd = v;
      int y = (getChart().getYScale(0)).toPoint(YValueEnd).y;
      YPointEnd = new Double(y);
      if (old == null) {
        setVisible(true);
      } // if
      repaint();
    }
  }

  /**
   * Same four-decimal rounding as getStartValue, applied to the end value.
   */
  public double getEndValue() {
    double temp = YValueEnd*10000;
    long t = Math.round(temp);
    temp = new Double(new Long(t).doubleValue())/10000;
    return temp;
  }

  /**
   * Controls every level label, including those on the start and end lines, and repaints at once.
   */
  public void setShowLabel(boolean b) {
    showLable = b;
    repaint();
  }

  public boolean getShowLabel() {
    return showLable;
  }

}

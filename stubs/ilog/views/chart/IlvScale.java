// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.util.IlvDoubleArray;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The scale of an axis: maps data values to pixels of the chart's plot rectangle and back (through
 * the visible range and the axis transformer), computes its steps and labels, holds annotations.
 */
public class IlvScale {
  private IlvChart chart;
  private IlvAxis axis;
  private IlvValueFormat labelFormat;
  private Font labelFont = new Font("Dialog", Font.PLAIN, 10);
  /** Null: the chart's foreground. */
  private Color foreground;
  private boolean visible = true;
  private boolean minorTickVisible = true;
  private int skipLabelMode;
  private IlvStepsDefinition stepsDefinition;
  private final List<IlvScaleAnnotation> annotations = new ArrayList<IlvScaleAnnotation>();

  public IlvScale() {
    setStepsDefinition(new IlvDefaultStepsDefinition());
  }

  void attach(IlvChart chart, IlvAxis axis) {
    this.chart = chart;
    this.axis = axis;
    if (axis != null && axis.isYAxis() && labelFormat == null) labelFormat = IlvDefaultStepsDefinition.NUMBER_FORMAT;
  }

  public IlvChart getChart() { return chart; }

  public IlvAxis getAxis() { return axis; }

  void repaint() {
    if (chart != null) chart.repaint();
  }

  private boolean horizontal() {
    return axis == null || axis.isXAxis();
  }

  private Rectangle plotRect() {
    return chart != null ? chart.getChartArea().getPlotRect() : new Rectangle(0, 0, 0, 0);
  }

  private double transformed(double v) {
    try {
      return axis == null ? v : axis.transform(v);
    } catch (IlvAxisTransformerException e) {
      return Double.NaN;
    }
  }

  private double inverseTransformed(double v) {
    try {
      return axis == null ? v : axis.inverseTransform(v);
    } catch (IlvAxisTransformerException e) {
      return Double.NaN;
    }
  }

  /** Pixel coordinate (x for the x scale, y for a y scale) of the value, unrounded. */
  public double toDisplay(double value) {
    Rectangle r = plotRect();
    if (axis == null) return horizontal() ? r.x : r.y + r.height;
    double t0 = transformed(axis.getVisibleMin());
    double t1 = transformed(axis.getVisibleMax());
    double f = t1 == t0 ? 0 : (transformed(value) - t0) / (t1 - t0);
    return horizontal() ? r.x + f * r.width : r.y + r.height - f * r.height;
  }

  /** Value at the pixel coordinate (x for the x scale, y for a y scale). */
  public double fromDisplay(double coord) {
    Rectangle r = plotRect();
    if (axis == null) return 0;
    double f;
    if (horizontal()) f = r.width == 0 ? 0 : (coord - r.x) / r.width;
    else f = r.height == 0 ? 0 : (r.y + r.height - coord) / r.height;
    double t0 = transformed(axis.getVisibleMin());
    double t1 = transformed(axis.getVisibleMax());
    return inverseTransformed(t0 + f * (t1 - t0));
  }

  /** The point of the value on the scale: on the bottom of the plot for x, on its right for y. */
  public Point toPoint(double value) {
    Rectangle r = plotRect();
    long c = Math.round(toDisplay(value));
    int ci = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, c));
    return horizontal() ? new Point(ci, r.y + r.height) : new Point(r.x + r.width, ci);
  }

  public double toValue(int x, int y) {
    return fromDisplay(horizontal() ? x : y);
  }

  // ---- steps and labels

  public IlvStepsDefinition getStepsDefinition() { return stepsDefinition; }

  public void setStepsDefinition(IlvStepsDefinition def) {
    this.stepsDefinition = def;
    if (def != null) def.setScale(this);
    repaint();
  }

  public void setStepUnit(Double step, Double subStep) {
    if (!(stepsDefinition instanceof IlvDefaultStepsDefinition)) setStepsDefinition(new IlvDefaultStepsDefinition());
    ((IlvDefaultStepsDefinition) stepsDefinition).setStepUnit(step, subStep);
    repaint();
  }

  private IlvDataInterval range() {
    return axis != null ? axis.getVisibleRange() : new IlvDataInterval();
  }

  public IlvDoubleArray getStepValues() {
    return stepsDefinition != null ? stepsDefinition.computeSteps(range()) : new IlvDoubleArray();
  }

  public IlvDoubleArray getSubStepValues() {
    return stepsDefinition != null ? stepsDefinition.computeSubSteps(range()) : new IlvDoubleArray();
  }

  public int getLabelCount() { return getStepValues().size(); }

  public double getLabelValue(int i) { return getStepValues().get(i); }

  public String computeLabel(double value) {
    if (labelFormat != null) return labelFormat.formatValue(value);
    return stepsDefinition != null ? stepsDefinition.computeLabel(value) : String.valueOf(value);
  }

  public IlvValueFormat getLabelFormat() { return labelFormat; }

  public void setLabelFormat(IlvValueFormat f) {
    this.labelFormat = f;
    repaint();
  }

  public Font getLabelFont() { return labelFont; }
  public void setLabelFont(Font f) { this.labelFont = f; repaint(); }
  public Color getForeground() { return foreground != null || chart == null ? foreground : chart.getForeground(); }
  public void setForeground(Color c) { this.foreground = c; repaint(); }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { this.visible = v; repaint(); }
  public boolean isMinorTickVisible() { return minorTickVisible; }
  public void setMinorTickVisible(boolean v) { this.minorTickVisible = v; repaint(); }
  public int getSkipLabelMode() { return skipLabelMode; }
  public void setSkipLabelMode(int mode) { this.skipLabelMode = mode; repaint(); }

  // ---- annotations

  public void addAnnotation(IlvScaleAnnotation a) {
    if (!annotations.contains(a)) {
      annotations.add(a);
      a.setScale(this);
      repaint();
    }
  }

  public void removeAnnotation(IlvScaleAnnotation a) {
    if (annotations.remove(a)) {
      a.setScale(null);
      repaint();
    }
  }

  public IlvScaleAnnotation[] getAnnotations() {
    return annotations.toArray(new IlvScaleAnnotation[0]);
  }

  // ---- drawing

  void draw(Graphics g) {
    if (!visible || axis == null) return;
    Rectangle r = plotRect();
    g.setFont(labelFont);
    FontMetrics fm = g.getFontMetrics();
    g.setColor(getForeground());
    IlvDoubleArray steps = getStepValues();
    if (horizontal()) {
      int y = r.y + r.height;
      g.drawLine(r.x, y, r.x + r.width, y);
      int lastRight = Integer.MIN_VALUE;
      for (int i = 0; i < steps.size(); i++) {
        int x = (int) Math.round(toDisplay(steps.get(i)));
        g.drawLine(x, y, x, y + 4);
        String s = computeLabel(steps.get(i));
        int left = x - fm.stringWidth(s) / 2;
        // a label that would overlap the previous one is left out
        if (left < lastRight + 6) continue;
        g.drawString(s, left, y + 4 + fm.getAscent());
        lastRight = left + fm.stringWidth(s);
      }
      for (IlvScaleAnnotation a : getAnnotations()) {
        int x = (int) Math.round(toDisplay(a.getValue()));
        a.getLabelRenderer().paintLabel(g, a.getLabel(), x, y + 2);
      }
    } else {
      // the first y scale stands left of the plot, the others right of it
      boolean right = chart.getYScale(0) != this;
      int x = right ? r.x + r.width : r.x;
      int tick = right ? 4 : -4;
      g.drawLine(x, r.y, x, r.y + r.height);
      for (int i = 0; i < steps.size(); i++) {
        int y = (int) Math.round(toDisplay(steps.get(i)));
        g.drawLine(x, y, x + tick, y);
        String s = computeLabel(steps.get(i));
        g.drawString(s, right ? x + 6 : x - 6 - fm.stringWidth(s), y + fm.getAscent() / 2);
      }
      for (IlvScaleAnnotation a : getAnnotations()) {
        int y = (int) Math.round(toDisplay(a.getValue()));
        a.getLabelRenderer().paintLabel(g, a.getLabel(), x + 4, y - fm.getHeight() / 2);
      }
    }
  }
}

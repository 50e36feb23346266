// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Marks a value (a line) or a range (a band) of an axis across the plot. The axis index is -1 for
 * the x axis, else the index of a y axis.
 */
public class IlvDataIndicator extends IlvChartDecoration {
  private final int axisIndex;
  private double value;
  private IlvDataInterval range;
  private String text;
  private IlvStyle style = IlvStyle.createStroked(Color.gray);

  public IlvDataIndicator(int axisIndex, double value, String text) {
    this.axisIndex = axisIndex;
    this.value = value;
    this.text = text;
  }

  public IlvDataIndicator(int axisIndex, IlvDataInterval range, String text) {
    this.axisIndex = axisIndex;
    this.range = range;
    this.text = text;
  }

  public int getAxisIndex() { return axisIndex; }

  public double getValue() { return value; }

  public void setValue(double value) {
    this.value = value;
    this.range = null;
    repaint();
  }

  public IlvDataInterval getRange() { return range; }

  public void setRange(IlvDataInterval range) {
    this.range = range;
    repaint();
  }

  public String getText() { return text; }

  public void setText(String text) { this.text = text; repaint(); }

  public IlvStyle getStyle() { return style; }

  public void setStyle(IlvStyle style) {
    this.style = style;
    repaint();
  }

  public void draw(Graphics g) {
    IlvChart chart = getChart();
    if (chart == null || style == null) return;
    IlvScale scale = axisIndex < 0 ? chart.getXScale() : chart.getYScale(axisIndex);
    if (scale == null) return;
    Rectangle r = chart.getChartArea().getPlotRect();
    boolean x = axisIndex < 0;
    if (range != null) {
      double a = scale.toDisplay(range.getMin());
      double b = scale.toDisplay(range.getMax());
      if (x) style.renderShape(g, new java.awt.geom.Rectangle2D.Double(Math.min(a, b), r.y, Math.abs(b - a), r.height));
      else style.renderShape(g, new java.awt.geom.Rectangle2D.Double(r.x, Math.min(a, b), r.width, Math.abs(b - a)));
    } else {
      double c = scale.toDisplay(value);
      if (x) style.drawLine(g, c, r.y, c, r.y + r.height);
      else style.drawLine(g, r.x, c, r.x + r.width, c);
    }
  }
}

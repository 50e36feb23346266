// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.util.IlvDoubleArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/** Grid lines drawn across the plot at the steps of a scale. */
public class IlvGrid {
  private IlvChart chart;
  private IlvScale scale;
  private Paint majorPaint = Color.lightGray;
  private Paint minorPaint = Color.lightGray;
  private Stroke majorStroke = new java.awt.BasicStroke(1f);
  private Stroke minorStroke = new java.awt.BasicStroke(1f);
  private boolean majorLineVisible = true;
  private boolean minorLineVisible;
  private boolean visible = true;
  private int drawOrder = -1;

  public IlvGrid() {
  }

  public IlvChart getChart() { return chart; }

  void attach(IlvChart chart, IlvScale scale) {
    this.chart = chart;
    this.scale = scale;
  }

  private void repaint() {
    if (chart != null) chart.repaint();
  }

  public Paint getMajorPaint() { return majorPaint; }
  public void setMajorPaint(Paint p) { majorPaint = p; repaint(); }
  public Paint getMinorPaint() { return minorPaint; }
  public void setMinorPaint(Paint p) { minorPaint = p; repaint(); }
  public Stroke getMajorStroke() { return majorStroke; }
  public void setMajorStroke(Stroke s) { majorStroke = s; repaint(); }
  public Stroke getMinorStroke() { return minorStroke; }
  public void setMinorStroke(Stroke s) { minorStroke = s; repaint(); }
  public boolean isMajorLineVisible() { return majorLineVisible; }
  public void setMajorLineVisible(boolean v) { majorLineVisible = v; repaint(); }
  public boolean isMinorLineVisible() { return minorLineVisible; }
  public void setMinorLineVisible(boolean v) { minorLineVisible = v; repaint(); }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; repaint(); }
  public int getDrawOrder() { return drawOrder; }
  public void setDrawOrder(int order) { drawOrder = order; repaint(); }

  /** Draws the major and minor lines at the steps of the grid's scale. */
  public void draw(Graphics g) {
    if (chart == null || scale == null) return;
    if (majorLineVisible) draw(g, scale.getStepValues(), true);
    if (minorLineVisible) draw(g, scale.getSubStepValues(), false);
  }

  /** Draws one line across the plot for each value, as major or minor lines. */
  protected void draw(Graphics g, IlvDoubleArray values, boolean major) {
    if (chart == null) return;
    IlvScale s = scale != null ? scale : chart.getXScale();
    if (s == null || s.getAxis() == null) return;
    Rectangle r = chart.getChartArea().getPlotRect();
    Graphics2D g2 = (Graphics2D) g;
    Paint op = g2.getPaint();
    Stroke os = g2.getStroke();
    g2.setPaint(major ? majorPaint : minorPaint);
    g2.setStroke(major ? majorStroke : minorStroke);
    boolean vertical = s.getAxis().isXAxis();
    for (int i = 0; i < values.size(); i++) {
      double c = s.toDisplay(values.get(i));
      if (vertical) g2.draw(new Line2D.Double(c, r.y, c, r.y + r.height));
      else g2.draw(new Line2D.Double(r.x, c, r.x + r.width, c));
    }
    g2.setPaint(op);
    g2.setStroke(os);
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Graphics;

/** Something drawn over (or under) the plot of a chart. */
public abstract class IlvChartDecoration {
  private IlvChart chart;
  private boolean visible = true;
  private int drawOrder = 1;

  protected IlvChartDecoration() {
  }

  public IlvChart getChart() { return chart; }

  protected void setChart(IlvChart chart) { this.chart = chart; }

  public abstract void draw(Graphics g);

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) {
    if (this.visible == visible) return;
    this.visible = visible;
    repaint();
  }

  public int getDrawOrder() { return drawOrder; }

  public void setDrawOrder(int drawOrder) {
    this.drawOrder = drawOrder;
    repaint();
  }

  public void repaint() {
    if (chart != null) chart.getChartArea().repaint();
  }
}

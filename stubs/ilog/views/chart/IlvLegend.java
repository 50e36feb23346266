// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JComponent;

/** A legend panel of a chart (plain: holds its settings and paints its background). */
public class IlvLegend extends JComponent {
  private boolean movable = true;
  private boolean paintingBackground = true;
  private Dimension symbolSize = new Dimension(20, 10);

  public IlvLegend() {
    setLayout(new FlowLayout(FlowLayout.LEFT));
  }

  public boolean isMovable() { return movable; }
  public void setMovable(boolean movable) { this.movable = movable; }
  public boolean isPaintingBackground() { return paintingBackground; }
  public void setPaintingBackground(boolean b) { this.paintingBackground = b; repaint(); }
  public Dimension getSymbolSize() { return symbolSize; }
  public void setSymbolSize(Dimension d) { this.symbolSize = d; revalidate(); }

  protected void paintComponent(Graphics g) {
    if (paintingBackground && getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }
}

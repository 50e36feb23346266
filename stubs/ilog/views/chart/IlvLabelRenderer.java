// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.FontMetrics;
import java.awt.Rectangle;

/** Draws a label: text colour, background, opacity and font. */
public class IlvLabelRenderer {
  private Color color = Color.black;
  private Color background = Color.white;
  private boolean opaque;
  private Font font;

  public IlvLabelRenderer() {
  }

  public Color getColor() { return color; }
  public void setColor(Color color) { this.color = color; }
  public Color getBackground() { return background; }
  public void setBackground(Color background) { this.background = background; }
  public boolean isOpaque() { return opaque; }
  public void setOpaque(boolean opaque) { this.opaque = opaque; }
  public Font getFont() { return font; }
  public void setFont(Font font) { this.font = font; }

  /** Draws the text with its top-left corner at (x, y); returns the bounds used. */
  public Rectangle paintLabel(Graphics g, String text, int x, int y) {
    if (text == null) text = "";
    if (font != null) g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    Rectangle r = new Rectangle(x, y, fm.stringWidth(text) + 4, fm.getHeight());
    if (opaque && background != null) {
      g.setColor(background);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    g.setColor(color != null ? color : Color.black);
    g.drawString(text, x + 2, y + fm.getAscent());
    return r;
  }
}

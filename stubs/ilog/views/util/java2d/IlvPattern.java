// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.util.java2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * A hatch pattern paint: a small tile of the foreground drawn on the background (transparent when
 * null). The type picks the hatch: lines of 8 kinds cycling over the type number.
 */
public class IlvPattern implements Paint {
  private static final int TILE = 8;

  private final int type;
  private final Color foreground;
  private final Color background;
  private final TexturePaint texture;

  public IlvPattern(int type, Color foreground, Color background) {
    this.type = type;
    this.foreground = foreground;
    this.background = background;
    this.texture = new TexturePaint(tile(), new Rectangle2D.Double(0, 0, TILE, TILE));
  }

  public int getType() { return type; }

  public Color getForeground() { return foreground; }

  public Color getBackground() { return background; }

  private BufferedImage tile() {
    BufferedImage img = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    if (background != null) {
      g.setColor(background);
      g.fillRect(0, 0, TILE, TILE);
    }
    g.setColor(foreground != null ? foreground : Color.black);
    switch (Math.abs(type) % 8) {
      case 0: g.fillRect(0, 0, TILE, TILE); break;
      case 1: g.drawLine(0, TILE / 2, TILE, TILE / 2); break;
      case 2: g.drawLine(TILE / 2, 0, TILE / 2, TILE); break;
      case 3: g.drawLine(0, TILE - 1, TILE - 1, 0); break;
      case 4: g.drawLine(0, 0, TILE - 1, TILE - 1); break;
      case 5: g.drawLine(0, TILE / 2, TILE, TILE / 2); g.drawLine(TILE / 2, 0, TILE / 2, TILE); break;
      case 6: g.drawLine(0, TILE - 1, TILE - 1, 0); g.drawLine(0, 0, TILE - 1, TILE - 1); break;
      default: g.fillRect(0, 0, 1, 1); g.fillRect(TILE / 2, TILE / 2, 1, 1); break;
    }
    g.dispose();
    return img;
  }

  public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
    return texture.createContext(cm, deviceBounds, userBounds, xform, hints);
  }

  public int getTransparency() {
    return texture.getTransparency();
  }
}

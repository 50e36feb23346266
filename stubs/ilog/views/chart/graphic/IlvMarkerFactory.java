// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvStyle;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/** The standard markers. */
public final class IlvMarkerFactory {
  private IlvMarkerFactory() {
  }

  private abstract static class ShapeMarker implements IlvMarker {
    abstract Shape shape(int x, int y, int s);

    public void draw(Graphics g, int x, int y, int size, IlvStyle style) {
      if (style != null) style.renderShape(g, shape(x, y, size));
    }
  }

  private static final IlvMarker SQUARE = new ShapeMarker() {
    Shape shape(int x, int y, int s) {
      return new Rectangle2D.Double(x - s, y - s, 2 * s, 2 * s);
    }
  };

  private static final IlvMarker CIRCLE = new ShapeMarker() {
    Shape shape(int x, int y, int s) {
      return new Ellipse2D.Double(x - s, y - s, 2 * s, 2 * s);
    }
  };

  private static final IlvMarker DIAMOND = new ShapeMarker() {
    Shape shape(int x, int y, int s) {
      GeneralPath p = new GeneralPath();
      p.moveTo(x, y - s);
      p.lineTo(x + s, y);
      p.lineTo(x, y + s);
      p.lineTo(x - s, y);
      p.closePath();
      return p;
    }
  };

  private static final IlvMarker TRIANGLE = new ShapeMarker() {
    Shape shape(int x, int y, int s) {
      GeneralPath p = new GeneralPath();
      p.moveTo(x, y - s);
      p.lineTo(x + s, y + s);
      p.lineTo(x - s, y + s);
      p.closePath();
      return p;
    }
  };

  private static final IlvMarker PLUS = new ShapeMarker() {
    Shape shape(int x, int y, int s) {
      GeneralPath p = new GeneralPath();
      p.moveTo(x - s, y);
      p.lineTo(x + s, y);
      p.moveTo(x, y - s);
      p.lineTo(x, y + s);
      return p;
    }

    public void draw(Graphics g, int x, int y, int size, IlvStyle style) {
      if (style != null) style.drawLine(g, x - size, y, x + size, y);
      if (style != null) style.drawLine(g, x, y - size, x, y + size);
    }
  };

  private static final IlvMarker CROSS = new ShapeMarker() {
    Shape shape(int x, int y, int s) {
      return new Rectangle2D.Double(x, y, 0, 0);
    }

    public void draw(Graphics g, int x, int y, int size, IlvStyle style) {
      if (style != null) style.drawLine(g, x - size, y - size, x + size, y + size);
      if (style != null) style.drawLine(g, x - size, y + size, x + size, y - size);
    }
  };

  public static IlvMarker getSquareMarker() { return SQUARE; }
  public static IlvMarker getCircleMarker() { return CIRCLE; }
  public static IlvMarker getDiamondMarker() { return DIAMOND; }
  public static IlvMarker getTriangleMarker() { return TRIANGLE; }
  public static IlvMarker getPlusMarker() { return PLUS; }
  public static IlvMarker getCrossMarker() { return CROSS; }
}

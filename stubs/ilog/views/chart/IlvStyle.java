// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/** How shapes are drawn: an outline (stroke and its paint) and a fill paint, each on or off. */
public class IlvStyle implements Cloneable {
  private static final Stroke DEFAULT_STROKE = new BasicStroke(1f);

  private Stroke stroke = DEFAULT_STROKE;
  private Paint strokePaint;
  private Paint fillPaint;
  private boolean strokeOn;
  private boolean fillOn;

  /** A style that fills with the paint. */
  public IlvStyle(Paint fillPaint) {
    this.fillPaint = fillPaint;
    this.strokePaint = fillPaint;
    this.fillOn = true;
  }

  /** A style that outlines with the first paint and fills with the second. */
  public IlvStyle(Paint strokePaint, Paint fillPaint) {
    this.strokePaint = strokePaint;
    this.fillPaint = fillPaint;
    this.strokeOn = true;
    this.fillOn = true;
  }

  /** A style that outlines with the stroke and paint. */
  public IlvStyle(Stroke stroke, Paint strokePaint) {
    this.stroke = stroke != null ? stroke : DEFAULT_STROKE;
    this.strokePaint = strokePaint;
    this.strokeOn = true;
  }

  public IlvStyle(Stroke stroke, Paint strokePaint, Paint fillPaint) {
    this(stroke, strokePaint);
    this.fillPaint = fillPaint;
    this.fillOn = true;
  }

  /** A style that outlines with a line of the given width. */
  public IlvStyle(float lineWidth, Paint strokePaint) {
    this(new BasicStroke(lineWidth), strokePaint);
  }

  public static IlvStyle createStroked(Paint strokePaint) {
    return new IlvStyle(DEFAULT_STROKE, strokePaint);
  }

  public Stroke getStroke() { return stroke; }
  public Paint getStrokePaint() { return strokePaint; }
  public Paint getFillPaint() { return fillPaint; }
  public boolean isStrokeOn() { return strokeOn; }
  public boolean isFillOn() { return fillOn; }

  private static Color color(Paint p) {
    return p instanceof Color ? (Color) p : null;
  }

  /** The outline colour; the fill colour for a style that only fills. */
  public Color getStrokeColor() {
    Color c = color(strokePaint);
    return c != null ? c : color(fillPaint);
  }

  public Color getFillColor() {
    Color c = color(fillPaint);
    return c != null ? c : color(strokePaint);
  }

  private IlvStyle copy() {
    try {
      return (IlvStyle) clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A copy of this style with filling switched on or off. */
  public IlvStyle setFillOn(boolean on) {
    IlvStyle s = copy();
    s.fillOn = on;
    return s;
  }

  /** A copy of this style filling with the paint. */
  public IlvStyle setFillPaint(Paint p) {
    IlvStyle s = copy();
    s.fillPaint = p;
    s.fillOn = p != null;
    return s;
  }

  /** A copy of this style outlining with the paint. */
  public IlvStyle setStrokePaint(Paint p) {
    IlvStyle s = copy();
    s.strokePaint = p;
    s.strokeOn = p != null;
    return s;
  }

  // ---- drawing

  public void draw(Graphics g, Shape shape) {
    if (!strokeOn || strokePaint == null) return;
    Graphics2D g2 = (Graphics2D) g;
    Paint op = g2.getPaint();
    Stroke os = g2.getStroke();
    g2.setPaint(strokePaint);
    g2.setStroke(stroke);
    g2.draw(shape);
    g2.setPaint(op);
    g2.setStroke(os);
  }

  public void fill(Graphics g, Shape shape) {
    if (!fillOn || fillPaint == null) return;
    Graphics2D g2 = (Graphics2D) g;
    Paint op = g2.getPaint();
    g2.setPaint(fillPaint);
    g2.fill(shape);
    g2.setPaint(op);
  }

  public void renderShape(Graphics g, Shape shape) {
    fill(g, shape);
    draw(g, shape);
  }

  public void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
    outline(g, new Line2D.Double(x1, y1, x2, y2));
  }

  /** The shape's outline only, in the stroke paint (the fill paint for a style that only fills). */
  private void outline(Graphics g, Shape shape) {
    Paint p = strokeOn ? strokePaint : fillPaint;
    if (p == null) return;
    Graphics2D g2 = (Graphics2D) g;
    Paint op = g2.getPaint();
    Stroke os = g2.getStroke();
    g2.setPaint(p);
    g2.setStroke(stroke);
    g2.draw(shape);
    g2.setPaint(op);
    g2.setStroke(os);
  }

  public void drawRect(Graphics g, double x, double y, double w, double h) {
    outline(g, new Rectangle2D.Double(x, y, w, h));
  }

  public void fillRect(Graphics g, double x, double y, double w, double h) {
    fill(g, new Rectangle2D.Double(x, y, w, h));
  }

  public void drawOval(Graphics g, double x, double y, double w, double h) {
    outline(g, new Ellipse2D.Double(x, y, w, h));
  }
}

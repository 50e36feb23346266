/*
 * Fills a Swing panel with a linear gradient between two colours, anchored at two points in the
 * panel's own coordinates. The constructors store the points, colours and cyclic flag and build a
 * single GradientPaint from them. paintComponent only reuses that paint, so each colour setter has
 * to rebuild it. The points and the cyclic flag cannot be changed after construction.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class GradientJPanel extends JPanel {
	protected Color startColor, endColor;

   protected int x1,x2,y1,y2;

	protected Insets insets;

	protected boolean cyclic;

	protected Paint gradientPaint;

   public GradientJPanel(int x1, int y1, Color startColor, int x2, int y2, Color endColor) {
   	super();
   	this.startColor= startColor;
   	this.endColor= endColor;
   	this.x1= x1;
      this.x2= x2;
      this.y1= y1;
      this.y2= y2;
      insets= new Insets(0,0,0,0);
      cyclic= false;
      gradientPaint= new GradientPaint(x1, y1, startColor, x2, y2, endColor, cyclic);
   }

   public GradientJPanel(int x1, int y1, Color startColor, int x2, int y2, Color endColor, boolean cyclic) {
      this(x1, y1, startColor, x2, y2, endColor);
      // The delegated constructor already built a non-cyclic paint, so the paint must be built
      // again after the flag is set, or a cyclic request would be ignored.
      this.cyclic= cyclic;
      gradientPaint= new GradientPaint(x1, y1, startColor, x2, y2, endColor, cyclic);
   }

   /*
    *Cambia il contorno del paint
    */
	public void setInsets(Insets insets) {
		this.insets= insets;
	}

	/*
    *Ritorna il contorno del paint
    */
	public Insets getInsets() {
		// This overrides the JComponent version, so layout managers see these stored insets, all
		// zero by default, instead of any border's insets.
		return insets;
	}

   public void paintComponent(Graphics graphics) {
      Graphics2D g= (Graphics2D) graphics;
      Rectangle bounds= this.getBounds();
      g.setPaint(gradientPaint);
		// Fills the whole component with the paint built in the constructor or by the colour
		// setters. Insets are not applied here.
		g.fillRect(0,0,bounds.width, bounds.height);
   }


	public Color getStartColor() {
		return startColor;
	}

	public void setStartColor(Color newStartColor) {
		startColor = newStartColor;
		gradientPaint= new GradientPaint(x1, y1, startColor, x2, y2, endColor, cyclic);
	}

	public Color getEndColor() {
		return endColor;
	}

	public void setEndColor(Color newEndColor) {
		endColor = newEndColor;
		gradientPaint= new GradientPaint(x1, y1, startColor, x2, y2, endColor, cyclic);
	}

}

package it.milevo.app.redux.awt.ui;

import com.sun.java.swing.plaf.windows.WindowsTextFieldUI;

import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GradientComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Text field UI with the same rounded background painting as RoundPasswordFieldUI, built on the
 * Windows text field UI.
 */
public class RoundTextFieldUI extends WindowsTextFieldUI {

	private Color outBorderColor = Color.black;
	private boolean roundRight = true;
	
	JComponent component = null;

	/**
	 * Returns a new instance for every component, so outBorderColor and roundRight are held per
	 * field.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new RoundTextFieldUI();
	}

	/**
	 * A field is never narrower than it prefers: a grid bag that lacks room lays every component
	 * at its minimum size, where a text field's is next to nothing.
	 */
	public Dimension getMinimumSize(JComponent c) {
		return c.getPreferredSize();
	}

	protected void paintBackground(Graphics g)  {
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The gradient branch runs only when outBorderColor is null or equals
		// QTConstant.TRASPARENCY and the parent is a GradientComponent. If the color is null and
		// the parent is not a GradientComponent, the corners are not painted.
		if ( (outBorderColor != null && !outBorderColor.equals(QTConstant.TRASPARENCY)) || 
		!(getComponent().getParent() instanceof GradientComponent) ) {
			if (outBorderColor != null) {
				// sfondo esterno nel colore del bordo
				g.setColor(outBorderColor);
				g.fillRect(0 , 0 , getComponent().getWidth(), getComponent().getHeight());
			}
		} else {
			// sfondo esterno con il gradiente del contenitore
			GradientComponent gc =(GradientComponent) getComponent().getParent(); 
			Point p1 = gc.getPoint1();
			Point p2 = gc.getPoint2();
			// Gradient points are in parent coordinates, and only y is shifted by the field's
			// location. Example: a parent point at y=0 with the field at y=40 becomes y=-40 here.
			p1 = new Point(p1.x, p1.y-getComponent().getLocation().y);
			p2 = new Point(p2.x, p2.y-getComponent().getLocation().y);
			// Cyclic true repeats the gradient past the two points instead of clamping to the end
			// colors.
			GradientPaint gp = new GradientPaint(p1, gc.getColor1(), p2, gc.getColor2(), true);
			g2.setPaint(gp);
			g2.fillRect(0 , 0,
					getComponent().getWidth(), getComponent().getHeight());

		}
				
		// sfondo ovale interno
		g2.setColor(getComponent().getBackground());
		// Drawn after the outer fill, so only the four corners keep the outer color or gradient.
		g2.fillRoundRect(0 , 0 ,
				 getComponent().getWidth(), getComponent().getHeight(),
				 15,15);
		// Antialiasing stays off on this Graphics after painting returns.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		if (!roundRight) {
			// cancella l'arco sulla destra (ultimo 1/3)
			int w = getComponent().getWidth() *2/3;
			// Reuses the background color, so the right third is filled and its corners become
			// square. Example: width 150 gives w=100, and the fill runs from x=100 to the right
			// edge.
			g.fillRect(w , 0 ,
					 getComponent().getWidth(), getComponent().getHeight());
		}
	}


	/**
	 * @return the outBorderColor
	 */
	public Color getOutBorderColor() {
		return outBorderColor;
	}

	/**
	 * @param outBorderColor the outBorderColor to set
	 */
	public void setOutBorderColor(Color outBorderColor) {
		this.outBorderColor = outBorderColor;
	}

	/**
	 * @return the roundRight
	 */
	public boolean isRoundRight() {
		return roundRight;
	}

	/**
	 * @param roundRight the roundRight to set
	 */
	public void setRoundRight(boolean roundRight) {
		this.roundRight = roundRight;
	}

}

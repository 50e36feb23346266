/*
 * Paints a Swing scroll bar from one base colour held in bgColor. configureScrollBarColors derives
 * the track and thumb shades from it, the arrow buttons are BasicArrowButtons built from the same
 * colour, and paintThumb fills the thumb with a rounded gradient. setColor replaces the colour
 * and, once the UI is installed, reruns the colour derivation, recolours both buttons and
 * repaints. With no colour, the inherited defaults stay and the arrows fall back to light grey.
 */
package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * ScrollBar nei colori della finestra: la guida nel colore di sfondo schiarito, il cursore e le
 * frecce con una sfumatura dello sfondo.
 */
public class GradientScrollBarUI extends BasicScrollBarUI {

	protected Color bgColor;

	public GradientScrollBarUI(Color bgColor) {
		super();
		this.bgColor = bgColor;
	}

	/**
	 * The colour is read from the component background once, at creation, so later background
	 * changes reach this UI only through setColor.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new GradientScrollBarUI(c.getBackground());
	}

	public static ComponentUI createUI(JScrollBar scrollBar, Color bgColor) {
		return new GradientScrollBarUI(bgColor);
	}

	/** Cambia il colore di sfondo della barra (guida, cursore e frecce). */
	public void setColor(Color bgColor) {
		this.bgColor = bgColor;
		// scrollbar is set only while the UI is installed; before that the colour is just stored
		// and picked up when installation configures the colours and creates the buttons.
		if (scrollbar != null) {
			configureScrollBarColors();
			if (incrButton != null)
				incrButton.setBackground(bgColor);
			if (decrButton != null)
				decrButton.setBackground(bgColor);
			scrollbar.repaint();
		}
	}

	protected void configureScrollBarColors() {
		// super loads the look-and-feel defaults first, so a null bgColor leaves them in place.
		super.configureScrollBarColors();
		if (bgColor != null) {
			trackColor = GraphicUtil.getLightColor(bgColor, 60);
			thumbColor = bgColor;
			thumbDarkShadowColor = GraphicUtil.getDarkColor(bgColor, 50);
			thumbHighlightColor = GraphicUtil.getLightColor(bgColor, 50);
			thumbLightShadowColor = GraphicUtil.getDarkColor(bgColor, 80);
		}
	}

	protected JButton createDecreaseButton(int orientation) {
		return createArrowButton(orientation);
	}

	protected JButton createIncreaseButton(int orientation) {
		return createArrowButton(orientation);
	}

	private JButton createArrowButton(int orientation) {
		Color bg = bgColor == null ? Color.lightGray : bgColor;
		return new BasicArrowButton(orientation, bg, GraphicUtil.getLightColor(bg, 50),
				GraphicUtil.getDarkColor(bg, 40), GraphicUtil.getLightColor(bg, 30));
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// The gradient runs across the thumb, perpendicular to scrolling: for a vertical thumb at
		// x=2 with width 12, it goes from the lighter shade at x=2 to thumbColor at x=14.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled())
			return;
		Graphics2D g2 = (Graphics2D) g;
		Color light = GraphicUtil.getLightColor(thumbColor, 50);
		GradientPaint gp;
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
			gp = new GradientPaint(thumbBounds.x, 0, light, thumbBounds.x + thumbBounds.width, 0, thumbColor);
		else
			gp = new GradientPaint(0, thumbBounds.y, light, 0, thumbBounds.y + thumbBounds.height, thumbColor);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint(gp);
		g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 2, thumbBounds.height - 2, 6, 6);
		g2.setColor(thumbDarkShadowColor);
		// The outline is one pixel narrower than the fill because drawRoundRect covers one pixel
		// more than its size: with width 12 both span x+1 to x+10.
		g2.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 6, 6);
		// Antialiasing is turned off again because the same Graphics goes on to paint the rest of
		// the bar.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}

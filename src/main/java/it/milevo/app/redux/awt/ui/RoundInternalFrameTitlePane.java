/*
 * Paints an internal frame title bar as a vertical gradient in a rounded shape on a non-opaque
 * pane, so the area outside the shape shows what lies behind. The base colour is the frame
 * background when fully opaque, otherwise the selected or unselected title colour, else light
 * grey.
 */
package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/**
 * Barra del titolo delle finestre interne: angoli superiori arrotondati e sfumatura dal colore
 * di sfondo della finestra schiarito al colore stesso.
 */
public class RoundInternalFrameTitlePane extends BasicInternalFrameTitlePane {

	public RoundInternalFrameTitlePane(JInternalFrame f) {
		super(f);
		setOpaque(false);
	}

	protected void paintTitleBackground(Graphics g) {
		Color base = frame.isSelected() ? selectedTitleColor : notSelectedTitleColor;
		// a see-through window background (the internal windows' alpha 0) would leave the old title
		// under the new one: the title colours stay
		if (frame.getBackground() != null && frame.getBackground().getAlpha() == 255)
			base = frame.getBackground();
		if (base == null)
			base = Color.lightGray;
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint(new GradientPaint(0, 0, GraphicUtil.getLightColor(base, frame.isSelected() ? 50 : 80), 0, h, base));
		// The shape is 10 px taller than the pane, so its lower rounded corners fall outside and
		// are clipped: only the top corners look rounded.
		g2.fillRoundRect(0, 0, w, h + 10, 10, 10);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}

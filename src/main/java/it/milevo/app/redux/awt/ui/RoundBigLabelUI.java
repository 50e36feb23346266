/*
 * Paints an opaque label as a rounded panel and then performs the normal label painting. The whole
 * rectangle is filled with bg, then a gray rounded border shape is drawn, then a smaller rounded
 * area in the label's own background. A non-opaque label gets only the normal painting.
 */
package it.milevo.app.redux.awt.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class RoundBigLabelUI extends RoundLabelUI{

    private int arcWidth =25;
    private Color borderColor = Color.decode("#b4b4b4");
    private Color bg;

    public RoundBigLabelUI(Color bg) {
        super();
        this.bg = bg;
    }

    public void update(Graphics g, JComponent c) {
        if (c.isOpaque()) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(bg);
            g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(borderColor);
            // The inner shape sits 3 pixels inside the border shape with a 2-pixel smaller arc,
            // leaving a ring about 3 pixels wide. For a 100x40 label, the border spans x 1 to 99
            // and the inner area x 4 to 96.
            g2.fillRoundRect(1, 1, c.getWidth() - 1, c.getHeight() - 1, arcWidth + 2,
                         arcWidth + 2);
            g2.setColor(c.getBackground());
            g2.fillRoundRect(4, 4, c.getWidth() - 7, c.getHeight() - 7, arcWidth, arcWidth);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        paint(g, c);

    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }
}

/*
 * Paints a label's background as a linear gradient, then runs the label's normal painting on top.
 * When the component is a GradientComponent, the colours and end points come from it. Otherwise
 * the gradient fades from dark gray at the top to the component's background at the bottom.
 */
package it.milevo.app.redux.awt.ui;

import com.sun.java.swing.plaf.windows.WindowsLabelUI;

import it.milevo.app.redux.awt.GradientComponent;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class GradientLabelUI extends WindowsLabelUI {


    public static ComponentUI createUI(JComponent c) {
        return new GradientLabelUI();
    }

    public void update(Graphics g, JComponent c) {
        Color color1,color2;
        Point p1, p2;
        if (c instanceof GradientComponent) {
            GradientComponent gc = (GradientComponent) c;
            color1 = gc.getColor1();
            color2 = gc.getColor2();
            p1 = gc.getPoint1();
            p2 = gc.getPoint2();
        }
        else {
            color1 = Color.DARK_GRAY;
            color2 = c.getBackground();
            p1 = new Point(0, 0);
            p2 = new Point(0, c.getHeight());
        }

        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        int h = c.getHeight();
        int w = c.getWidth();
        // The final true makes the gradient cyclic, so it repeats beyond p2 instead of holding the
        // end colour. The fill covers the whole component regardless of its opacity.
        GradientPaint gradient = new GradientPaint(p1, color1, p2, color2, true);
        g2.setPaint(gradient);
        g2.fillRect(0, 0, w, h);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_OFF);
        // The standard label painting then draws the icon and text over the gradient.
        paint(g, c);
    }
}

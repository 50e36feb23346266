/*
 * Paints an opaque button as a rounded gradient face over a surround. The surround continues the
 * parent's gradient when outBorderColor is null or the transparency constant and the parent is a
 * GradientComponent. Otherwise, the surround is filled with outBorderColor when one is set. The
 * face is a rounded rectangle with a 15-pixel arc, shading from the button's background to
 * midleColor and back, followed by the normal button painting.
 */
package it.milevo.app.redux.awt.ui;

import com.sun.java.swing.plaf.windows.WindowsButtonUI;

import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GradientComponent;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class RoundButtonUI   extends WindowsButtonUI{

    private Color outBorderColor,midleColor ;
    public RoundButtonUI() {
        super();
        midleColor = Color.decode("0xf09b8d");
    }

    public static ComponentUI createUI(JComponent c) {
          return new RoundButtonUI();
      }

    public void update(Graphics g, JComponent c){
        if (c.isOpaque()) {
            Graphics2D g2=null;
            if(g instanceof Graphics2D){
                g2 = (Graphics2D)g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            }
            if((outBorderColor==null || outBorderColor.equals(QTConstant.TRASPARENCY))
                 && c.getParent() instanceof GradientComponent){

                    GradientComponent gc = (GradientComponent) c.getParent();
                    Point p1 = gc.getPoint1();
                    Point p2 =  gc.getPoint2();
                    // The parent's gradient points are shifted up by the button's y position, so
                    // the surround lines up with the parent's gradient; x is not adjusted.
                    p1 = new Point(p1.x,p1.y - c.getLocation().y);
                    p2 = new Point(p2.x,p2.y - c.getLocation().y);
                    if(g2!=null){
                        GradientPaint gp = new GradientPaint(p1, gc.getColor1(),p2,gc.getColor2(), true);
                        g2.setPaint(gp);
                    }
                    else
                        g.setColor(gc.getColor1());

                    g.fillRect(0, 0, c.getWidth(), c.getHeight());
            }
            else
            {
            // cornice fuori dal bottone
            if(outBorderColor!=null){
                // With a null outBorderColor and no gradient parent, the surround is left
                // unpainted.
                g.setColor(outBorderColor);
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
            }
            }
            // dentro il bottone
            int h = c.getHeight();


            if(g2!=null){
                // The cyclic gradient reaches midleColor at half the height and returns to the
                // background at the bottom. For h=24, midleColor falls on row 12.
                GradientPaint gradient1 = new GradientPaint(0, 0, c.getBackground() , 0, h/2,
                                                            midleColor,
                                                            true);
                g2.setPaint(gradient1);
            }
            else
                g.setColor(c.getBackground());

            // Without Graphics2D the face is flat in the button's background colour.
            g.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), 15, 15);


            if(g2!=null)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        paint(g, c);
    }

	public Color getOutBorderColor() {
		return outBorderColor;
	}

	public void setOutBorderColor(Color outBorderColor) {
		this.outBorderColor = outBorderColor;
	}

    public Color getMidleColor() {
        return midleColor;
    }

    public void setMidleColor(Color midleColor) {
        this.midleColor = midleColor;
    }

}

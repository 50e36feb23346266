/*
 * Bottom border with a gap under a tracked component. Matte strips are drawn to the left and right
 * of the component's x position, and the gap may be filled with noMatteColor. With no component,
 * it paints as the parent class does.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;

public class ShiftedRelativeBottomBorder extends RelativeBottomBorder {

	private static final long serialVersionUID = 1L;
	/**
	 * Pixel shifts subtracted from the component's x when placing the strips and the gap.
	 */
	protected int firstOffsetX, secondOffsetX;
	protected Color noMatteColor;		//	Colore per riempire la prima riga del bordo sotto la componente

	public ShiftedRelativeBottomBorder(int left, int bottom, int right, Color matteColor, JComponent component, int firstOffsetX, int secondOffsetX) {
		super(left, bottom, right, matteColor,component);
		this.component = component;
		this.firstOffsetX = firstOffsetX;
		this.secondOffsetX = secondOffsetX;
	}
	
	public ShiftedRelativeBottomBorder(int left, int bottom, int right, Color matteColor, JComponent component, int firstOffsetX, int secondOffsetX, Color noMatteColor) {
		super(left, bottom, right, matteColor,component);
		this.component = component;
		this.firstOffsetX = firstOffsetX;
		this.secondOffsetX = secondOffsetX;
		this.noMatteColor = noMatteColor;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	    if(component == null) {
			super.paintBorder(c, g, x, y, width, height);
		}
	    else {
		    Insets borderInsets = getBorderInsets(c);
		    Color oldColor = g.getColor();
		    g.translate(x, y);
		    if(color != null) {
			    // The component must already be inside a container when this paints; a null parent
			    // throws at getLocation.
			    Container parent = component.getParent();
			    Point parentLocation = parent.getLocation();
			    Point componentLocation = component.getLocation();
		        g.setColor(color);
		        // The component's x in its grandparent's coordinates: a component at 40 inside a
		        // parent at 10 gives 50.
		        int x1 = componentLocation.x + parentLocation.x;
		        // With x1 at 50, firstOffsetX at 5 and secondOffsetX at 3, the left strip is 50 -
		        // 5 + 1 - 3 = 43 pixels wide.
		        g.fillRect(borderInsets.left, height - borderInsets.bottom, x1 - firstOffsetX + 1 - secondOffsetX, height - borderInsets.bottom);
		        g.fillRect(x1 + component.getWidth() - 1 - firstOffsetX, height - borderInsets.bottom, width, borderInsets.bottom);

		        //	Riempie con noMatteColor il tratto del bordo sotto la componente
		        if(noMatteColor != null) {
			        g.setColor( noMatteColor ); 
			        // In the same example the fill starts 46 pixels past the left inset and is as
			        // wide as the component minus the left inset and 2.
			        g.fillRect(borderInsets.left + x1 - firstOffsetX + 1, height - borderInsets.bottom, component.getWidth() - borderInsets.left - 2, height - borderInsets.bottom);
		        }
		    }
		    // Undo the translation and the colour change so later painting on this Graphics is
		    // unaffected.
		    g.translate(-x, -y);
		    g.setColor(oldColor);
	    }
	}
}

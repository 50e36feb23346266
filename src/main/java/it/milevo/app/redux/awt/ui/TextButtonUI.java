/*
 * Declares the pluggable look of a TextButton. It has callbacks for mouse entry, exit, press,
 * release and enabling, each answering a boolean. It paints borders and text from the hover,
 * pressed and disabled states, an orientation and a position. It also answers margin and size
 * queries, and repaint and action-command choices that depend on an offset against a maximum
 * offset.
 */
package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.awt.TextButton;

import java.awt.Graphics;
import java.awt.Insets;

/**
 * Definizioni interfaccia ui
 */
public interface TextButtonUI {

	public abstract boolean mouseEntered(TextButton c);
	
	public abstract boolean mouseExited(TextButton c);
	
	public abstract boolean setEnabled(TextButton c);
	
	public abstract boolean mousePressed(TextButton c);
	
	public abstract boolean mouseReleased(TextButton c);
	
	public abstract void paintBorders(TextButton c, Graphics g, boolean isMouseOn, boolean isMousePressed, boolean isDisabled,
			int orientation, int x, int y, int h);
	
	public abstract void paintText(TextButton c, Graphics g, boolean isMouseOn, boolean isMousePressed, boolean isDisabled,
			int orientation, int x, int y, int h);
	
	public abstract Insets getDefaultMargin();
	
	public abstract boolean needsRepaint(int currentOffset, int maxOffset, int orientation);
	
	public abstract int getWidth(TextButton c);
	
	public abstract int getHeight(TextButton c);

	public abstract String getActionCommand(TextButton c, int maxOffset, int orientation);

}

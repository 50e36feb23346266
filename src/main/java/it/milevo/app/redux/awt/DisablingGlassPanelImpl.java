package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 *  Pannello che copre completamente il RootPane di
 *  un <code>JFrame</code> cui e' stato aggiunto.
 *  Lo scopo e' di 'disabilitare' tutti i componenti,
 *  mentre e' visibile.
 *  Gestisce sia mouse che focus. 
 *  
 * @see <code>JRootPane</code>, <code>JFrame</code>
 * 
 * */
public class DisablingGlassPanelImpl 
	extends JPanel  
	implements
		MouseListener, 
		MouseMotionListener,
		FocusListener,
		DisablingGlassPanel
{

	/**
	 * With no overlapping color, nothing is painted and the panel is fully see-through.
	 */
	public DisablingGlassPanelImpl()
	{
		this(null);
	}


	public DisablingGlassPanelImpl(Color overlappingColor)
	{
		this.overlappingColor = overlappingColor;
		// The empty mouse and focus listeners are registered so that this panel receives the mouse
		// events. Components underneath therefore get none while it is visible.
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);
		// Non-opaque, so the covered components stay visible and a translucent overlapping color
		// can tint them.
		setOpaque(false);
	}

	/**
	 * <Overriden> to handle 
	 * visibility and focussing issues.
	 *  */
	public void setVisible(boolean v)
	{
		super.setVisible(v);
		if (v)
		{
			// Taking focus on show pulls keyboard focus away from the covered components. The wait
			// cursor is set only when the panel is shown.
			requestFocus();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}


	Color overlappingColor = null;

	/**
	 * <Overriden> to paint the overlapping color, if any.
	 *  */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (overlappingColor != null)
		{
			g.setColor(overlappingColor);
			// Covers the full panel area, so translucency depends on the color's alpha.
			g.fillRect(0,0,getWidth(),getHeight());
		}
	}

	/**
	 * @see <code>FocusListener</code>
	 * */
	public void focusLost(FocusEvent fe)
	{
	}
	/**
	 * @see <code>FocusListener</code>
	 * */
	public void focusGained(FocusEvent fe)
	{
	}
	/**
	 * @see <code>MouseMotionListener</code>
	 * */
	public void mouseDragged(MouseEvent e)
	{

	}
	/**
	 * @see <code>MouseMotionListener</code>
	 * */
	public void mouseMoved(MouseEvent e)
	{

	}
	/**
	 * @see <code>MouseListener</code>
	 * */
	public void mouseClicked(MouseEvent e)
	{

	}
	/**
	 * @see <code>MouseListener</code>
	 * */
	public void mouseEntered(MouseEvent e)
	{

	}
	/**
	 * @see <code>MouseListener</code>
	 * */
	public void mouseExited(MouseEvent e)
	{

	}
	/**
	 * @see <code>MouseListener</code>
	 * */
	public void mousePressed(MouseEvent e)
	{

	}
	/**
	 * @see <code>MouseListener</code>
	 * */
	public void mouseReleased(MouseEvent e)
	{

	}

	/**@see DisablingGlassPanel#getOverlappingColor() */
	public Color getOverlappingColor()
	{
		return overlappingColor;
	}


	/**@see DisablingGlassPanel#setOverlappingColor(java.awt.Color) */
	public void setOverlappingColor(Color overlappingColor)
	{
		this.overlappingColor = overlappingColor;
	}

}

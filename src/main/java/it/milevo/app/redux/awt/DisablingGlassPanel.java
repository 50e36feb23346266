/*
 * Contract for a panel with an overlapping colour that can be shown or hidden.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;

public interface DisablingGlassPanel
{

	public Color getOverlappingColor();

	public void setOverlappingColor( Color overlappingColor );

	//beyond default.
	public void setVisible(boolean f);
	public boolean isVisible();
	
	
}

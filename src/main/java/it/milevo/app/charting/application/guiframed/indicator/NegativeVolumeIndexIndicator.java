/*
 * Negative volume index indicator: a VolumeIndexIndicator built with the flag false and the NVI
 * line color, named " NVI" with the leading space kept in the returned name.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class NegativeVolumeIndexIndicator extends VolumeIndexIndicator 
{

	public NegativeVolumeIndexIndicator(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor)
	{
		super(framedChart, stockDS, false, labelsFont, labelsColor, StockColors.NVI_LINE_COLOR);
	}
	
    public String getName() 
    {
        return " NVI";
    }		
}

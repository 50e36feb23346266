/*
 * Volume index indicator built with the flag true and the PVI line color, and shown under the name
 * PVI.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;

public class PositiveVolumeIndexIndicator extends VolumeIndexIndicator {

    public PositiveVolumeIndexIndicator(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
        super(framedChart, stockDS, true, labelsFont, labelsColor, StockColors.PVI_LINE_COLOR);
    }

    /**
     * The leading space matches other indicator names, such as the " Pivot" name used by
     * PivotIndicator.
     */
    @Override
    public String getName() {
        return " PVI";
    }
}

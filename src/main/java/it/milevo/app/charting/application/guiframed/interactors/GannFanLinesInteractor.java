/*
 * A fan-lines interactor registered under its own name, passing true as the third argument to the
 * FanLinesInteractor constructor.
 */
package it.milevo.app.charting.application.guiframed.interactors;

import it.milevo.app.charting.application.guiframed.FramedChart;

import java.awt.Color;

public class GannFanLinesInteractor extends FanLinesInteractor {
    public static String GANN_FAN_LINES_NAME = "GANN_FAN_LINES";

    public GannFanLinesInteractor(Color color, FramedChart framed) {
        super(color, framed, true);
    }

    public String getInteractorName(){
        return GANN_FAN_LINES_NAME;
    }

}

package it.milevo.app.charting.application.guiframed.interactors;

import it.milevo.app.charting.application.guiframed.FramedChart;

import java.awt.Color;

/**
 * Interactor used by the GUI to add some Fibonacci Fan Lines
 * on the chart view area and select them from context menu.
 *
 */
public class FibFanLinesInteractor extends FanLinesInteractor {
	/**
	 * This name prefixes the saved parameter key and is passed to the property container.
	 */
	public static String FIB_FAN_LINES_NAME = "FIB_FAN_LINES";

	public FibFanLinesInteractor(Color lineColor, FramedChart framed) {
		// false selects Fibonacci lines in every creation path of the base class.
		super(lineColor, framed, false);
	}

	public String getInteractorName() {
		return FIB_FAN_LINES_NAME;
	}

}

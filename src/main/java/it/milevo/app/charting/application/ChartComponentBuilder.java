/*
 * Builds chart components for a lifecycle manager once the application frame and graphic interface
 * have been set on it.
 */
package it.milevo.app.charting.application;

import java.awt.Frame;

public interface ChartComponentBuilder {
	ChartComponent buildGraphic(ChartingLifeCycleManager manager);
	void setApplicationFrame(Frame applicationFrame);
	boolean isRealtimeChart();
	void setGraphicInterface(GraphicInterface graphicInterface);
}

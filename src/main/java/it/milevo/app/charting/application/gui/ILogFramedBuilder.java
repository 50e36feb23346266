/*
 * Builds a FramedChart from the frame and graphic interface stored by the two setters, so both
 * setters must run before buildGraphic or it receives nulls.
 */
package it.milevo.app.charting.application.gui;

import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartComponentBuilder;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.guiframed.FramedChart;

import java.awt.Frame;

public class ILogFramedBuilder implements ChartComponentBuilder {

	private Frame frame;
	private GraphicInterface graphicComponent;

	/**
	 * Each call creates a new FramedChart that the builder does not keep.
	 */
	public ChartComponent buildGraphic(ChartingLifeCycleManager lifeCycleManager) {
		FramedChart chartingDemo = new FramedChart(frame, lifeCycleManager,
				graphicComponent);
		return chartingDemo;
	}

	public void setApplicationFrame(Frame frame) {
		this.frame = frame;

	}

	public void setGraphicInterface(GraphicInterface graphicInterface) {
		this.graphicComponent = graphicInterface;
	}

	/**
	 * Returns true whatever frame or interface has been set.
	 */
	public boolean isRealtimeChart() {
		return true;
	}

}

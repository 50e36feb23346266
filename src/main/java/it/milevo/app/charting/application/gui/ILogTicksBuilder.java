/*
 * Builds the realtime tick-by-tick chart for the charting life cycle. setGraphicInterface stores
 * the interface that buildGraphic hands to each new TickByTickChart, while the application frame
 * is only kept and returned.
 */
package it.milevo.app.charting.application.gui;

import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartComponentBuilder;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.GraphicInterface;

import java.awt.Frame;

public class ILogTicksBuilder implements ChartComponentBuilder {

  private Frame frame;
  protected GraphicInterface graphicComponent;

  public ChartComponent buildGraphic(ChartingLifeCycleManager lifeCycleManager) {
    // The interface goes to the constructor and, when not null, to the setter as well, so
    // setGraphicInterface must be called before this or the chart receives null.
    TickByTickChart chartingDemo = new TickByTickChart(lifeCycleManager, graphicComponent);
    if (graphicComponent != null) {
      chartingDemo.setGraphicComponent(graphicComponent);
    }
    return chartingDemo;
  }

  public void setApplicationFrame(Frame component) {
    this.frame = component;

  }

  public Frame getApplicationFrame() {
    return frame;
  }

  public void setGraphicInterface(GraphicInterface graphicInterface) {
    this.graphicComponent = graphicInterface;

  }

  public boolean isRealtimeChart() {
    return true;
  }

}

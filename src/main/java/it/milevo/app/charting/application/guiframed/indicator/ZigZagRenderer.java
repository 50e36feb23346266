/*
 * Polyline renderer that the zig-zag data picker recognises by its class.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.renderer.IlvPolylineChartRenderer;

public class ZigZagRenderer extends IlvPolylineChartRenderer {

  public ZigZagRenderer() {
  }
}

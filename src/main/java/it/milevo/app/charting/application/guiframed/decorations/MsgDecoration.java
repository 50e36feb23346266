/*
 * Draws a one-line message in a filled box near the top-left of the chart area, placed relative to
 * the area's margins. setChar must supply the chart before drawing, because draw reads the margins
 * from that field rather than from getChart. Both colours default to white.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class MsgDecoration extends IlvChartDecoration{
  String msg="";
  Color foregroundColor=Color.white;
  Color backgroundColor=Color.white;
  IlvChart chart;
  public MsgDecoration() {
  }
  public void draw(Graphics graphics) {
    graphics.setColor(backgroundColor);
    FontMetrics fontmetrics=graphics.getFontMetrics();
    // The box starts 5 px right of the left margin and 10 px below the top margin; it is the text
    // width plus 10 wide and a fixed 13 px tall, and the baseline sits at +8, +20.
    graphics.fillRect(chart.getChartArea().getMargins().left+5,chart.getChartArea().getMargins().top+10,fontmetrics.stringWidth(msg)+10, 13);
    graphics.setColor(foregroundColor);
    graphics.drawString(msg,chart.getChartArea().getMargins().left+8,chart.getChartArea().getMargins().top+20);
  }
  public void setMsg(String msg) {
    this.msg = msg;
  }
  public void setForegroundColor(Color color) {
    foregroundColor=color;
  }
  public void setBackgroundColor(Color color) {
    backgroundColor=color;
  }
  public void setChar(IlvChart chart) {
    this.chart=chart;
  }
}

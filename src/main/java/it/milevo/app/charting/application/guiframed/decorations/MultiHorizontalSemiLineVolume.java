/*
 * Draws one horizontal line per price level from the left edge of the plot area, with its length
 * proportional to that level's volume. closePoints and volumesForClose are parallel arrays, and
 * maxLength is the volume that maps to a full-length line of a quarter of the plot width. draw
 * walks closePoints, so volumesForClose must be at least as long.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvStyle;

import it.milevo.app.charting.application.util.DrawingDecoration;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.text.DecimalFormat;

public class MultiHorizontalSemiLineVolume extends IlvChartDecoration {

  // Style used to paint this decoration.
  private IlvStyle fillStyle;



  protected DecimalFormat decimalFormat;

  private Double[] closePoints;
  private Double[] volumesForClose;
  private double maxLength;

  public MultiHorizontalSemiLineVolume(Paint fillPaint, DecimalFormat df) {

          fillStyle = new IlvStyle(fillPaint, fillPaint);
          decimalFormat = df;
  }
  
  /**
   * Rebuilds the style from the colour alone, which replaces a Stroke given to the three-argument
   * constructor.
   */
  public void setColor(Color color){
	  fillStyle = new IlvStyle(color, color);
	  repaint();
  }
  
  public Color getColor(){
	  return fillStyle.getStrokeColor();
  }

  public MultiHorizontalSemiLineVolume(Paint fillPaint, DecimalFormat df,
                                       Stroke stroke) {

          fillStyle = new IlvStyle(stroke, fillPaint);
          decimalFormat = df;
  }

  public void setDrawingParametes(Double[] closePoints, Double[] volumesForClose, double maxLength){
    this.closePoints = closePoints;
    this.volumesForClose = volumesForClose;
    this.maxLength = maxLength;
  }

  public Double[] getClosePoints() {
    return closePoints;
  }

  public void setClosePoints(Double[] closePoints) {
    this.closePoints = closePoints;
  }

  public Double[] getVolumesForClose() {
    return volumesForClose;
  }

  public void setVolumesForClose(Double[] volumesForClose) {
    this.volumesForClose = volumesForClose;
  }

  public void draw(Graphics g) {
          IlvChart chart = getChart();
          if (chart == null) {
                  return;
          }
          if (this.closePoints == null || this.closePoints.length == 0) {
              return;
          }
          Rectangle plotRect = getChart().getChartArea().getPlotRect();
          Rectangle r = plotRect.getBounds();
          // The longest line is a quarter of the plot width: a plot 800 px wide gives 200.
          double plotRectWidth = (r.getMaxX()-r.getMinX())/4;

          for(int ii = 0; ii < this.closePoints.length; ii++){
            drawLine(g, this.closePoints[ii], this.volumesForClose[ii], this.maxLength, plotRectWidth, r);
          }
  }

  private void drawLine(Graphics g, double closeValue, double colLength, double maxColLength, double plotRectWidth, Rectangle plotBounds) {
    int y = 0;
    // Each close value is mapped to a pixel row through the chart's first y scale.
    y = getChart().getYScale(0).toPoint(closeValue).y;

    // Only rows above the plot's bottom edge are drawn, and DrawingDecoration.areRegularSize
    // further gates them on the line's end points.
    if (y < plotBounds.getMaxY()) {       
      if (DrawingDecoration.areRegularSize(plotBounds.getMinX(), y, plotBounds.getMaxX(), y)) {
        // The end x is the scaled length measured from minX. With volume 50, max 100
        // and quarter width 200, the line is 100 long. If the scaled length is negative, a zero-length
        // line is drawn at minX.
        if (plotBounds.getMinX() > plotBounds.getMinX() + ((colLength*plotRectWidth) / maxColLength)) {
          fillStyle.drawLine(g, plotBounds.getMinX(), y, plotBounds.getMinX(), y);
        } else {
          fillStyle.drawLine(g, plotBounds.getMinX(), y, plotBounds.getMinX() + ((colLength*plotRectWidth) / maxColLength), y);
        }
      } else {
        return;
      }
    } else {
      return;
    }
  }  
}

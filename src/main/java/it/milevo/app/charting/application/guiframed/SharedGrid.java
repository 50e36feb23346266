/*
 * Draws grid lines at the major and minor steps of the scale passed to the constructor, rather
 * than of a scale the grid finds for itself. The optional second constructor also sets the major
 * line paint.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvScale;
import ilog.views.chart.util.IlvDoubleArray;

import java.awt.Graphics;
import java.awt.Paint;

public class SharedGrid extends IlvGrid {
  private IlvScale scale;

  public SharedGrid(IlvScale scale) {
    super();
    this.scale   = scale;
  }

  public SharedGrid(IlvScale scale, Paint majPaint) {
    this(scale);
    setMajorPaint(majPaint);
  }

  /** Draws the grid lines using the step values of the shared scale. */
  public void draw(Graphics g) {
    // Draws nothing until the grid is attached to a chart and has a scale, and skips either line
    // set that has no step values.
    if (getChart() == null || scale == null)
      return;

    if (isMajorLineVisible()) {
      IlvDoubleArray values = this.scale.getStepValues();
      if (values.size() > 0)
        this.draw(g, values, true);
    }
    if (isMinorLineVisible()) {
      IlvDoubleArray values = this.scale.getSubStepValues();
      if (values.size() > 0)
        this.draw(g, values, false);
    }

  }

}

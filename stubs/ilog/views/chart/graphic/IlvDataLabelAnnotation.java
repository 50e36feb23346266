// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;

import java.awt.Graphics;

/** Writes the y value of the point beside it. */
public class IlvDataLabelAnnotation implements IlvDataAnnotation {
  public IlvDataLabelAnnotation() {
  }

  public void draw(Graphics g, IlvDisplayPoint dp) {
    if (dp == null) return;
    g.drawString(String.valueOf(dp.getYData()), (int) dp.getXCoord() + 2, (int) dp.getYCoord() - 2);
  }
}

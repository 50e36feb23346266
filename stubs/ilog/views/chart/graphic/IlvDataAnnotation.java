// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;

import java.awt.Graphics;

/** Draws something at a displayed data point. */
public interface IlvDataAnnotation {
  void draw(Graphics g, IlvDisplayPoint dp);
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvStyle;

import java.awt.Graphics;

/** A symbol drawn centred at a point. */
public interface IlvMarker {
  void draw(Graphics g, int x, int y, int size, IlvStyle style);
}

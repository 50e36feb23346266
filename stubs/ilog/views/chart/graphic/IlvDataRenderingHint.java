// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;

/** Gives the style of one displayed point, from the renderer's style. */
public interface IlvDataRenderingHint {
  IlvStyle getStyle(IlvDisplayPoint dp, IlvStyle style);
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Hi-lo bars (candles, sticks) over pairs of data sets: data sets 2i and 2i+1 go to child i, drawn
 * with styles 2i (rise) and 2i+1 (fall).
 */
public class IlvHiLoChartRenderer extends IlvSimpleCompositeChartRenderer {
  private final int type;
  private int overlap;
  private double widthPercent;

  public IlvHiLoChartRenderer(int type, int overlap, double widthPercent) {
    this.type = type;
    this.overlap = overlap;
    this.widthPercent = widthPercent;
  }

  public int getType() { return type; }

  public int getOverlap() { return overlap; }

  public void setOverlap(int overlap) {
    this.overlap = overlap;
    repaint();
  }

  public double getWidthPercent() { return widthPercent; }

  public void setWidthPercent(double widthPercent) {
    this.widthPercent = widthPercent;
    for (int i = 0; i < getChildCount(); i++) ((IlvSingleHiLoRenderer) getChild(i)).setWidthPercent(widthPercent);
  }

  protected List<IlvDataSet[]> childGroups(IlvDataSet[] dss) {
    List<IlvDataSet[]> l = new ArrayList<IlvDataSet[]>();
    for (int i = 0; i + 1 < dss.length; i += 2) l.add(new IlvDataSet[] {dss[i], dss[i + 1]});
    return l;
  }

  protected IlvChartRenderer createChild(IlvDataSet dataSet) {
    return new IlvSingleHiLoRenderer(null, null, type, widthPercent);
  }

  protected void applyStyles() {
    IlvStyle[] styles = getStyles();
    for (int i = 0; i < getChildCount(); i++) {
      IlvStyle rise = 2 * i < styles.length ? styles[2 * i] : null;
      IlvStyle fall = 2 * i + 1 < styles.length ? styles[2 * i + 1] : rise;
      if (rise != null) getChild(i).setStyles(new IlvStyle[] {rise, fall});
    }
  }

  public IlvStyle getStyle(int idx) {
    IlvStyle[] styles = getStyles();
    return idx >= 0 && idx < styles.length ? styles[idx] : null;
  }
}

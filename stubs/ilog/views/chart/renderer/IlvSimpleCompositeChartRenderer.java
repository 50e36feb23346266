// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** A renderer with one child renderer per data set of its data source, made by createChild. */
public class IlvSimpleCompositeChartRenderer extends IlvChartRenderer {
  private List<IlvChartRenderer> children;

  public IlvSimpleCompositeChartRenderer() {
    super();
  }

  private List<IlvChartRenderer> children() {
    if (children == null) children = new ArrayList<IlvChartRenderer>();
    return children;
  }

  /** The renderer showing one data set; plain polylines by default. */
  protected IlvChartRenderer createChild(IlvDataSet dataSet) {
    return new IlvSinglePolylineRenderer();
  }

  public int getChildCount() { return children().size(); }

  public IlvChartRenderer getChild(int idx) {
    return idx >= 0 && idx < children().size() ? children().get(idx) : null;
  }

  /** Groups of data sets each child shows: one data set each here. */
  protected List<IlvDataSet[]> childGroups(IlvDataSet[] dss) {
    List<IlvDataSet[]> l = new ArrayList<IlvDataSet[]>();
    for (IlvDataSet ds : dss) l.add(new IlvDataSet[] {ds});
    return l;
  }

  protected void dataSetsChanged() {
    List<IlvChartRenderer> old = children();
    Map<IlvDataSet, IlvChartRenderer> byFirst = new IdentityHashMap<IlvDataSet, IlvChartRenderer>();
    for (IlvChartRenderer c : old) {
      if (c.getDataSource().getDataSetCount() > 0) byFirst.put(c.getDataSource().getDataSet(0), c);
    }
    List<IlvChartRenderer> now = new ArrayList<IlvChartRenderer>();
    IlvDataSet[] dss = new IlvDataSet[getDataSource().getDataSetCount()];
    for (int i = 0; i < dss.length; i++) dss[i] = getDataSource().getDataSet(i);
    java.util.List<IlvDataSet> nonNull = new ArrayList<IlvDataSet>();
    for (IlvDataSet ds : dss) if (ds != null) nonNull.add(ds);
    for (IlvDataSet[] group : childGroups(nonNull.toArray(new IlvDataSet[0]))) {
      IlvChartRenderer c = byFirst.remove(group[0]);
      if (c == null) c = createChild(group[0]);
      if (c == null) continue;
      c.setParent(this);
      c.setDataSource(new IlvDefaultDataSource(group));
      now.add(c);
    }
    children = now;
    applyStyles();
  }

  /** Gives each child the style(s) set on this renderer for its data set(s). */
  protected void applyStyles() {
    IlvStyle[] styles = getStyles();
    for (int i = 0; i < children().size() && i < styles.length; i++) {
      if (styles[i] != null) children().get(i).setStyles(new IlvStyle[] {styles[i]});
    }
  }

  public void setStyles(IlvStyle[] styles) {
    super.setStyles(styles);
    applyStyles();
  }

  public void setStyle(int idx, IlvStyle style) {
    super.setStyle(idx, style);
    applyStyles();
  }

  public IlvStyle getStyle(int idx) {
    IlvChartRenderer c = getChild(idx);
    if (c != null && c.getStyle(0) != null) return c.getStyle(0);
    return super.getStyle(idx);
  }
}

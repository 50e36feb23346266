// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.chart.graphic.IlvDataRenderingHint;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the data sets of its data source in a chart, against the x axis and one y axis. Keeps the
 * data source, styles, rendering hints and annotation; places points through the chart's scales
 * and finds the displayed point nearest to a location.
 */
public abstract class IlvChartRenderer {
  private IlvChart chart;
  private IlvChartRenderer parent;
  private IlvDataSource dataSource;
  private String name;
  private boolean visible = true;
  private boolean visibleInLegend = true;
  private int yAxisIndex;
  private IlvStyle[] styles = new IlvStyle[0];
  private IlvDataRenderingHint renderingHint;
  private final Map<IlvDataSet, IlvDataRenderingHint> hints = new IdentityHashMap<IlvDataSet, IlvDataRenderingHint>();
  private IlvDataAnnotation annotation;
  private final List<IlvAbstractDataSet> watched = new ArrayList<IlvAbstractDataSet>();

  private final DataSetListener dataSetListener = new DataSetListener() {
    public void dataSetContentsChanged(DataSetContentsEvent evt) {
      dataChanged();
    }
  };

  private final DataSourceListener dataSourceListener = new DataSourceListener() {
    public void dataSourceChanged(DataSourceEvent evt) {
      watchDataSets();
      dataSetsChanged();
      dataChanged();
    }
  };

  protected IlvChartRenderer() {
    setDataSource(new IlvDefaultDataSource());
  }

  // ---- chart and tree

  public IlvChart getChart() { return parent != null ? parent.getChart() : chart; }

  void setChart(IlvChart chart) { this.chart = chart; }

  public IlvChartRenderer getParent() { return parent; }

  /** Set by a composite renderer on its children. */
  public void setParent(IlvChartRenderer parent) { this.parent = parent; }

  public int getChildCount() { return 0; }

  public IlvChartRenderer getChild(int idx) { return null; }

  public int getYAxisIndex() { return parent != null ? parent.getYAxisIndex() : yAxisIndex; }

  void setYAxisIndex(int idx) { this.yAxisIndex = idx; }

  // ---- data

  public IlvDataSource getDataSource() { return dataSource; }

  public void setDataSource(IlvDataSource ds) {
    if (dataSource != null) dataSource.removeDataSourceListener(dataSourceListener);
    dataSource = ds != null ? ds : new IlvDefaultDataSource();
    dataSource.addDataSourceListener(dataSourceListener);
    watchDataSets();
    dataSetsChanged();
    dataChanged();
  }

  private void watchDataSets() {
    for (IlvAbstractDataSet ds : watched) ds.removeDataSetListener(dataSetListener);
    watched.clear();
    for (int i = 0; i < dataSource.getDataSetCount(); i++) {
      IlvDataSet ds = dataSource.getDataSet(i);
      if (ds instanceof IlvAbstractDataSet) {
        ((IlvAbstractDataSet) ds).addDataSetListener(dataSetListener);
        watched.add((IlvAbstractDataSet) ds);
      }
    }
  }

  /** Called when the list of data sets of the data source changed. */
  protected void dataSetsChanged() {
  }

  /** Called when data changed: the chart recomputes its automatic ranges and repaints. */
  protected void dataChanged() {
    IlvChart c = getChart();
    if (c != null) c.dataChanged();
  }

  IlvDataSet[] getDataSets() {
    List<IlvDataSet> l = new ArrayList<IlvDataSet>();
    for (int i = 0; i < dataSource.getDataSetCount(); i++) {
      if (dataSource.getDataSet(i) != null) l.add(dataSource.getDataSet(i));
    }
    return l.toArray(new IlvDataSet[0]);
  }

  /** Adds the x (or y) values of the shown data to the interval, skipping undefined points. */
  void addDataRange(IlvDataInterval itv, boolean x) {
    for (IlvDataSet ds : getDataSets()) {
      int n = ds.getDataCount();
      for (int i = 0; i < n; i++) {
        if (ds instanceof IlvAbstractDataSet && ((IlvAbstractDataSet) ds).isUndefined(i)) continue;
        double v = x ? ds.getXData(i) : ds.getYData(i);
        if (!Double.isNaN(v) && !Double.isInfinite(v)) itv.add(v);
      }
    }
  }

  // ---- properties

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) {
    this.visible = visible;
    dataChanged();
  }

  public boolean isVisibleInLegend() { return visibleInLegend; }

  public void setVisibleInLegend(boolean v) { this.visibleInLegend = v; }

  /** The style of the idx-th data set. */
  public IlvStyle getStyle(int idx) {
    return idx >= 0 && idx < styles.length ? styles[idx] : (styles.length > 0 ? styles[styles.length - 1] : null);
  }

  public void setStyle(int idx, IlvStyle style) {
    if (idx >= styles.length) styles = java.util.Arrays.copyOf(styles, idx + 1);
    styles[idx] = style;
    repaint();
  }

  public IlvStyle[] getStyles() { return styles.clone(); }

  public void setStyles(IlvStyle[] styles) {
    this.styles = styles != null ? styles.clone() : new IlvStyle[0];
    repaint();
  }

  public IlvDataRenderingHint getRenderingHint() { return renderingHint; }

  public void setRenderingHint(IlvDataRenderingHint hint) {
    this.renderingHint = hint;
    repaint();
  }

  public void setRenderingHint(IlvDataSet ds, IlvDataRenderingHint hint) {
    if (hint == null) hints.remove(ds);
    else hints.put(ds, hint);
    repaint();
  }

  public IlvDataRenderingHint getRenderingHint(IlvDataSet ds) {
    IlvDataRenderingHint h = hints.get(ds);
    if (h == null) h = renderingHint;
    if (h == null && parent != null) h = parent.getRenderingHint(ds);
    return h;
  }

  /** The style of one point: the data set's style passed through the rendering hint, if any. */
  protected IlvStyle getStyle(IlvDataSet ds, int idx, IlvStyle style, IlvDisplayPoint dp) {
    IlvDataRenderingHint h = getRenderingHint(ds);
    if (h == null) return style;
    IlvStyle s = h.getStyle(dp, style);
    return s != null ? s : style;
  }

  public IlvDataAnnotation getAnnotation() { return annotation; }

  public void setAnnotation(IlvDataAnnotation a) {
    this.annotation = a;
    repaint();
  }

  public void repaint() {
    IlvChart c = getChart();
    if (c != null) c.getChartArea().repaint();
  }

  // ---- geometry

  private IlvScale yScale(IlvChart c) {
    IlvScale s = c.getYScale(getYAxisIndex());
    return s != null ? s : c.scaleOf(c.getYAxis(getYAxisIndex()));
  }

  /** The point idx of the data set, with its display coordinates; null when not shown here. */
  public IlvDisplayPoint getDisplayPoint(IlvDataSet ds, int idx) {
    IlvChart c = getChart();
    if (ds == null || idx < 0 || idx >= ds.getDataCount()) return null;
    for (int i = 0; i < getChildCount(); i++) {
      IlvChartRenderer child = getChild(i);
      if (child.getDataSource().containsDataSet(ds)) return child.getDisplayPoint(ds, idx);
    }
    if (!getDataSource().containsDataSet(ds)) return null;
    double x = 0, y = 0;
    if (c != null) {
      x = c.scaleOf(c.getXAxis()).toDisplay(ds.getXData(idx));
      y = yScale(c).toDisplay(ds.getYData(idx));
    }
    return new IlvDisplayPoint(this, ds, idx, x, y);
  }

  /** Fills best (its distance in bestDist[0]) with the point nearest to the picker, among the shown ones. */
  void pick(IlvChartDataPicker picker, IlvDisplayPoint best, double[] bestDist) {
    if (!visible || !picker.accept(this)) return;
    if (getChildCount() > 0) {
      for (int i = 0; i < getChildCount(); i++) getChild(i).pick(picker, best, bestDist);
      return;
    }
    IlvChart c = getChart();
    if (c == null) return;
    IlvScale xs = c.scaleOf(c.getXAxis());
    IlvScale ys = yScale(c);
    IlvDataInterval xr = c.getXAxis().getVisibleRange();
    for (IlvDataSet ds : getDataSets()) {
      int n = ds.getDataCount();
      for (int i = 0; i < n; i++) {
        double xv = ds.getXData(i);
        if (!xr.isInside(xv)) continue;
        if (ds instanceof IlvAbstractDataSet && ((IlvAbstractDataSet) ds).isUndefined(i)) continue;
        double px = xs.toDisplay(xv);
        double py = ys.toDisplay(ds.getYData(i));
        double d = picker.computeDistance(picker.getPickX(), picker.getPickY(), px, py);
        if (d <= picker.getPickDistance() && d < bestDist[0]) {
          bestDist[0] = d;
          best.renderer = this;
          best.dataSet = ds;
          best.index = i;
          best.xCoord = px;
          best.yCoord = py;
        }
      }
    }
  }

  // ---- drawing

  /** Draws the data; composite renderers draw their children. */
  public void draw(Graphics g) {
    if (!visible) return;
    for (int i = 0; i < getChildCount(); i++) getChild(i).draw(g);
    if (getChildCount() == 0) {
      IlvDataSet[] dss = getDataSets();
      for (int i = 0; i < dss.length; i++) drawDataSet(g, dss[i], getStyle(i));
    }
    if (annotation != null) {
      for (IlvDataSet ds : getDataSets()) {
        IlvDataInterval xr = getChart().getXAxis().getVisibleRange();
        for (int i = 0; i < ds.getDataCount(); i++) {
          if (xr.isInside(ds.getXData(i))) annotation.draw(g, getDisplayPoint(ds, i));
        }
      }
    }
  }

  /** Draws one data set; plain renderers draw nothing. */
  protected void drawDataSet(Graphics g, IlvDataSet ds, IlvStyle style) {
  }

  /** Display points of the data set inside the visible x range, undefined points left out. */
  protected List<IlvDisplayPoint> visiblePoints(IlvDataSet ds) {
    List<IlvDisplayPoint> l = new ArrayList<IlvDisplayPoint>();
    IlvChart c = getChart();
    if (c == null) return l;
    IlvDataInterval xr = c.getXAxis().getVisibleRange();
    IlvScale xs = c.scaleOf(c.getXAxis());
    IlvScale ys = yScale(c);
    int n = ds.getDataCount();
    for (int i = 0; i < n; i++) {
      double xv = ds.getXData(i);
      if (!xr.isInside(xv)) continue;
      if (ds instanceof IlvAbstractDataSet && ((IlvAbstractDataSet) ds).isUndefined(i)) continue;
      l.add(new IlvDisplayPoint(this, ds, i, xs.toDisplay(xv), ys.toDisplay(ds.getYData(i))));
    }
    return l;
  }

  /** Pixels between two successive x values of the data set (at least 1). */
  protected double xSpacing(IlvDataSet ds) {
    IlvChart c = getChart();
    int n = ds.getDataCount();
    if (c == null || n < 2) return 10;
    IlvScale xs = c.scaleOf(c.getXAxis());
    double w = Math.abs(xs.toDisplay(ds.getXData(n - 1)) - xs.toDisplay(ds.getXData(0))) / (n - 1);
    return Math.max(1, w);
  }
}

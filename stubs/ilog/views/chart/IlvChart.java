// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartDrawEvent;
import ilog.views.chart.event.ChartDrawListener;
import ilog.views.chart.event.ChartListener;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A cartesian chart component: an x axis and one or more y axes, each with a scale and a grid;
 * renderers showing data sets against them; decorations and interactors; a header, a footer and
 * the chart area (the plot) in between.
 */
public class IlvChart extends JComponent {
  public static final int CARTESIAN = 1;

  private static boolean noEventThreadUpdate;

  private final int type;
  private final Area chartArea;
  private JComponent header;
  private JComponent footer;
  private final IlvAxis xAxis;
  private IlvScale xScale;
  private IlvGrid xGrid;
  private final List<IlvAxis> yAxes = new ArrayList<IlvAxis>();
  private final List<IlvScale> yScales = new ArrayList<IlvScale>();
  private final List<IlvGrid> yGrids = new ArrayList<IlvGrid>();
  private final java.util.Map<IlvAxis, IlvScale> hiddenScales = new java.util.IdentityHashMap<IlvAxis, IlvScale>();
  private final List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
  private final List<IlvChartDecoration> decorations = new ArrayList<IlvChartDecoration>();
  private final List<IlvChartInteractor> interactors = new ArrayList<IlvChartInteractor>();
  private final List<ChartListener> chartListeners = new ArrayList<ChartListener>();
  private final List<ChartDrawListener> drawListeners = new ArrayList<ChartDrawListener>();
  private final List<ModelBinding> bindings = new ArrayList<ModelBinding>();
  private final IlvDataSource emptyDataSource = new IlvDefaultDataSource();
  private final IlvChartProjector projector = new IlvCartesianProjector();
  private boolean antiAliasing;
  private boolean optimizedRepaint;
  private boolean usingEventThread = true;

  public IlvChart() {
    this(CARTESIAN);
  }

  public IlvChart(int type) {
    this(type, false);
  }

  public IlvChart(int type, boolean useLayer) {
    this.type = type;
    setLayout(new BorderLayout());
    // paints no background of its own: the container's background shows through
    setOpaque(false);
    chartArea = new Area();
    add(chartArea, BorderLayout.CENTER);
    xAxis = new IlvAxis(IlvAxis.X_AXIS);
    xAxis.setChart(this);
    setXScale(new IlvScale());
    setXGrid(new IlvGrid());
    addYAxis(true, true);
  }

  public int getType() { return type; }

  // ---- layout parts

  public Area getChartArea() { return chartArea; }

  public JComponent getHeader() { return header; }

  public void setHeader(JComponent c) {
    if (header != null) remove(header);
    header = c;
    if (c != null) add(c, BorderLayout.NORTH);
    revalidate();
    repaint();
  }

  public JComponent getFooter() { return footer; }

  public void setFooter(JComponent c) {
    if (footer != null) remove(footer);
    footer = c;
    if (c != null) add(c, BorderLayout.SOUTH);
    revalidate();
    repaint();
  }

  public boolean isAntiAliasing() { return antiAliasing; }

  public void setAntiAliasing(boolean b) {
    antiAliasing = b;
    repaint();
  }

  public boolean isOptimizedRepaint() { return optimizedRepaint; }

  public void setOptimizedRepaint(boolean b) { optimizedRepaint = b; }

  public boolean isUsingEventThread() { return usingEventThread; }

  public void setUsingEventThread(boolean b) { usingEventThread = b; }

  public static void setNoEventThreadUpdate(boolean b) { noEventThreadUpdate = b; }

  public static boolean isNoEventThreadUpdate() { return noEventThreadUpdate; }

  // ---- axes, scales, grids

  public IlvAxis getXAxis() { return xAxis; }

  public int getYAxisCount() { return yAxes.size(); }

  public IlvAxis getYAxis(int idx) {
    return idx >= 0 && idx < yAxes.size() ? yAxes.get(idx) : null;
  }

  /** Adds a y axis, with a scale and a grid if asked. */
  public IlvAxis addYAxis(boolean withScale, boolean withGrid) {
    IlvAxis axis = new IlvAxis(IlvAxis.Y_AXIS);
    axis.setChart(this);
    yAxes.add(axis);
    IlvScale scale = null;
    if (withScale) {
      scale = new IlvScale();
      scale.attach(this, axis);
    }
    yScales.add(scale);
    IlvGrid grid = null;
    if (withGrid) {
      grid = new IlvGrid();
      grid.attach(this, scale != null ? scale : scaleOf(axis));
    }
    yGrids.add(grid);
    repaint();
    return axis;
  }

  public IlvScale getXScale() { return xScale; }

  public void setXScale(IlvScale scale) {
    if (xScale != null) xScale.attach(null, null);
    xScale = scale;
    if (scale != null) scale.attach(this, xAxis);
    repaint();
  }

  public IlvScale getYScale(int idx) {
    return idx >= 0 && idx < yScales.size() ? yScales.get(idx) : null;
  }

  public IlvScale getScale(IlvAxis axis) {
    if (axis == xAxis) return xScale;
    int i = yAxes.indexOf(axis);
    return i >= 0 ? yScales.get(i) : null;
  }

  /** The scale of the axis, or a hidden one when it has none, to place values on it. */
  IlvScale scaleOf(IlvAxis axis) {
    IlvScale s = getScale(axis);
    if (s == null) {
      s = hiddenScales.get(axis);
      if (s == null) {
        s = new IlvScale();
        s.attach(this, axis);
        hiddenScales.put(axis, s);
      }
    }
    return s;
  }

  public IlvGrid getXGrid() { return xGrid; }

  public void setXGrid(IlvGrid grid) {
    if (xGrid != null) xGrid.attach(null, null);
    xGrid = grid;
    if (grid != null) grid.attach(this, scaleOf(xAxis));
    repaint();
  }

  public IlvGrid getYGrid(int idx) {
    return idx >= 0 && idx < yGrids.size() ? yGrids.get(idx) : null;
  }

  public IlvCoordinateSystem getCoordinateSystem(int yAxisIdx) {
    return new IlvCoordinateSystem(xAxis, getYAxis(yAxisIdx));
  }

  public IlvChartProjector getProjector() { return projector; }

  public Rectangle getProjectorRect() { return chartArea.getPlotRect(); }

  /** Data range of the values shown against the axis by the visible renderers. */
  IlvDataInterval computeDataRange(IlvAxis axis) {
    IlvDataInterval itv = new IlvDataInterval();
    int yIdx = yAxes.indexOf(axis);
    for (IlvChartRenderer r : renderers) {
      if (!r.isVisible()) continue;
      if (axis == xAxis) r.addDataRange(itv, true);
      else if (r.getYAxisIndex() == yIdx) r.addDataRange(itv, false);
    }
    return itv;
  }

  /** Makes an axis of this chart follow the same axis of the other chart (x for IlvAxis.X_AXIS, else the first y axis). */
  public void synchronizeAxis(IlvChart other, int axisType, boolean bidirectional) {
    if (axisType == IlvAxis.X_AXIS) xAxis.synchronizeWith(other.getXAxis(), bidirectional);
    else getYAxis(0).synchronizeWith(other.getYAxis(0), bidirectional);
  }

  /** Shows the window: its x range on the x axis, its y range on the given y axis. */
  public void zoom(IlvDataWindow w, int yAxisIdx) {
    if (w.xRange != null) xAxis.setVisibleRange(w.xRange.getMin(), w.xRange.getMax());
    IlvAxis y = getYAxis(yAxisIdx);
    if (y != null && w.yRange != null) y.setVisibleRange(w.yRange.getMin(), w.yRange.getMax());
  }

  public void updateScales() {
    chartArea.revalidate();
    repaint();
  }

  public void updateScalesIfNeeded() {
    updateScales();
  }

  // ---- renderers and data

  public void addRenderer(IlvChartRenderer r) {
    addRenderer(r, 0);
  }

  public void addRenderer(IlvChartRenderer r, int yAxisIdx) {
    if (r == null || renderers.contains(r)) return;
    r.setChart(this);
    r.setYAxisIndex(yAxisIdx);
    renderers.add(r);
    dataChanged();
  }

  /** Sets the data set as the renderer's only one (a re-added renderer shows the new set alone), then adds the renderer to the chart. */
  public void addRenderer(IlvChartRenderer r, IlvDataSet ds) {
    if (ds != null) r.getDataSource().setDataSets(new IlvDataSet[] {ds});
    addRenderer(r);
  }

  public void removeRenderer(IlvChartRenderer r) {
    if (renderers.remove(r)) {
      r.setChart(null);
      dataChanged();
    }
  }

  public List<IlvChartRenderer> getRenderers() {
    return new ArrayList<IlvChartRenderer>(renderers);
  }

  public int getRendererCount() { return renderers.size(); }

  /** The data source of the first renderer (an empty one when there is none). */
  public IlvDataSource getDataSource() {
    return renderers.isEmpty() ? emptyDataSource : renderers.get(0).getDataSource();
  }

  /** The data sets of all the renderers. */
  public Iterator<IlvDataSet> getDataSetIterator() {
    List<IlvDataSet> l = new ArrayList<IlvDataSet>();
    for (IlvChartRenderer r : renderers) {
      for (IlvDataSet ds : r.getDataSets()) l.add(ds);
    }
    return l.iterator();
  }

  /** Called when data shown by a renderer changed. */
  void dataChanged() {
    xAxis.dataChanged();
    for (IlvAxis a : yAxes) a.dataChanged();
    chartArea.repaint();
  }

  /** The displayed point nearest to the picker's location, within its distance; null if none. */
  public IlvDisplayPoint getNearestPoint(IlvChartDataPicker picker) {
    IlvDisplayPoint best = new IlvDisplayPoint();
    double[] dist = {Double.POSITIVE_INFINITY};
    for (IlvChartRenderer r : renderers) r.pick(picker, best, dist);
    return best.dataSet != null ? best : null;
  }

  // ---- decorations

  public void addDecoration(IlvChartDecoration d) {
    if (d == null || decorations.contains(d)) return;
    decorations.add(d);
    d.setChart(this);
    chartArea.repaint();
  }

  public void removeDecoration(IlvChartDecoration d) {
    if (decorations.remove(d)) {
      chartArea.repaint();
      d.setChart(null);
    }
  }

  public List<IlvChartDecoration> getDecorations() {
    return new ArrayList<IlvChartDecoration>(decorations);
  }

  // ---- interactors

  public void addInteractor(IlvChartInteractor i) {
    if (i == null || interactors.contains(i)) return;
    interactors.add(i);
    i.setChart(this);
  }

  /** Adds an interactor of the named class. */
  public void addInteractor(String className) {
    try {
      addInteractor((IlvChartInteractor) Class.forName(className).getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No interactor " + className, e);
    }
  }

  public void removeInteractor(IlvChartInteractor i) {
    if (interactors.remove(i)) i.setChart(null);
  }

  public IlvChartInteractor[] getInteractors() {
    return interactors.toArray(new IlvChartInteractor[0]);
  }

  public void setInteractors(IlvChartInteractor[] is) {
    for (IlvChartInteractor i : getInteractors()) removeInteractor(i);
    if (is != null) for (IlvChartInteractor i : is) addInteractor(i);
  }

  // ---- listeners

  public void addChartListener(ChartListener l) {
    if (!chartListeners.contains(l)) chartListeners.add(l);
  }

  public void removeChartListener(ChartListener l) { chartListeners.remove(l); }

  public void addChartDrawListener(ChartDrawListener l) {
    if (!drawListeners.contains(l)) drawListeners.add(l);
  }

  public void removeChartDrawListener(ChartDrawListener l) { drawListeners.remove(l); }

  // ---- scroll bar binding

  /** Binds the model to the x axis (which = -1) or to the y axis of index which. */
  public void attachBoundedModel(BoundedRangeModel model, int which) {
    attachBoundedModel(model, which, false);
  }

  public void attachBoundedModel(BoundedRangeModel model, int which, boolean reversed) {
    IlvAxis axis = which < 0 ? xAxis : getYAxis(which);
    if (axis == null) axis = getYAxis(0);
    ModelBinding b = new ModelBinding(model, axis, reversed);
    bindings.add(b);
    b.axisToModel();
  }

  public void detachBoundedModel(BoundedRangeModel model) {
    for (Iterator<ModelBinding> it = bindings.iterator(); it.hasNext();) {
      ModelBinding b = it.next();
      if (b.model == model) {
        b.detach();
        it.remove();
      }
    }
  }

  /** Keeps a bounded range model (0..RANGE) and the visible part of an axis' data range in step. */
  private static final class ModelBinding implements ChangeListener, AxisListener {
    private static final int RANGE = 10000;
    final BoundedRangeModel model;
    final IlvAxis axis;
    final boolean reversed;
    boolean busy;

    ModelBinding(BoundedRangeModel model, IlvAxis axis, boolean reversed) {
      this.model = model;
      this.axis = axis;
      this.reversed = reversed;
      model.addChangeListener(this);
      axis.addAxisListener(this);
    }

    void detach() {
      model.removeChangeListener(this);
      axis.removeAxisListener(this);
    }

    void axisToModel() {
      if (busy) return;
      IlvDataInterval d = axis.getDataRange();
      IlvDataInterval v = axis.getVisibleRange();
      busy = true;
      try {
        if (d.getLength() <= 0) {
          model.setRangeProperties(0, RANGE, 0, RANGE, axis.isAdjusting());
          return;
        }
        int extent = (int) Math.round(Math.min(1, v.getLength() / d.getLength()) * RANGE);
        double f = (v.getMin() - d.getMin()) / d.getLength();
        int value = (int) Math.round(f * RANGE);
        if (reversed) value = RANGE - value - extent;
        value = Math.max(0, Math.min(RANGE - extent, value));
        model.setRangeProperties(value, extent, 0, RANGE, model.getValueIsAdjusting());
      } finally {
        busy = false;
      }
    }

    public void stateChanged(ChangeEvent e) {
      if (busy) return;
      int span = model.getMaximum() - model.getMinimum();
      if (span <= 0) return;
      IlvDataInterval d = axis.getDataRange();
      int value = reversed ? model.getMaximum() - model.getValue() - model.getExtent() : model.getValue() - model.getMinimum();
      double min = d.getMin() + d.getLength() * value / span;
      double max = min + d.getLength() * model.getExtent() / span;
      busy = true;
      try {
        axis.setAdjusting(model.getValueIsAdjusting());
        axis.setVisibleRange(min, max);
      } finally {
        busy = false;
      }
    }

    public void axisRangeChanged(AxisRangeEvent evt) {
      axisToModel();
    }

    public void axisChanged(AxisChangeEvent evt) {
    }
  }

  /** Releases the chart: its listeners, bindings, interactors, renderers and decorations. */
  public void dispose() {
    for (ModelBinding b : bindings) b.detach();
    bindings.clear();
    setInteractors(null);
    for (IlvChartRenderer r : getRenderers()) removeRenderer(r);
    for (IlvChartDecoration d : getDecorations()) removeDecoration(d);
    chartListeners.clear();
    drawListeners.clear();
  }

  protected void paintComponent(Graphics g) {
    if (isOpaque() && getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  // ---- the chart area

  /** The plot area: the plot rectangle inside the margins, where everything is drawn. */
  public class Area extends JComponent implements MouseListener, MouseMotionListener, KeyListener {
    private final Insets margins = new Insets(10, 50, 25, 50);
    private IlvStyle plotStyle;
    private Rectangle lastPlotRect;

    Area() {
      setOpaque(false);
      addMouseListener(this);
      addMouseMotionListener(this);
      // the interactors take the keys typed on the chart (the annotation's text), as the mouse events
      setFocusable(true);
      addKeyListener(this);
    }

    public IlvChart getChart() { return IlvChart.this; }

    public Insets getMargins() { return (Insets) margins.clone(); }

    public void setMargins(Insets m) {
      margins.set(m.top, m.left, m.bottom, m.right);
      areaChanged();
    }

    public void setLeftMargin(int m) {
      margins.left = m;
      areaChanged();
    }

    public void setRightMargin(int m) {
      margins.right = m;
      areaChanged();
    }

    public void setTopMargin(int m) {
      margins.top = m;
      areaChanged();
    }

    public void setBottomMargin(int m) {
      margins.bottom = m;
      areaChanged();
    }

    /** The plot rectangle, in the coordinates of this area. */
    public Rectangle getPlotRect() {
      Insets b = getInsets();
      int w = getWidth() - b.left - b.right - margins.left - margins.right;
      int h = getHeight() - b.top - b.bottom - margins.top - margins.bottom;
      return new Rectangle(b.left + margins.left, b.top + margins.top, Math.max(0, w), Math.max(0, h));
    }

    public IlvStyle getPlotStyle() { return plotStyle; }

    public void setPlotStyle(IlvStyle style) {
      plotStyle = style;
      repaint();
    }

    public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, y, w, h);
      areaChanged();
    }

    private void areaChanged() {
      Rectangle now = getPlotRect();
      if (lastPlotRect != null && lastPlotRect.equals(now)) return;
      Rectangle old = lastPlotRect;
      lastPlotRect = now;
      ChartAreaEvent evt = new ChartAreaEvent(IlvChart.this, old != null ? old : now, now);
      for (ChartListener l : new ArrayList<ChartListener>(chartListeners)) l.chartAreaChanged(evt);
      repaint();
    }

    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      try {
        if (antiAliasing) g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ChartDrawEvent evt = new ChartDrawEvent(IlvChart.this, g2);
        for (ChartDrawListener l : new ArrayList<ChartDrawListener>(drawListeners)) l.beforeDraw(evt);
        Rectangle plot = getPlotRect();
        if (plotStyle != null) plotStyle.renderShape(g2, plot);
        List<IlvChartDecoration> decos = getDecorations();
        decos.sort(Comparator.comparingInt(IlvChartDecoration::getDrawOrder));
        drawGrids(g2, true);
        for (IlvChartDecoration d : decos) if (d.getDrawOrder() < 0 && d.isVisible()) d.draw(g2);
        Shape clip = g2.getClip();
        g2.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
        for (IlvChartRenderer r : getRenderers()) r.draw(g2);
        g2.setClip(clip);
        drawGrids(g2, false);
        for (IlvChartDecoration d : decos) if (d.getDrawOrder() >= 0 && d.isVisible()) d.draw(g2);
        if (xScale != null) xScale.draw(g2);
        for (IlvScale s : yScales) if (s != null) s.draw(g2);
        for (ChartDrawListener l : new ArrayList<ChartDrawListener>(drawListeners)) l.afterDraw(evt);
      } finally {
        g2.dispose();
      }
    }

    private void drawGrids(Graphics2D g2, boolean under) {
      List<IlvGrid> grids = new ArrayList<IlvGrid>();
      if (xGrid != null) grids.add(xGrid);
      for (IlvGrid gr : yGrids) if (gr != null) grids.add(gr);
      for (IlvGrid gr : grids) {
        if (gr.isVisible() && (gr.getDrawOrder() < 0) == under) gr.draw(g2);
      }
    }

    private void dispatch(InputEvent e) {
      for (IlvChartInteractor i : getInteractors()) {
        i.dispatch(e);
        if (e.isConsumed()) break;
      }
    }

    public void mouseClicked(MouseEvent e) { dispatch(e); }
    public void mousePressed(MouseEvent e) { requestFocusInWindow(); dispatch(e); }
    public void mouseReleased(MouseEvent e) { dispatch(e); }
    public void mouseEntered(MouseEvent e) { dispatch(e); }
    public void mouseExited(MouseEvent e) { dispatch(e); }
    public void mouseDragged(MouseEvent e) { dispatch(e); }
    public void mouseMoved(MouseEvent e) { dispatch(e); }
    public void keyTyped(KeyEvent e) { dispatch(e); }
    public void keyPressed(KeyEvent e) { dispatch(e); }
    public void keyReleased(KeyEvent e) { dispatch(e); }
  }
}

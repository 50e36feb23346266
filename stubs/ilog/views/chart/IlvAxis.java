// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart: a data range (set, or computed from the data of the chart's renderers when
 * automatic) and a visible range inside it (the data range itself when automatic), an optional
 * transformer, and listeners told of every range change.
 */
public class IlvAxis implements java.io.Serializable {
  public static final int X_AXIS = 1;
  public static final int Y_AXIS = 2;

  private final int type;
  private transient IlvChart chart;
  private double dataMin = 0, dataMax = 0;
  private double visibleMin = 0, visibleMax = 0;
  private boolean autoDataMin = true, autoDataMax = true, autoVisibleRange = true;
  private boolean adjusting;
  private IlvAxisTransformer transformer;
  private final List<AxisListener> listeners = new ArrayList<AxisListener>();

  public IlvAxis(int type) {
    this.type = type;
  }

  public int getType() { return type; }

  public boolean isXAxis() { return type == X_AXIS; }

  public boolean isYAxis() { return type == Y_AXIS; }

  public IlvChart getChart() { return chart; }

  void setChart(IlvChart chart) { this.chart = chart; }

  // ---- data range

  private transient IlvDataInterval autoCache;

  /** Range of the data shown against this axis, kept until the data changes. */
  private IlvDataInterval autoRange() {
    if (autoCache == null) {
      IlvDataInterval r = chart != null ? chart.computeDataRange(this) : null;
      if (r == null || r.isEmpty()) r = new IlvDataInterval(0, 0);
      autoCache = r;
    }
    return autoCache;
  }

  public double getDataMin() {
    return autoDataMin ? autoRange().getMin() : dataMin;
  }

  public double getDataMax() {
    return autoDataMax ? autoRange().getMax() : dataMax;
  }

  public IlvDataInterval getDataRange() {
    IlvDataInterval auto = (autoDataMin || autoDataMax) ? autoRange() : null;
    return new IlvDataInterval(autoDataMin ? auto.getMin() : dataMin, autoDataMax ? auto.getMax() : dataMax);
  }

  public void setDataMin(double min) {
    setDataRange(min, autoDataMax ? getDataMax() : dataMax, true, false);
  }

  public void setDataMax(double max) {
    setDataRange(autoDataMin ? getDataMin() : dataMin, max, false, true);
  }

  public void setDataRange(double min, double max) {
    setDataRange(min, max, true, true);
  }

  public void setDataRange(IlvDataInterval range) {
    setDataRange(range.getMin(), range.getMax());
  }

  private void setDataRange(double min, double max, boolean fixMin, boolean fixMax) {
    IlvDataInterval oldData = getDataRange();
    IlvDataInterval oldVisible = getVisibleRange();
    if (fixMin) {
      autoDataMin = false;
      dataMin = min;
    }
    if (fixMax) {
      autoDataMax = false;
      dataMax = max;
    }
    fireRangeEvent(false, oldData, getDataRange());
    if (autoVisibleRange) fireRangeEvent(true, oldVisible, getVisibleRange());
  }

  public boolean isAutoDataMin() { return autoDataMin; }

  public boolean isAutoDataMax() { return autoDataMax; }

  public void setAutoDataMin(boolean auto) {
    IlvDataInterval oldData = getDataRange();
    if (!auto && autoDataMin) dataMin = oldData.getMin();
    autoDataMin = auto;
    fireRangeEvent(false, oldData, getDataRange());
  }

  // ---- visible range

  public double getVisibleMin() {
    return autoVisibleRange ? getDataMin() : visibleMin;
  }

  public double getVisibleMax() {
    return autoVisibleRange ? getDataMax() : visibleMax;
  }

  public IlvDataInterval getVisibleRange() {
    return autoVisibleRange ? getDataRange() : new IlvDataInterval(visibleMin, visibleMax);
  }

  public void setVisibleRange(double min, double max) {
    IlvDataInterval old = getVisibleRange();
    autoVisibleRange = false;
    visibleMin = min;
    visibleMax = max;
    fireRangeEvent(true, old, getVisibleRange());
  }

  public void setVisibleMin(double min) {
    setVisibleRange(min, getVisibleMax());
  }

  public void setVisibleMax(double max) {
    setVisibleRange(getVisibleMin(), max);
  }

  public boolean isAutoVisibleRange() { return autoVisibleRange; }

  public void setAutoVisibleRange(boolean auto) {
    if (auto == autoVisibleRange) return;
    IlvDataInterval old = getVisibleRange();
    if (!auto) {
      visibleMin = old.getMin();
      visibleMax = old.getMax();
    }
    autoVisibleRange = auto;
    fireRangeEvent(true, old, getVisibleRange());
  }

  /** Called by the chart when the data of its renderers changed: the automatic range follows. */
  void dataChanged() {
    if (!autoDataMin && !autoDataMax) {
      autoCache = null;
      return;
    }
    IlvDataInterval oldData = getDataRange();
    IlvDataInterval oldVisible = getVisibleRange();
    autoCache = null;
    fireRangeEvent(false, oldData, getDataRange());
    if (autoVisibleRange) fireRangeEvent(true, oldVisible, getVisibleRange());
  }

  // ---- other properties

  public boolean isAdjusting() { return adjusting; }

  public void setAdjusting(boolean adjusting) {
    if (this.adjusting == adjusting) return;
    this.adjusting = adjusting;
    fireAxisChange(AxisChangeEvent.ADJUSTMENT_CHANGE);
  }

  public IlvAxisTransformer getTransformer() { return transformer; }

  public void setTransformer(IlvAxisTransformer t) {
    if (transformer != null) transformer.setAxis(null);
    transformer = t;
    if (t != null) t.setAxis(this);
    transformerChanged();
  }

  void transformerChanged() {
    fireAxisChange(AxisChangeEvent.TRANSFORMER_CHANGE);
  }

  /** Value mapped through the transformer, or unchanged without one. */
  public double transform(double v) throws IlvAxisTransformerException {
    return transformer == null ? v : transformer.apply(v);
  }

  public double inverseTransform(double v) throws IlvAxisTransformerException {
    return transformer == null ? v : transformer.inverse(v);
  }

  // ---- synchronisation

  private transient boolean syncing;

  /**
   * Makes this axis follow the data and visible ranges of the given axis; bidirectional makes the
   * given axis follow this one too.
   */
  public void synchronizeWith(final IlvAxis master, boolean bidirectional) {
    follow(master, this);
    if (bidirectional) follow(this, master);
  }

  private static void follow(final IlvAxis master, final IlvAxis slave) {
    copyRanges(master, slave);
    master.addAxisListener(new AxisListener() {
      public void axisRangeChanged(AxisRangeEvent evt) {
        copyRanges(master, slave);
      }

      public void axisChanged(AxisChangeEvent evt) {
        if (evt.getType() == AxisChangeEvent.ADJUSTMENT_CHANGE && !slave.syncing) {
          slave.syncing = true;
          try {
            slave.setAdjusting(master.isAdjusting());
          } finally {
            slave.syncing = false;
          }
        }
      }
    });
  }

  private static void copyRanges(IlvAxis master, IlvAxis slave) {
    if (slave.syncing || master.syncing) return;
    slave.syncing = true;
    try {
      IlvDataInterval d = master.getDataRange();
      if (!d.equals(slave.getDataRange())) slave.setDataRange(d.getMin(), d.getMax());
      IlvDataInterval v = master.getVisibleRange();
      if (master.isAutoVisibleRange()) slave.setAutoVisibleRange(true);
      else if (!v.equals(slave.getVisibleRange())) slave.setVisibleRange(v.getMin(), v.getMax());
    } finally {
      slave.syncing = false;
    }
  }

  // ---- listeners

  public void addAxisListener(AxisListener l) {
    synchronized (listeners) {
      if (!listeners.contains(l)) listeners.add(l);
    }
  }

  public void removeAxisListener(AxisListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  private AxisListener[] listeners() {
    synchronized (listeners) {
      return listeners.toArray(new AxisListener[0]);
    }
  }

  private void fireRangeEvent(boolean visible, IlvDataInterval oldR, IlvDataInterval newR) {
    if (oldR.equals(newR)) return;
    AxisRangeEvent evt = new AxisRangeEvent(this, visible, oldR.getMin(), oldR.getMax(), newR.getMin(), newR.getMax());
    for (AxisListener l : listeners()) l.axisRangeChanged(evt);
    if (chart != null) chart.repaint();
  }

  private void fireAxisChange(int type) {
    AxisChangeEvent evt = new AxisChangeEvent(this, type);
    for (AxisListener l : listeners()) l.axisChanged(evt);
    if (chart != null) chart.repaint();
  }

  public String toString() {
    return (isXAxis() ? "X" : "Y") + " axis data" + getDataRange() + " visible" + getVisibleRange();
  }
}

package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartAreaSynchronizer;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartDrawEvent;
import ilog.views.chart.event.ChartDrawListener;
import ilog.views.chart.event.ChartListener;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * An adaptable area synchronizer between 2 charts.  This
 * implementation adapts the space for the Y axis labels of the 2
 * charts.
 * It sets the left and right margins of the chart areas
 * according to the axis labels widths, so that both charts
 * are aligned.
 * <p/>
 * To use it, plug it in one chart, giving the other chart as second parameter.
 */
public class AdaptableAreaSynchronizer extends IlvChartAreaSynchronizer {
  // Listen to chart resize
  ComponentListener componentListener;
  // Listen to chart area changes
  ChartListener chartListener;
  // Listen to chart draw phase in order to layout charts
  ChartDrawListener chartDrawListener;
  // The two charts to synchronize
  IlvChart downChart;
  IlvChart upperChart;
  int axis;
  /**
   * A listener to the YAxis changes
   */
  private AxisListener axisListener;
  private static final int DEFAULT_RIGHT_MARGIN = 1;
  /**
   * True puts the shared label width on the left margin; false on the right.
   */
  private boolean leftLable = true;

  public AdaptableAreaSynchronizer(int axis) {
    super(axis);
    this.axis = axis;

    axisListener = new AxisListener() {
      public void axisRangeChanged(AxisRangeEvent e) {
        adjustMargins();
      }

      public void axisChanged(AxisChangeEvent e) {
        adjustMargins();
      }
    };

    // Initialize the chart listeners
    componentListener = new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) {
        adjustMargins();
      }

      public void componentResized(ComponentEvent e) {
        adjustMargins();
      }
    };
    chartListener = new ChartListener() {
      public void chartAreaChanged(ChartAreaEvent event) {
        adjustMargins();
      }
    };
    chartDrawListener = new ChartDrawListener() {
      public void beforeDraw(ChartDrawEvent event) {
      }

      public void afterDraw(ChartDrawEvent event) {
        // Adjust only once
        event.getChart().removeChartDrawListener(this);
        adjustMargins();
      }
    };
  }

  /**
   * Adjust the margins for the 2 charts
   */
  private void adjustMargins() {
    // Any failure is swallowed and the margins stay as they were.
    try {
      int upperLabel = getMaxLabel(upperChart);

      int downLabel = -1;
      downLabel = getMaxLabel(downChart);
      // Minus one means no Y scale or a failed measurement; skip so the two charts never get
      // different margins.
      if (downLabel < 0 || upperLabel < 0) {
        return;
      }
      // Both charts take the wider label plus 10 pixels, e.g. down 42 and upper 35 give 52 on
      // both; equal widths use the upper one.
      int diff = (downLabel - upperLabel);
      int lableDim = 0;
      if (diff > 0) {
        lableDim = downLabel + 10;
      } else if (diff <= 0) {
        lableDim = upperLabel + 10;
      }

      if (leftLable) {
        upperChart.getChartArea().setLeftMargin(lableDim);
        downChart.getChartArea().setLeftMargin(lableDim);
      } else {
        upperChart.getChartArea().setRightMargin(lableDim);
        downChart.getChartArea().setRightMargin(lableDim);
      }
      // Set the opposite margin to a fixed value
      if (leftLable) {
        upperChart.getChartArea().setRightMargin(DEFAULT_RIGHT_MARGIN);
        // The down chart gets one pixel more than the upper chart on the opposite side.
        downChart.getChartArea().setRightMargin(DEFAULT_RIGHT_MARGIN + 1);
      } else {
        upperChart.getChartArea().setLeftMargin(DEFAULT_RIGHT_MARGIN);
        downChart.getChartArea().setLeftMargin(DEFAULT_RIGHT_MARGIN + 1);
      }
    } catch (Throwable e) {
    }
  }

  /**
   * Widest label, in pixels, of Y scale 0: 0 with no labels, minus one with no scale or on a
   * thrown error. A null Graphics fails before the local try and is caught by adjustMargins.
   */
  private int getMaxLabel(IlvChart chart) {
    FontMetrics fm = chart.getGraphics().getFontMetrics();
    int maxMainChart = 0;
    if (chart.getYScale(0) == null) {
      return -1;
    }
    try {

      for (int i = 0; i < chart.getYScale(0).getLabelCount(); i++) {
        double valueD = chart.getYScale(0).getLabelValue(i);
        String labelS = chart.getYScale(0).computeLabel(valueD);
        if (maxMainChart < fm.stringWidth(labelS)) {
          maxMainChart = fm.stringWidth(labelS);
        }
      }
    } catch (Throwable e) {
      return -1;
    }
    return maxMainChart;
  }

  /**
   * The component must be an IlvChart; it becomes the upper chart and theOther the down chart.
   * Only Y axis 0 of each is watched.
   */
  public void plug(IlvChart theOther, Component component) {
    this.downChart = theOther;
    this.upperChart = (IlvChart) component;
    // Add listeners
    upperChart.addComponentListener(componentListener);
    downChart.addComponentListener(componentListener);
    upperChart.addChartListener(chartListener);
    downChart.addChartListener(chartListener);
    upperChart.getYAxis(0).addAxisListener(axisListener);
    downChart.getYAxis(0).addAxisListener(axisListener);

    // Initial synchronization. If the two components
    // have already been shown, just do the synchronization,
    // Otherwise, this will be done the first time the charts
    // get drawn
    if (downChart.isShowing() && upperChart.isShowing()) {
      adjustMargins();
    } else {
      downChart.addChartDrawListener(chartDrawListener);
      upperChart.addChartDrawListener(chartDrawListener);
    }
  }

  /**
   * Must follow plug, since both charts are used without a null check.
   */
  public void unplug() {
    // Remove listeners
    upperChart.removeComponentListener(componentListener);
    downChart.removeComponentListener(componentListener);
    upperChart.removeChartListener(chartListener);
    downChart.removeChartListener(chartListener);
    upperChart.getYAxis(0).removeAxisListener(axisListener);
    downChart.getYAxis(0).removeAxisListener(axisListener);


  }
}

/*
 * Keeps the value-label area of a main chart and its plugged charts the same width so their plot
 * areas line up. adjustMargins measures the widest label on y scale 1 of each chart, adds a gap
 * and writes the result as the left or right margin of all of them, with 1 on the other side.
 * Moves, resizes, chart area changes and y axis 0 changes on registered charts queue adjustMargins
 * on the Swing event thread; a chart not yet showing waits for its first draw.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartDrawEvent;
import ilog.views.chart.event.ChartDrawListener;
import ilog.views.chart.event.ChartListener;

import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class MultiAxisSynchronizer {

      /**
       * Static, so the retry count in the warning is shared by all instances and never reset.
       */
      private static int fallbackCount = 1;

      ComponentListener componentListener;
      ChartListener chartListener;
      ChartDrawListener chartDrawListener;

      IlvChart downChart;

      IlvChart upperChart;

      private AxisListener axisListener;

      private static final int DEFAULT_RIGHT_MARGIN = 1;

      /**
       * True puts the label width in the left margin, false in the right one.
       */
      private boolean leftLable = true;

      private List chartsList;

      private IlvChart mainChart;

      private static final int ANNOTATION_GAP = 3;

      /**
       * Width last written to the margins. plug resets it to 0 so the next adjustment is applied
       * even when the width is unchanged.
       */
      int oldLabelDim;

      ///////////////////////////// Label Settings ///////////////////////////

      private static final int LABLE_DIM_GAP = 8;

      private static final Logger log = LoggingService.getDefaultLogger();

      public MultiAxisSynchronizer(IlvChart mainChart, boolean leftLable) {
            this.mainChart = mainChart;
            this.leftLable = leftLable;
            this.chartsList = new ArrayList();
            this.axisListener = new IWAxisListener();
            this.componentListener = new IWComponentAdapter();
            this.chartListener = new IWChartListener();
            this.chartDrawListener = new IWChartDrawListener();
      }

      public void adjustMargins() {
            try {
                  if (this.chartsList.size() == 0) {
                        return;
                  }

                  Iterator iter = chartsList.iterator();

                  // Starts at -1, the value the measuring methods return when a chart cannot be
                  // measured.
                  int lableDim = -1;
                  for (; iter.hasNext();) {
                        IlvChart chart = (IlvChart) iter.next();
                        lableDim = Math.max(lableDim, getMaxLabel(chart));
                        // Since the maximum only grows, this returns only when the first plugged
                        // chart measures -1.
                        if (lableDim < 0) {
                              return;
                        }
                  }
                  lableDim = Math.max(lableDim, getMaxLabel(this.mainChart));
                  if (lableDim < 0) {
                        return;
                  }
                  // Example: plugged charts at 42 and 37 and the main chart at 50 give 58; if 58
                  // was applied last time, nothing changes.
                  lableDim += LABLE_DIM_GAP;
                  if (lableDim == oldLabelDim) {
                        return;
                  }
                  if (log.isLoggingDebug()) {
                        log.logDebug(this, "computed labels dimension is changed. Stop adjustMargins method!! " + lableDim);
                  }

                  if (this.chartsList.size() > 0) {
                        if (this.leftLable) {
                              if (log.isLoggingDebug()) {
                                    log.logDebug(this, "setting left margin at " + lableDim);
                              }
                              this.mainChart.getChartArea().setLeftMargin(lableDim);
                              this.mainChart.getChartArea().setRightMargin(DEFAULT_RIGHT_MARGIN);
                        } else {
                              if (log.isLoggingDebug()) {
                                    log.logDebug(this, "setting right margin at " + lableDim);
                              }
                              this.mainChart.getChartArea().setRightMargin(lableDim);
                              this.mainChart.getChartArea().setLeftMargin(DEFAULT_RIGHT_MARGIN);
                        }
                  }

                  iter = this.chartsList.iterator();
                  for (; iter.hasNext();) {
                        IlvChart chart = (IlvChart) iter.next();
                        if (this.leftLable) {
                              chart.getChartArea().setLeftMargin(lableDim);
                              chart.getChartArea().setRightMargin(DEFAULT_RIGHT_MARGIN);
                        } else {
                              chart.getChartArea().setRightMargin(lableDim);
                              chart.getChartArea().setLeftMargin(DEFAULT_RIGHT_MARGIN);
                        }
                  }

                  // Recorded only after every margin is set, so a failure part way through makes
                  // the next call apply the margins again.
                  this.oldLabelDim = lableDim;
                  if (log.isLoggingDebug()) {
                        log.logDebug(this, "store max lable dimension at value " + lableDim);
                  }
            } catch (Throwable t) {
                  t.printStackTrace();
            }
      }

      /**
       * Returns the widest label width in pixels, or -1. A first failure forces a full scale
       * update and retries once; a second failure logs the first exception and gives -1.
       */
      private int getMaxLabel(IlvChart chart) {
            int maxMainChart = -1;
            try {
                  chart.updateScalesIfNeeded();
                  maxMainChart = computeMaxLabel(chart);
            } catch (Exception e) {
                  try {
                        fallbackCount++;
                        LoggingService.getDefaultLogger().logWarning(this, "Fallback with recalucation of scale [" + fallbackCount + "]");
                        chart.updateScales();
                        maxMainChart = computeMaxLabel(chart);
                  } catch (Exception e1) {
                        LoggingService.getDefaultLogger().logError(this, "Fallback not worked");
                        LoggingService.getDefaultLogger().logError(this, e);
                        maxMainChart = -1;
                  }
            }
            return maxMainChart;
      }

      /**
       * Gives -1 when the chart or its graphics is null, when y scale 1 is absent, or when that
       * scale has no labels and no annotations.
       */
      private int computeMaxLabel(IlvChart chart) throws Exception {
            int maxMainChart = -1;
            if (chart != null && chart.getGraphics() != null) {

                  FontMetrics fm = chart.getGraphics().getFontMetrics();
                  if (chart.getYScale(1) == null) {
                        return -1;
                  }
                  for (int i = 0; i < chart.getYScale(1).getLabelCount(); i++) {
                        double valueD = chart.getYScale(1).getLabelValue(i);
                        String labelS = chart.getYScale(1).computeLabel(valueD);
                        // Tick label widths come from the string bounds, rounded up to whole
                        // pixels.
                        int width = (int) Math.ceil(fm.getStringBounds(labelS, chart.getGraphics()).getWidth());
                        if (maxMainChart < width) {
                              maxMainChart = width;
                        }
                  }
                  //////////////////// Annotation Labels ////////////////////
                  IlvScale yScale = chart.getYScale(1);
                  IlvScaleAnnotation[] annotations = null;
                  if (yScale == null || (annotations = yScale.getAnnotations()) == null) {
                        return maxMainChart;
                  }
                  for (int i = 0; i < annotations.length; i++) {
                        double valueD = annotations[i].getValue();
                        String labelS = chart.getYScale(1).computeLabel(valueD);
                        // Annotation values are formatted by the same scale and get 3 extra
                        // pixels, so a label 34 pixels wide counts as 37.
                        int dim = fm.stringWidth(labelS);
                        dim += ANNOTATION_GAP;
                        if (maxMainChart < dim) {
                              maxMainChart = dim;
                        }
                  }
                  return maxMainChart;
            }
            return maxMainChart;
      }

      /**
       * A chart already showing is measured at once. Otherwise a one-shot draw listener defers the
       * first adjustment until it has painted, because computeMaxLabel needs the chart's graphics.
       */
      private void registerListeners(IlvChart ilvChart) {
            ilvChart.addComponentListener(this.componentListener);
            ilvChart.addChartListener(this.chartListener);
            ilvChart.getYAxis(0).addAxisListener(this.axisListener);
            if (ilvChart.isShowing()) {
                  adjustMargins();
            } else
                  ilvChart.addChartDrawListener(this.chartDrawListener);
      }

      /**
       * Undoes the component, chart and axis registrations made in registerListeners.
       */
      private void removeListeners(IlvChart ilvChart) {
            ilvChart.removeComponentListener(this.componentListener);
            ilvChart.removeChartListener(this.chartListener);
            ilvChart.getYAxis(0).removeAxisListener(this.axisListener);
      }

      /**
       * The main chart's listeners are registered only when the first chart is plugged, so they
       * are added once however many charts join. Plugging the same chart twice adds it to the list
       * twice.
       */
      public void plug(IlvChart ilvChart) {
            this.chartsList.add(ilvChart);
            this.oldLabelDim = 0;
            if (this.chartsList.size() == 1) // Is the first chart - Need to
                  // register listeners
                  registerListeners(this.mainChart);
            registerListeners(ilvChart);
      }

      public void unplug(IlvChart ilvChart) {
            // List.remove drops one occurrence; the main chart's listeners are removed once no
            // plugged chart is left.
            this.chartsList.remove(ilvChart);
            removeListeners(ilvChart);
            if (this.chartsList.size() == 0) {
                  removeListeners(this.mainChart);
            }
            // With an empty list the queued adjustMargins returns at once, so the margins keep
            // their last values.
            SwingUtilities.invokeLater(new ChartMarginAdjuster());
      }

      /**
       * Runnable that lets every listener defer adjustMargins to the Swing event thread.
       */
      private class ChartMarginAdjuster implements Runnable {

            public void run() {
                  adjustMargins();
            }
      }

      private class IWChartDrawListener implements ChartDrawListener {
            public void beforeDraw(ChartDrawEvent evt) {
            }

            public void afterDraw(ChartDrawEvent evt) {
                  // Removes itself, so only the first draw after registration triggers an
                  // adjustment.
                  evt.getChart().removeChartDrawListener(this);
                  SwingUtilities.invokeLater((new ChartMarginAdjuster()));
            }
      }

      private class IWComponentAdapter extends ComponentAdapter {

            public void componentMoved(ComponentEvent e) {
                  SwingUtilities.invokeLater(new ChartMarginAdjuster());
            }

            public void componentResized(ComponentEvent e) {
                  SwingUtilities.invokeLater(new ChartMarginAdjuster());
            }

      }

      /**
       * Registered on y axis 0 of each chart; range changes and other axis changes both queue an
       * adjustment.
       */
      private class IWAxisListener implements AxisListener {

            public void axisRangeChanged(AxisRangeEvent event) {
                  SwingUtilities.invokeLater(new ChartMarginAdjuster());
            }

            public void axisChanged(AxisChangeEvent event) {
                  SwingUtilities.invokeLater(new ChartMarginAdjuster());
            }

      }

      private class IWChartListener implements ChartListener {

            public void chartAreaChanged(ChartAreaEvent event) {
                  SwingUtilities.invokeLater(new ChartMarginAdjuster());
            }

      }
}

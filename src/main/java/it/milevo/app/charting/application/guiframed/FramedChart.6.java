package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.EnhancedChart;
import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.graphic.IlvDataIndicator;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.AccumulationDistibutionIndicator;
import it.milevo.app.charting.application.guiframed.indicator.OnBalanceVolumeIndicator;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.guiframed.indicator.VolumeIndicator;
import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.application.util.PopupButton;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A main price chart with secondary indicator charts, keeping their y axes fitted to the visible x
 * range.
 */
public class FramedChart extends AbstractChartExample implements ChartComponent,
        ActionListener, AxisListener, StockColors, NeedUpdateCheck {

  public static final Color GRID_COLOR = Color.lightGray;

  private boolean refPriceSet = false;
  private boolean isXGridVisible = false;

  private JLabel messageLabel;

  public double firstXTick; // first transformed x value

  protected Color refPriceColor = new Color(0, 0, 0);

  JScrollBar sb;

  protected GraphicInterface graphicComponent;

  private double refPriceValue = 0.0;

  private IlvDataIndicator refPriceIndicator;
  private IlvDataIndicator closeTimeIndicator[];

  double dataAndGapD[];

  boolean isRightTimeFrame;

  private IlvDataInterval actualVisibleRange;
  /**
   * Every yAxisAlingValue-th y fit recomputes the range from the data even when the cached range
   * still holds the last quote. The count starts at 0, so the first call always recomputes, and so
   * do calls 20, 40 and so on.
   */
  private int yAxisAlingCount = 0;
  private int yAxisAlingValue = 20;

  private IlvChart mainChart;

  public JToolBar toolBar;

  private JToggleButton lineButton;
  private JToggleButton candleButton;
  private JToggleButton stickButton;

  private JComboBox frequencyCombo;
  private JComboBox defaultOpenWindowCombo;

  private static final Logger log = LoggingService.getDefaultLogger();

  ChartingLifeCycleManager chartingLifeCycleManager;

  protected Color bgColor;
  protected Color confColor = new Color(212, 208, 200);

  protected JComponent drawingToolbar;

  private RendererManager redererManager;

  private InteractorsManager interactorsManager;

  private DrawingManager drawingManager;

  private IWMultiSplitPane multiSplitPane;

  private boolean autoYResizing = true;
  private boolean comingFromSetSeries = false;

  PopupButton compactMenuButton = new PopupButton(StockUtil.loadIcon("show_tool.gif"),
          StockUtil.loadIcon("show_tool_down.gif"), StockUtil.loadIcon("show_tool_over.gif"), compactMenu);


  /**
   * 0 selects line, 1 stick and 2 candle, keeping exactly one toggle button selected; any other
   * value throws. The y fit is then forced so a cached range is not reused for the new renderer.
   */
  private void setRendererType(int cmd) {
    switch (cmd) {
      case 0: {
        lineButton.setSelected(true);
        candleButton.setSelected(false);
        stickButton.setSelected(false);
        redererManager.setActiveRendererType(0);
        break;
      }
      case 1: {
        lineButton.setSelected(false);
        candleButton.setSelected(false);
        stickButton.setSelected(true);
        redererManager.setActiveRendererType(1);
        break;
      }
      case 2: {
        lineButton.setSelected(false);
        candleButton.setSelected(true);
        stickButton.setSelected(false);
        redererManager.setActiveRendererType(2);
        break;
      }
      default: {
        throw new IllegalArgumentException("Wrong argument type " + cmd);
      }
    }

    resetDataRange();
    adjustYResizing(true);
  }

  /**
   * The bounded model is detached while the scroll bar value and extent are rewritten. It is
   * reattached in finally, even if the transformer throws.
   */
  void adjustScrollBar() {
    ((EnhancedChart) mainChart).detachLastBoundedModel();
    BusinessTimeAxisTransformer trans =
            (BusinessTimeAxisTransformer) mainChart.getXAxis().getTransformer();

    try {
      double visibleMin = mainChart.getXAxis().getVisibleMin();
      double visibleMax = mainChart.getXAxis().getVisibleMax();
      double minVisible = trans.apply(visibleMin);
      double maxVisible = trans.apply(visibleMax);
      double minRange = trans.apply(mainChart.getXAxis().getDataMin());
      double maxRange = trans.apply(mainChart.getXAxis().getDataMax());

      double transmaxRange = trans.apply(mainChart.getXAxis().getDataMax());
      // Maps the transformed visible start onto the scroll bar span. For example, firstXTick 0,
      // data end 1000, scroll span 100 and visible start 250 give value 25.
      int value = (int) ((minVisible - firstXTick) *
              ((sb.getMaximum() - sb.getMinimum()) / (transmaxRange - firstXTick)));

      sb.getModel().setValue(value);

      // set Visible Range
      mainChart.getXAxis().setVisibleRange(visibleMin, visibleMax);

      /* Ratio.*/
      double ratio = (maxVisible - minVisible) / (maxRange - minRange);
      // For example, 200 visible units out of 1000, with scroll span 100, give an extent of 20.
      int newExtent = (int) (ratio * (sb.getMaximum() - sb.getMinimum()));

      // When the whole data range is visible, the thumb is set to the model maximum rather than
      // the truncated ratio.
      if (maxRange == maxVisible && minRange == minVisible) {
        sb.getModel().setExtent(sb.getModel().getMaximum());
      }
      else {
        sb.getModel().setExtent(newExtent);
      }

    }
    catch (IlvAxisTransformerException e) {
      e.printStackTrace();
    }
    finally {
      ((EnhancedChart) mainChart).attachLastBoundedModel();
    }

  }

  /**
   * startGraphic runs on a new thread so the caller is not blocked. Failures are only logged.
   */
  private void makeNewChart() {

    if (log.isLoggingInfo()) {
      log.logInfo(this, "Making New Chart - Starting Thread");
    }

    new Thread(new Runnable() {
      public void run() {
        try {
          chartingLifeCycleManager.startGraphic();
        }
        catch (IWException e) {
          log.logError(this, "" + e.getMessage());
        }
      }
    }).start();
  }

  /**
   * Set the background color of toolbar
   *
   * @param c Bg Color
   */
  public void setToolbarBackground(Color c) {
    bgColor = c;
    toolBar.setBackground(c);
    drawingToolbar.setBackground(c);
    drawingManager.setDrawingToolbarBackground(c);
    JPopupMenu poupMenu = compactMenuButton.getJPopupMenu();
    FramedChart.applyLookAndFeel(c, poupMenu, true);

    if (graphicComponent != null) {
      graphicComponent.setComboColor(frequencyCombo, bgColor);
      graphicComponent.setComboColor(defaultOpenWindowCombo, bgColor);
    }
  }

  public void setConfColor(Color color) {
    confColor = color;
  }

  /**
   * JMenu is tested before Container because a JMenu is itself a Container, and its items are
   * reached through getMenuComponents, not getComponents. A null component is ignored.
   */
  public static void applyLookAndFeel(Color c, Component comp, boolean recursive) {
    if (comp == null) {
      return;
    }
    comp.setBackground(c);
    if (recursive) {
      if (comp instanceof JMenu) {
        JMenu cont = (JMenu) comp;
        for (int i = 0; i < cont.getMenuComponents().length; i++) {
          applyLookAndFeel(c, cont.getMenuComponent(i), true);
        }
      }
      else if (comp instanceof Container) {
        Container cont = (Container) comp;
        for (int i = 0; i < cont.getComponents().length; i++) {
          applyLookAndFeel(c, cont.getComponents()[i], true);
        }
      }
    }
  }

  /*
  * @see it.milevo.app.charting.application.ChartComponent#showMessage(java.lang.String)
  */
  public void showMessage(final String msg) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        messageLabel.setText(msg);
        if (!messageLabel.isVisible()) {
          FramedChart.this.remove(multiSplitPane);
          FramedChart.this.add(messageLabel, BorderLayout.CENTER);
          messageLabel.setVisible(true);
        }
        revalidate();
      }

    });
  }

  public void adjustYResizing() {
    adjustYResizing(false);
  }

  public void adjustYResizing(boolean forceUnderlyingData) {

    // comingFromSetSeries forces one fit even when auto resizing is off. It is cleared at once, so
    // it applies to a single call only.
    if (!autoYResizing && !comingFromSetSeries) return;
    comingFromSetSeries= false;
    IlvDataInterval xVisibleRange = mainChart.getXAxis().getVisibleRange();
    IlvDataInterval yDataRange = mainChart.getYAxis(getActiveYAxis()).getDataRange();

    IlvDataInterval actualQuote = getLastQuoteInterval(mainChart);

    IlvDataInterval yVisibleRange = null;

    // The cached range is reused only if it covers the last quotes, the caller did not force a
    // recompute, and this is not a periodic recompute call.
    if (actualVisibleRange != null
            && !forceUnderlyingData
            && actualVisibleRange.getMin() <= actualQuote.getMin()
            && actualVisibleRange.getMax() >= actualQuote.getMax()
            && yAxisAlingCount % yAxisAlingValue != 0) {
      // Cloned so that the padding applied below never widens the cached range.
      yVisibleRange = (IlvDataInterval) actualVisibleRange.clone();
    }
    else {
      // search from dataDefault
      yVisibleRange = StockUtil.getYDataRange(mainChart, 0, xVisibleRange);
      // The cache stores the unpadded range, so each reuse adds the 5% margin only once.
      actualVisibleRange = new IlvDataInterval(yVisibleRange.getMin(), yVisibleRange.getMax());
    }

    if (getRefPriceVisible()) {
      // se il prezzo di riferimento non e' compreso
      if (refPriceSet && !yVisibleRange.isInside(refPriceValue)) {
        // se e' maggiore del massimo visualizzato
        if (yVisibleRange.isAfter(refPriceValue)) {
          // visibleMax = fattore(refPrice) + fattore(visibleMax-refPrice)
          // fattore(X) stabilisce 1/Y di X
          double deltaToSum = (refPriceValue -
                  mainChart.getYAxis(getActiveYAxis()).getVisibleMin()) * 0.05;
          double newDataMax = refPriceValue + deltaToSum;
          yVisibleRange.setMax(newDataMax);
        }

        else { // Altrimenti
          // visibleMin = fattore(refPrice) - fatto(refPrice-visibleMin)
          double deltaToSubtract = (mainChart.getYAxis(getActiveYAxis()).getVisibleMax()
                  - refPriceValue) * 0.05;
          double newDataMin = refPriceValue - deltaToSubtract;
          yVisibleRange.setMin(newDataMin);
        }
      }
    }

    // Adds 5% of the length on each side. For example, 100..120 becomes 99..121.
    double deltaValue = yVisibleRange.getLength() * 0.05;
    yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
    yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);

    // The data range only grows here, never shrinks, so the zoom window below always lies inside
    // it.
    if (!yDataRange.contains(yVisibleRange)) {
      //  enlarge datarange
      double newMin, newMax;
      newMin = yDataRange.getMin();
      newMax = yDataRange.getMax();
      if (yVisibleRange.getMin() < newMin) {
        newMin = yVisibleRange.getMin();
      }
      if (yVisibleRange.getMax() > newMax) {
        newMax = yVisibleRange.getMax();
      }
      yDataRange.set(newMin, newMax);
    }

    IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);

    // The data range is set before zooming so the window is not clipped to the old range.
    mainChart.getYAxis(getActiveYAxis()).setDataRange(yDataRange);
    mainChart.zoom(w, 0);


    adjustLowerYResizing(forceUnderlyingData);

    yAxisAlingCount++;
  }

  /**
   * Returns the min and max of each data set's last y value. Zero means "unset" and zero values
   * are skipped, so a result of 0..0 means no non-zero last value was found. For example, last
   * values 10, 0 and 12 give 10..12. Null sets are skipped, and the first empty set stops the
   * scan, so sets after it are never read.
   */
  private IlvDataInterval getLastQuoteInterval(IlvChart aChart) {
    IlvDataInterval actualQuote = new IlvDataInterval(0, 0);
    for (Iterator<IlvDataSet> dsIter = aChart.getDataSetIterator(); dsIter.hasNext();) {
      IlvDataSet ds = dsIter.next();
      if (ds == null) {
        continue;
      }
      int idx = ds.getDataCount();
      if (--idx >= 0) {
        double value = ds.getYData(idx);
        if (value != 0.) {
          if (actualQuote.getMax() < value || actualQuote.getMax() == 0) {
            actualQuote.setMax(value);
          }
          if (actualQuote.getMin() > value || actualQuote.getMin() == 0) {
            actualQuote.setMin(value);
          }
        }

      }
      else {
        break;
      }
    }
    return actualQuote;
  }

  public void adjustLowerYResizing() {
    adjustLowerYResizing(true);
  }

  /**
   * Fits each secondary indicator chart that has y resizing on and a chart attached. It follows
   * the same reuse rule as the main chart, with the cache kept in the indicator.
   */
  public void adjustLowerYResizing(boolean forceUnderlyingData) {


    for (Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator(); iter.hasNext();) {
      TechnicalIndicator technicalIndicator = (TechnicalIndicator) iter.next();
      IlvChart lowerChartTarget = technicalIndicator.getChart();
      if (!technicalIndicator.isYResizing()) continue;
      if (lowerChartTarget != null) {

        IlvDataInterval xVisibleRange = lowerChartTarget.getXAxis().getVisibleRange();
        IlvDataInterval yDataRange = lowerChartTarget.getYAxis(getActiveYAxis()).getDataRange();

        IlvDataInterval yOldVisibleRange = technicalIndicator.getVisibleY();
        IlvDataInterval yVisibleRange = yOldVisibleRange;

        IlvDataInterval actualQuote = getLastQuoteInterval(lowerChartTarget);

        if (yOldVisibleRange != null
                && yOldVisibleRange.getMin() <= actualQuote.getMin()
                && yOldVisibleRange.getMax() >= actualQuote.getMax()
                && yAxisAlingCount % yAxisAlingValue != 0
                && !forceUnderlyingData) {
          continue;
        }
        // search from dataDefault
        yVisibleRange = StockUtil.getYDataRange(lowerChartTarget, 0, xVisibleRange);

        double deltaValue = yVisibleRange.getLength() * 0.05;
        yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
        yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);

        if (!yDataRange.contains(yVisibleRange)) {
          //  enlarge datarange
          double newMin, newMax;
          newMin = yDataRange.getMin();
          newMax = yDataRange.getMax();
          if (yVisibleRange.getMin() < newMin) {
            newMin = yVisibleRange.getMin();
          }
          if (yVisibleRange.getMax() > newMax) {
            newMax = yVisibleRange.getMax();
          }
          yDataRange.set(newMin, newMax);
          lowerChartTarget.getYAxis(getActiveYAxis()).setDataRange(yDataRange);
        }

        // Makes the range symmetric around zero using the larger bound. For example, -3..5 becomes
        // -5..5.
        if (technicalIndicator.isZeroCentered()) {
          double maxVisibleAbs = Math.abs(yVisibleRange.getMax());
          double minVisibleAbs = Math.abs(yVisibleRange.getMin());
          if (maxVisibleAbs < minVisibleAbs) maxVisibleAbs = minVisibleAbs;
          for (int i = 0; i < mainChart.getYAxisCount(); i++) {
            lowerChartTarget.getYAxis(i).setDataRange(-maxVisibleAbs, maxVisibleAbs);
            yVisibleRange.setMin(-maxVisibleAbs);
            yVisibleRange.setMax(maxVisibleAbs);
          }
        }
        technicalIndicator.setVisibleY(yDataRange);
        IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);

        lowerChartTarget.zoom(w, 0);
      }
    }

  }

  /**
   * Only volume-type indicators are fitted here. The range is always recomputed from the data, and
   * the indicator's cached range is neither read nor updated.
   */
  public void adjustLowerYResizingVolume() {

    for (Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator(); iter.hasNext();) {
      TechnicalIndicator technicalIndicator = (TechnicalIndicator) iter.next();

      if (!(technicalIndicator instanceof OnBalanceVolumeIndicator) &&
              !(technicalIndicator instanceof VolumeIndicator) &&
              !(technicalIndicator instanceof AccumulationDistibutionIndicator)) continue;

      IlvChart lowerChartTarget = technicalIndicator.getChart();

      if (!technicalIndicator.isYResizing()) continue;


      IlvDataInterval xVisibleRange = lowerChartTarget.getXAxis().getVisibleRange();
      IlvDataInterval yVisibleRange = StockUtil.getYDataRange(lowerChartTarget, 0, xVisibleRange);


      double deltaValue = yVisibleRange.getLength() * 0.05;
      yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
      yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);

      IlvDataInterval yDataRange = lowerChartTarget.getYAxis(getActiveYAxis()).getDataRange();

      if (!yDataRange.contains(yVisibleRange)) {
        //  enlarge datarange
        double newMin, newMax;
        newMin = yDataRange.getMin();
        newMax = yDataRange.getMax();
        if (yVisibleRange.getMin() < newMin) {
          newMin = yVisibleRange.getMin();
        }
        if (yVisibleRange.getMax() > newMax) {
          newMax = yVisibleRange.getMax();
        }
        yDataRange.set(newMin, newMax);
        lowerChartTarget.getYAxis(getActiveYAxis()).setDataRange(yDataRange);
      }
      if (technicalIndicator.isZeroCentered()) {
        double maxVisibleAbs = Math.abs(yVisibleRange.getMax());
        double minVisibleAbs = Math.abs(yVisibleRange.getMin());
        if (maxVisibleAbs < minVisibleAbs) maxVisibleAbs = minVisibleAbs;
        for (int i = 0; i < mainChart.getYAxisCount(); i++) {
          lowerChartTarget.getYAxis(i).setDataRange(-maxVisibleAbs, maxVisibleAbs);
          yVisibleRange.setMin(-maxVisibleAbs);
          yVisibleRange.setMax(maxVisibleAbs);
        }
      }
      IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);

      lowerChartTarget.zoom(w, 0);
    }

  }

  /**
   * Indicators are built once, on first use, and start hidden. Later calls only change visibility.
   */
  private void showCloseTimeIndicator(boolean selected) {

    if (closeTimeIndicator == null) {

      // create the indicators at each session close
      closeTimeIndicator = new IlvDataIndicator[dataAndGapD.length / 2];
      IlvStyle style = new IlvStyle(new BasicStroke(1.0f), GRID_COLOR,
              IlvColor.setAlpha(GRID_COLOR, 0.2f));

      double sum = 0;

      for (int i = 0; i < closeTimeIndicator.length; i++) {
        if (i == 0) {
          sum = dataAndGapD[i];
        }
        else {
          sum = sum + dataAndGapD[i * 2 - 1] + dataAndGapD[i * 2];
        }
        closeTimeIndicator[i] =
                new IlvDataIndicator(-1, sum, null);

        closeTimeIndicator[i].setStyle(style);
        closeTimeIndicator[i].setDrawOrder(-1);

        closeTimeIndicator[i].setVisible(false);

      }
      if (closeTimeIndicator != null) {
        for (int i = 0; i < closeTimeIndicator.length; i++) {
          mainChart.addDecoration(closeTimeIndicator[i]);
        }
      }
    }

    setCloseTimeIndicatorVisible(selected);

  }

  private void setCloseTimeIndicatorVisible(boolean isVisible) {
    if (closeTimeIndicator != null) {

      for (int i = 0; i < closeTimeIndicator.length; i++) {
        // Shown only when requested, on the right time frame, and with the x grid visible.
        closeTimeIndicator[i].setVisible(isVisible && isRightTimeFrame && isXGridVisible());
      }

    }
  }

  /**
   * When selected and the reference price lies outside the visible prices, the data range is
   * widened only if needed. The view is then zoomed with a 5% margin on both sides.
   */
  private void showRefPriceIndicator(boolean selected) {

    // Scales result
    if (selected) {
      IlvDataInterval xVisibleRange = mainChart.getXAxis().getVisibleRange();
      IlvDataInterval yVisibleRange = StockUtil.getYDataRange(mainChart, 0, xVisibleRange);
      // se il prezzo di riferimento non e' compreso
      if (!yVisibleRange.isInside(refPriceValue)) {
        // se e' maggiore del massimo visualizzato
        if (yVisibleRange.isAfter(refPriceValue)) {
          // visibleMax = fattore(refPrice) + fattore(visibleMax-refPrice)
          // fattore(X) stabilisce 1/Y di X
          double deltaToSum = (refPriceValue -
                  mainChart.getYAxis(getActiveYAxis()).getVisibleMin()) * 0.05;
          double newDataMax = refPriceValue + deltaToSum;
          if (newDataMax > mainChart.getYAxis(getActiveYAxis()).getDataMax()) {
            mainChart.getYAxis(getActiveYAxis()).setDataMax(newDataMax);
          }
          yVisibleRange.setMax(newDataMax);

          double deltaValue = yVisibleRange.getLength() * 0.05;
          yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
          yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);


        }

        else { // Altrimenti
          // visibleMin = fattore(refPrice) - fatto(refPrice-visibleMin)
          double deltaToSubtract = (mainChart.getYAxis(getActiveYAxis()).getVisibleMax()
                  - refPriceValue) * 0.05;
          double newDataMin = refPriceValue - deltaToSubtract;
          if (newDataMin < mainChart.getYAxis(getActiveYAxis()).getDataMin()) {
            mainChart.getYAxis(getActiveYAxis()).setDataMin(newDataMin);
          }
          yVisibleRange.setMin(newDataMin);

          double deltaValue = yVisibleRange.getLength() * 0.05;
          yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);
          yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);


        }
        IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);
        mainChart.zoom(w, 0);

      }
    }

    // The indicator is created once; later calls only move it to the current reference price.
    if (refPriceIndicator == null) {
      float dash1[] = {3.0f};
      BasicStroke dashed =
              new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);

      IlvStyle style = new IlvStyle(dashed, Color.red, IlvColor.setAlpha(refPriceColor, 0.2f));
      refPriceIndicator = new IlvDataIndicator(1, 0, null);
      refPriceIndicator.setStyle(style);
      refPriceIndicator.setDrawOrder(-1);
      refPriceIndicator.setValue(refPriceValue);

      if (refPriceIndicator != null) {
        mainChart.addDecoration(refPriceIndicator);
      }
    }
    else {
      refPriceIndicator.setValue(refPriceValue);
    }
    refPriceIndicator.setVisible(selected);
  }


  /**
   * A new array is returned, so reordering it does not touch Frequency.frequencies. The elements
   * are the same objects.
   */
  public Frequency[] getDefaultOpenWindow() {
    Frequency[] ret = new Frequency[Frequency.frequencies.length];
    for (int i = 0; i < Frequency.frequencies.length; i++) {
      ret[i] = Frequency.frequencies[i];
    }
    return ret;
  }
  /**
   * Updates the shared Frequency found for each entry's frequency, not the passed objects.
   */
  public void setDefaultOpenWindow(Frequency[] frequencies) {
    for (int i = 0; i < frequencies.length; i++) {
      Frequency freqTemp = Frequency.findFor(frequencies[i].getFreq());
      freqTemp.setDefaultWindowOpen(frequencies[i].getDefaultWindowOpenIndex());
    }
  }

  public Hashtable getNewProperty() {
    return getNewProperty(false);
  }


  /**
   * Filled in order: internal, interactors, then drawing, so a later source overwrites an earlier
   * one on the same key. isTemplate affects only the drawing parameters.
   */
  public Hashtable getNewProperty(boolean isTemplate) {
    Hashtable hashtable = new Hashtable();

    // Internal
    this.getInternalProperties(hashtable);

    // interactors managers
    interactorsManager.getParameters(hashtable);

    // GraphicalManger
    drawingManager.getParameters(hashtable, isTemplate);

    return hashtable;
  }

}

/*
 * Builds and switches the chart renderers that draw one stock series as a close-price line, as
 * high-low sticks or as candles. The constructor builds the colour styles first, then creates
 * every renderer and attaches it to the chart, then makes only the requested kind visible. Colour
 * changes arrive as property events; each stores the new colour, rebuilds the styles and runs
 * resetRenderers, which detaches and re-adds the same renderer objects so they pick up the new
 * styles.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvHiLoChartRenderer;
import ilog.views.chart.renderer.IlvSingleHiLoRenderer;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RendererManager implements PropertyChangeListener {
  private IlvChart chart;
  private IlvChartRenderer activeChartRenderer;
  public static final int LINEAR_RENDERER = 0;
  public static final int HLOC_STICK_RENDERER = 1;
  public static final int HLOC_CANDEL_RENDERER = 2;
  private StockDataFramed dataSource;
  private IlvSinglePolylineRenderer linearRenderer;
  private IlvHiLoChartRenderer hlocRenderer;
  private IlvHiLoChartRenderer hlocCandleRenderer;
  private IlvSingleHiLoRenderer hlocStickRenderer;
  double candleWidth;
  /**
   * Chooses hollow candles, using the up/down outline and fill styles; when false, full candles
   * are used and the stick renderer is also shown in candle mode.
   */
  boolean isEmptyCandle = true;
  StyleManager styleManager;
  final static Color NULL_COLOR =new Color(233,20,247);

  private IlvStyle[] hlocRendererStyles = new IlvStyle[]{new IlvStyle(new Color(
      0, 255, 0), new Color(0, 255, 0)), 
      new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0)),
      new IlvStyle(new Color(0, 255, 0), new Color(255, 255, 255)),
      new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0))};
  IlvStyle IWRyseStyle = new IlvStyle(new Color(255, 255, 255), new Color(255, 255, 255));
  IlvStyle IWFallStyle = new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0));


  private IlvStyle[] hlocFullCandleRendererStyles = new IlvStyle[]{
      new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0)), 
      new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0)),
      IWRyseStyle,
      IWFallStyle
      };
  private IlvStyle[] hlocEmptyCandleRendererStyles =
      new IlvStyle[]{new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0)), 
      new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0)),
      new IlvStyle(new Color(0, 255, 0), new Color(0, 0, 0)),
      new IlvStyle(new Color(0, 255, 0), new Color(0, 255, 0))};
  private IlvStyle plotStyle = new IlvStyle(1f, FramedChart.PLOT_FOREGROUND);
  /**
   * Starts at -1, which matches no type constant, so the constructor's first setActiveRendererType
   * call is not skipped by its same-type check.
   */
  private int activeRendererType = -1;

  private Color plotForegroundUp, plotForegroundDown, plotOutlineUp,
      plotOutlineDown, plotBackground;

  public RendererManager(IlvChart chart, 
                         int activeRenderer,
                         StockDataFramed dataSource, double candleWidth,
                         Color plotForegroundUp, Color plotForegroundDown, Color plotOutlineUp,
                         Color plotOutlineDown, Color plotBackground) {
    this.plotForegroundUp = plotForegroundUp;
    this.plotForegroundDown = plotForegroundDown;
    this.plotOutlineUp = plotOutlineUp;
    this.plotOutlineDown = plotOutlineDown;
    this.plotBackground = plotBackground;
    // Must run before createRenderers, which reads plotStyle and the style arrays; the arrays set
    // in the field initializers are replaced here before any renderer uses them.
    configureRenderesStyle(plotForegroundUp, plotForegroundDown, plotOutlineUp,
                           plotOutlineDown, plotBackground);
    // This is a static setting, so it applies to every IlvSingleHiLoRenderer, not only the one
    // this class creates.
    IlvSingleHiLoRenderer.setStrokeThreshold(0);
    this.chart = chart;
    this.dataSource = dataSource;
    this.candleWidth = candleWidth;
    createRenderers();
    // Relies on createRenderers having run, because every branch calls setVisible on all four
    // renderers.
    setActiveRendererType(activeRenderer);
  }
  private void configureRenderesStyle(Color foregroundUp,
                                      Color foregroundDown,
                                      Color outlineUp,
                                      Color outlineDown,
                                      Color background) {
    
    hlocRendererStyles = new IlvStyle[]{new IlvStyle(foregroundUp, new Color(
        0, 255, 0)), 
        new IlvStyle(foregroundUp, new Color(0, 255, 0)),
        new IlvStyle(foregroundUp, new Color(255, 255, 255)),
        new IlvStyle(foregroundUp, new Color(0, 255, 0))};
    IWRyseStyle = new IlvStyle(new Color(255, 255, 255), new Color(255, 255, 255));
    IWFallStyle = new IlvStyle(foregroundUp, foregroundUp);

    hlocFullCandleRendererStyles = new IlvStyle[]{
        new IlvStyle(foregroundUp, foregroundUp), 
        new IlvStyle(foregroundUp, foregroundUp),
        IWRyseStyle,
        IWFallStyle
        };
    // Indices 0 and 2 take the up outline and fill, indices 1 and 3 take the down ones.
    hlocEmptyCandleRendererStyles =
        new IlvStyle[]{new IlvStyle(outlineUp, foregroundUp), 
        new IlvStyle(outlineDown, foregroundDown),
        new IlvStyle(outlineUp, foregroundUp),
        new IlvStyle(outlineDown, foregroundDown)};

    plotStyle = new IlvStyle(1f, foregroundUp);
  }

  public void setActiveRendererType(int activeRenderer) {
    // A repeated request does nothing, so resetRenderers keeps whatever visibility the renderers
    // already have. A value matching no constant also changes nothing.
    if (activeRenderer == this.getActiveRendererType())
      return;
    switch (activeRenderer) {
      case LINEAR_RENDERER:
        linearRenderer.setVisible(true);
        hlocRenderer.setVisible(false);
        hlocCandleRenderer.setVisible(false);
        hlocStickRenderer.setVisible(false);
        activeChartRenderer = linearRenderer;
        activeRendererType = LINEAR_RENDERER;
        break;
      case HLOC_STICK_RENDERER:
        linearRenderer.setVisible(false);
        hlocRenderer.setVisible(true);
        hlocCandleRenderer.setVisible(false);
        hlocStickRenderer.setVisible(false);
        activeChartRenderer = hlocRenderer;
        activeRendererType = HLOC_STICK_RENDERER;

        break;
      case HLOC_CANDEL_RENDERER:
        linearRenderer.setVisible(false);
        hlocRenderer.setVisible(false);
        hlocCandleRenderer.setVisible(true);
        // Hollow candles are drawn by the candle renderer alone; for full candles the stick
        // renderer is shown as well.
        if (isEmptyCandle)
          hlocStickRenderer.setVisible(false);
        else
          hlocStickRenderer.setVisible(true);
        activeChartRenderer = hlocCandleRenderer;
        activeRendererType = HLOC_CANDEL_RENDERER;
        break;
    }

  }

  public int getActiveRendererType() {
    return activeRendererType;
  }

  /**
   * Each renderer is built only once, while its field is still null; later calls reuse it. Each
   * call attaches the renderer to the chart again, reloads its data sets and reapplies styles, so
   * resetRenderers removes the renderers from the chart first.
   */
  private void createRenderers() {
        if (linearRenderer == null) {
            linearRenderer = new IlvSinglePolylineRenderer();
            linearRenderer.setVisible(false);
        }
        chart.addRenderer(linearRenderer, dataSource.getCloseDataSet());
        linearRenderer.setStyle(plotStyle);
        // A new StyleManager is built on every call. If the up foreground equals the background,
        // the up outline colour is used, so the line's up colour is not the background colour. For
        // example, with a white background and a white up foreground, the line uses the up
        // outline.
        styleManager = new StyleManager(plotForegroundDown, plotForegroundUp.equals(plotBackground) ?
                plotOutlineUp : plotForegroundUp, dataSource);
        linearRenderer.setRenderingHint(styleManager);
    if (hlocRenderer == null) {
        // This renderer and the candle renderer below are built with different first arguments (3
        // and 2) and the same candle width.
        hlocRenderer = new IlvHiLoChartRenderer(3, 0, candleWidth);
      hlocRenderer.setVisible(false);
    }
        hlocRenderer.getDataSource().setDataSets(dataSource.getABOCDataSets());
    chart.addRenderer(hlocRenderer);

    if (isEmptyCandle)
      hlocRenderer.setStyles(hlocEmptyCandleRendererStyles);
    else
      hlocRenderer.setStyles(hlocFullCandleRendererStyles);

    if (hlocCandleRenderer == null) {
      hlocCandleRenderer = new IlvHiLoChartRenderer(2, 0, candleWidth);
      hlocCandleRenderer.setVisible(false);
      hlocCandleRenderer.setOverlap(30);
    }
        hlocCandleRenderer.getDataSource().setDataSets(dataSource.getABOCDataSets());
    chart.addRenderer(hlocCandleRenderer);
    if (isEmptyCandle)
      hlocCandleRenderer.setStyles(hlocEmptyCandleRendererStyles);
    else
      hlocCandleRenderer.setStyles(hlocFullCandleRendererStyles);

        if (hlocStickRenderer == null) {
            // Gets the rise and fall styles only when it is first built; later style rebuilds do
            // not reach this renderer.
            hlocStickRenderer = new IlvSingleHiLoRenderer(IWRyseStyle, IWFallStyle, 0, candleWidth);
      hlocStickRenderer.setVisible(false);
    }
        hlocStickRenderer.getDataSource().setDataSets(new IlvDataSet[] { dataSource.getBaseAStickDataSet(),
                dataSource.getBaseBStickDataSet() });
        chart.addRenderer(hlocStickRenderer);

  }

  /**
   * Removing all four first keeps each renderer attached to the chart only once when
   * createRenderers adds it again.
   */
  public void resetRenderers(int activeRencerer) {
    chart.removeRenderer(linearRenderer);
    chart.removeRenderer(hlocRenderer);
    chart.removeRenderer(hlocCandleRenderer);
    chart.removeRenderer(hlocStickRenderer);
    createRenderers();
    setActiveRendererType(activeRencerer);
  }
  public void resetRenderers() {
    resetRenderers(this.getActiveRendererType());
  }
  public IlvChartRenderer getActiveChartRenderer() {
    return activeChartRenderer;
  }

  /**
   * Changes only the two IlvHiLoChartRenderer instances; the stick renderer keeps the candleWidth
   * it was built with.
   */
  public void setHlocRendererWidth(double widthPercent) {
    hlocRenderer.setWidthPercent(widthPercent);
    hlocCandleRenderer.setWidthPercent(widthPercent);
  }
  /**
   * Property names that match none of the five branches are ignored. Each matched branch does the
   * same work: it stores the colour, rebuilds the styles and resets the renderers.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("PLOT_FOREGROUND_UP")) {
      plotForegroundUp = (Color) evt.getNewValue();
      configureRenderesStyle(plotForegroundUp, plotForegroundDown, plotOutlineUp,
                           plotOutlineDown, plotBackground);
     // This goes to the StyleManager built by the last reset; the reset on the next line builds a
     // new one from the stored colours.
     styleManager.setColorUp(plotForegroundUp);
      resetRenderers();
    }
    else if (evt.getPropertyName().equals("PLOT_FOREGROUND_DOWN")) {
    plotForegroundDown = (Color) evt.getNewValue();
    configureRenderesStyle(plotForegroundUp, plotForegroundDown, plotOutlineUp,
                         plotOutlineDown, plotBackground);
    styleManager.setColorDown(plotForegroundDown);
      resetRenderers();
    }
    else if (evt.getPropertyName().equals("FRAMEDCHART_BACKGROUND")) {
      // The background takes part in the up-colour choice made when createRenderers builds the
      // StyleManager, so it needs a reset even though no style array uses it.
      plotBackground = (Color) evt.getNewValue();
      configureRenderesStyle(plotForegroundUp, plotForegroundDown, plotOutlineUp,
                           plotOutlineDown, plotBackground);
      resetRenderers();

    }
    else if (evt.getPropertyName().equals("PLOT_OUTLINE_UP")) {
      plotOutlineUp = (Color) evt.getNewValue();
      configureRenderesStyle(plotForegroundUp, plotForegroundDown, plotOutlineUp,
                           plotOutlineDown, plotBackground);
      resetRenderers();
    }
    else if (evt.getPropertyName().equals("PLOT_OUTLINE_DOWN")) {
    plotOutlineDown = (Color) evt.getNewValue();
    configureRenderesStyle(plotForegroundUp, plotForegroundDown, plotOutlineUp,
                         plotOutlineDown, plotBackground);
    resetRenderers();
    }

  }
}

/*
 * Builds a Swing panel that plots intraday tick-by-tick prices on a chart library chart: a
 * last-price line and optional cross markers share one data set, and ask and bid lines have data
 * sets of their own. The owning life-cycle manager drives it. fillChartRequest shows a "Fetching
 * data" label, setSeries and setBidAskSeries load history, setFirstTickTime fixes the X origin and
 * swaps the label for the chart, and the addData overloads append live ticks. Each zoom, scroll or
 * new tick funnels into adjustYResizing and adjustXLabel, which refit the Y window to the visible
 * X range and pick the time-label granularity. Display settings are saved and restored as a
 * property table, and an optional reference price repaints the plot in two colour bands.
 */
package it.milevo.app.charting.application.gui;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDefaultStepsDefinition;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvScalableFontManager;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.IlvTimeStepsDefinition;
import ilog.views.chart.IlvTimeUnit;
import ilog.views.chart.IlvValueFormat;
import ilog.views.chart.action.IlvChartAction;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.ChartHighlightInteractionEvent;
import ilog.views.chart.event.ChartInteractionEvent;
import ilog.views.chart.event.ChartInteractionListener;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.graphic.IlvDataRenderingHint;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.interactor.IlvChartZoomInteractor;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;

import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.ExponentAxisTransformer;
import it.milevo.app.charting.application.guiframed.FramedChartHelper;
import it.milevo.app.charting.application.util.AlignmentLayout;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Acts as its own toolbar ActionListener, as the rendering hint that recolours points around the
 * reference price, and as a listener on the first Y axis so Y minor ticks follow the range.
 */
public class TickByTickChart extends AbstractChartExample
  implements ChartComponent, ActionListener, IlvDataRenderingHint, AxisListener {

  private final static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);
  public final static Color FOREGROUND = Color.white;
  public final static Color GRID_COLOR = Color.white;
  /**
   * Colour of the caption labels ("Time:", "Price:") made by createLabel.
   */
  public final static Color LABEL_FOREGROUND = new Color(0x99, 0x99, 0x99);
  public final static Color TOOLBAR_BACKGROUND = new Color(0xD6, 0xD3, 0xCE);
  public final static Color PLOT_FOREGROUND = new Color(0x00, 0xFF, 0x00);
  public final static Color POSITIVE_BACKGROUND = new Color(0xA1, 0xE6, 0x94);
  public final static Color NEGATIVE_BACKGROUND = new Color(0xFF, 0x97, 0x7D);
  public final static Color PLOT_INDICATOR_FOREGROUND = new Color(0x00, 0xFF, 0x00);
  /**
   * The next three colours replace the last, ask and bid line colours while the reference price
   * bands are shown, so the lines stay readable over the coloured background.
   */
  public final static Color PLOT_INDICATOR_FOREGROUND_REFPRICE = new Color(0x00, 0x00, 0x00);
  public final static Color PLOT_ASK_INDICATOR_FOREGROUND_REFPRICE = new Color(0xCC, 0x00, 0x00);
  public final static Color PLOT_BID_INDICATOR_FOREGROUND_REFPRICE = new Color(0x00, 0x00, 0xCC);
  
  /**
   * User-configurable line colours; showRefPriceIndicator restores these when the reference bands
   * are turned off.
   */
  Color plotLastLineColor = PLOT_INDICATOR_FOREGROUND;
  Color plotBidLineColor = Color.white;
  Color plotAskLineColor = Color.red;

  /**
   * Action commands for the toolbar toggles; actionPerformed dispatches on these strings.
   */
  public final static String REFPRICE_CMD = "RefPrice_CMD";
  public final static String RESIZING_RANGE_CMD = "ResizingRange_CMD";
  public final static String XGRID_CMD = "XGrid_CMD";
  public final static String YGRID_CMD = "YGrid_CMD";
  public final static String YSCALE_CMD = "YReversed_CMD";
  public final static String ZOOM_IN_CMD = "ZoomIn_CMD";
  public final static String ZOOM_OUT_CMD = "ZoomOut_CMD";
  public final static String RESET_ZOOM_CMD = "ResetZoom_CMD";
  public final static String TAH_CMD = "Tah_CMD";
 
  /**
   * Keys of the property table exchanged by getNewProperty and setNewProperty; getProperty answers
   * the same keys one at a time.
   */
  public final static String REF_PRICE_VISIBLE_PROPERTY = "RefPriceVisible_PROPERTY";
  public final static String X_GRID_VISIBLE_PROPERTY = "XGridVisible_PROPERTY";
  public final static String Y_GRID_VISIBLE_PROPERTY = "YGridVisible_PROPERTY";
  public final static String LEFT_Y_AXIS_VISIBLE_PROPERTY = "LeftRightYAxis_PROPERTY";
  public final static String SHOW_ASK_PROPERTY = "SHOW_ASK_PROPERTY";
  public final static String SHOW_BID_PROPERTY = "SHOW_BID_PROPERTY";
  public final static String SHOW_LAST_PROPERTY = "SHOW_LAST_PROPERTY";
  public final static String SHOW_DIAMOND_PROPERTY = "SHOW_DIAMOND_PROPERTY";
  public final static String BACKGROUND_COLOR_PROPERTY = "BACKGROUND_COLOR_PROPERTY";
  public final static String PLOT_LAST_COLOR_PROPERTY = "PLOT_LAST_COLOR_PROPERTY";
  public final static String PLOT_BID_COLOR_PROPERTY = "PLOT_BID_COLOR_PROPERTY";
  public final static String PLOT_ASK_COLOR_PROPERTY = "PLOT_ASK_COLOR_PROPERTY";
  public final static String XGRID_COLOR_PROPERTY = "XGRID_COLOR_PROPERTY";
  public final static String YGRID_COLOR_PROPERTY = "YGRID_COLOR_PROPERTY";
  public final static String AXIS_COLOR_PROPERTY = "AXIS_COLOR_PROPERTY";
  
  /**
   * Display flags. Each grid flag is paired with a toolbar toggle whose name is the other axis:
   * gridYButton holds isXGridVisible and gridXButton holds isYGridVisible, so keep both pairs in
   * step when editing.
   */
  boolean isRefPriceVisible = false;
  boolean isXGridVisible = false;
  boolean isYGridVisible = false;
  boolean isLeftYAxisVisible = false;
  /**
   * Status labels placed in the centre of the panel in place of the chart: requestDone while a
   * request runs, notEnebledData for an empty series, errorMessage from showMessage.
   */
  JLabel notEnebledData;
  JLabel requestDone;
  JLabel errorMessage;
  IlvTimeStepsDefinition defHour;
  IlvTimeStepsDefinition defMinute;
  IlvTimeStepsDefinition defSecond;
  /**
   * Durations in milliseconds, the unit of every X value on the time axis.
   */
  public static final double HOUR = 1000d * 60d * 60d;
  public static final double MINUTE = 1000d * 60d;
  /**
   * Number of label steps the visible X range is cut into when it spans an hour or less (see
   * adjustXLabel).
   */
  public static final int VISIBLE_RANGE_FRAME_COUNT = 8;
  IlvGrid xGrid;
  IlvGrid yGrid;
  IlvScale yScale;
  IlvScale xScale;
  /**
   * Static: setMinimumTick writes it and axisRangeChanged compares the Y sub-step unit against it.
   */
  public static double minimumTick;
  /**
   * Power of ten used to round incoming forex prices to the instrument's tick precision; zero
   * means no rounding.
   */
  public double fact;
  /**
   * Static: set by setFirstTickTime and used by the reset-zoom command as the left edge of the
   * range.
   */
  public static double firstXTick;
  public static final double FIFTEEN_MINUTES = MINUTE * 15;
  /**
   * Fraction of the loaded span added after the last tick as empty space at the right of the
   * initial or reset view.
   */
  public static final double VISIBLE_TIME_RATE = 0.2;
  /**
   * Fraction of the visible width by which the view extends right when a new tick lands past its
   * right edge.
   */
  public static final double VISIBLE_AUTO_SCROLLING_RATE = 0.2;
  public static final double ZOOM_IN_RATE = 3;
  public static final double ZOOM_OUT_RATE = 2;
  /**
   * Fraction of the Y range added as margin above and below the data, and used when stretching the
   * range to include the reference price.
   */
  public static final double VISIBLE_Y_INCREMENT_RATE = 0.05;
  double newVisibleMinAutoResizeble;
  double newVisibleMaxAutoResizeble;
  IlvAxis xAxis;
  IlvDataInterval visibleDataInterval;
  public final static int SHIFT_VISIBLE_RANGE = 30000;
  public final static int UNIT_INCREMENT_SCROLLBAR = 1000;
  public final static int BLOCK_INCREMENT_SCROLLBAR = 100000;
  /**
   * Caches of derived styles keyed by the renderer's original style, one for points at or above
   * the reference price and one for points below, so getStyle builds each variant once.
   */
  private HashMap upRefPriceStyles = new HashMap();
  private HashMap lowRefPriceStyles = new HashMap();
  /**
   * Paints used by getStyle for points above and below the reference price.
   */
  protected Color upperColor = new Color(0, 0, 0);
  protected Color lowerColor = new Color(0, 0, 0);
  /**
   * Set by setSeries when the history is empty; setFirstTickTime then opens a fifteen-minute
   * window instead of using maxVisibleX.
   */
  private boolean isEmptySeries;
  /**
   * Right edge of the initial visible X range, computed by setSeries and consumed by
   * setFirstTickTime.
   */
  private double maxVisibleX;
  /**
   * Chosen by setStockInfos from the market id; routes live updates to internalForexUpdate instead
   * of the last-price and bid/ask handlers.
   */
  private boolean isForex = false;
  /**
   * Reported by isWorking; becomes true only once setFirstTickTime has put the chart on screen,
   * and clean resets it.
   */
  private boolean isWorking = false;
 
  /**
   * Horizontal scroll bar created by createScrollbar and bound to the chart's X model; null until
   * then, which is why colour setters check it.
   */
  JScrollBar sb;
  /**
   * Time of the most recent tick (0 after clean); zoom commands anchor on it and saveLastTick uses
   * it to decide auto-scrolling.
   */
  double lastTickXValue = 0;
  boolean isLastTickXValueVisible = true;

  JLabel lastTickPrice;
  JLabel askPriceLbl;
  JLabel bidPriceLbl;
  JPanel topToolbar;
  GraphicInterface graphicComponent;
  
  /**
   * Axis label formats that render X values as clock time; adjustXLabel switches between them by
   * visible width.
   */
  LabelFormatMinute labelFormatMinute = new LabelFormatMinute();
  LabelFormatSecond labelFormatSecond = new LabelFormatSecond();
  private SimpleDateFormat dateSimpleDateFormatSecond = new SimpleDateFormat("kk:mm:ss");
  private SimpleDateFormat dateSimpleDateFormatMinute = new SimpleDateFormat("kk:mm");
  /**
   * Shows up to nine decimals and drops trailing zeros, e.g. 12.50 is shown as 12.5.
   */
  private NumberFormat numFmt = new DecimalFormat("###.#########");
  
  /**
   * Reference price splitting the plot into colour bands; zero until setRefPriceValue receives
   * one.
   */
  private double refPriceValue = 0;

  /**
   * Background bands for the reference price, created lazily by showRefPriceIndicator and
   * discarded by clean.
   */
  IlvDataIndicator negativeIndicator;
  IlvDataIndicator positiveIndicator;
  IlvChart mainChart = new IlvChart();
  /**
   * The last-price line and the cross-marker renderer both draw dataSet; the ask and bid renderers
   * draw their own data sets.
   */
  IlvChartRenderer primaryRenderer;
  IlvChartRenderer diamondRender;
  IlvChartRenderer askRenderer;
  IlvChartRenderer bidRenderer;
  IlvDefaultDataSet dataSet = new IlvDefaultDataSet("stockdata");
  IlvDefaultDataSet askDataSet = new IlvDefaultDataSet("askData");
  IlvDefaultDataSet bidDataSet = new IlvDefaultDataSet("bidData");
  private QuoteDisplayPanel quoteDisplay;
  public JToolBar toolBar;
  private JToggleButton refPriceButton;
  private JToggleButton gridXButton;
  private JToggleButton gridYButton;
  private JToggleButton YScaleButton;
  private JToggleButton tahButton;
  JRadioButton tahRadioButton;
  boolean isTahRequestPerformable = false;
  private JToggleButton zoomInButton;
  private JToggleButton zoomOutButton;
  private JToggleButton resetZoomButton;
  /**
   * Records X ranges after mouse zooms; BackwardAction and ForwardAction navigate it.
   */
  AxisZoomHistory zoomHistory = new AxisZoomHistory();
  Highlighter highlighter;
  /**
   * Holds the highlight and zoom interactors built by createInteractors so clean can reinstall the
   * same pair.
   */
  IlvChartInteractor[][] upperInteractors = new IlvChartInteractor[1][];
  private static final Logger log = LoggingService.getDefaultLogger();
  boolean isTahRequest = false;
  /**
   * Italian-locale calendar used to compute the day's close when no market calendar is given.
   */
  Calendar calendar;
  ChartingLifeCycleManager chartingLifeCycleManager;
  JPanel header;
 
  // PROPERTIES //
  IlvStyle plotStyle;
  IlvStyle askPlotStyle;
  IlvStyle bidPlotStyle;
  Color axisColor = FOREGROUND;
  Color xGridColor = GRID_COLOR;
  Color yGridColor = GRID_COLOR;
  boolean showAsk = false;
  boolean showBid = false;
  boolean showLast = true;
  boolean showDiamond = false;
  public static final int DEFAULT_TRANSFORMER = 0;
  public static final int EXPONENT_TRANSFORMER = 1;
  /**
   * Selects the Y axis transformer; one of DEFAULT_TRANSFORMER or EXPONENT_TRANSFORMER.
   */
  int yAxisTransformer = DEFAULT_TRANSFORMER;

  /**
   * Builds the whole component once: time-step definitions, grids, toolbar, quote header, the four
   * renderers and a second Y axis. The chart itself is not added to the panel here;
   * setFirstTickTime adds it after data arrives.
   */
  public TickByTickChart(ChartingLifeCycleManager chartingLifeCycleManager,GraphicInterface graphicInterface) {
    super.init(this);
    this.chartingLifeCycleManager = chartingLifeCycleManager;
    graphicComponent = graphicInterface;
    isWorking = false;
    
    defHour = new IlvTimeStepsDefinition();
    defHour.setUnit(IlvTimeUnit.HOUR);
    
    defMinute = new IlvTimeStepsDefinition();
    defMinute.setUnit(IlvTimeUnit.MINUTE);
    
    defSecond = new IlvTimeStepsDefinition();
    defSecond.setUnit(IlvTimeUnit.SECOND);
    
    mainChart.getChartArea().setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

    // Default numeric steps on Y; axisRangeChanged casts the steps definition to this type, so
    // replacing it would break that cast.
    mainChart.getYScale(0).setStepsDefinition(new IlvDefaultStepsDefinition());
    // Every Y range change calls axisRangeChanged, which retunes minor ticks and X labels.
    mainChart.getYAxis(0).addAxisListener(this);
    xGrid = mainChart.getXGrid();
    yGrid = mainChart.getYGrid(0);
    xGrid.setMajorPaint(GRID_COLOR);
    xGrid.setMajorStroke(new BasicStroke(0.5f));
    yGrid.setMajorPaint(GRID_COLOR);
    yGrid.setMinorLineVisible(false);
    yGrid.setMajorStroke(new BasicStroke(0.5f));
    // Negative draw order keeps grid lines behind the plotted lines.
    xGrid.setDrawOrder(-1);
    yGrid.setDrawOrder(-1);
    // Applies the initial grid flags (both false) before any toggle is pressed.
    xYGridVisibility();
    mainChart.setForeground(FOREGROUND);
    mainChart.setFont(DEFAULT_FONT);
    IlvStyle style = mainChart.getChartArea().getPlotStyle();
    // The plot area is left unfilled so the panel's own background colour shows through.
    if (style != null)
      mainChart.getChartArea().setPlotStyle(style.setFillOn(false));
    setLayout(new BorderLayout());
    toolBar = createToolBar();
    topToolbar = new JPanel(new BorderLayout());
    topToolbar.add(toolBar, BorderLayout.NORTH);
    add(topToolbar, BorderLayout.NORTH);

    // Header panel holding the quote read-out; single column grid so rows stack vertically.
    header = new JPanel(new GridLayout(0, 1, 0, 4));
    header.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    header.setBackground(Color.black);
    // Building QuoteDisplayPanel also creates the ask, bid and last price labels stored in this
    // class's fields, so it must run before any update method writes to them.
    quoteDisplay = new QuoteDisplayPanel();
    quoteDisplay.setSize(quoteDisplay.getPreferredSize());
    header.add(quoteDisplay);
    mainChart.setHeader(header);
    

    plotStyle = new IlvStyle(1f, plotLastLineColor);
    primaryRenderer = new IlvSinglePolylineRenderer(plotStyle);
    diamondRender = new IlvSingleScatterRenderer(IlvMarkerFactory.getCrossMarker(), 1, plotStyle);
    askPlotStyle = new IlvStyle(1f, plotAskLineColor);
    bidPlotStyle = new IlvStyle(1f, plotBidLineColor);
    askRenderer = new IlvSinglePolylineRenderer(askPlotStyle);
    bidRenderer = new IlvSinglePolylineRenderer(bidPlotStyle);
    
    // Renderers are bound to the current data set objects; clean replaces the data sets and must
    // rebind these same four renderers.
    mainChart.addRenderer(primaryRenderer, dataSet);
    mainChart.addRenderer(diamondRender, dataSet);
    mainChart.addRenderer(askRenderer, askDataSet);
    mainChart.addRenderer(bidRenderer, bidDataSet);
    askRenderer.setVisible(showAsk);
    bidRenderer.setVisible(showBid);
    diamondRender.setVisible(showDiamond);
    
    mainChart.setPreferredSize(new Dimension(400, 400));
    IlvTimeStepsDefinition def = new IlvTimeStepsDefinition();
    def.setUnit(IlvTimeUnit.HOUR);
    mainChart.getXScale().setStepsDefinition(def);

    // Second Y axis, synchronized with the first, carries the alternate scale; setLeftYAxisVisible
    // shows exactly one of the two scales.
    IlvAxis yAxis = mainChart.addYAxis(true, false);
    yAxis.synchronizeWith(mainChart.getYAxis(0), true);
    setLeftYAxisVisible();

    // Calendar instance is kept and mutated later by setMarketCalendar.
    calendar = Calendar.getInstance(Locale.ITALY);

    mainChart.setAntiAliasing(true);
    mainChart.addInteractor("ilog.views.chart.interactor.IlvChartXScrollInteractor");
    setBackground(Color.black);
    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    // Status labels are created here but added to the layout only by fillChartRequest, setSeries
    // or clean.
    requestDone = new JLabel("Fetching data...", SwingConstants.CENTER);
    requestDone.setForeground(PLOT_INDICATOR_FOREGROUND);
    notEnebledData = new JLabel("Data not available", SwingConstants.CENTER);
    notEnebledData.setForeground(PLOT_INDICATOR_FOREGROUND);

    createInteractors();
  }
  
  /**
   * Applies the background to the panel, header and quote labels, and recolours the scroll bar
   * when both it and the graphic helper exist.
   */
  public void setBackgroundColor(Color color) {
    setBackground(color);
    header.setBackground(color);
    quoteDisplay.setLabelBackground(color);
    if (graphicComponent != null && sb != null) {
      graphicComponent.changeColor(sb, color, axisColor);
    }
  }
 
  public Color getBackgroundColor() {
    return getBackground();
  }
 
  /**
   * Recolours status messages and the last-price and cross renderers; a fresh style object is
   * built each time rather than edited in place.
   */
  public void setPlotLastLineColor(Color color) {
    plotLastLineColor = color;
    requestDone.setForeground(plotLastLineColor);
    notEnebledData.setForeground(plotLastLineColor);
    if (errorMessage != null)
      errorMessage.setForeground(plotLastLineColor);
    plotStyle = new IlvStyle(1f, plotLastLineColor);
    ((IlvSinglePolylineRenderer)primaryRenderer).setStyle(plotStyle);
    ((IlvSingleScatterRenderer)diamondRender).setStyle(plotStyle);
  }
 
  public Color getPlotLastLineColor() {
    return plotLastLineColor;
  }

  /**
   * Removing and re-adding the quote panel forces the header to lay out again when the chart is
   * invalidated.
   */
  public void repaintMainChart() {
    header.remove(quoteDisplay);
    mainChart.invalidate();
    header.add(quoteDisplay);
    revalidate();
  }

  /**
   * Setting a new style on the bid renderer is what makes the colour change visible.
   */
  public void setPlotBidLineColor(Color color) {
    plotBidLineColor = color;
    bidPlotStyle = new IlvStyle(1f, plotBidLineColor);
    ((IlvSinglePolylineRenderer)bidRenderer).setStyle(bidPlotStyle);
  }
 
  public Color getPlotBidLineColor() {
    return plotBidLineColor;
  }

  public void setPlotAskLineColor(Color color) {
    plotAskLineColor = color;
    askPlotStyle = new IlvStyle(1f, plotAskLineColor);
    ((IlvSinglePolylineRenderer)askRenderer).setStyle(askPlotStyle);
  }
 
  public Color getPlotAskLineColor() {
    return plotAskLineColor;
  }

  /**
   * Axis colour drives the chart foreground, the quote values and the scroll bar thumb/track via
   * the graphic helper.
   */
  public void setAxisColor(Color axisColor) {
    this.axisColor = axisColor;
    quoteDisplay.setLabelForeground(axisColor);
    mainChart.setForeground(axisColor);
    if (graphicComponent != null && sb != null) {
      graphicComponent.changeColor(sb, getBackgroundColor(), axisColor);
    }
  }
 
  public Color getAxisColor() {
    return axisColor;
  }

  public void setXGridColor(Color xGridColor) {
    this.xGridColor = xGridColor;
    mainChart.getXGrid().setMajorPaint(xGridColor);
  }
 
  public Color getXGridColor() {
    return xGridColor;
  }

  public void setYGridColor(Color yGridColor) {
    this.yGridColor = yGridColor;
    mainChart.getYGrid(0).setMajorPaint(yGridColor);
  }
 
  public Color getYGridColor() {
    return yGridColor;
  }
 
  /**
   * Shows or hides the ask line; turning ask on while bid is off asks the life-cycle manager to
   * start the graphic again so ask data is fetched, since fillChartRequest only requests bid/ask
   * when one of them is shown.
   */
  public void setShowAsk(boolean show) {
    // Stored before the check below so setShowBid sees the new value if both are toggled.
    showAsk = show;
    if (showAsk != askRenderer.isVisible())
      askRenderer.setVisible(showAsk);
    if (showAsk) {
      if (!showBid) {
        Runnable runnable = new Runnable() {
          public void run() {
            try {
              chartingLifeCycleManager.startGraphic();
            }
            catch (IWException e) {
              e.printStackTrace();
            }
          }
        };
        new Thread(runnable).run();
      }
    }
  }
 
  public boolean getShowAsk() {
    return showAsk;
  }
 
  /**
   * Mirror of setShowAsk for the bid line: a restart is triggered only when bid becomes visible
   * and ask was not already shown.
   */
  public void setShowBid(boolean show) {
    showBid = show;
    if (showBid != bidRenderer.isVisible())
      bidRenderer.setVisible(showBid);
    if (showBid) {
      if (!showAsk) {
        Runnable runnable = new Runnable() {
          public void run() {
            try {
              chartingLifeCycleManager.startGraphic();
            }
            catch (IWException e) {
              e.printStackTrace();
            }
          }
        };
        new Thread(runnable).run();
      }
    }
  }
 
  public boolean getShowBid() {
    return showBid;
  }
 
  /**
   * Toggling the last line also changes which renderer the highlight interactor targets (see
   * createInteractors).
   */
  public void setShowLast(boolean show) {
    showLast = show;
    if (showLast != primaryRenderer.isVisible()) {
      primaryRenderer.setVisible(showLast);
    }
  }
 
  public boolean getShowLast() {
    return showLast;
  }
 
  public void setShowDiamond(boolean show) {
    showDiamond = show;
    if (showDiamond != diamondRender.isVisible())
      diamondRender.setVisible(showDiamond);
  }
 
  public boolean getShowDiamond() {
    return showDiamond;
  }
 
  public int getYAxisTransformer() {
    return yAxisTransformer;
  }
 
  /**
   * Installs the chosen transformer on both Y axes. Any index other than EXPONENT_TRANSFORMER
   * leaves both transformers null, i.e. a linear axis.
   */
  public void setYAxisTransformer(int index) {
    yAxisTransformer = index;
    if (log.isLoggingDebug())
      log.logDebug(this, "settign axis transformet to type " + index);
    IlvAxisTransformer transY0 = null;
    IlvAxisTransformer transY1 = null;
    switch (index) {
      case DEFAULT_TRANSFORMER : {
        transY0 = null;
        transY1 = null;
        break;
      }
      case EXPONENT_TRANSFORMER : {
        // Each axis gets its own transformer instance with the same parameter.
        transY0 = new ExponentAxisTransformer(0.3679);
        transY1 = new ExponentAxisTransformer(0.3679);
        break;
      }
      default :
        break;
    }
    // Final copies are required for capture by the anonymous Runnable below.
    final IlvAxisTransformer tmpTransY0 = transY0;
    final IlvAxisTransformer tmpTransY1 = transY1;
    // Axis changes and the refit run later on the Swing event thread, after the transformer is in
    // place, so the Y window is recomputed on the new scale.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        mainChart.getYAxis(0).setTransformer(tmpTransY0);
        mainChart.getYAxis(1).setTransformer(tmpTransY1);
        adjustYResizing();
        mainChart.getChartArea().invalidate();
        mainChart.getChartArea().repaint();
      }
    });
  }

  /**
   * Reapplies the stored grid flags to the chart's grids.
   */
  private void xYGridVisibility() {
    setXGridVisible(isXGridVisible);
    setYGridVisible(isYGridVisible);
  }

  /**
   * Fetches the grid again each time because the chart may hand out a new grid object.
   */
  private void setXGridVisible(boolean visible) {
    xGrid = mainChart.getXGrid();
    xGrid.setMinorLineVisible(visible);
    xGrid.setMajorLineVisible(visible);
  }

  private void setYGridVisible(boolean visible) {
    yGrid = mainChart.getYGrid(0);
    // Y minor lines are governed separately by autoYGridMinorLineVisible; only major lines follow
    // the flag.
    autoYGridMinorLineVisible();
    yGrid.setMajorLineVisible(visible);
  }

  /**
   * Exactly one of the two Y scales is shown: the secondary when isLeftYAxisVisible is set, else
   * the primary.
   */
  private void setLeftYAxisVisible() {
    if (isLeftYAxisVisible) {
      mainChart.getYScale(0).setVisible(false);
      mainChart.getYScale(1).setVisible(true);
    }
    else {
      mainChart.getYScale(0).setVisible(true);
      mainChart.getYScale(1).setVisible(false);
    }
  }

  /**
   * Auto-scrolls the view when live data arrives. The view follows only if the previous tick was
   * on screen; then, if the new tick is past the right edge, the range is widened. Example:
   * visible 0..10000, new tick at 10500 gives max 10000 + 10000*0.2 = 12000, clamped to the axis
   * data max.
   */
  private void saveLastTick(double contractTimeDouble) {
    // Visibility is judged from the previous tick, before lastTickXValue is overwritten, so a user
    // who scrolled away is not pulled back.
    if (lastTickXValue > 0
        && mainChart.getXAxis().getVisibleMin() <= lastTickXValue && lastTickXValue <= mainChart.getXAxis().getVisibleMax())
      isLastTickXValueVisible = true;
    else
      isLastTickXValueVisible = false;
    lastTickXValue = contractTimeDouble;
    if (isLastTickXValueVisible && contractTimeDouble >  mainChart.getXAxis().getVisibleMax()) {
      xAxis = mainChart.getXAxis();
      visibleDataInterval = xAxis.getVisibleRange();
      newVisibleMinAutoResizeble = visibleDataInterval.getMin();
      newVisibleMaxAutoResizeble = visibleDataInterval.getMax() + (visibleDataInterval.getMax() - visibleDataInterval.getMin()) * VISIBLE_AUTO_SCROLLING_RATE;
      // A tick farther out than the 20% step still ends up inside the view.
      if (newVisibleMaxAutoResizeble < contractTimeDouble)
        newVisibleMaxAutoResizeble = contractTimeDouble;
      if (newVisibleMaxAutoResizeble > xAxis.getDataMax()) {
        xAxis.setVisibleRange(newVisibleMinAutoResizeble, xAxis.getDataMax());
      }
      else
        xAxis.setVisibleRange(newVisibleMinAutoResizeble, newVisibleMaxAutoResizeble);
      // Re-setting the scroll bar value to itself fires its adjustment listener, which refits Y;
      // the two calls below then update labels and Y for the new range.
      sb.setValue(sb.getValue());
      adjustXLabel();
      adjustYResizing();
    }
  }

  /**
   * Builds the two interactors shared by the chart: a hover highlighter feeding the quote
   * read-out, and a drag zoom on X that records history and refits labels and Y.
   */
  private void createInteractors() {
    upperInteractors[0] = new IlvChartInteractor[2];

    HighlightQuotesInteractor highlightInter = new HighlightQuotesInteractor() {
      // Highlight follows the line renderer while it is visible, otherwise the cross markers.
      protected boolean isTarget(IlvChartRenderer r) {
        if (primaryRenderer.isVisible())
          return r == primaryRenderer;
        else
          return r == diamondRender;
      }
    };
    highlighter = new Highlighter();
    highlightInter.addChartInteractionListener(highlighter);
    upperInteractors[0][0] = highlightInter;

    AutoYZoomInteractor autoYZoomInter = new AutoYZoomInteractor() {
      // Compares the X range before and after the zoom so only real changes enter the zoom
      // history.
      protected void doIt() {
        IlvDataInterval oldRange = getXAxis().getVisibleRange();
        super.doIt();
        IlvDataInterval newRange = getXAxis().getVisibleRange();
        if (!oldRange.equals(newRange))
          zoomHistory.add(newRange);
        adjustXLabel();
        adjustYResizing();
      }
    };

    // Zero step means the zoom jumps to its target without animation.
    autoYZoomInter.setAnimationStep(0);
    upperInteractors[0][1] = autoYZoomInter;

    mainChart.setInteractors(upperInteractors[0]);
  }

  public double getRefPriceValue() {
    return refPriceValue;
  }

  /**
   * Accepts a reference price only when the instrument is subscribed, or when the price is zero.
   * On acceptance it redraws the bands at the current visibility choice and enables the toolbar
   * toggle.
   */
  public void setRefPriceValue(double refPriceValue, boolean isSubscribed) {
    if (log.isLoggingDebug())
      log.logDebug(this, "setting ref price value: " + refPriceValue);
    if (isSubscribed || refPriceValue == 0) {
      this.refPriceValue = refPriceValue;
      refPriceButton.setSelected(isRefPriceVisible);
      showRefPriceIndicator(isRefPriceVisible);
      refPriceButton.setEnabled(true);
    }
  }

  /**
   * Stores the tick size and derives the rounding factor. Example: if the helper returns 2 for a
   * tick of 0.01, fact is 100 and internalForexUpdate rounds 1.23456 to 123.456, then 123, then
   * 1.23.
   */
  public void setMinimumTick(double minimumTick) {
    if (log.isLoggingDebug())
      log.logDebug(this, "setting minimum tick: " + minimumTick);
    this.minimumTick = minimumTick;
    int precision = FramedChartHelper.computeMinimumTickPrecision(this.minimumTick);
    fact = Math.pow(10, precision);
  }

  /**
   * Rendering hint called per point while the reference bands are on: points with Y at or above
   * refPriceValue use upperColor, lower points lowerColor. A style whose fill is on but has no
   * fill colour is returned unchanged; otherwise the derived style is cached per original style in
   * the map for that side.
   */
  public IlvStyle getStyle(IlvDisplayPoint dp, IlvStyle style) {
    if (dp.getYData() >= refPriceValue) {
      IlvStyle s = (IlvStyle)upRefPriceStyles.get(style);
      if (s != null)
        return s;
      if (style.isFillOn()) {
        Color c = style.getFillColor();
        if (c == null)
          return style;
        // Keeps the original fill's transparency: alpha 128 becomes 128/255 applied to upperColor.
        c = IlvColor.setAlpha(upperColor, c.getAlpha() / 255f);
        if (style.isStrokeOn())
          s = new IlvStyle(upperColor, c);
        else {
          s = style.setFillPaint(c);
        }
      }
      else
        s = style.setStrokePaint(upperColor);
      upRefPriceStyles.put(style, s);
      return s;
    }
    else {
      IlvStyle s = (IlvStyle)lowRefPriceStyles.get(style);
      if (s != null)
        return s;
      if (style.isFillOn()) {
        Color c = style.getFillColor();
        if (c == null)
          return style;
        c = IlvColor.setAlpha(lowerColor, c.getAlpha() / 255f);
        if (style.isStrokeOn())
          s = new IlvStyle(lowerColor, c);
        else
          s = style.setFillPaint(c);
      }
      else
        s = style.setStrokePaint(lowerColor);
      lowRefPriceStyles.put(style, s);
      return s;
    }
  }

  /**
   * Caption label style used by the quote read-out.
   */
  private static JLabel createLabel(String text) {
    JLabel label = new JLabel(text);
    label.setForeground(LABEL_FOREGROUND);
    label.setFont(DEFAULT_FONT);
    return label;
  }

  /**
   * Label with a fixed pixel width so prices of varying length do not shift neighbouring fields;
   * height still comes from the label's text and font.
   */
  private static class FixedLabel extends JLabel {
    int width;

    public FixedLabel(int width) {
      this(width, SwingConstants.LEFT);
    }

    public FixedLabel(int width, int align) {
      // A single space keeps the label's preferred height non-zero while empty.
      super(" ",align);
      this.width = width;
      setOpaque(true);
      setBackground(Color.black);
      setForeground(FOREGROUND);
      setFont(DEFAULT_FONT);
      if (align == SwingConstants.LEFT)
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      else if (align == SwingConstants.RIGHT)
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
    }

    /**
     * Width is forced and max/min return the same size, so box layouts can neither stretch nor
     * shrink it.
     */
    public Dimension getPreferredSize() {
      Dimension dim = super.getPreferredSize();
      dim.width = width;
      return dim;
    }

    public Dimension getMaximumSize() {
      return getPreferredSize();
    }

    public Dimension getMinimumSize() {
      return getPreferredSize();
    }
  }

  /**
   * Header read-out with two rows: hovered point time and price on the first, latest ask, bid and
   * last on the second. It assigns the outer class's ask, bid and last label fields, which the
   * update methods write into.
   */
  private class QuoteDisplayPanel extends JPanel {

    private final int WIDTH_HOUR = 48;
    private final int WIDTH_PRICE = 80;
    private final int SPACE = 6;
    JLabel date;
    JLabel price;

    public QuoteDisplayPanel() {
      super(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 4));
	    // The BorderLayout given to super is replaced here; the two boxes are added without
	    // constraints and placed by AlignmentLayout.
	    LayoutManager displayLayout = new AlignmentLayout();
      setLayout(displayLayout);
      Box box = Box.createHorizontalBox();
      Box box2 = Box.createHorizontalBox();
      setOpaque(false);
      box.add(createLabel("Time:"));
      box.add(Box.createHorizontalStrut(SPACE));
      date = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT);
      box.add(date);
      box.add(createLabel("Price:"));
      box.add(Box.createHorizontalStrut(SPACE));
      price = new FixedLabel(WIDTH_PRICE, SwingConstants.LEFT);      
      box.add(price);

      box2.add(createLabel("LastAsk:"));
      box2.add(Box.createHorizontalStrut(SPACE));      
      askPriceLbl = new FixedLabel(WIDTH_PRICE, SwingConstants.LEFT);
      box2.add(askPriceLbl);
      
      box2.add(createLabel("LastBid:"));
      box2.add(Box.createHorizontalStrut(SPACE));       
      bidPriceLbl = new FixedLabel(WIDTH_PRICE, SwingConstants.LEFT);
      box2.add(bidPriceLbl);
      
      
      box2.add(createLabel("Last:"));
      box2.add(Box.createHorizontalStrut(SPACE));          
      lastTickPrice = new FixedLabel(WIDTH_PRICE, SwingConstants.LEFT);
      box2.add(lastTickPrice);
      
      
      box.add(Box.createHorizontalGlue());
      box2.add(Box.createHorizontalGlue());
      add(box);
      add(box2);
    }

    /**
     * Shows time and price of the hovered point, or blanks them for null; the point's index is
     * looked up in dataSet, so it must index the last-price data set.
     */
    public void displayQuote(IlvDisplayPoint dp) {
      if (dp == null) {
        date.setText(" ");
        price.setText(" ");
      }
      else {
        int idx = dp.getIndex();
        // X values are milliseconds since the epoch stored as double.
        Date dateIndex = new Date(new Double(dataSet.getXData(idx)).longValue());
        date.setText(dateSimpleDateFormatSecond.format(dateIndex));
        double val = dataSet.getYData(idx);
        price.setText(numFmt.format(val));
      }
    }
    public void setLabelBackground(Color color) {
      date.setBackground(color);
      price.setBackground(color);
      askPriceLbl.setBackground(color);
      bidPriceLbl.setBackground(color);
      lastTickPrice.setBackground(color);
    }
    public void setLabelForeground(Color color) {
      date.setForeground(color);
      price.setForeground(color);
      askPriceLbl.setForeground(color);
      bidPriceLbl.setForeground(color);
      lastTickPrice.setForeground(color);
    }
  }

  /**
   * Legend styled for the dark plot: transparent, fixed, left-flowing entries.
   */
  protected IlvLegend createLegend() {
    IlvLegend legend = new IlvLegend();
    legend.setLayout(new FlowLayout(FlowLayout.LEFT, 12, 2));
    legend.setPaintingBackground(false);
    legend.setBorder(null);
    legend.setForeground(FOREGROUND);
    legend.setMovable(false);
    legend.setFont(DEFAULT_FONT);
    legend.setSymbolSize(new Dimension(16, 12));
    return legend;
  }

  /**
   * Non-floating toolbar; populateToolBar fills it and assigns the button fields.
   */
  protected JToolBar createToolBar() {
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    toolbar.setBackground(TOOLBAR_BACKGROUND);
    populateToolBar(toolbar);
    return toolbar;
  }

  /**
   * Creates the toggles in display order with separators. The reference-price toggle starts
   * disabled until setRefPriceValue accepts a price.
   */
  protected void populateToolBar(JToolBar toolbar) {

    toolbar.addSeparator(new Dimension(5, 3));

    Dimension size = new Dimension(22, 20);

    refPriceButton =
      createToggleButton(
        "ref_price.gif",
        "ref_price_down.gif",
        "ref_price_over.gif",
        size,
        REFPRICE_CMD,
        "Prezzo riferimento");
    refPriceButton.setSelected(false);
    refPriceButton.setEnabled(false);
    toolbar.add(refPriceButton);

    toolbar.addSeparator(new Dimension(4, 3));

    zoomInButton =
      createToggleButton(
        "lente_piu.gif",
        "lente_piu_down.gif",
        "lente_piu_over.gif",
        size,
        ZOOM_IN_CMD,
      "Zoom In");
    zoomInButton.setSelected(false);
    toolbar.add(zoomInButton);

    toolbar.addSeparator(new Dimension(4, 3));

    zoomOutButton =
      createToggleButton(
        "lente_meno.gif",
        "lente_meno_down.gif",
        "lente_meno_over.gif",
        size,
        ZOOM_OUT_CMD,
      "Zoom Out");
    zoomOutButton.setSelected(false);
    toolbar.add(zoomOutButton);

    toolbar.addSeparator(new Dimension(4, 3));

    resetZoomButton =
      createToggleButton(
        "reset.gif",
        "reset_down.gif",
        "reset_over.gif",
        size,
        RESET_ZOOM_CMD,
      "Reset zoom");
    resetZoomButton.setSelected(false);
    toolbar.add(resetZoomButton);

    toolbar.addSeparator(new Dimension(22, 3));

    gridYButton =
      createToggleButton(
        "vertical_line.gif",
        "vertical_line_down.gif",
        "vertical_line_over.gif",
        size,
        YGRID_CMD,
      "YGrid");
    // Initial selection mirrors the X grid flag (see the field note on the paired grid toggles).
    gridYButton.setSelected(isXGridVisible);
    toolbar.add(gridYButton);

    toolbar.addSeparator(new Dimension(4, 3));

    gridXButton =
      createToggleButton(
        "horizontal_line.gif",
        "horizontal_line_down.gif",
        "horizontal_line_over.gif",
        size,
        XGRID_CMD,
      "XGrid");
    gridXButton.setSelected(isYGridVisible);
    toolbar.add(gridXButton);

    toolbar.addSeparator(new Dimension(4, 3));

    YScaleButton =
      createToggleButton(
        "left_right.gif",
        "left_right_down.gif",
        "left_right_over.gif",
        size,
        YSCALE_CMD,
      "Asse Y");
    YScaleButton.setSelected(false);
    toolbar.add(YScaleButton);

    toolbar.addSeparator(new Dimension(4, 3));

    tahButton =
      createToggleButton(
        "tah.gif",
        "tah_down.gif",
        "tah_over.gif",
        size,
        TAH_CMD,
      "Tah");
    tahButton.setEnabled(true);
    tahButton.setSelected(false);
    toolbar.add(tahButton);

    toolbar.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

    
    // Plain button rather than a toggle; it opens the property editor for this chart, passing it
    // twice to PropertyBeanContainer, under the frame of the chart builder. The builder is cast to
    // ILogTicksBuilder, so this only works with that builder.
    JButton configBtn = new JButton(StockUtil.loadIcon("config.gif"));
    configBtn.setPreferredSize(size);
    configBtn.setMinimumSize(size);
    configBtn.setMaximumSize(size);
    configBtn.setRolloverIcon(StockUtil.loadIcon("config_over.gif"));
    configBtn.setSelectedIcon(StockUtil.loadIcon("config_down.gif"));
    configBtn.setMargin(new Insets(0, 0, 0, 0));
    configBtn.setBorder(new EmptyBorder(0, 0, 0, 0));
    configBtn.setOpaque(false);
    configBtn.setToolTipText("Configure");
    configBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // show configuration panel
        PropertyBeanContainer.showContainter(((ILogTicksBuilder)chartingLifeCycleManager.getChartBuilder()).getApplicationFrame(), TickByTickChart.this, TickByTickChart.this, "Configure", new java.awt.Color(0xef, 0xed, 0xdf));
      }});
    toolbar.add(configBtn);
    
    toolbar.addSeparator(new Dimension(4, 3));
  }

  /**
   * Shrinks action buttons added through the base class to 17x17 with no margin or border.
   */
  protected JButton addAction(JToolBar toolbar, IlvChartAction action) {
    JButton button = super.addAction(toolbar, action);
    button.setPreferredSize(new Dimension(17, 17));
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setBorder(new EmptyBorder(0, 0, 0, 0));
    return button;
  }

  /**
   * Converts epoch milliseconds between long and double for the axis and the label formats.
   */
  public double longToDouble(long value) {
    return new Long(value).doubleValue();
  }

  public long doubleToLong(double value) {
    return new Double(value).longValue();
  }

  /**
   * Builds an icon toggle with normal, selected and rollover images at a fixed size, wired to this
   * class's actionPerformed.
   */
  private JToggleButton createToggleButton(
    String iconName,
    String selIconName,
    String overIconName,
    Dimension size,
    String actionCommand,
    String actionDesc) {

    Icon icon = StockUtil.loadIcon(iconName);
    JToggleButton toggle = new JToggleButton(icon);
    icon = StockUtil.loadIcon(selIconName);
    toggle.setSelectedIcon(icon);
    icon = StockUtil.loadIcon(overIconName);
    toggle.setRolloverIcon(icon);
    toggle.setOpaque(false);

    toggle.setPreferredSize(size);
    toggle.setMaximumSize(size);
    toggle.setMinimumSize(size);

    toggle.setActionCommand(actionCommand);
    toggle.setToolTipText(actionDesc);
    toggle.addActionListener(this);
    toggle.setMargin(new Insets(0, 0, 0, 0));
    toggle.setBorder(new EmptyBorder(0, 0, 0, 0));

    return toggle;
  }

  /**
   * Dispatches the toolbar commands. The zoom and reset buttons are momentary: each command clears
   * its own toggle's selection after acting.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getActionCommand().equals(REFPRICE_CMD)) {
      boolean isSelected = ((JToggleButton)evt.getSource()).isSelected();
      isRefPriceVisible = isSelected;
      showRefPriceIndicator(isSelected);
    }
    else if (evt.getActionCommand().equals(RESIZING_RANGE_CMD)) {
      // Zooms out to the full X data range at once, then lets the axis manage its visible range
      // itself.
      StockUtil.performAnimatedZoom(
        mainChart,
        0,
        mainChart.getXAxis().getDataRange(),
        0);
      IlvAxis xAxis = mainChart.getXAxis();
      xAxis.setAutoVisibleRange(true);
    }
    else if (evt.getActionCommand().equals(YGRID_CMD)) {
      boolean isSelected = ((JToggleButton)evt.getSource()).isSelected();
      isXGridVisible = isSelected;
      setXGridVisible(isSelected);
      mainChart.repaint();
    }
    else if (evt.getActionCommand().equals(XGRID_CMD)) {
      boolean isSelected = ((JToggleButton)evt.getSource()).isSelected();
      isYGridVisible = isSelected;
      setYGridVisible(isSelected);
      mainChart.repaint();
    }
    else if (evt.getActionCommand().equals(YSCALE_CMD)) {
      boolean isSelected = ((JToggleButton)evt.getSource()).isSelected();
      isLeftYAxisVisible = isSelected;
      if (isSelected) {
        mainChart.getYScale(0).setVisible(false);
        mainChart.getYScale(1).setVisible(true);
      }
      else {
        mainChart.getYScale(0).setVisible(true);
        mainChart.getYScale(1).setVisible(false);
      }
    }
    else if (evt.getActionCommand().equals(ZOOM_IN_CMD)) {
      // Zoom in keeps the right edge and moves the left edge a third of the way toward the last
      // tick. Example: visible 0..9000 with last tick 6000 gives min 6000/3 = 2000, so 2000..9000.
      // If the last tick is off screen, the left edge moves a third of the width: min 3000.
      IlvDataInterval visibleDataInterval =
        mainChart.getXAxis().getVisibleRange();
      if (!visibleDataInterval.isEmpty()) {
        double newVisibleMin;
        if (visibleDataInterval.getMin() <= lastTickXValue && lastTickXValue <= visibleDataInterval.getMax()) {
          newVisibleMin = (lastTickXValue - visibleDataInterval.getMin()) / ZOOM_IN_RATE + visibleDataInterval.getMin();
        }
        else
          newVisibleMin =
            ((visibleDataInterval.getMax()
              - visibleDataInterval.getMin())
              / ZOOM_IN_RATE)
              + visibleDataInterval.getMin();
        double newVisibleMax = visibleDataInterval.getMax();
        mainChart.getXAxis().setVisibleRange(newVisibleMin, newVisibleMax);
        adjustYResizing();
        adjustXLabel();
      }
      zoomInButton.setSelected(false);
    }
    else if (evt.getActionCommand().equals(ZOOM_OUT_CMD)) {
      // Zoom out keeps the right edge and pushes the left edge back by half the distance to the
      // last tick. Example: visible 3000..9000, last tick 6000 gives min 3000 - 1500 = 1500;
      // without the tick on screen the step is half the width (3000), giving 0. The result is
      // clamped at the axis data min.
      IlvDataInterval visibleDataInterval =
        mainChart.getXAxis().getVisibleRange();
      if (!visibleDataInterval.isEmpty()) {
        double newVisibleMin;
        if (visibleDataInterval.getMin() <= lastTickXValue && lastTickXValue <= visibleDataInterval.getMax()) {
          newVisibleMin =
            visibleDataInterval.getMin()
              - ((lastTickXValue - visibleDataInterval.getMin()) / ZOOM_OUT_RATE);
        }   
        else
          newVisibleMin =
            visibleDataInterval.getMin()
              - ((visibleDataInterval.getMax() - visibleDataInterval.getMin())
                / ZOOM_OUT_RATE);
        if (newVisibleMin < mainChart.getXAxis().getDataMin()) {
          newVisibleMin = mainChart.getXAxis().getDataMin();
        }
        double newVisibleMax = visibleDataInterval.getMax();
        mainChart.getXAxis().setVisibleRange(newVisibleMin, newVisibleMax);
        adjustYResizing();
        adjustXLabel();
      }
      zoomOutButton.setSelected(false);
    }
    else if (evt.getActionCommand().equals(RESET_ZOOM_CMD)) {
      // Reset shows from the session open to the last tick plus 20% of that span: first tick 0,
      // last 10000 gives 0..12000.
      IlvDataInterval rangeToShow =
        new IlvDataInterval(
          firstXTick,
          lastTickXValue
            + ((lastTickXValue - firstXTick) * VISIBLE_TIME_RATE));
      StockUtil.performAnimatedZoom(mainChart, 0, rangeToShow, 0);
      adjustYResizing();
      adjustXLabel();
      resetZoomButton.setSelected(false);
    }
    else if (evt.getActionCommand().equals(TAH_CMD)) {
      // The toggle state is stored for the next request; a restart happens only after
      // fillChartRequest has run at least once.
      isTahRequest = ((JToggleButton)evt.getSource()).isSelected();
      if (isTahRequestPerformable) {
        try {
          chartingLifeCycleManager.startGraphic();
        }
        catch (IWException e) {
          log.logError(this, "" + e.getMessage());
        }
      }
    }
  }
  
  public void setToolbarBackground(Color c) {
    toolBar.setBackground(c);
  }

  /**
   * Replaces whatever occupies the centre (status label or chart) with a new message label. Only
   * the first visible item in the order request label, no-data label, chart is removed.
   */
  public void showMessage(String msg) {
    errorMessage = new JLabel(msg, SwingConstants.CENTER);
    errorMessage.setForeground(PLOT_INDICATOR_FOREGROUND);
    if (requestDone.isVisible()) {
      requestDone.setVisible(false);
      remove(requestDone);
    }
    else if (notEnebledData.isVisible()) {
      notEnebledData.setVisible(false);
      remove(notEnebledData);
    }
    else if (mainChart.isVisible()) {
      mainChart.setVisible(false);
      remove(mainChart);
    }
    errorMessage.setVisible(true);
    add(errorMessage, BorderLayout.CENTER);
    revalidate();
  }

  /**
   * Fits the Y window to the data drawn in the current X window. When the reference bands are on,
   * the range is first stretched to include the reference price; then 5% of the length is added at
   * each end. Example: data 10..20 gives 9.5..20.5. The axis data range is widened if needed so
   * the zoom window fits inside it.
   */
  private void adjustYResizing() {
    IlvDataInterval xVisibleRange = mainChart.getXAxis().getVisibleRange();
    IlvDataInterval yVisibleRange = StockUtil.getYDataRange(mainChart, 0, xVisibleRange);
    // Reference stretch example: reference 30 on the isAfter side with visible min 10 sets max to
    // 30 + (30-10)*0.05 = 31.
    if (isRefPriceVisible && !yVisibleRange.isInside(refPriceValue)) {
      if (yVisibleRange.isAfter(refPriceValue)) {
        double deltaToSum = (refPriceValue - mainChart.getYAxis(0).getVisibleMin()) * VISIBLE_Y_INCREMENT_RATE;
        double newDataMax = refPriceValue + deltaToSum;
        yVisibleRange.setMax(newDataMax);
      }
      else {
        double deltaToSubtract = (mainChart.getYAxis(0).getVisibleMax() - refPriceValue) * VISIBLE_Y_INCREMENT_RATE;
        double newDataMin = refPriceValue - deltaToSubtract;
        yVisibleRange.setMin(newDataMin);
      }
    }
    double deltaValue = yVisibleRange.getLength() * VISIBLE_Y_INCREMENT_RATE;
    yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
    yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);
    IlvDataInterval yDataRange = mainChart.getYAxis(0).getDataRange();
    // The Y data range only ever grows here; it is not shrunk back when prices move.
    if (!yDataRange.contains(yVisibleRange)) {
      double newMin = yDataRange.getMin();
      double newMax = yDataRange.getMax();
      if (yVisibleRange.getMin() < newMin)
        newMin = yVisibleRange.getMin();
      if (yVisibleRange.getMax() > newMax)
        newMax = yVisibleRange.getMax();
      yDataRange.set(newMin, newMax);
      mainChart.getYAxis(0).setDataRange(yDataRange);
    }
    IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);
    mainChart.zoom(w, 0);
  }

  /**
   * Turns the reference-price view on or off. On: if the price is outside the data in view, the Y
   * data range and window are stretched to include it. Off: the normal refit runs. Either way line
   * styles switch between the fixed band colours and the user colours, and the band decorations
   * get the current price.
   */
  private void showRefPriceIndicator(boolean selected) {
    if (selected) {
      IlvDataInterval xVisibleRange =
        mainChart.getXAxis().getVisibleRange();
      IlvDataInterval yVisibleRange =
        StockUtil.getYDataRange(mainChart, 0, xVisibleRange);
      if (!yVisibleRange.isInside(refPriceValue)) {
        if (yVisibleRange.isAfter(refPriceValue)) {
          double deltaToSum = (refPriceValue - mainChart.getYAxis(0).getVisibleMin()) * VISIBLE_Y_INCREMENT_RATE;
          double newDataMax = refPriceValue + deltaToSum;
          mainChart.getYAxis(0).setDataMax(newDataMax);
          yVisibleRange.setMax(newDataMax);
          double deltaValue = yVisibleRange.getLength() * VISIBLE_Y_INCREMENT_RATE;
          yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
        }
        else {
          double deltaToSubtract = (mainChart.getYAxis(0).getVisibleMax() - refPriceValue) * VISIBLE_Y_INCREMENT_RATE;
          double newDataMin = refPriceValue - deltaToSubtract;
          mainChart.getYAxis(0).setDataMin(newDataMin);
          yVisibleRange.setMin(newDataMin);
          double deltaValue = yVisibleRange.getLength() * VISIBLE_Y_INCREMENT_RATE;
          yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);
        }
        IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);
        mainChart.zoom(w, 0);
      }
    }
    else
      adjustYResizing();
    // New style objects are installed on every renderer so the colour change reaches the plot.
    plotStyle = new IlvStyle(1f, selected ? PLOT_INDICATOR_FOREGROUND_REFPRICE : plotLastLineColor);
    ((IlvSinglePolylineRenderer)primaryRenderer).setStyle(plotStyle);
    ((IlvSingleScatterRenderer)diamondRender).setStyle(plotStyle);
    bidPlotStyle = new IlvStyle(1f, selected ? PLOT_BID_INDICATOR_FOREGROUND_REFPRICE : plotBidLineColor);
    ((IlvSinglePolylineRenderer)bidRenderer).setStyle(bidPlotStyle);
    askPlotStyle = new IlvStyle(1f, selected ? PLOT_ASK_INDICATOR_FOREGROUND_REFPRICE : plotAskLineColor);
    ((IlvSinglePolylineRenderer)askRenderer).setStyle(askPlotStyle);
    
    // Bands: below runs from 0 to the reference price, above from the price to twice the price.
    // Example: reference 10 gives 0..10 and 10..20.
    if (negativeIndicator == null) {
      negativeIndicator =
        new IlvDataIndicator(
          0,
          new IlvDataInterval(0, refPriceValue),
          null);
      negativeIndicator.setDrawOrder(-1);
      negativeIndicator.setStyle(
        new IlvStyle(NEGATIVE_BACKGROUND, NEGATIVE_BACKGROUND));
      // Decoration is added later on the Swing thread; the null check covers clean having
      // discarded the indicator before the Runnable runs.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (negativeIndicator != null)
            mainChart.addDecoration(negativeIndicator);
        }
      });
    }
    else
      negativeIndicator.setRange(new IlvDataInterval(0, refPriceValue));

    if (positiveIndicator == null) {
      positiveIndicator =
        new IlvDataIndicator(
          0,
          new IlvDataInterval(refPriceValue, refPriceValue * 2),
          null);
      positiveIndicator.setDrawOrder(-1);
      positiveIndicator.setStyle(
        new IlvStyle(POSITIVE_BACKGROUND, POSITIVE_BACKGROUND));
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (positiveIndicator != null)
            mainChart.addDecoration(positiveIndicator);
        }
      });
    }
    else
      positiveIndicator.setRange(new IlvDataInterval(refPriceValue, refPriceValue * 2));

    // Both bands exist from here on, so their visibility can be set without null checks.
    positiveIndicator.setVisible(selected);
    negativeIndicator.setVisible(selected);

    // Installing this object as rendering hint makes the renderers call getStyle per point;
    // removing it restores uniform colours.
    if (selected) {
      primaryRenderer.setRenderingHint(this);
      diamondRender.setRenderingHint(this);
    }
    else {
      primaryRenderer.setRenderingHint(null);
      diamondRender.setRenderingHint(null);
    }
  }
 
  /**
   * Returns the current value for one property key, as a Boolean wrapper or a Color; unknown keys
   * give null.
   */
  public Object getProperty(String property) {
    if (REF_PRICE_VISIBLE_PROPERTY.equals(property))
      return new Boolean(isRefPriceVisible);
    else if (X_GRID_VISIBLE_PROPERTY.equals(property))
      return new Boolean(isXGridVisible);
    else if (Y_GRID_VISIBLE_PROPERTY.equals(property))
      return new Boolean(isYGridVisible);
    else if (LEFT_Y_AXIS_VISIBLE_PROPERTY.equals(property))
      return new Boolean(isLeftYAxisVisible);
    else if (SHOW_ASK_PROPERTY.equals(property))
      return new Boolean(showAsk);
    else if (SHOW_BID_PROPERTY.equals(property))
      return new Boolean(showBid);
    else if (SHOW_LAST_PROPERTY.equals(property))
      return new Boolean(showLast);
    else if (SHOW_DIAMOND_PROPERTY.equals(property))
      return new Boolean(showDiamond);
    else if (BACKGROUND_COLOR_PROPERTY.equals(property))
      return getBackground();
    else if (PLOT_LAST_COLOR_PROPERTY.equals(property))
      return plotLastLineColor;
    else if (PLOT_BID_COLOR_PROPERTY.equals(property))
      return plotBidLineColor;
    else if (PLOT_ASK_COLOR_PROPERTY.equals(property))
      return plotAskLineColor;
    else if (XGRID_COLOR_PROPERTY.equals(property))
      return xGridColor;
    else if (YGRID_COLOR_PROPERTY.equals(property))
      return yGridColor;
    else if (AXIS_COLOR_PROPERTY.equals(property))
      return axisColor;
    else
      return null;
  }

  /**
   * Only the four layout flags are handled, and only the stored flag and its toolbar toggle
   * change; the chart is redrawn from them later (setFirstTickTime reapplies grids and Y axis
   * side). Other keys are ignored.
   */
  public void setProperty(String property, Object value) {
    if (REF_PRICE_VISIBLE_PROPERTY.equals(property))
      isRefPriceVisible = ((Boolean)value).booleanValue();
    else if (X_GRID_VISIBLE_PROPERTY.equals(property)) {
      isXGridVisible = ((Boolean)value).booleanValue();
      gridYButton.setSelected(isXGridVisible);
    }
    else if (Y_GRID_VISIBLE_PROPERTY.equals(property)) {
      isYGridVisible = ((Boolean)value).booleanValue();
      gridXButton.setSelected(isYGridVisible);
    }
    else if (LEFT_Y_AXIS_VISIBLE_PROPERTY.equals(property)) {
      isLeftYAxisVisible = ((Boolean)value).booleanValue();
      YScaleButton.setSelected(isLeftYAxisVisible);
    }
  }

  /**
   * Snapshot of all fifteen display settings, suitable for setNewProperty.
   */
  public Hashtable getNewProperty() {
    Hashtable p = new Hashtable();
    p.put(REF_PRICE_VISIBLE_PROPERTY, new Boolean(isRefPriceVisible));
    p.put(X_GRID_VISIBLE_PROPERTY, new Boolean(isXGridVisible));
    p.put(Y_GRID_VISIBLE_PROPERTY, new Boolean(isYGridVisible));
    p.put(LEFT_Y_AXIS_VISIBLE_PROPERTY, new Boolean(isLeftYAxisVisible));
    p.put(SHOW_ASK_PROPERTY, new Boolean(showAsk));
    p.put(SHOW_BID_PROPERTY, new Boolean(showBid));
    p.put(SHOW_LAST_PROPERTY, new Boolean(showLast));
    p.put(SHOW_DIAMOND_PROPERTY, new Boolean(showDiamond));
    p.put(BACKGROUND_COLOR_PROPERTY, getBackground());
    p.put(PLOT_LAST_COLOR_PROPERTY, plotLastLineColor);
    p.put(PLOT_BID_COLOR_PROPERTY, plotBidLineColor);
    p.put(PLOT_ASK_COLOR_PROPERTY, plotAskLineColor);
    p.put(XGRID_COLOR_PROPERTY, xGridColor);
    p.put(YGRID_COLOR_PROPERTY, yGridColor);
    p.put(AXIS_COLOR_PROPERTY, axisColor);
    return p;
  }

  /**
   * Applies every key present in the table and skips missing ones. Visibility settings go first,
   * then colours; turning ask or bid on may trigger a data restart. The reference flag is stored
   * but the bands are not redrawn here.
   */
  public Object setNewProperty(Hashtable p) {
    Object value = p.get(REF_PRICE_VISIBLE_PROPERTY);
    if (value != null)
      isRefPriceVisible = ((Boolean)value).booleanValue();
    value = p.get(X_GRID_VISIBLE_PROPERTY);
    if (value != null) {
      isXGridVisible = ((Boolean)value).booleanValue();
      setXGridVisible(isXGridVisible);
    }
    value = p.get(Y_GRID_VISIBLE_PROPERTY);
    if (value != null) {
      isYGridVisible = ((Boolean)value).booleanValue();
      setYGridVisible(isYGridVisible);
    }
    value = p.get(LEFT_Y_AXIS_VISIBLE_PROPERTY);
    if (value != null) {
      isLeftYAxisVisible = ((Boolean)value).booleanValue();
      setLeftYAxisVisible();
    }
    value = p.get(SHOW_ASK_PROPERTY);
    if (value != null)
      setShowAsk(((Boolean)value).booleanValue());
    value = p.get(SHOW_BID_PROPERTY);
    if (value != null)
      setShowBid(((Boolean)value).booleanValue());
    value = p.get(SHOW_LAST_PROPERTY);
    if (value != null)
      setShowLast(((Boolean)value).booleanValue());
    value = p.get(SHOW_DIAMOND_PROPERTY);
    if (value != null)
      setShowDiamond(((Boolean)value).booleanValue());
    value = p.get(BACKGROUND_COLOR_PROPERTY);
    if (value != null)
      setBackgroundColor(((Color)value));
    value = p.get(PLOT_LAST_COLOR_PROPERTY);
    if (value != null)
      setPlotLastLineColor(((Color)value));
    value = p.get(PLOT_BID_COLOR_PROPERTY);
    if (value != null)
      setPlotBidLineColor(((Color)value));
    value = p.get(PLOT_ASK_COLOR_PROPERTY);
    if (value != null)
      setPlotAskLineColor(((Color)value));
    value = p.get(XGRID_COLOR_PROPERTY);
    if (value != null)
      setXGridColor(((Color)value));
    value = p.get(YGRID_COLOR_PROPERTY);
    if (value != null)
      setYGridColor(((Color)value));
    value = p.get(AXIS_COLOR_PROPERTY);
    if (value != null)
      setAxisColor(((Color)value));
    return p;
  }

  /**
   * Adds or removes the toolbar panel at the top and relays out.
   */
  public void setToolbarVisible(boolean isVisible) {
    if (isVisible) {
      add(topToolbar, BorderLayout.NORTH);
      revalidate();
    }
    else {
      remove(topToolbar);
      revalidate();
    }
  }

  public void axisChanged(AxisChangeEvent evt) {
  }

  /**
   * On each Y range change, Y minor ticks are hidden when the sub-step is finer than the
   * instrument tick (e.g. tick 0.01 with sub-step 0.005). Then Y grid minor lines and X labels are
   * refreshed.
   */
  public void axisRangeChanged(AxisRangeEvent evt) {
    yScale = mainChart.getYScale(0);
    IlvDefaultStepsDefinition yStepDefinition = (IlvDefaultStepsDefinition)yScale.getStepsDefinition();
    if (yStepDefinition.getSubStepUnit() < minimumTick)
      yScale.setMinorTickVisible(false);
    else
      yScale.setMinorTickVisible(true);
    autoYGridMinorLineVisible();
    adjustXLabel();
  }

  /**
   * Y grid minor lines are set off in every path through this method.
   */
  private void autoYGridMinorLineVisible() {
    yGrid = mainChart.getYGrid(0);
    if (isYGridVisible) {
      if (yScale != null) {
        yGrid.setMinorLineVisible(false);
      }
    }
    else
      yGrid.setMinorLineVisible(false);
  }

  /**
   * Chooses X label steps from the visible width. Over one hour: hourly steps with hh:mm labels.
   * Otherwise the width is cut into eight steps, e.g. 40 minutes gives 5-minute steps; below one
   * minute labels show seconds, e.g. 30 s gives 3.75 s steps.
   */
  private void adjustXLabel() {
    xScale = mainChart.getXScale();
    double xVisibleRangeLength =
      mainChart.getXAxis().getVisibleRange().getLength();
    if (xVisibleRangeLength > HOUR) {
      IlvTimeStepsDefinition defHour2 = new IlvTimeStepsDefinition();
      defHour2.setUnit(IlvTimeUnit.HOUR);
      xScale.setStepsDefinition(defHour2);
      xScale.setLabelFormat(labelFormatMinute);
    }
    else {
      double newStepUnit =  xVisibleRangeLength / VISIBLE_RANGE_FRAME_COUNT;
        xScale.setStepUnit(new Double(newStepUnit), new Double(0d));
        xScale.setMinorTickVisible(false);
        if (xVisibleRangeLength < MINUTE)
          xScale.setLabelFormat(labelFormatSecond);
        else
          xScale.setLabelFormat(labelFormatMinute);
    }
  }

  /**
   * Forex path for one row: the bid goes into the main data set (the last line), and the ask into
   * askDataSet. Rows whose bid/ask time is 0 or -999 are dropped, as are rows with a non-positive
   * bid after rounding. Each column is looked up by name, so the row must contain all four named
   * columns.
   */
  private void internalForexUpdate(Column[] cols, double[] pointValues) {
    // reading ask bid time
    double time = pointValues[Column.findColumn(cols, "BIDASK_TIME").getIndex()];
    if (time == 0 || time == -999d)
      return;

    // reading bid
    double price = pointValues[Column.findColumn(cols, "BID").getIndex()];
    // Rounds to the tick precision through fact; see setMinimumTick for a worked example.
    if (this.fact != 0) {
      double n = price * this.fact;
      double r = Math.round(n);
      price = r / this.fact;
    }    
    if (price <= 0)
      return;
    bidPriceLbl.setText(numFmt.format(price));
    
    // reading reference price
    double referencePrice = pointValues[Column.findColumn(cols, "REFERENCEPRICE").getIndex()];

    // logging the received infos
    if (log.isLoggingDebug()) {
      log.logDebug(
        this,
        "found " + " time = " + time + " price = " + price);
    }

    // update of reference price
    if (referencePrice > 0)
      setRefPriceValue(referencePrice, true);

    // plotting bid
    if (time > 0) {
      // The bid is plotted first and may auto-scroll through saveLastTick before the ask is added.
      dataSet.addData(time, price);
      if (mainChart.getYAxis(0).getVisibleRange().isOutside(price))
        adjustYResizing();
      this.saveLastTick(time);
    }
    
    // reading ask
    double askPrice = pointValues[Column.findColumn(cols, "ASK").getIndex()];
    if (this.fact != 0) {
      double n = askPrice * this.fact;
      double r = Math.round(n);
      askPrice = r / this.fact;
    }   
    // The ask is dropped when not positive, without affecting the bid already plotted.
    if (time > 0 && askPrice > 0) {
      askPriceLbl.setText(numFmt.format(askPrice));
      askDataSet.addData(time, askPrice);
      if (mainChart.getYAxis(0).getVisibleRange().isOutside(askPrice))
        adjustYResizing();
    }
}
  
  /**
   * Equity path for one row: appends the last price to the main data set, refits Y only when the
   * price leaves the visible Y range, and lets saveLastTick auto-scroll. Times of 0 or -999 and
   * non-positive prices are skipped.
   */
  private void internalUpdate(Column[] cols, double[] pointValues) {
    double time = pointValues[Column.findColumn(cols, "TIME").getIndex()];
    if (time == 0 || time == -999d)
      return;
    double price = pointValues[Column.findColumn(cols, "PRICE").getIndex()];
    if (price <= 0)
      return;
    lastTickPrice.setText(numFmt.format(price));
    double referencePrice = pointValues[Column.findColumn(cols, "REFERENCEPRICE").getIndex()];

    if (log.isLoggingDebug()) {
      log.logDebug(
        this,
        "found " + " time = " + time + " price = " + price);
    }

    if (referencePrice > 0)
      setRefPriceValue(referencePrice, true);

    if (time > 0) {
      dataSet.addData(time, price);
      if (mainChart.getYAxis(0).getVisibleRange().isOutside(price))
          adjustYResizing();
      saveLastTick(time);
    }
  }

  /**
   * Appends ask and bid points at the row's bid/ask time when that column exists. Each side is
   * added only if its price is positive, so a row can update one side alone. The double time is
   * truncated to whole milliseconds.
   */
  private void internalBidAskUpdate(Column[] cols, double[] pointValues) {
    Column _c_bidAskBime = Column.findColumn(cols, "BIDASK_TIME");
    if (_c_bidAskBime == null)
      return;
    long bidAskTime = (long)pointValues[_c_bidAskBime.getIndex()];
    if (bidAskTime == 0 || bidAskTime == -999)
      return;
    
    double askPrice = pointValues[Column.findColumn(cols, "ASK").getIndex()];
    double bidPrice = pointValues[Column.findColumn(cols, "BID").getIndex()];
    
    if (bidAskTime > 0 && askPrice > 0) {
      askPriceLbl.setText(numFmt.format(askPrice));
        askDataSet.addData(bidAskTime, askPrice);
      if (mainChart.getYAxis(0).getVisibleRange().isOutside(askPrice))
        adjustYResizing();
    }
    if (bidAskTime > 0 && bidPrice > 0) {
      bidPriceLbl.setText(numFmt.format(bidPrice));
      bidDataSet.addData(bidAskTime, bidPrice);
      if (mainChart.getYAxis(0).getVisibleRange().isOutside(bidPrice))
        adjustYResizing();
    }
  }

  /**
   * Routes a single live row by market type; for equities both the last-price and bid/ask handlers
   * see the same row.
   */
  public void addData(Column[] columns, double[] pointValues) throws IWException {
    if (isForex) {
      internalForexUpdate(columns, pointValues);
    }
    else {
      internalUpdate(columns, pointValues);
      internalBidAskUpdate(columns, pointValues);
    }
  }

  /**
   * Same routing applied to each row in order, so later rows drive the final auto-scroll state.
   */
  public void addData(Column[] columns, double[][] pointsValues) throws IWException {
    if (log.isLoggingDebug()) {
      log.logDebug(this, "received pointsValues array of length = "+pointsValues.length);
    }
    for (int ii = 0; ii < pointsValues.length; ii++) {
      if (isForex) {
        internalForexUpdate(columns, pointsValues[ii]);
      }
      else {
        internalUpdate(columns, pointsValues[ii]);
        internalBidAskUpdate(columns, pointsValues[ii]);
      }
    }
  }

  /**
   * Loads history into the main data set, replacing earlier points, and computes maxVisibleX for
   * setFirstTickTime. An empty series shows the "Data not available" label and returns without
   * touching the data.
   */
  public void setSeries(Series series) throws IWException {
    if (log.isLoggingDebug())
      log.logDebug(this, "received series: " + series);
    isEmptySeries = false;
    if (isEmptySeries(series)) {
      isEmptySeries = true;
      this.maxVisibleX = System.currentTimeMillis();
      if (log.isLoggingInfo())
        log.logInfo(this, "data not available");
      if (requestDone.isVisible()) {
        requestDone.setVisible(false);
        remove(requestDone);
        notEnebledData.setVisible(true);
        add(notEnebledData, BorderLayout.CENTER);
        revalidate();
      }
      return;
    }
    
    double[][] pointsValues = series.getPointsValues();
    Column[] columns = series.getColumns();
    int timeIndex = Column.findColumn(columns, "TIME").getIndex();
    int priceIndex = Column.findColumn(columns, "PRICE").getIndex();
    
    double timeArr[] = new double[pointsValues.length];
    double priceArr[] = new double[pointsValues.length];
    double lastValidTime = 0;
    // lastValidTime keeps the latest positive time, so trailing rows with 0 or negative times do
    // not become the right edge.
    for (int ii = 0; ii < pointsValues.length; ii++){
      timeArr[ii] = pointsValues[ii][timeIndex];
      priceArr[ii] = pointsValues[ii][priceIndex];
      if (timeArr[ii] > 0)
        lastValidTime = timeArr[ii];
    }
    double lastXTick = 0;
    double diffTime = 0;
    double extentTime = 0;
    // Several points: pad by 20% of the span, e.g. 1000..61000 gives padding 12000 and a right
    // edge at 73000. A single point gets fifteen minutes of padding.
    if (pointsValues.length > 1) {
      lastXTick = lastValidTime;
      diffTime = (lastXTick - timeArr[0]);
      extentTime = diffTime * VISIBLE_TIME_RATE;
    }
    else  {
      lastXTick = timeArr[0];
      extentTime = FIFTEEN_MINUTES;
    }
    lastTickXValue = lastXTick;
    IlvAxis xAxis = mainChart.getXAxis();
    // The right edge is capped by the X data max set earlier by setMarketCalendar.
    if (lastXTick + extentTime < xAxis.getDataMax())
      maxVisibleX = lastXTick + extentTime;
    else
      maxVisibleX = xAxis.getDataMax();
    dataSet.setData(timeArr, priceArr, pointsValues.length);
    adjustYResizing();
  }
  
  /**
   * Loads bid and ask history; if either series is empty both are left unchanged. Each replaces
   * its data set's content, and Y is refit afterwards.
   */
  public void setBidAskSeries(Series bidSeries, Series askSeries) throws IWException {
    if (log.isLoggingDebug())
      log.logDebug(this, "received series: " + askSeries + " and " + bidSeries);
    isEmptySeries = false;
    if (isEmptySeries(askSeries) || isEmptySeries(bidSeries)) {
      return;
    }
    
    double[][] bidPointsValues = bidSeries.getPointsValues();
    double[][] askPointsValues = askSeries.getPointsValues();
    Column[] columns = bidSeries.getColumns();
    // the bid column indexes are used for the ask series too
    int timeIndex = Column.findColumn(columns, "TIME").getIndex();
    int priceIndex = Column.findColumn(columns, "PRICE").getIndex();
    
    double bidTimeArr[] = new double[bidPointsValues.length];
    double bidPriceArr[] = new double[bidPointsValues.length];
    for (int ii = 0; ii < bidPointsValues.length; ii++){
      bidTimeArr[ii] = bidPointsValues[ii][timeIndex];
      bidPriceArr[ii] = bidPointsValues[ii][priceIndex];
    }
    
    double askTimeArr[] = new double[askPointsValues.length];
    double askPriceArr[] = new double[askPointsValues.length];
    for (int ii = 0; ii < askPointsValues.length; ii++){
      askTimeArr[ii] = askPointsValues[ii][timeIndex];
      askPriceArr[ii] = askPointsValues[ii][priceIndex];
    }
    
    bidDataSet.setData(bidTimeArr, bidPriceArr, bidPointsValues.length);
    askDataSet.setData(askTimeArr, askPriceArr, askPointsValues.length);
    
    adjustYResizing();
  }

  public void setPercentageChange(double percChange) {
  }
 
  /**
   * Mouse listeners are forwarded to the toolbar too, so clicks there reach the same handlers.
   */
  public void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    toolBar.addMouseListener(l);
  }
 
  public void removeMouseListener(MouseListener l) {
    super.removeMouseListener(l);
    toolBar.removeMouseListener(l);
    topToolbar.removeMouseListener(l);
  }

  /**
   * Releases the chart's scalable font manager and unbinds the scroll bar model if one was
   * attached.
   */
  public void destroy() {
      IlvScalableFontManager manager = IlvScalableFontManager.getFontManager(mainChart);
      if(manager != null) {
        manager.dispose();
      }
      if (mainChart != null && sb != null) {
        mainChart.detachBoundedModel(sb.getModel());
      }
  }

  /**
   * Resets the panel for a new instrument: the chart is hidden, the request label takes the
   * centre, and price labels, data sets, reference bands and zoom history are cleared. The same
   * renderers are then rebound to the fresh data sets and the interactors reinstalled.
   */
  public void clean() {
    log.logInfo(this, "cleaning tick by tick chart");
    remove(notEnebledData);
    remove(requestDone);
    if (errorMessage != null) {
      errorMessage.setVisible(false);
      remove(errorMessage);
    }
    mainChart.setVisible(false);
    remove(mainChart);
    requestDone.setVisible(false);
    add(requestDone, BorderLayout.CENTER);
    revalidate();
    lastTickXValue = 0;
    isLastTickXValueVisible = true;
    lastTickPrice.setText("");
    askPriceLbl.setText("");
    bidPriceLbl.setText("");
    // New data set objects: renderers still point at the old ones until they are removed and
    // re-added below.
    dataSet = new IlvDefaultDataSet("stockdata");
    askDataSet = new IlvDefaultDataSet("askData");
    bidDataSet = new IlvDefaultDataSet("bidData");
    refPriceButton.setEnabled(false);
    // The flag is cleared before the call so showRefPriceIndicator turns the bands and hints off.
    isRefPriceVisible = false;
    showRefPriceIndicator(false);
    refPriceButton.setSelected(false);
    if (negativeIndicator != null) {
      List decorations = mainChart.getDecorations();
      if (decorations.indexOf(negativeIndicator) != -1)
        mainChart.removeDecoration(negativeIndicator);
      negativeIndicator = null;
    }
    if (positiveIndicator != null) {
      List decorations = mainChart.getDecorations();
      if (decorations.indexOf(positiveIndicator) != -1)
        mainChart.removeDecoration(positiveIndicator);
      positiveIndicator = null;
    }
    isWorking = false;
    zoomHistory.reset();
    mainChart.removeRenderer(primaryRenderer);
    mainChart.removeRenderer(diamondRender);
    mainChart.removeRenderer(askRenderer);
    mainChart.removeRenderer(bidRenderer);
    mainChart.addRenderer(primaryRenderer, dataSet);
    mainChart.addRenderer(diamondRender, dataSet);
    mainChart.addRenderer(askRenderer, askDataSet);
    mainChart.addRenderer(bidRenderer, bidDataSet);
    askRenderer.setVisible(showAsk);
    bidRenderer.setVisible(showBid);
    diamondRender.setVisible(showDiamond);
    mainChart.setInteractors(upperInteractors[0]);
  }

  public JComponent getPanel() {
    return this;
  }

  /**
   * Shows the fetching label and fills the request for the current settings: TAH from the toggle,
   * bid/ask when either line is shown, and no cap on point count. It also marks TAH toggles as
   * able to restart from now on.
   */
  public ChartRequest fillChartRequest(ChartRequest request) {
    requestDone.setVisible(true);
    add(requestDone, BorderLayout.CENTER);
    revalidate();
    request.setFrequency((byte)0);
    request.setViewType((byte)0);
    request.setMaxPointNumber(Integer.MAX_VALUE);
    request.setEnableTAH(isTahRequest); 
    request.setBidAsk(showAsk || showBid);
    isTahRequestPerformable = true;
    return request;
  }

  /**
   * Sets the X data max to today's closing time from the market calendar, or to 23:59:59 of the
   * calendar's date when none is given. This bounds auto-scroll and maxVisibleX.
   */
  public void setMarketCalendar(MarketCalendar marketCalendar) {
    if (log.isLoggingDebug()) {
      log.logDebug(this, "setting market calendar: " + marketCalendar);
    }
    if (marketCalendar == null) {
      calendar.set(Calendar.HOUR_OF_DAY, 23);
      calendar.set(Calendar.MINUTE, 59);
      calendar.set(Calendar.SECOND, 59);
      mainChart.getXAxis().setDataMax(
        longToDouble(calendar.getTime().getTime()));
    }
    else {
      Date closeTimeDate = marketCalendar.getCloseTime(calendar);
      mainChart.getXAxis().setDataMax(longToDouble(closeTimeDate.getTime()));
    }
  }

  /**
   * Creates a horizontal scroll bar over the X data range in milliseconds, through the graphic
   * helper when present so it is themed. It attaches the bar to the chart's X model and refits Y
   * on every adjustment. The length is cast to int.
   */
  public void createScrollbar() {
    IlvAxis xAxis = mainChart.getXAxis();
    IlvDataInterval dataRange = xAxis.getDataRange();
    if (graphicComponent != null) {
      sb = graphicComponent.createScrollBar(
          getBackgroundColor(), 
          axisColor,
          JScrollBar.HORIZONTAL,
          0,
          (int)dataRange.getLength(),
          0,
          (int)dataRange.getLength());
    }
    else
      sb = new JScrollBar(JScrollBar.HORIZONTAL,
          0,
          (int)dataRange.getLength(),
          0,
          (int)dataRange.getLength());
    sb.setUnitIncrement(UNIT_INCREMENT_SCROLLBAR);
    sb.setBlockIncrement(BLOCK_INCREMENT_SCROLLBAR);
    AdjustmentListener scrollbarListener = new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
          adjustYResizing();
      }
    };
    sb.addAdjustmentListener(scrollbarListener);
    mainChart.setFooter(sb);
    mainChart.attachBoundedModel(sb.getModel(), -1);
  }

  /**
   * Final setup step after the series and calendar: fixes the X data min at the session open and
   * sets the initial visible window. It builds the scroll bar, refits axes, reapplies grid and
   * Y-side flags, and swaps the status label for the chart. It reads isEmptySeries and
   * maxVisibleX, so setSeries must run before it.
   */
  public void setFirstTickTime(double openTimeDate) {
    if (log.isLoggingDebug())
      log.logDebug(this, "setting first tick time: " + openTimeDate);
    firstXTick = openTimeDate;  
    mainChart.getXAxis().setDataMin(openTimeDate);
    double visibleMax;
    if (isEmptySeries) {
      visibleMax = firstXTick + FIFTEEN_MINUTES;
    }
    else
      visibleMax = maxVisibleX;
    IlvDataInterval range = mainChart.getXAxis().getVisibleRange();
    // The visible range is set only when the current one is non-empty.
    if (!range.isEmpty())
      mainChart.getXAxis().setVisibleRange(openTimeDate, visibleMax);
    createScrollbar();
    adjustYResizing();
    adjustXLabel();
    xYGridVisibility();
    setLeftYAxisVisible();
    if (requestDone.isVisible()) {
      requestDone.setVisible(false);
      remove(requestDone);
    }
    else if (notEnebledData.isVisible()) {
      notEnebledData.setVisible(false);
      remove(notEnebledData);
    }

    tahButton.setEnabled(true);
    mainChart.setVisible(true);
    add(mainChart, BorderLayout.CENTER);
    mainChart.invalidate();
    revalidate();
    isWorking = true;
  }

  /**
   * Takes the tick size from the stock infos (default tick when null) and treats market id "FRX"
   * as forex.
   */
  public void setStockInfos(StockInfos stockInfos) {
    if (log.isLoggingDebug()) {
      log.logDebug(this, "setting stock infos: " + stockInfos);
    }
    if (stockInfos != null) {
      setMinimumTick(stockInfos.getTick().doubleValue());
      isForex = stockInfos.getMarketId() != null && stockInfos.getMarketId().equals("FRX");
    }
    else {
      setMinimumTick(StockInfos.DEFAULT_TICK.doubleValue());
      isForex = false;
    }
  }

  /**
   * A series is empty when it is null, has no point array, or has zero rows.
   */
  protected boolean isEmptySeries(Series series) {
    return series == null 
      || series.getPointsValues() == null 
      || series.getPointsValues().length == 0;
  }
  
  public void setIsDelayInstrument(boolean d) {
  }

  public boolean isWorking() {
    return isWorking;
  }

  /**
   * Drag zoom restricted to X and to zooming in; the Y window is refit by the callers of doIt.
   */
  class AutoYZoomInteractor extends IlvChartZoomInteractor {
    public AutoYZoomInteractor() {
      setZoomOutAllowed(false);
      setYZoomAllowed(false);
    }

    protected void doIt() {
      IlvDataWindow w = getZoomedDataWindow();
      // Enforces a minimum width of 4 ms around the centre: a 100..102 selection becomes 99..103.
      if (w.xRange.getLength() < 4) {
        double mid = (w.getXMax() + w.getXMin()) / 2;
        w.xRange.set(mid - 2, mid + 2);
      }
      StockUtil.performAnimatedZoom(
        getChart(),
        getYAxisIndex(),
        w.xRange,
        getAnimationStep());
    }
  }

  /**
   * Toolbar action stepping back through the zoom history; it is enabled only while a previous
   * entry exists and is re-evaluated on each history change.
   */
  class BackwardAction extends IlvChartAction implements HistoryListener {
    private AxisZoomHistory history;

    public BackwardAction(AxisZoomHistory history) {
      super("Zoom Out", null, null, "Zoom Out", null);
      setIcon(getClass(), "zoom_out.gif");
      this.history = history;
      history.addHistoryListener(this);
    }

    protected void computeEnabled() {
      super.computeEnabled();
      if (isEnabled() && !history.hasPrevious())
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent evt) {
      if (!isEnabled())
        return;
      IlvDataInterval itv = history.previous();
      StockUtil.performAnimatedZoom(getChart(), 0, itv, 0);
      adjustXLabel();
    }

    public void navigationPerformed() {
      computeEnabled();
    }
  }

  /**
   * Counterpart of BackwardAction stepping forward; enabled only while the history has a next
   * entry.
   */
  class ForwardAction extends IlvChartAction implements HistoryListener {
    private AxisZoomHistory history;

    public ForwardAction(AxisZoomHistory history) {
      super("Zoom In", null, null, "Zoom In", null);
      setIcon(getClass(), "zoom_in.gif");
      this.history = history;
      history.addHistoryListener(this);
    }

    protected void computeEnabled() {
      super.computeEnabled();
      if (isEnabled() && !history.hasNext())
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent evt) {
      if (!isEnabled())
        return;
      IlvDataInterval itv = history.next();
      StockUtil.performAnimatedZoom(getChart(), 0, itv, 0);
      adjustXLabel();
    }

    public void navigationPerformed() {
      computeEnabled();
    }
  }

  /**
   * Turns hover events from the highlight interactor into a marker on the plot and values in the
   * quote read-out.
   */
  private class Highlighter implements ChartInteractionListener {

    private HighlightIndicator upperHighlight = createHighlightIndicator();

    public Highlighter() {
      upperHighlight.setPlotIndicatorColor(PLOT_INDICATOR_FOREGROUND);
      mainChart.addDecoration(upperHighlight);
    }

    public void interactionPerformed(ChartInteractionEvent evt) {
      ChartHighlightInteractionEvent hevt = (ChartHighlightInteractionEvent)evt;
      if (hevt.isHighlighted())
        highlight(hevt.getDisplayPoint());
      else
        unhighlight();
    }

    /**
     * With the line visible, the hovered point is remapped to the line renderer's display point at
     * the same data set index, and a null result aborts. Otherwise the cross marker's point is
     * used as given.
     */
    private void highlight(IlvDisplayPoint hdp) {
      if (primaryRenderer.isVisible()) {
        hdp = primaryRenderer.getDisplayPoint(dataSet, hdp.getIndex());
      if (hdp == null)
        return;
      }
      // The marker takes the current last-line colour each time, so colour changes apply without
      // rebuilding it.
      upperHighlight.setPlotIndicatorColor(plotLastLineColor);
      upperHighlight.setHighlightedPoint(hdp);
      quoteDisplay.displayQuote(hdp);
    }

    private void unhighlight() {
      upperHighlight.setHighlightedPoint(null);
      quoteDisplay.displayQuote(null);
    }

    /**
     * Drawn above the series (order 2) and hidden until a point is set.
     */
    private HighlightIndicator createHighlightIndicator() {
      HighlightIndicator indic = new HighlightIndicator(-1, PLOT_INDICATOR_FOREGROUND);
      indic.setDrawOrder(2);
      indic.setColor(FOREGROUND);
      indic.setVisible(false);
      return indic;
    }
  }

  /**
   * X label formats: epoch-millisecond values as hh:mm or hh:mm:ss on a 1-24 hour clock.
   */
  private class LabelFormatMinute  implements IlvValueFormat
  {
    public String formatValue(double value) {
      Date date = new Date(doubleToLong(value));
      return dateSimpleDateFormatMinute.format(date);
    }
  }
  
  private class LabelFormatSecond  implements IlvValueFormat
  {
    public String formatValue(double value) {
      Date date = new Date(doubleToLong(value));
      return dateSimpleDateFormatSecond.format(date);
    }
  }
  
  public JPanel getTopToolbar() {
    return topToolbar;
  }

  public GraphicInterface getGraphicComponent() {
    return graphicComponent;
  }
  
  public void setGraphicComponent(GraphicInterface graphicComponent) {
    this.graphicComponent  = graphicComponent;
  }
}

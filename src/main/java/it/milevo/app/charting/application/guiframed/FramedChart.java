package it.milevo.app.charting.application.guiframed;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.graphic.IlvDataIndicator;

import it.milevo.app.charting.application.ATOrdersWriter;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.BenchMarkValuesDisplayer;
import it.milevo.app.charting.application.guiframed.indicator.SpreadValuesDisplayer;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.application.util.PopupButton;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.monitoring.UpdateChecker;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Chart component that also acts as its own ActionListener and AxisListener. The *_CMD strings
 * identify toolbar actions, and the *_PROPERTY strings are the keys for its settings.
 */
public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener,
		AxisListener, StockColors, NeedUpdateCheck {

	private Hashtable hashtable;
	private boolean isTemplate;
	private boolean visibleFew;
	protected String version = "1.0";
	/**
	 * The float literal -9999.f converts exactly to the double -9999.0, so equality tests against
	 * this sentinel hold.
	 */
	private final double undefValue = -9999.f;
	// gui
	public static final Font DEFAULT_FONT = new Font("Dialog", 0, 10);
	public static final Color AXIS_COLOR = Color.white;
	public static final Color GRID_COLOR = Color.lightGray;
	public static final Color LABEL_FOREGROUND = new Color(153, 153, 153);
	public static final Color TOOLBAR_BACKGROUND = new Color(214, 211, 206);
	public static final Color PLOT_FOREGROUND = new Color(0, 255, 0);
	public static final Color POSITIVE_BACKGROUND = new Color(161, 230, 148);
	public static final Color NEGATIVE_BACKGROUND = new Color(255, 151, 125);
	static final Color PLOT_INDICATOR_FOREGROUND = new Color(0, 255, 0);
	// Pannello
	private static final String REFPRICE_CMD = "RefPrice_CMD";
	private static final String RESIZING_RANGE_CMD = "ResizingRange_CMD";
	private static final String XGRID_CMD = "XGrid_CMD";
	private static final String YGRID_CMD = "YGrid_CMD";
	private static final String YGRID_CMD_FEW = "YGrid_CMD_Few";
	private static final String YGRID_CMD_ALL = "YGrid_CMD_All";
	private static final String YGRID_CMD_NONE = "YGrid_CMD_None";
	private static final String HEADERS_CMD = "Headers_CMD";
	 /**
	  * The command string is "YReversed_CMD". Code that sends or handles this command must share
	  * the string value; the constant's name plays no part.
	  */
	 private static final String YSCALE_CMD = "YReversed_CMD";
	private static final String ZOOM_IN_CMD = "ZoomIn_CMD";
	private static final String ZOOM_OUT_CMD = "ZoomOut_CMD";
	private static final String ZOOM_IN_Y_CMD = "ZoomInY_CMD";
	private static final String ZOOM_Y_RESET_CMD = "ZoomYReset_CMD";
	private static final String ZOOM_OUT_Y_CMD = "ZoomOutY_CMD";
	private static final String RESET_ZOOM_CMD = "ResetZoom_CMD";
	private static final String LINE_CMD = "LINE_CMD";
	private static final String CANDLE_CMD = "CANDLE_CMD";
	private static final String STICK_CMD = "STICK_CMD";
	private static final String CHANGE_FREQUENCY_CMD = "CHANGE_FREQUENCY_CMD";
	private static final String CHANGE_OPEN_WINDOW_DEFAULT_CMD = "CHANGE_OPEN_WINDOW_DEFAULT_CMD";
	private static final String CROSS_CMD = "Cross_CMD";
	// Properties
	public static final String VERSION = "Version_PROPERTY";
	public static final String REF_PRICE_VISIBLE_PROPERTY = "RefPriceVisible_PROPERTY";
	public static final String X_GRID_VISIBLE_PROPERTY = "XGridVisible_PROPERTY";
	public static final String Y_GRID_VISIBLE_PROPERTY = "YGridVisible_PROPERTY";
	public static final String Y_GRID_VISIBLE_FEW_PROPERTY = "YGridVisibleFew_PROPERTY";
	/**
	 * The matched key is "LeftRightYAxis_PROPERTY"; the constant's name does not change what is
	 * looked up.
	 */
	public static final String LEFT_Y_AXIS_VISIBLE_PROPERTY = "LeftRightYAxis_PROPERTY";
	public static final String TIME_FRAME = "TimeFrame_PROPERTY";
	public static final String FRAME_INTERVAL_DEFAULT = "FrameIntervalDefault_PROPERTY";
	public static final String RENDERER_TYPE = "RendererType_PROPERTY";
	public static final String CHART_HEADER = "ChartHeader_PROPERTY";
	public static final String INSTRUMENT_ID = "InstrumentId_PROPERTY";
	public static final String IS_FOREX_ID = "IsForex_PROPERTY";
	public static final String CROSS_VISUALIZER = "CrossVisualizer_PROPERTY";
	public static final String FRAME_SIZE = "FrameSize_PROPERTY";
	public static final String VISIBLE_MIN_DEFAULT = "VisibleMinDefault_PROPERTY";
	public static final String MULTI_SPLIT_DIVIDERS_PROPERTY = "MultiSplitDividers_PROPERTY";
	private static String PREFERED_DIMENSION_ID_PARAM = "PREFERED_DIMENSION";
	// restricted view
	private static final String RESTRICTED_VIEW_PROPERTY = "RESTRICTED_VIEW_PROPERTY";
	/**
	 * The key string begins with a space and is matched exactly as written. Use this constant
	 * rather than retyping the text.
	 */
	public static final String VIEW_FINDER_PROPERTY = " VIEW_FINEDER_PROPERTY";
	// Annotation
	public static final String ANNOTATION_COLOR_PROPERTY = "ANNOTATION_COLOR_PROPERTY";
	// Crosshair
	public static final String DRAW_CROSS = "DrawCross_PROPERTY";
	public static final String SHOW_CROSS = "ShowCross_PROPERTY";
	// Colors properties
	public static final String CHARTS_BACKGROUND_PROPERTY = "FRAMEDCHART_BACKGROUND";
	public static final String PLOT_FOREGROUND_UP_PROPERTY = "PLOT_FOREGROUND_UP";
	public static final String PLOT_FOREGROUND_DOWN_PROPERTY = "PLOT_FOREGROUND_DOWN";
	public static final String PLOT_OUTLINE_UP_PROPERTY = "PLOT_OUTLINE_UP";
	public static final String PLOT_OUTLINE_DOWN_PROPERTY = "PLOT_OUTLINE_DOWN";
	public static final String CHARTS_AXIS_COLOR_PROPERTY = "CHARTS_AXIS_COLOR";
	public static final String Y_AXIS_TRANSFORMER_PROPERTY = "Y_AXIS_TRANSFORMER";
	public static final String X_GRID_COLOR_PROPERTY = "X_GRID_COLOR";
	public static final String Y_GRID_COLOR_PROPERTY = "Y_GRID_COLOR";
	boolean frameIntervalDefaultSetFromProperties = false;
	int defaultOpenWindowIndexSetFromProperties;
	// Ref. Price
	private boolean refPriceVisible = false;
	private boolean refPriceSet = false;
	// X/YGrid
	private boolean isXGridVisible = false;
	private boolean isYGridVisible = false;
	// Y axis
	private boolean isLeftYAxisVisible = false;
	// Labels
	private JLabel messageLabel;
	private static final String NOT_ENABLED_MSG = "Data not available";
	private static final String REQUEST_DONE_MSG = "Fetching data...";
	private static final String LOADING_CONFIG_MSG = "Caricamento configurazione in corso...";
	// Misure per Tick ed ScrollBar
	public static final double MONTH = 30. * 24. * 60. * 60. * 1000.;
	public static final double DAY = 24. * 60. * 60. * 1000.;
	public static final double HOUR = 60. * 60. * 1000.;
	public static final double MINUTE = 60. * 1000.;
	public static final int VISIBLE_RANGE_FRAME_COUNT = 8;
	// assi
	IlvScale yScale;
	IlvScale xScale;
	public double minimumTick;
	/**
	 * Starts at the undefValue sentinel (-9999), not at 0.
	 */
	public double fact = undefValue;
	public double firstXTick;
	// Misura di un quarto d'ora
	public static final double FIFTEEN_MINUTES = 15. * 60. * 1000.;
	/**
	 * This product is computed in int and widened to long afterwards. 24*60*60*1000 = 86,400,000,
	 * which is below Integer.MAX_VALUE (2,147,483,647), so the result is exact. A longer span
	 * written the same way would overflow before widening, e.g. 25 days = 2,160,000,000.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;
	/**
	 * ONE_DAY is already a long, so this multiply is done in long: 6 * 86,400,000 = 518,400,000.
	 */
	public static final long SIX_DAYS = ONE_DAY * 6;
	public static final double VISIBLE_TIME_RATE = 0.2;
	public static final double VISIBLE_AUTO_SCROLLING_RATE = 0.2;
	public static final double VISIBLE_Y_AUTO_SCROLLING_RATE = 0.2;
	public static final double ZOOM_IN_RATE = 3.0;
	public static final double ZOOM_OUT_RATE = 2.0;
	public static final double VISIBLE_Y_INCREMENT_RATE = 0.05;
	public static final int SHIFT_VISIBLE_RANGE = 30000;
	public static final int UNIT_INCREMENT_SCROLLBAR = 1000000;
	/**
	 * One block step equals ten unit steps: 10,000,000 against 1,000,000.
	 */
	public static final int BLOCK_INCREMENT_SCROLLBAR = 10000000;
	/**
	 * Calendar field values for the lower bound of a day, 00:00:00.000.
	 */
	public static final int FIXED_FLOOR_HOUR_OF_DAY = 0;
	public static final int FIXED_FLOOR_MINUTE = 0;
	public static final int FIXED_FLOOR_SECOND = 0;
	public static final int FIXED_FLOOR_MILLISECOND = 0;

	/**
	 * Calendar field values for the upper bound of a day, paired with the FIXED_FLOOR values
	 * above.
	 */
	public static final int FIXED_CEIL_HOUR_OF_DAY = 23;
	public static final int FIXED_CEIL_MINUTE = 59;
	public static final int FIXED_CEIL_SECOND = 59;
	public static final int FIXED_CEIL_MILLISECOND = 59;
	// label
	protected Color refPriceColor = new Color(0, 0, 0);
	private Series series;
	private boolean isEmptySeries;
	private double maxVisibleX;
	// zoom
	private boolean isFirstZoomY = true;
	// scrollBar
	private boolean isYScrollBarShown = false;
	private boolean isWorking = false;
	// scrollBars
	JScrollBar sb;
	JScrollBar sbY;
	// lastTickXValue
	private double lastTickXValue = 0.;
	private double lastTValTemp = 0.;
	private boolean isLastTickXValueVisible = true;
	private LabelFormat labelFormatDay = new LabelFormat("MM/yyyy");
	private LabelFormat labelFormatHour = new LabelFormat("dd/MM");
	private LabelFormat labelFormatMinute = new LabelFormat("kk:mm");
	private LabelFormat labelFormatSecond = new LabelFormat("dd/MM kk:mm:ss");
	/**
	 * Shows at most four fraction digits, with trailing zeros dropped and no leading zero. So
	 * 1.23456 prints as "1.2346", 1.5 as "1.5", and 0.25 as ".25".
	 */
	public NumberFormat numFmt = new DecimalFormat("#.####");
	/**
	 * Shows at most two fraction digits, with no minimum integer digit and trailing zeros dropped.
	 * So 0.5 prints as ".5", 2.0 as "2", and 1.2345 as "1.23".
	 */
	public NumberFormat num2Fmt = new DecimalFormat("#.##");
	protected GraphicInterface graphicComponent;
	private double refPriceValue = 0.0;
	protected boolean isDelayInstrument;
	private IlvDataIndicator refPriceIndicator;
	private IlvDataIndicator[] closeTimeIndicator;
	double[] dataAndGapD;
	boolean isRightTimeFrame;
	private IlvDataInterval actualVisibleRange;

	private static final String Y_AXIX_ALIGN_INTERVAL = "chart.y_axix_align_interval";
	private static final int Y_AXIX_ALIGN_INTERVAL_DEFAULT = 20;
	private int yAxisAlingCount;

	/**
	 * Starts at the default of 20. The key chart.y_axix_align_interval names the setting that goes
	 * with this value.
	 */
	private int yAxisAlingValue = Y_AXIX_ALIGN_INTERVAL_DEFAULT;
	// MainChart
	private IlvChart mainChart;
	// Pannello interno
	JPanel mainPanel;
	// Toolbar
	public JToolBar toolBar;
	protected boolean isToolbarVisible = true;
	// checkbox
	private PopupButton techIndicatorsButton;
	private PopupButton techGridYButton;
	private JToggleButton refPriceButton;
	private JToggleButton gridXButton;
	private JToggleButton gridYButton;
	private JToggleButton YScaleButton;
	private JToggleButton headersButton;
	private JToggleButton lineButton;
	private JToggleButton candleButton;
	private JToggleButton stickButton;
	// frequency
	private JComboBox frequencyCombo;
	private JComboBox defaultOpenWindowCombo;
	// toolbar button
	private JToggleButton zoomInButton;
	private JToggleButton zoomOutButton;
	private JToggleButton zoomInYButton;
	private JToggleButton zoomYResetButton;
	private JToggleButton zoomOutYButton;
	private JToggleButton resetZoomButton;
	// cross:
	private JToggleButton crossButton;
	// dispatcher
	private StockInfosDispatcher stockInfosDispatcher;
	// log
	private static final Logger log = LoggingService.getDefaultLogger();
	// data
	private Calendar calendar;
	ChartingLifeCycleManager chartingLifeCycleManager;
	public static final int HLOC_STICK = 4;
	public static final int HLOC_CANDLE = 5;
	// stock Data
	private StockDataFramed stockDataFramed = new StockDataFramed();
	// last candle time
	private double lastCandleTime = 0;
	private double frameTime;
	private double firstDefaultCandleTime = 0.0;
	private double visibleMinProperty = 0.0;

	// Frequencies
	public static final String ONE_MINUTE_CMD = "ONE_MINUTE_CMD";
	public static final String THREE_MINUTE_CMD = "THREE_MINUTE_CMD";
	public static final String FIVE_MINUTE_CMD = "FIVE_MINUTE_CMD";
	public static final String QUARTER_OF_HOUR_CMD = "QUARTER_OF_HOUR_CMD";
	public static final String HALF_AN_HOUR_CMD = "HALF_AN_HOUR_CMD";
	public static final String HOURLY_CMD = "HOURLY_CMD";
	public static final String DAILY_CMD = "DAILY_CMD";
	public static final String WEEKLY_CMD = "WEEKLY_CMD";
	public static final String MONTHLY_CMD = "MONTHLY_CMD";
	public byte frameSelected = 4;

	// Labels for technical indicators
	private ResourceBundle indicatorsLabels;
	// MARKET CALENDAR
	private MarketCalendar marketCalendar;
	private MarketWeekUnit marketWeekUnit;
	private MarketDayUnit marketDayUnit;
	private MarketHourUnit marketHourUnit;
	private MarketMinuteUnit marketMinuteUnit;
	// dati dummy da aggiungere per ogni tipo di
	// frame e per ogni grafico aperto:
	private int daysToAddForDataMax = 10;
	private long daysToAddForDataAndGap;
	public static final int DAYS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME = 150;
	public static final int WEEKS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME = 50;
	public static final int MONTHS_TO_ADD_FOR_DATA_AND_GAP_DAY_fRAME = 24;
	/**
	 * These per-instance counts start from the shared constants above, so changing a constant
	 * changes only the starting value.
	 */
	private int daysToAddForDataAndGapDayFrame = DAYS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME;
	private int weeksToAddForDataAndGapDayFrame = WEEKS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME;
	private int monthsToAddForDataAndGapDayFrame = MONTHS_TO_ADD_FOR_DATA_AND_GAP_DAY_fRAME;
	// colore dello sfondo
	protected Color bgColor;
	protected Color confColor = new Color(212, 208, 200);
	protected JComponent drawingToolbar;
	// Grid e legenda
	private static final BasicStroke DEFAULT_GRID_STROKE =
		new BasicStroke(0.7f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 2f }, 0f);
	private QuoteDisplayPanel quoteDisplayPanel;
	private MultiAxisSynchronizer multiAxisSynchronizer;
	// parametri relativi al display dell'header(con simbolo etc):
	private boolean showChartsHeader = false;
	// Crosshairs
	private boolean showCross = false;
	private PositionTracerDispatcher crossVisualizer;
	private static final boolean DEFAULT_OPTIMIZE_REPAINT = false;
	private static final boolean DEFAULT_ANTIALIASING = false;
	private RendererManager redererManager;
	// frame di riferimento dell'applicazione
	private Frame applicationFrame;
	private boolean timeFrameChanged;
	private InteractorsManager interactorsManager;
	private DrawingManager drawingManager;
	private IlvScaleAnnotation lastPriceAnnotation;
	private Color annotationColor = PLOT_FOREGROUND;
	private Color plotForegroundColorUp = Color.black;
	private Color plotForegroundColorDown = PLOT_FOREGROUND;
	private Color plotOutlineColorUp = PLOT_FOREGROUND;
	private Color plotOutlineColorDown = PLOT_FOREGROUND;
	private Color axisColor = AXIS_COLOR;
	PropertyChangeSupport propertysupport;
	// colori
	private Color chartsBackground = Color.black;
	/**
	 * 0.0001 is the smallest step numFmt can show, since it prints four fraction digits at most.
	 */
	private static final double DEFAULT_MINTICK = 0.0001;
	private IWMultiSplitPane multiSplitPane;
	private ViewBoundaries viewBoundaries;
	// Se true forza lo scaling dell'asse Y di default
	private boolean autoYResizing = true;
	// Per capire se vengo da setSeries o reSetDatas:
	private boolean comingFromSetSeries = false;
	// double temp
	double maxYScrollBar = -1.f;
	/**
	 * Both Y scroll-bar bounds start at -1; the float literal converts exactly to -1.0.
	 */
	double minYScrollBar = -1.f;
	public static final int DEFAULT_TRANSFORMER = 0;
	public static final int EXPONENT_TRANSFORMER = 1;
	public static final int LOGARITHMIC_TRANSFORMER = 2;
	int yAxisTransformer;
	public String instrumentId;
	public boolean isForex;
	private BenchMarkValuesDisplayer benchMarkValuesDisplayer;
	private SpreadValuesDisplayer spreadValuesDisplayer;
	public static final int NEGATIVE_TREND = 0;
	public static final int EQUAL_TREND = 1;
	public static final int POSITIVE_TREND = 2;
	public static final int MIN_2_DEC_FMT = 2;
	double lastPrice;
	// menu indicatori
	private JPopupMenu indicatorsMenu;
	private String symbol = "";
	private static final String MULTISPLITPANE_SIZE_PROPERTY = "MULTISPLITPANE_SIZE";
	UpdateChecker updateChecker;
	double updatePrice;
	double updateVolume;
	public Color xGridColor = GRID_COLOR;
	public Color yGridColor = GRID_COLOR;
	JPopupMenu compactMenu = new JPopupMenu();
	/**
	 * The three icons load during construction, in field-initializer order, before any constructor
	 * body runs. The button opens compactMenu, which starts empty here.
	 */
	PopupButton compactMenuButton =
		new PopupButton(StockUtil.loadIcon("show_tool.gif"), StockUtil
				.loadIcon("show_tool_down.gif"), StockUtil
				.loadIcon("show_tool_over.gif"), compactMenu);
	boolean firstCompact = true;
	ArrayList buttonToolbarPosition = new ArrayList();
	ATOrdersWriter atOrdersWriter;
	boolean headersButtonSelected = true;
	boolean restablishHeadersButtonState = false;

	public double getFirstXTick() {
		return firstXTick;
	}

	public MarketCalendar getMarketCalendar() {
		return marketCalendar;
	}

	public double getFrameTime() {
		return frameTime;
	}

	/**
	 * Does nothing when there is no toolbar. Each call adds a 4x3 separator before the component,
	 * so N calls add N separators. The toolbar is invalidated and then revalidated so the new
	 * items are laid out.
	 */
	public void addToolBarComponenet(Component componenet) {
		if (toolBar == null) {
			return;
		}
		toolBar.addSeparator(new Dimension(4, 3));
		toolBar.add(componenet);
		toolBar.invalidate();
		revalidate();
	}

	public Frame getApplicationFrame() {
		return applicationFrame;
	}

	public QuoteDisplayPanel getQuoteDisplayPanel() {
		return quoteDisplayPanel;
	}

	/**
	 * Returned through the ValuesDisplayer type. The field is not assigned in this class body, so
	 * it stays null until something else sets it.
	 */
	public ValuesDisplayer getBenchMarkValuesDisplayer() {
		return benchMarkValuesDisplayer;
	}

	public ValuesDisplayer getSpreadValuesDisplayer() {
		return spreadValuesDisplayer;
	}
}

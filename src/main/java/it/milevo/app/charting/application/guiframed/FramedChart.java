/*
 * Draws one instrument's price series in an IlvChart, with indicator charts stacked below it in a
 * multi-split pane, a toolbar of zoom, grid, renderer, frequency and range controls, a horizontal
 * scrollbar and a drawing toolbar. setMarketCalendar and fillChartRequest must run before
 * setSeries, because they create the UpdateChecker and fix frameTime. setSeries cleans the points
 * and builds the business-time transformer that maps trading time onto the x axis. It then fills
 * the shared StockDataFramed data sets and fits the y axis, and setFirstTickTime fixes the x data
 * minimum and the first visible window. Live ticks enter through addData, which updates the quote
 * panel and last-price annotation and buffers price and volume for the candle callbacks.
 * adjustYResizing fits the main chart and then every lower chart; settings round-trip through a
 * Hashtable of class-qualified keys, and clean resets the per-request state.
 */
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
import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvAxisTransformer;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvLogarithmicAxisTransformer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.util.ButtonUtil;
import it.milevo.app.charting.application.util.DefaultOpenWindow;
import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.charting.application.util.NumberFormatWrapper;
import java.awt.Insets;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import it.milevo.app.charting.application.configuration.BeanConfigAction;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder;
import it.milevo.app.charting.application.util.MultiFunctionMenuItem;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import ilog.views.chart.IlvAxisTransformerException;
import it.milevo.app.charting.monitoring.DataSeriesDialog;
import java.util.Date;
import ilog.views.chart.EnhancedChart;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvStyle;
import it.milevo.app.charting.application.guiframed.indicator.AccumulationDistibutionIndicator;
import it.milevo.app.charting.application.guiframed.indicator.OnBalanceVolumeIndicator;
import it.milevo.app.charting.application.guiframed.indicator.VolumeIndicator;
import it.milevo.util.IWException;
import java.awt.Container;
import javax.swing.SwingUtilities;
import ilog.views.chart.IlvDefaultStepsDefinition;
import ilog.views.chart.IlvTimeStepsDefinition;
import ilog.views.chart.IlvTimeUnit;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisRangeEvent;
import it.milevo.app.charting.application.util.CompatibleWithPast;
import it.milevo.app.charting.util.SaveParametersUtil;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.util.CalendarUtil;
import it.milevo.app.charting.util.MarketCalendarUtil;
import java.awt.Point;
import ilog.views.chart.IlvScalableFontManager;
import it.milevo.app.charting.data.ChartRequest;
import java.awt.event.MouseListener;
import java.util.Vector;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.data.StockInfos;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.data.IlvDataSource;
import java.awt.Image;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;
import it.milevo.app.charting.util.RelativeBottomBorder;
import java.awt.event.MouseAdapter;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Chart component that also acts as its own ActionListener and AxisListener. The *_CMD strings
 * identify toolbar actions, and the *_PROPERTY strings are the keys for its settings.
 *
 * Realizza le funzioni relative a grafici dei titoli.
 *
 * Chart with a toolbar of zoom, grid, crosshair, header, renderer, frequency and range controls.
 * This class is the action listener for most of those controls.
 *
 * A main price chart with secondary indicator charts, keeping their y axes fitted to the visible x
 * range.
 *
 * Chart panel that saves and restores its settings through a Hashtable of class-qualified keys. On
 * axis range changes it adapts the Y minor ticks and the X step unit and label format.
 */
@SuppressWarnings("serial")
public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener,
		AxisListener, StockColors, NeedUpdateCheck {

	/**
	 * Last Hashtable given to setNewProperty; setSeries reads it again to reapply drawing
	 * parameters when recreateParameter is set, so the restore can finish after new data has
	 * arrived.
	 */
	private Hashtable hashtable; // attuale hashtable con i parametri da impostare
	/**
	 * Kept next to hashtable so the deferred drawingManager.setParameters call in setSeries
	 * receives the same template flag as the first call in setNewProperty.
	 */
	private boolean isTemplate; // indica se i parametri specificati nell'hashtable fanno parte di una template
	/**
	 * When true, setYGridVisible lets autoYGridMinorLineVisible drive the minor Y lines instead of
	 * the visible flag; the Few menu item sets it, All and None clear it, and it is saved under
	 * YGridVisibleFew_PROPERTY.
	 */
	private boolean visibleFew; // identifica lo stato visible few delle checkbox
	/**
	 * Written under Version_PROPERTY; on restore only the presence of that key matters, and it
	 * tells setInternalProperties that the saved TimeFrame code needs no remapping.
	 */
	protected String version = "1.0";
	/**
	 * Sentinel -9999, the same number the tick handlers compare against to mean a missing field;
	 * here it only seeds fact until setMinimumTick runs.
	 */
	private final double undefValue = -9999.f;
	// =========================================================================
	// CONSTANTS
	// =========================================================================

	// gui
	/**
	 * Default font.
	 */
	public static final Font DEFAULT_FONT = new Font("Dialog", 0, 10);
	/**
	 * Default colours for the mutable colour fields below; the setters and restored settings
	 * replace the fields, never these constants.
	 */
	public static final Color AXIS_COLOR = Color.white;
	/**
	 * Starting value of both xGridColor and yGridColor, and also the fixed stroke and translucent
	 * fill colour of the session-close markers built in showCloseTimeIndicator.
	 */
	public static final Color GRID_COLOR = Color.lightGray;
	public static final Color LABEL_FOREGROUND = new Color(153, 153, 153);
	public static final Color TOOLBAR_BACKGROUND = new Color(214, 211, 206);
	public static final Color PLOT_FOREGROUND = new Color(0, 255, 0);
	public static final Color POSITIVE_BACKGROUND = new Color(161, 230, 148);
	public static final Color NEGATIVE_BACKGROUND = new Color(255, 151, 125);
	static final Color PLOT_INDICATOR_FOREGROUND = new Color(0, 255, 0);
	// Pannello
	private static final String REFPRICE_CMD = "RefPrice_CMD";
	/**
	 * actionPerformed and populateToolBar use the same command strings as literals rather than
	 * these constants, so renaming a command means changing the constant and every literal
	 * together.
	 */
	private static final String RESIZING_RANGE_CMD = "ResizingRange_CMD";
	private static final String XGRID_CMD = "XGrid_CMD";
	private static final String YGRID_CMD = "YGrid_CMD";
	private static final String YGRID_CMD_FEW = "YGrid_CMD_Few";
	private static final String YGRID_CMD_ALL = "YGrid_CMD_All";
	private static final String YGRID_CMD_NONE = "YGrid_CMD_None";
	private static final String HEADERS_CMD = "Headers_CMD";
	 /**
	  * Its value, YReversed_CMD, is the string actionPerformed matches to switch the price scale
	  * between the left and the right Y axis.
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
	/**
	 * Every *_PROPERTY string is wrapped by SaveParametersUtil.getFullParamName with the runtime
	 * class before use, so a stored key depends on both the string and the class;
	 * getInternalProperties and setInternalProperties repeat the literals instead of these
	 * constants.
	 */
	public static final String REF_PRICE_VISIBLE_PROPERTY = "RefPriceVisible_PROPERTY";
	public static final String X_GRID_VISIBLE_PROPERTY = "XGridVisible_PROPERTY";
	public static final String Y_GRID_VISIBLE_PROPERTY = "YGridVisible_PROPERTY";
	public static final String Y_GRID_VISIBLE_FEW_PROPERTY = "YGridVisibleFew_PROPERTY";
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
	 * The leading space is part of the key; the literal used in save and restore carries the same
	 * space, so both sides stay in step.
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
	/**
	 * Stores the int code 0, 1 or 2 that setYAxisTransformer matches.
	 */
	public static final String Y_AXIS_TRANSFORMER_PROPERTY = "Y_AXIS_TRANSFORMER";
	public static final String X_GRID_COLOR_PROPERTY = "X_GRID_COLOR";
	public static final String Y_GRID_COLOR_PROPERTY = "Y_GRID_COLOR";
	/*
	 * if this boolean is true frequency is taken from default properties.
	 */
	boolean frameIntervalDefaultSetFromProperties = false;
	/**da impostare se al primo cambio di frequenza in seguito al caricamento delle properties si è messo come default index il
	 * valore dalle properties file
	 */
	int defaultOpenWindowIndexSetFromProperties;
	// Ref. Price
	private boolean refPriceVisible = false;
	/**
	 * Becomes true on the first value setRefPriceValue accepts and gates setRefPriceVisible: until
	 * then only the wanted visibility is stored and no line is drawn. clean sets it back to false.
	 */
	private boolean refPriceSet = false; // imposto a false il refPriceSet
	// =========================================================================
	// VARIABLES
	// =========================================================================

	// X/YGrid
	private boolean isXGridVisible = false;
	/**
	 * Mirrors the last setYGridVisible call, so saved settings and lower charts created later
	 * through createLowerChart use the same grid state.
	 */
	private boolean isYGridVisible = false;
	// Y axis
	private boolean isLeftYAxisVisible = false;
	// Labels
	/**
	 * Label mostrata durante il fetching dei dati dal server
	 */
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
	/**
	 * Both scales are read again from mainChart in axisRangeChanged and adjustXLabel, not fixed
	 * once; autoYGridMinorLineVisible only checks yScale for null.
	 */
	IlvScale xScale;
	/** The value of the minimum tick (minimum unit of value to display) */
	public double minimumTick;
	//Forex
	/**
	 * Starts at the undefValue sentinel (-9999), not at 0.
	 *
	 * Multiplier derived from the minimum tick by setMinimumTick.
	 */
	public double fact = undefValue;
	/**
	 * The original first tick x (original x of the chart not the visible)
	 */
	public double firstXTick; // first transformed x value
	// Misura di un quarto d'ora
	public static final double FIFTEEN_MINUTES = 15. * 60. * 1000.;
	/**
	 * Computed in int arithmetic as 86,400,000, which fits in an int; SIX_DAYS then multiplies
	 * that long by 6.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;
	public static final long SIX_DAYS = ONE_DAY * 6;
	/**
	 * The 0.2 rates match the 20% margins that saveLastTick, setOpenWindowDefault, setSeries and
	 * the Y zoom commands write as literal numbers.
	 */
	public static final double VISIBLE_TIME_RATE = 0.2;
	public static final double VISIBLE_AUTO_SCROLLING_RATE = 0.2;
	public static final double VISIBLE_Y_AUTO_SCROLLING_RATE = 0.2;
	/**
	 * Zoom In cuts the visible range by a third and Zoom Out widens it by half; actionPerformed
	 * writes these as the literals 3. and 2.
	 */
	public static final double ZOOM_IN_RATE = 3.0;
	public static final double ZOOM_OUT_RATE = 2.0;
	public static final double VISIBLE_Y_INCREMENT_RATE = 0.05;
	public static final int SHIFT_VISIBLE_RANGE = 30000;
	/**
	 * Unit and block increments of 1,000,000 and 10,000,000 are applied to both scrollbars as
	 * literals in createScrollbar and showYScrollbar.
	 */
	public static final int UNIT_INCREMENT_SCROLLBAR = 1000000;
	public static final int BLOCK_INCREMENT_SCROLLBAR = 10000000;
	/**
	 * Floor and ceil parts of a day; setFloorCalendar writes the zeros directly and
	 * setMarketCalendar writes 23:59:59 directly.
	 */
	public static final int FIXED_FLOOR_HOUR_OF_DAY = 0;
	public static final int FIXED_FLOOR_MINUTE = 0;
	public static final int FIXED_FLOOR_SECOND = 0;
	public static final int FIXED_FLOOR_MILLISECOND = 0;

	public static final int FIXED_CEIL_HOUR_OF_DAY = 23;
	public static final int FIXED_CEIL_MINUTE = 59;
	public static final int FIXED_CEIL_SECOND = 59;
	public static final int FIXED_CEIL_MILLISECOND = 59;
	// label
	protected Color refPriceColor = new Color(0, 0, 0);
	/**
	 * Stock da visualizzare nel grafico
	 */
	private Series series;
	/**
	 * Utility variable that indicate if this is a empty chart
	 */
	private boolean isEmptySeries;
	/**
	 * the max x visible on chart
	 */
	private double maxVisibleX;
	// zoom
	private boolean isFirstZoomY = true; //memorizza se è la prima volta che si effettua lo zoom in Y
	// scrollBar
	private boolean isYScrollBarShown = false; //memorizza se la scrollbar Y è mostrata
	/**
	 * Boolean di stato "Sto elaborando dati"
	 *
	 * Set to true only once setFirstTickTime has finished.
	 */
	private boolean isWorking = false;
	// scrollBars
	/**
	 * Scrollbar per muoversi all'interno del grafico
	 */
	JScrollBar sb;
	JScrollBar sbY; //scrollbar Y
	// lastTickXValue
	/**
	 * Ultimo timestamp su asse X
	 */
	private double lastTickXValue = 0.;
	/**
	 * Last tick x already repainted in tick-by-tick mode; internalUpdate repaints from it to
	 * lastTickXValue and then moves it forward.
	 */
	private double lastTValTemp = 0.;
	/**
	 * Recomputed at the start of each saveLastTick from the previous lastTickXValue, so
	 * auto-scroll follows new candles only if the previous last tick was on screen.
	 */
	private boolean isLastTickXValueVisible = true;
	/**
	 * Four x-axis formats chosen by adjustXLabel and adjustTbXLabel from the visible length:
	 * MM/yyyy beyond 30 days, dd/MM beyond a day, kk:mm down to a minute, and seconds below 60,000
	 * ms.
	 */
	private LabelFormat labelFormatDay = new LabelFormat("MM/yyyy");
	private LabelFormat labelFormatHour = new LabelFormat("dd/MM");
	private LabelFormat labelFormatMinute = new LabelFormat("kk:mm");
	private LabelFormat labelFormatSecond = new LabelFormat("dd/MM kk:mm:ss");
	/**
	 * Shows at most four fraction digits, with trailing zeros dropped and no leading zero. So
	 * 1.23456 prints as "1.2346", 1.5 as "1.5", and 0.25 as ".25".
	 *
	 * NumberFormat
	 *
	 * Up to four decimals. Used for the main chart and volume labels.
	 */
	public NumberFormat numFmt = new DecimalFormat("#.####");
	/**
	 * Shows at most two fraction digits, with no minimum integer digit and trailing zeros dropped.
	 * So 0.5 prints as ".5", 2.0 as "2", and 1.2345 as "1.23".
	 *
	 * Up to two decimals. Used for other lower-chart labels.
	 */
	public NumberFormat num2Fmt = new DecimalFormat("#.##");
	/**
	 * Frame contenitore del ChartComponent
	 */
	protected GraphicInterface graphicComponent;
	/** Valore Ref Price */
	private double refPriceValue = 0.0;
	/**
	 * When true, setSeries drops a frequency-dependent number of the newest points before
	 * plotting.
	 */
	protected boolean isDelayInstrument;
	/**
	 * Created on the first showRefPriceIndicator call and then only moved; clean removes it from
	 * the decorations and nulls it, so the next show adds a new one.
	 */
	private IlvDataIndicator refPriceIndicator;
	/**
	 * One vertical marker per pair of dataAndGapD entries, built on first use by
	 * showCloseTimeIndicator; null means not built yet, and clean removes the markers and nulls
	 * the array.
	 */
	private IlvDataIndicator[] closeTimeIndicator;
	/**
	 * Millisecond table handed to the BusinessTimeAxisTransformer: element 0 is an absolute start
	 * time and the rest alternate. adjustXLabel treats the odd-indexed entries as gaps. Rebuilt by
	 * every setSeries.
	 */
	double[] dataAndGapD;
	/**
	 * Set by adjustXLabel: true when the visible span, with gaps removed, is a day or less;
	 * setCloseTimeIndicatorVisible shows the session markers only then.
	 */
	boolean isRightTimeFrame;
	/**
	 * Cached y interval from the last full fit; adjustYResizing reuses it while the newest values
	 * stay inside it and the fit counter is not at a multiple of yAxisAlingValue. resetDataRange
	 * nulls it to force a fresh scan.
	 */
	private IlvDataInterval actualVisibleRange;

	/**
	 * System property name that sets yAxisAlingValue; the constructor reads it through the same
	 * literal, with 20 as the default.
	 */
	private static final String Y_AXIX_ALIGN_INTERVAL = "chart.y_axix_align_interval";
	private static final int Y_AXIX_ALIGN_INTERVAL_DEFAULT = 20;
	/**
	 * Counts adjustYResizing calls since the last resetDataRange; when count % yAxisAlingValue is
	 * 0 the cache is bypassed, so the first call after a reset, and every twentieth call by
	 * default, recomputes the range.
	 */
	private int yAxisAlingCount;

	/**
	 * Must not be 0: it is the modulo divisor in both adjustYResizing and adjustLowerYResizing,
	 * and integer % 0 throws ArithmeticException.
	 */
	private int yAxisAlingValue = Y_AXIX_ALIGN_INTERVAL_DEFAULT;
	// MainChart
	//grafico principale
	/**
	 * Grafico principale
	 */
	private IlvChart mainChart;
	// Pannello interno
	/**
	 * Pannello principale
	 */
	JPanel mainPanel;
	// Toolbar
	/**
	 * Toolbar contenente i pulsantini
	 */
	public JToolBar toolBar;
	/**
	 * Follows setToolbarVisible, which takes the toolbar and the drawing toolbar out of the layout
	 * rather than hiding them.
	 */
	protected boolean isToolbarVisible = true;
	// checkbox
	private PopupButton techIndicatorsButton;
	//Y Tech Grid Popup Menu
	private PopupButton techGridYButton;
	/**
	 * Enabled only after setRefPriceValue accepts a value, and disabled again by clean.
	 */
	private JToggleButton refPriceButton;
	//X Grid Button
	private JToggleButton gridXButton;
	private JToggleButton gridYButton;
	private JToggleButton YScaleButton;
	//Headers Button
	private JToggleButton headersButton;
	/**
	 * The three renderer toggles act as a group only through setRendererType, which selects one
	 * and clears the other two.
	 */
	private JToggleButton lineButton;
	private JToggleButton candleButton;
	private JToggleButton stickButton;
	// frequency
	//Frames combo
	private JComboBox frequencyCombo;
	/**
	 * Its items depend on frameSelected and are rebuilt by setFrequency; code that changes its
	 * selection removes this chart as listener first, because setSelectedItem fires an action
	 * event that would re-enter actionPerformed.
	 */
	private JComboBox defaultOpenWindowCombo;
	// toolbar button
	//ZoomIn
	private JToggleButton zoomInButton;
	//ZoomOut
	private JToggleButton zoomOutButton;
	//ZoomInY
	private JToggleButton zoomInYButton;
	//ZoomYReset
	private JToggleButton zoomYResetButton;
	//ZoomOutY
	private JToggleButton zoomOutYButton;
	//ResetZoom
	private JToggleButton resetZoomButton;
	// cross:
	//Cross
	private JToggleButton crossButton;
	// dispatcher
	/**
	 * StockInfoDispatcher
	 */
	private StockInfosDispatcher stockInfosDispatcher;
	// log
	/**
	 * Logger
	 */
	private static final Logger log = LoggingService.getDefaultLogger();
	// data
	/**
	 * Oggetto calendario
	 */
	private Calendar calendar;
	/**
	 * ChartingLifeCycleManager
	 */
	ChartingLifeCycleManager chartingLifeCycleManager;
	public static final int HLOC_STICK = 4;
	public static final int HLOC_CANDLE = 5;
	// stock Data
	/**
	 * Classe di supporto per la gestione dei dati stockdata
	 */
	private StockDataFramed stockDataFramed = new StockDataFramed();
	// last candle time
	/**
	 * Ultimo candle time
	 */
	private double lastCandleTime = 0;
	/**
	 * Candle length in milliseconds from FramedChartHelper.getDeltaFrame, set in fillChartRequest;
	 * the gap-table builders and the UpdateChecker made in setMarketCalendar read it, so it has to
	 * be set before they run.
	 */
	private double frameTime;
	/**
	 * Time of the first candle at or after the default open-window start, found once per series in
	 * setSeries while still 0; setFirstTickTime starts the view there, and clean resets it to 0.
	 */
	private double firstDefaultCandleTime = 0.0;
	/**
	 * Restored VisibleMinDefault value; when non-zero, setFirstTickTime starts the visible range
	 * there, clamped to the data minimum. A frequency change from the combo sets it back to 0.
	 */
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
	// =========================================================================
	// VARIABLES
	// =========================================================================
	/**
	 * Frame temporale selezionato
	 *
	 * Frame code used by setFirstTickTime. The default 4 means a 150-second offset.
	 */
	public byte frameSelected = 4; //valore di default

	// Labels for technical indicators
	private ResourceBundle indicatorsLabels;
	// MARKET CALENDAR
	private MarketCalendar marketCalendar;
	/**
	 * Step units built from the market calendar in setMarketCalendar; adjustXLabel uses them as x
	 * step units so ticks follow trading sessions.
	 */
	private MarketWeekUnit marketWeekUnit;
	private MarketDayUnit marketDayUnit;
	private MarketHourUnit marketHourUnit;
	private MarketMinuteUnit marketMinuteUnit;
	// dati dummy da aggiungere per ogni tipo di
	// frame e per ogni grafico aperto:
	private int daysToAddForDataMax = 10;
	/**
	 * Span past now, in milliseconds, that createDataAndGap covers: 15 days for bar frequencies
	 * (86,400,000 × (10 + 5)) and 4 hours for tick-by-tick.
	 */
	private long daysToAddForDataAndGap;
	/**
	 * Starting lengths of the future extension for day, week and month frames; setSeries can grow
	 * the working copies below to three times the candle margin, and clean restores these values.
	 */
	public static final int DAYS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME = 150;
	public static final int WEEKS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME = 50;
	public static final int MONTHS_TO_ADD_FOR_DATA_AND_GAP_DAY_fRAME = 24;
	private int daysToAddForDataAndGapDayFrame = DAYS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME;
	private int weeksToAddForDataAndGapDayFrame = WEEKS_TO_ADD_FOR_DATA_AND_GAP_DAY_FRAME;
	private int monthsToAddForDataAndGapDayFrame = MONTHS_TO_ADD_FOR_DATA_AND_GAP_DAY_fRAME;
	// colore dello sfondo
	/**
	 * Background per le impostazioni swing della toolbar principale
	 */
	protected Color bgColor;
	/**
	 * Background of the configuration dialogs and menu items; setConfColor changes it,
	 * setToolbarBackground does not.
	 */
	protected Color confColor = new Color(212, 208, 200);
	/**
	 * Toolbar laterale per il disegno su grafico
	 */
	protected JComponent drawingToolbar;
	// Grid e legenda
	/**
	 * Stroke usato per le linee tratteggiate
	 */
	private static final BasicStroke DEFAULT_GRID_STROKE =
		new BasicStroke(0.7f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 2f }, 0f);
	/**
	 * Receives last price, bid, ask, percentage change, trend and reference price from the tick
	 * handlers and setRefPriceValue.
	 */
	private QuoteDisplayPanel quoteDisplayPanel;
	/**
	 * Lower charts are plugged into it when created and unplugged when removed; setSeries calls
	 * adjustMargins on it after each load.
	 */
	private MultiAxisSynchronizer multiAxisSynchronizer;
	// parametri relativi al display dell'header(con simbolo etc):
	/** Indica se visualizzare gli header dei grafici */
	private boolean showChartsHeader = false;
	// Crosshairs
	/**
	 * Indica se visualizzare l'indicatore della posizione del mouse
	 */
	private boolean showCross = false;
	//drawing stuff
	/**
	 * The dispatcher to handle the position tracing through a crossways indicator
	 */
	private PositionTracerDispatcher crossVisualizer;
	private static final boolean DEFAULT_OPTIMIZE_REPAINT = false;
	private static final boolean DEFAULT_ANTIALIASING = false;
	/**
	 * Owns the price renderers; as a propertysupport listener it receives the plot colour changes
	 * fired by the colour setters.
	 */
	private RendererManager redererManager;
	// frame di riferimento dell'applicazione
	private Frame applicationFrame;
	/**
	 * Set by setFrequency and cleared by clean; while set, clean keeps the user drawings instead
	 * of erasing them.
	 */
	private boolean timeFrameChanged;
	/**
	 * Owns the indicator lists and chart interactors; the lower-chart methods here iterate its
	 * secondary indicator list.
	 */
	private InteractorsManager interactorsManager;
	/**
	 * The manager for user drawings
	 */
	private DrawingManager drawingManager;
	//automatic scale limit annotation
	private IlvScaleAnnotation lastPriceAnnotation;
	/**
	 * Background of the last-price label and text colour of messageLabel.
	 */
	private Color annotationColor = PLOT_FOREGROUND;
	/**
	 * dealing with colors
	 */
	private Color plotForegroundColorUp = Color.black;
	private Color plotForegroundColorDown = PLOT_FOREGROUND;
	private Color plotOutlineColorUp = PLOT_FOREGROUND;
	private Color plotOutlineColorDown = PLOT_FOREGROUND;
	/**
	 * Foreground of every chart built by createChart and the colour passed to both scrollbars
	 * through graphicComponent.
	 */
	private Color axisColor = AXIS_COLOR;
	/**
	 * Broadcasts colour changes to interactorsManager and redererManager, which the constructor
	 * registers as listeners.
	 */
	PropertyChangeSupport propertysupport;
	// colori
	private Color chartsBackground = Color.black;
	/**
	 * The same 0.0001 is the fallback setMinimumTick applies to a tick that is zero or negative.
	 */
	private static final double DEFAULT_MINTICK = 0.0001;
	/**
	 * Pannello di contenimento del grafico
	 */
	private IWMultiSplitPane multiSplitPane;
	/**
	 * Optional trading-hours window; fillChartRequest copies it into the request only if it is
	 * active and passes FramedChartHelper.checkViewBoundaries, and otherwise switches it off.
	 */
	private ViewBoundaries viewBoundaries;
	// Se true forza lo scaling dell'asse Y di default
	private boolean autoYResizing = true;
	// Per capire se vengo da setSeries o reSetDatas:
	private boolean comingFromSetSeries = false;
	// double temp
	double maxYScrollBar = -1.f;
	/**
	 * The pair holds the y data range set by setSeries: the highest high plus the high-low spread
	 * and the lowest low minus it. -1 means no series loaded, as after clean, and disables the
	 * restore done by the Y zoom commands.
	 */
	double minYScrollBar = -1.f;
	/**
	 * Codes kept in yAxisTransformer and matched by setYAxisTransformer: 0 plain, 1
	 * ExponentAxisTransformer, 2 IlvLogarithmicAxisTransformer.
	 */
	public static final int DEFAULT_TRANSFORMER = 0;
	public static final int EXPONENT_TRANSFORMER = 1;
	public static final int LOGARITHMIC_TRANSFORMER = 2;
	int yAxisTransformer;
	/**
	 * Copied from the request in fillChartRequest together with isForex, which makes addData use
	 * internalForexUpdate instead of internalUpdate.
	 */
	public String instrumentId;
	public boolean isForex;
	private BenchMarkValuesDisplayer benchMarkValuesDisplayer;
	private SpreadValuesDisplayer spreadValuesDisplayer;
	public static final int NEGATIVE_TREND = 0;
	public static final int EQUAL_TREND = 1;
	public static final int POSITIVE_TREND = 2;
	public static final int MIN_2_DEC_FMT = 2;
	/**
	 * Previous price for the trend indicator; setSeries seeds it with the last close.
	 */
	double lastPrice;
	// menu indicatori
	// Indicatori tecnici
	private JPopupMenu indicatorsMenu;
	/**
	 * Current symbol
	 */
	private String symbol = "";
	/**
	 * Restored first in setNewProperty, so the pane has a size before the divider locations are
	 * applied.
	 */
	private static final String MULTISPLITPANE_SIZE_PROPERTY = "MULTISPLITPANE_SIZE";
	/**
	 * Created in setMarketCalendar; setSeries and the tick handlers use it, so a market calendar
	 * must be set before the first series.
	 */
	UpdateChecker updateChecker;
	/**
	 * Latest tick price and volume, stored by the tick handlers before checkUpdate runs;
	 * updateCandle and createNewCandle read these fields.
	 */
	double updatePrice;
	double updateVolume;
	/**
	 * Public, and read by createChart, createLowerChart and configXYGrids, so a colour set here
	 * also reaches charts built later; configXYGrids paints the minor Y lines with xGridColor as
	 * well.
	 */
	public Color xGridColor = GRID_COLOR;
	public Color yGridColor = GRID_COLOR;
	/**
	 * Holds menu copies of the toolbar buttons that rearrangeToolbar removes when the plot is too
	 * narrow; each item sends its copied action command back to actionPerformed.
	 */
	JPopupMenu compactMenu = new JPopupMenu();
	/**
	 * Appended to the toolbar when the first button moves into compactMenu and removed once the
	 * menu is empty again.
	 */
	PopupButton compactMenuButton =
		new PopupButton(StockUtil.loadIcon("show_tool.gif"), StockUtil
				.loadIcon("show_tool_down.gif"), StockUtil
				.loadIcon("show_tool_over.gif"), compactMenu);
	/**
	 * True while compactMenuButton is not on the toolbar.
	 */
	boolean firstCompact = true;
	/**
	 * Registered toolbar buttons in their original order, used to put restored buttons back in
	 * their slots.
	 *
	 * Holds the toolbar controls in the order they are added. Separators are not stored, so an
	 * index here is not the toolbar's component index.
	 */
	ArrayList buttonToolbarPosition = new ArrayList();
	ATOrdersWriter atOrdersWriter;
	/**
	 * Header toggle state saved when the cross is turned on, since the cross forces headers off;
	 * restablishHeadersButtonState says whether turning the cross off should bring it back. A
	 * direct press of the headers button cancels that restore.
	 */
	boolean headersButtonSelected = true;
	boolean restablishHeadersButtonState = false;

	/**
	 * Open time minus the frame offset chosen in setFirstTickTime; 0 until that method has run.
	 */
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
	 * Appends the component after a 4×3 separator; before the toolbar exists the call does
	 * nothing.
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

	public ValuesDisplayer getBenchMarkValuesDisplayer() {
		return benchMarkValuesDisplayer;
	}

	public ValuesDisplayer getSpreadValuesDisplayer() {
		return spreadValuesDisplayer;
	}
	
	/**
	 * Action behind each compact-menu item; it forwards the event, whose command is the one copied
	 * from the removed button, to the chart's actionPerformed so the menu entry acts like the
	 * button.
	 */
	class CompactMenuAction extends AbstractAction{

		FramedChart framedChart;
		public CompactMenuAction(String name, FramedChart framedChart){			
			super(name);
			this.framedChart = framedChart;
		}

		public void actionPerformed(ActionEvent event) {
			framedChart.actionPerformed(event);
		}
 		
	}

	// metodo costruttore - INIZIO
	public FramedChart(Frame applicationFrame, ChartingLifeCycleManager chartingLifeCycleManager,GraphicInterface graphicInterface) {

		// Build order matters: the main chart comes first, then the managers that take it, then
		// the toolbar that reads their state, and finally the layout and the scrollbar.
		if (log.isLoggingInfo()) {
			log.logInfo(this, "************** MAKING Framed Chart **********************");
		}
		
		// Starts the fit counter at 0 so the first adjustYResizing recomputes the y range; the
		// period comes from the chart.y_axix_align_interval system property, and a non-numeric
		// value makes Integer.parseInt throw and the construction fail.
		this.yAxisAlingCount=0;
		yAxisAlingValue = Integer.parseInt(System.getProperty("chart.y_axix_align_interval",String.valueOf(20)));
		
		// il label degli indicatori viene preso una volta sola
		indicatorsLabels = ChartingSystem.getInstance().getIndicatorsLabels();

		viewBoundaries = new ViewBoundaries();
		propertysupport = new PropertyChangeSupport(this);
		
		// Holds mainPanel first; addTechnicalIndicator appends each new lower chart after it.
		multiSplitPane = new IWMultiSplitPane(0, 2);
		multiSplitPane.setOpaque(false);
		this.applicationFrame = applicationFrame;
		this.bgColor = applicationFrame.getBackground();

		graphicComponent = graphicInterface;

		super.init(this);

		this.chartingLifeCycleManager = chartingLifeCycleManager;

		// Forces two fraction digits on num2Fmt, so after construction 0.5 prints as ".50" and 2.0
		// as "2.00"; numFmt is left unchanged.
		num2Fmt.setMinimumFractionDigits(2);

		isWorking = false;

		mainChart = createMainChart();
		// Only width changes of the plot area call rearrangeToolbar, so height-only resizes leave
		// the toolbar as it is.
		mainChart.addChartListener(new ChartListener() {
			public void chartAreaChanged(ChartAreaEvent e) {
				if (e.getOldPlotRect().getWidth() != mainChart
						.getChartArea().getPlotRect().getWidth()) {
					rearrangeToolbar(toolBar, mainChart.getChartArea()
							.getPlotRect().getWidth());
				}
			}
		});
		
		// Derives the stored transformer code from what the right-hand Y axis already carries: 1
		// for ExponentAxisTransformer, 2 for the logarithmic one, otherwise 0.
		IlvAxisTransformer trans = mainChart.getYAxis( 1 ).getTransformer();
		if (trans instanceof ExponentAxisTransformer) {
			this.yAxisTransformer = 1;
		}else if ((Object) trans instanceof IlvLogarithmicAxisTransformer) {
			this.yAxisTransformer = 2;
		}else{
			this.yAxisTransformer = 0;
		}
		

		drawingManager = new DrawingManager(this);
		// Calendar shared by the date helpers; setSeries, setOpenWindowDefault and the gap-table
		// builders all move it, so its time is only meaningful right after each set.
		calendar = Calendar.getInstance(Locale.ITALY);
		
		// The renderer manager gets the candle width of the current frame; setFrequency and
		// setFirstTickTime update it when the frame changes.
		redererManager= new RendererManager(mainChart,0,stockDataFramed,FramedChartHelper.getCandleWidth(frameSelected),getPlotForegroundColorUp(),
				getPlotForegroundColorDown(),getPlotOutlineColorUp(),getPlotOutlineColorDown(),chartsBackground);		
		// The tracer gets its own clone of numFmt, so later changes to numFmt do not reach it;
		// setMinimumTick sets its scale separately.
		crossVisualizer = new PositionTracerDispatcher(mainChart, Color.lightGray, this.getChartsBackground(), mainChart.getXScale().getLabelFont(), (NumberFormat)numFmt.clone());
		 stockInfosDispatcher = new StockInfosDispatcher(this);
		 quoteDisplayPanel= new QuoteDisplayPanel(this);
		 benchMarkValuesDisplayer = new BenchMarkValuesDisplayer(this); 
		 spreadValuesDisplayer = new SpreadValuesDisplayer(); 
		 interactorsManager = new InteractorsManager(this);
		 
		// The interactors manager is wired to the tracer, the drawing manager and the info
		// dispatcher before any interactor is added to a chart.
		interactorsManager.setPositionTracerDispatcher(crossVisualizer);
		interactorsManager.setDrawingManager(drawingManager);
		interactorsManager.setStockInfoDispatcher(stockInfosDispatcher);
		crossVisualizer.setInteractorsManager(interactorsManager);		
		// The main chart gets its auto-zoom and position-tracer interactors with no indicator
		// attached.
		this.addInteractorsToChart(getMainChart(), null);
		
		multiAxisSynchronizer = new MultiAxisSynchronizer(mainChart,isLeftYAxisVisible);
	    interactorsManager.setHeadersActive(showChartsHeader);
	    interactorsManager.setPostionIndicatorActive(showCross);
		
	    
		// Both managers listen to the colour property events fired by the colour setters.
		propertysupport.addPropertyChangeListener(interactorsManager  );
		propertysupport.addPropertyChangeListener(redererManager  );
		setLayout(new BorderLayout());

		// crea la toolbar
		toolBar = createToolBar();
		add(toolBar, BorderLayout.NORTH);
		
		 drawingToolbar = drawingManager.createDrawingToolBar();
		 add(drawingToolbar, BorderLayout.WEST);
		
		setBackground(chartsBackground);

		setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		// messageLabel visualizzato durante il fetching dei dati
		messageLabel = new JLabel("Fetching data...", JLabel.CENTER);
		messageLabel.setForeground(annotationColor);
		messageLabel.setVisible(false);

		mainChart.setMinimumSize(new Dimension(250, 100));
		// aggiunta del grafico
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(mainChart,BorderLayout.CENTER);
		mainPanel.setOpaque(false);
		
		multiSplitPane.add(mainPanel);

		add(multiSplitPane, BorderLayout.CENTER);

		// crea la scrollbar
		sb = createScrollbar();
		add(sb, BorderLayout.SOUTH);

		interactorsManager.setScrollBarListener(sb);
		
		// Puts the last-price annotation on the active Y scale; later calls replace it.
		createAnnotation(mainChart);
	}
	// metodo costruttore - FINE

	public void quit() {

		// Only clears the interactors manager; chart data and listeners stay in place.
		interactorsManager.clear();
	}

	/**
	 * Looks up indicator text; a missing key yields null instead of a MissingResourceException,
	 * and createTextPane relies on that null to show only the title.
	 */
	public String getResourceString(String nm) {

		String str;
		try {
			str = indicatorsLabels.getString(nm);

		} catch (MissingResourceException mre) {
			str = null;
		}
		return str;
	}	
	/**
	 * Moves trailing toolbar controls into compactMenu when the minimum toolbar width exceeds the
	 * plot width, and moves them back, most recent first, when there is room again.
	 */
	public void rearrangeToolbar(JToolBar toolbar, double width) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Rearranging Toolbar");
		}
		// A zero or negative width leaves the toolbar unchanged.
		if (width <= 0) {
			return;
		}
		// Too narrow: controls are moved out from the end until the minimum width fits or nothing
		// movable is left. Otherwise the restore branch below runs.
		if (toolbar.getMinimumSize().getWidth() > width) {
			// posso ridurre proseguendo fino a che la dimensione minima della toolbar e' maggiore della 
			// larghezza dello schermo  
			boolean toolbarRearrangeEnd = false;
			while (toolbar.getMinimumSize().getWidth() > width && !toolbarRearrangeEnd) {
				toolbar.revalidate();
				// cerca, a ritroso dalla fine della toolbar, l'ultimo separatore o pulsante spostabile nel menu
				Component comp = null;
				// The scan skips the last ten components before looking: j starts at 10 and is
				// raised before the first read, so with 30 components the first one checked is
				// index 19. Popup buttons and anything other than separators and plain or toggle
				// buttons are passed over.
				int j = 10;
				while (((!(comp instanceof JToolBar.Separator)
								&& !(comp instanceof JButton) && !(comp instanceof JToggleButton)) || comp instanceof PopupButton)
						&& (j + 2 <= toolbar.getComponentCount())) {
					j++;
					comp = toolbar.getComponent(toolbar.getComponentCount()
							- j);
				}

				// When the scan comes within two components of the start, nothing movable is left
				// and shrinking stops.
				if (j + 2 >= toolBar.getComponentCount()) {
					toolbarRearrangeEnd = true;
					continue;
				}
				// A separator found at the end is dropped outright instead of moved, and the width
				// is checked again.
				if (comp instanceof JToolBar.Separator) {
					toolbar.remove(comp);
					continue;
				}

				else if ((comp instanceof JButton) || (comp instanceof JToggleButton)) {
					// The menu item copies icon, command and tooltip, not the button; the button
					// itself stays in buttonToolbarPosition so it can be put back.
					JMenuItem item = new JMenuItem(new CompactMenuAction("", this));
					item.setBackground(bgColor);
					if (comp instanceof JButton){
						item.setIcon(((JButton) comp).getIcon());
						item.setActionCommand(((JButton) comp).getActionCommand());
						item.setToolTipText(((JButton) comp).getToolTipText());
					}
					else{
						item.setIcon(((JToggleButton) comp).getIcon());
						item.setActionCommand(((JToggleButton) comp).getActionCommand());
						item.setToolTipText(((JToggleButton) comp).getToolTipText());				
					}
					compactMenu.add(item);
					// compactMenuButton is appended only once, when the first button moves.
					if(firstCompact){
						toolbar.add(compactMenuButton);
						firstCompact=false;
					}
					
					// the button is removed from the toolbar and added to the menu
					toolbar.remove(comp);
				}

			}
		} else {
			boolean toolbarRearrangeEnd = false;
			while (!toolbarRearrangeEnd) {
				toolbar.revalidate();

				// Restore loop: takes the last item of compactMenu, the one moved most recently,
				// and finds its button in buttonToolbarPosition by action command.
				if (compactMenu.getComponentCount() == 0) {
					return;
				}

				JMenuItem item = (JMenuItem)compactMenu.getComponent(compactMenu.getComponentCount() - 1);
				
				String action = item.getActionCommand();
				int position = -1;
				JButton jbutton = null;
				JToggleButton jToggleButton = null;

				// buttonWidth is the button's last laid-out width; the button returns only if
				// minimum width + 4 + buttonWidth < width, e.g. 600 + 4 + 22 = 626 < 630.
				double buttonWidth = 0.0;
				boolean found = false;
				for(int j = 0; j < buttonToolbarPosition.size() && !found ; j++){
					Object o = buttonToolbarPosition.get(j);
					if (o instanceof JButton){
						if (action.equals(((JButton)o).getActionCommand())){
							position=j;
							jbutton = ((JButton)o);
							jToggleButton = null;
							buttonWidth = jbutton.getSize().getWidth();
							found = true;
						}
					}
					else if (o instanceof JToggleButton){
						if (action.equals(((JToggleButton)o).getActionCommand())){
							position=j;
							jbutton = null;
							jToggleButton = ((JToggleButton)o);
							buttonWidth = jToggleButton.getSize().getWidth();
							found = true;
						}			
					}					
				}
				// if true add the button to the toolbar otherwise set end of rearrangement
				if (toolbar.getMinimumSize().getWidth() + 4
						+ buttonWidth < width) {
					
					//copy tool component in a temp array
					int componentsCount = toolbar.getComponentCount();
					// Rebuilds the component list: positionTemp counts non-separator components,
					// and once it reaches position - 1 the stored button is inserted with a 1×3
					// separator, which restores its slot in registration order. Dimension entries
					// stand for new separators.
					int positionTemp = -1 ;
					ArrayList newToolbarComponents = new ArrayList();
					Component comp = null;
					for(int k = 0; k<componentsCount;k++){
						comp = toolbar.getComponent(k);
						if (comp instanceof JToolBar.Separator) {
							newToolbarComponents.add(comp);
						}
						else{
							newToolbarComponents.add(comp);
							positionTemp++;
						}
						if (positionTemp + 1 == position){
							newToolbarComponents.add(new Dimension(1,3));
							if (jbutton != null){
								newToolbarComponents.add(jbutton);
							}
							else{
								if (jToggleButton != null)
								newToolbarComponents.add(jToggleButton);
							}
							// When the button is the last registered control, a trailing separator
							// follows it too.
							if(position +1 == buttonToolbarPosition.size() ){
								newToolbarComponents.add(new Dimension(1,3));
							}								
							positionTemp++;
							compactMenu.remove(item);
						}
					}
					// Existing separators are re-added as they are, while each Dimension entry
					// becomes a new separator.
					toolbar.removeAll();
					for(int k = 0; k< newToolbarComponents.size(); k++){
						if (newToolbarComponents.get(k) instanceof Dimension)
							toolbar.addSeparator((Dimension)newToolbarComponents.get(k));
						else
							toolbar.add((Component)newToolbarComponents.get(k));
					}

					// Once the menu is empty, the overflow button is removed and firstCompact
					// reset, which ends the loop.
					if (compactMenu.getComponentCount() == 0) {
						toolbar.remove(compactMenuButton);
						firstCompact=true;
						toolbarRearrangeEnd = true;
						continue;
					}
				} else {
					toolbarRearrangeEnd = true;
				}
			}
		}
		toolbar.revalidate();
		toolbar.invalidate();
		toolbar.validate();
		toolbar.repaint();
	}

	public double getCandleWidth() {

		return FramedChartHelper.getCandleWidth(frameSelected);

	}

	/** Configura colori, tratto e ordine di disegno delle grid X e Y */
	private void configXYGrids(IlvGrid xGrid, IlvGrid yGrid) {
		// Both grids are configured the same way; the draw order moves from the -2 set in
		// createChart to -1, and the Y minor lines are painted with xGridColor.
		xGrid.setMajorPaint(xGridColor);
		xGrid.setMajorStroke(DEFAULT_GRID_STROKE);
		yGrid.setMajorPaint(yGridColor);
		yGrid.setMinorPaint(xGridColor);
		yGrid.setMinorStroke(DEFAULT_GRID_STROKE);
		yGrid.setMajorStroke(DEFAULT_GRID_STROKE);
		xGrid.setDrawOrder(-1);
		yGrid.setDrawOrder(-1);
	}

	private void setXYGridVisibility(boolean xGridVisible,
			boolean yGridVisible, IlvGrid xGrid, IlvGrid yGrid) {

		setXGridVisible(xGridVisible, xGrid);
		setYGridVisible(yGridVisible, yGrid);
	}

	/**
	 * Set grid X minor and major line visible
	 * 
	 * @param visible
	 */
	private void setXGridVisible(boolean visible, IlvGrid xGrid) {
		xGrid.setMinorLineVisible(visible);
		xGrid.setMajorLineVisible(visible);
	}

	/**
	 * Set grid Y minor and major line visible; with few visible lines the
	 * minor lines are updated automatically
	 * 
	 * @param visible
	 */
	private void setYGridVisible(boolean visible, IlvGrid yGrid) {

		// In Few mode the minor lines do not follow visible: autoYGridMinorLineVisible hides them,
		// except when the grid is on and yScale is still null, when it leaves them as they are.
		if (visibleFew) {
			autoYGridMinorLineVisible(yGrid);
		} else {
			yGrid.setMinorLineVisible(visible);
		}
		
		yGrid.setMajorLineVisible(visible);
	}

	/**
	 * Exactly one Y scale is shown: scale 0 on the left when visible is true, scale 1 otherwise;
	 * getActiveYAxis makes the same choice for label formats, data ranges and annotations.
	 */
	private void setLeftYAxisVisible(boolean visible, IlvChart chart) {
		if (visible) {
			chart.getYScale(0).setVisible(true);
			chart.getYScale(1).setVisible(false);
		} else {
			chart.getYScale(0).setVisible(false);
			chart.getYScale(1).setVisible(true);
		}

	}

	private void saveLastTick(double contractTimeDouble) {

		// Visibility is judged on the previous lastTickXValue before it is replaced, so the view
		// follows only if the newest tick was already on screen.
		if ((lastTickXValue > 0)
				&& (mainChart.getXAxis().getVisibleMin() <= lastTickXValue)
				&& (lastTickXValue <= mainChart.getXAxis().getVisibleMax())) {
			isLastTickXValueVisible = true;
		} else {
			isLastTickXValueVisible = false;
		}

		lastTickXValue = contractTimeDouble;

		// Auto-scroll happens only when the new time has moved past the right edge of the view.
		if (isLastTickXValueVisible
				&& (contractTimeDouble > mainChart.getXAxis().getVisibleMax())) {

			IlvAxis xAxis = mainChart.getXAxis();

			IlvDataInterval visibleDataInterval = xAxis.getVisibleRange();
			double newVisibleMinAutoResizeble = visibleDataInterval.getMin();
			double newVisibleMaxAutoResizeble = visibleDataInterval.getMax();
			double delta = 0;

			// Frequency 0 adds 15 s of room when the view is under 120,000 ms and 60 s otherwise;
			// every other frequency adds nothing here.
			if (series.getFrequency() == 0) {

				if ((visibleDataInterval.getMax() - visibleDataInterval.getMin()) < 120000) {

					// 1 visualizzo 15 secondi in piu
					delta = 15000;
				} else {

					// 2 visualizzo 1 minuto in piu
					delta = 60000;
				}
			}
			
			// The new right edge is 20% of the candles in view beyond the last candle: with 50
			// candles visible the count is 10, passed with lastCandleTime + delta to
			// updateChecker.getNewCandleTime.
			int candlesIncrement = (int) (getCandleCountInInterval(newVisibleMinAutoResizeble,newVisibleMaxAutoResizeble)  * 0.20);
			
			newVisibleMaxAutoResizeble = updateChecker.getNewCandleTime(candlesIncrement,lastCandleTime + delta);

			// The right edge is capped at the x data maximum, otherwise set 1 ms before the
			// computed time; the left edge stays, so the window widens.
			if (newVisibleMaxAutoResizeble > xAxis.getDataMax()) {
				xAxis.setVisibleRange(newVisibleMinAutoResizeble, xAxis
						.getDataMax());
			} else {
				xAxis.setVisibleRange(newVisibleMinAutoResizeble,
						newVisibleMaxAutoResizeble - 1);
			}
			adjustXLabel();

		}
	}

	/**
	 * Counts high data set points whose x lies in [min, max], both ends included, by a linear
	 * scan; an empty data set gives 0.
	 */
	private int getCandleCountInInterval(double min, double max) {

		IlvDataSet highDataSet = stockDataFramed.getHighDataSet();

		int candlesCount = 0;

		for (int i = 0; i < highDataSet.getDataCount(); i++) {

			if ((min <= highDataSet.getXData(i))
					&& (highDataSet.getXData(i) <= max)) {

				candlesCount += 1;
			}

		}

		return candlesCount;
	}

	public IlvChart getMainChart() {

		return mainChart;

	}

	public StockDataFramed getDataSource() {

		return stockDataFramed;
	}

	public void setIsDelayInstrument(boolean isDelay) {
		this.isDelayInstrument =isDelay;

	}


	/**
	 * Accepts the value only from a subscription or when it is exactly 0; a non-zero value with
	 * isSubscribed false, as setStockInfos passes, is ignored. An accepted value enables the
	 * button and reapplies the saved visibility, which draws or moves the line.
	 */
	public void setRefPriceValue(double refPriceValue, boolean isSubscribed) {

		if (log.isLoggingDebug()) {
			log.logDebug(this, "Ref price value: " + refPriceValue);
		}

		if (isSubscribed || refPriceValue == 0.0) {

			this.refPriceValue = refPriceValue;

			refPriceSet = true;
			refPriceButton.setEnabled(true);
			setRefPriceVisible(getRefPriceVisible());
	
			quoteDisplayPanel.setRef(refPriceValue);
		}
	}



	public double getRefPriceValue(){
		return refPriceValue;
	}

	public JScrollBar getsb() {
		return sb;
	}

	public boolean isXGridVisible(){
		return isXGridVisible;
	}


	/**
	 * Syncs the toggle only when it differs; JToggleButton.setSelected fires no action event, so
	 * this does not loop back through actionPerformed. The main chart and every lower chart are
	 * then updated.
	 */
	public void setXGridVisible(boolean visible) {
		
		if(gridXButton.isSelected()!=visible)gridXButton.setSelected(visible);
		isXGridVisible = visible;
		setXGridVisible(visible, mainChart.getXGrid());
		// Lower charts are reached through their indicators, so a chart shared by several
		// indicators is set once per indicator.
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			IlvChart chart = ((TechnicalIndicator)iter.next()).getChart();
			setXGridVisible(visible, chart.getXGrid());
			repaint();
		}
		mainChart.repaint();
	}
	public boolean isYGridVisible(){
		return isYGridVisible;
	}

	/**
	 * All three icon slots get the same image, so the popup button shows the grid state whatever
	 * its rollover or selection state.
	 */
	public void setYGridVisible(boolean visible) {
		
		if(techGridYButton.isSelected()!=visible) techGridYButton.setSelected(visible);
		if(visible){
			techGridYButton.setIcon(StockUtil.loadIcon("horizontal_line_down.gif"));
			techGridYButton.setSelectedIcon(StockUtil.loadIcon("horizontal_line_down.gif"));
			techGridYButton.setRolloverIcon(StockUtil.loadIcon("horizontal_line_down.gif"));
		}else{
			techGridYButton.setIcon(StockUtil.loadIcon("horizontal_line_over.gif"));
			techGridYButton.setSelectedIcon(StockUtil.loadIcon("horizontal_line_over.gif"));
			techGridYButton.setRolloverIcon(StockUtil.loadIcon("horizontal_line_over.gif"));
		}

		isYGridVisible = visible;
		// visibleFew, set before this call, decides how each chart's minor lines behave.
		setYGridVisible(visible, mainChart.getYGrid(0));
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			IlvChart chart = ((TechnicalIndicator)iter.next()).getChart();
			setYGridVisible(visible, chart.getYGrid(0));
			repaint();
		}
		mainChart.repaint();
	}
	public boolean getRefPriceVisible() {

		return refPriceVisible;
	}
	/**
	 * Visualizza la riga che indica il ref price (se settato)
	 * @param visible
	 */
	public void setRefPriceVisible(boolean visible) {
		// The wanted visibility is stored even before any price is known; setRefPriceValue applies
		// it when a price arrives.
		refPriceVisible=visible;
		if (refPriceSet) {
			showRefPriceIndicator(visible);

		}
	}

	// =========================================================================
	// MINIMUM TICK
	// =========================================================================

	/**
	 * Set the minimum tick value.
	 * @param minimumTick the minimum tick value
	 */
	public void setMinimumTick(double minimumTick) {
		if (log.isLoggingDebug()) log.logDebug(this, "setting minimum tick: " + minimumTick);

		this.minimumTick = minimumTick;
		// A tick of zero or less falls back to 0.0001 before the precision is derived.
		if (minimumTick <= 0)
			this.minimumTick = minimumTick = 0.0001;

		// fact is 10 to the precision, so a precision of 4 gives 10,000, which internalForexUpdate
		// uses to round bids; the same precision sets the tracer scale, the drawing labels and
		// both fraction-digit limits of the price axis labels.
		int precision = FramedChartHelper.computeMinimumTickPrecision(this.minimumTick);
		fact = Math.pow(10d, precision);
		crossVisualizer.setScale(precision);
		drawingManager.setMaximumFractionDigits(precision);
		
		((NumberFormatWrapper) getMainChart().getYScale(getActiveYAxis()).getLabelFormat()).setMinimumFractionDigits(precision);
		((NumberFormatWrapper) getMainChart().getYScale(getActiveYAxis()).getLabelFormat()).setMaximumFractionDigits(precision);
	}

	// =========================================================================
	// TOOLBAR
	// =========================================================================

	/**
	 * The toolbar containing the charting command actions icons.
	 */
	@Override
	protected JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();

		toolbar.setFloatable(false);
		toolbar.setBackground(bgColor);

		// Population registers each control in buttonToolbarPosition in the order rearrangeToolbar
		// later relies on.
		populateToolBar(toolbar);

		return toolbar;
	}

	@Override
	protected void populateToolBar(JToolBar toolbar) {
		if (log.isLoggingDebug()) log.logDebug(this, "Populating Toolbar");
		// Each control is preceded by a 1×3 separator and added to buttonToolbarPosition right
		// after the toolbar, so that list matches the toolbar order without the separators.
		toolbar.addSeparator(new Dimension(1, 3));
		Dimension size = new Dimension(22, 20);
		// TECHNICAL INDICATORS POPUP
		indicatorsMenu = new JPopupMenu();
		// createTechnicalAction fills indicatorsMenu, so the popup button below wraps a menu that
		// is already built.
		createTechnicalAction();
		techIndicatorsButton = new PopupButton(StockUtil.loadIcon("funzioni.gif"),
				StockUtil.loadIcon("funzioni_down.gif"),
				StockUtil.loadIcon("funzioni_over.gif"), indicatorsMenu);
		techIndicatorsButton.setSize(size);
		toolbar.add(techIndicatorsButton);
		buttonToolbarPosition.add(techIndicatorsButton);

		// created but not added to the toolbar
		refPriceButton = ButtonUtil.createToggleButton("ref_price.gif", "ref_price_down.gif",
				"ref_price_over.gif", size, "RefPrice_CMD",
				"Prezzo riferimento", this);
		refPriceButton.setSelected(false);
		refPriceButton.setEnabled(false);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomInButton = ButtonUtil.createToggleButton("zoom_orizzontale_piu.gif", "zoom_orizzontale_piu_down.gif",
				"zoom_orizzontale_piu_over.gif", size, "ZoomIn_CMD",
				"Zoom In", this);
		zoomInButton.setSelected(false);
		toolbar.add(zoomInButton);
		buttonToolbarPosition.add(zoomInButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomOutButton = ButtonUtil.createToggleButton("zoom_orizzontale_meno.gif", "zoom_orizzontale_meno_down.gif",
				"zoom_orizzontale_meno_over.gif", size, "ZoomOut_CMD",
				"Zoom Out", this);
		zoomOutButton.setSelected(false);
		toolbar.add(zoomOutButton);
		buttonToolbarPosition.add(zoomOutButton);

		toolbar.addSeparator(new Dimension(1, 3));
		resetZoomButton = ButtonUtil.createToggleButton("reset.gif", "reset_down.gif",
				"reset_over.gif", size, "ResetZoom_CMD",
				"Reset zoom", this);
		resetZoomButton.setSelected(false);
		toolbar.add(resetZoomButton);
		buttonToolbarPosition.add(resetZoomButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomInYButton = ButtonUtil.createToggleButton("zoom_verticale_piu.gif", "zoom_verticale_piu_down.gif",
				"zoom_verticale_piu_over.gif", size, "ZoomInY_CMD",
				"Zoom In Y", this);
		zoomInYButton.setSelected(false);
		toolbar.add(zoomInYButton);
		buttonToolbarPosition.add(zoomInYButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomOutYButton = ButtonUtil.createToggleButton("zoom_verticale_meno.gif", "zoom_verticale_meno_down.gif",
				"zoom_verticale_meno_over.gif", size, "ZoomOutY_CMD",
				"Zoom Out Y", this);
		zoomOutYButton.setSelected(false);
		toolbar.add(zoomOutYButton);
		buttonToolbarPosition.add(zoomOutYButton);

		toolbar.addSeparator(new Dimension(1, 3));
		zoomYResetButton = ButtonUtil.createToggleButton("reset_Y.gif", "reset_Y_down.gif",
				"reset_Y_over.gif", size, "ZoomYReset_CMD",
				"Zoom Y Reset", this);
		zoomYResetButton.setSelected(false);
		toolbar.add(zoomYResetButton);
		buttonToolbarPosition.add(zoomYResetButton);

		toolbar.addSeparator(new Dimension(1, 3));
		crossButton = ButtonUtil.createToggleButton("cross.gif", "cross_down.gif",
				"cross_over.gif", size, "Cross_CMD",
				"Show cross", this);
		// Initial selections come from the managers, so the toggles match the state built in the
		// constructor.
		crossButton.setSelected(interactorsManager.getPositionIndicatorsActive());
		toolbar.add(crossButton);
		buttonToolbarPosition.add(crossButton);

		toolbar.addSeparator(new Dimension(1, 3));
		JPopupMenu gridYMenu = new JPopupMenu();
		gridYMenu.setLabel("YGrid");

		Font f = new Font(DEFAULT_FONT.getName(), Font.PLAIN, DEFAULT_FONT.getSize() - 1);

		// The Few, All and None items set visibleFew and the Y grid state through actionPerformed.
		JMenuItem gridYFew = new JMenuItem("Few");
		gridYFew.setBackground(getConfBackgroundColor());
		gridYFew.setActionCommand("YGrid_CMD_Few");
		gridYFew.addActionListener(this);
		gridYFew.setFont(f);
		gridYMenu.add(gridYFew);

		JMenuItem gridYAll = new JMenuItem("All");
		gridYAll.setBackground(getConfBackgroundColor());
		gridYAll.setFont(f);
		gridYAll.setActionCommand("YGrid_CMD_All");
		gridYAll.addActionListener(this);
		gridYMenu.add(gridYAll);

		JMenuItem gridYNone = new JMenuItem("None");
		gridYNone.setBackground(getConfBackgroundColor());
		gridYNone.setActionCommand("YGrid_CMD_None");
		gridYNone.addActionListener(this);
		gridYNone.setFont(f);
		gridYMenu.add(gridYNone);

		techGridYButton = new PopupButton(StockUtil.loadIcon("horizontal_line.gif"),
				StockUtil.loadIcon("horizontal_line_down.gif"),
				StockUtil.loadIcon("horizontal_line_over.gif"), gridYMenu);
		techGridYButton.setSelected(isYGridVisible());
		techGridYButton.setSize(size);
		techGridYButton.setJPopupMenu(gridYMenu);
		toolbar.add(techGridYButton);
		buttonToolbarPosition.add(techGridYButton);

		toolbar.addSeparator(new Dimension(1, 3));
		gridXButton = ButtonUtil.createToggleButton("vertical_line.gif", "vertical_line_down.gif",
				"vertical_line_over.gif", size,
				"XGrid_CMD", "XGrid", this);
		gridXButton.setSelected(isXGridVisible());
		toolbar.add(gridXButton);
		buttonToolbarPosition.add(gridXButton);

		toolbar.addSeparator(new Dimension(1, 3));
		headersButton = ButtonUtil.createToggleButton("headers.gif", "headers_down.gif",
				"headers_over.gif", size,
				"Headers_CMD", "Show data", this);
		headersButton.setSelected(interactorsManager.getHeadersActive());
		toolbar.add(headersButton);
		buttonToolbarPosition.add(headersButton);

		// Two separators in a row widen the gap before the renderer buttons.
		toolbar.addSeparator(new Dimension(1, 3));
		toolbar.addSeparator(new Dimension(1, 3));
		lineButton = ButtonUtil.createToggleButton("grafico_linee.gif", "grafico_linee_down.gif",
				"grafico_linee_over.gif", size, "LINE_CMD",
				"Line", this);
		toolbar.add(lineButton);
		buttonToolbarPosition.add(lineButton);

		toolbar.addSeparator(new Dimension(1, 3));
		candleButton = ButtonUtil.createToggleButton("grafico_candele.gif", "grafico_candele_down.gif",
				"grafico_candele_over.gif", size, "CANDLE_CMD",
				"Candle", this);
		candleButton.setSelected(false);
		toolbar.add(candleButton);
		buttonToolbarPosition.add(candleButton);

		toolbar.addSeparator(new Dimension(1, 3));
		stickButton = ButtonUtil.createToggleButton("grafico_barre.gif", "grafico_barre_down.gif",
				"grafico_barre_over.gif", size, "STICK_CMD",
				"Stick", this);
		stickButton.setSelected(false);
		toolbar.add(stickButton);
		buttonToolbarPosition.add(stickButton);

		toolbar.addSeparator(new Dimension(1, 3));

		// Selects the button for the renderer manager's current type; setRendererType also resets
		// and refits the Y range.
		setRendererType(redererManager.getActiveRendererType());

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
		configBtn.setActionCommand("Configure");
		// The configure button opens the property dialog directly instead of going through
		// actionPerformed, so it works before a series exists; its compact-menu copy goes through
		// actionPerformed's Configure branch, which rejects commands while series is null.
		configBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PropertyBeanContainer.showContainter(getApplicationFrame(), FramedChart.this, FramedChart.this, "Configure", getConfBackgroundColor());
			}
		});
		toolbar.add(configBtn);
		buttonToolbarPosition.add(configBtn);

		toolbar.addSeparator(new Dimension(1, 3));

		// With a GraphicInterface the combo is styled by it; otherwise a plain combo with an
		// etched border is capped at 80 pixels wide.
		if (graphicComponent != null)
				frequencyCombo = graphicComponent.createCombo(bgColor, Frequency.frequencies);
		else {
			frequencyCombo = new JComboBox(Frequency.frequencies);
			frequencyCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			frequencyCombo.setMaximumSize(new Dimension(80, 100));
		}
		frequencyCombo.setFont(DEFAULT_FONT);
		// The selected frequency follows frameSelected, which defaults to 4.
		frequencyCombo.setSelectedItem(Frequency.findFor(frameSelected));
		frequencyCombo.setActionCommand("CHANGE_FREQUENCY_CMD");
		frequencyCombo.addActionListener(this);
		frequencyCombo.setToolTipText("Frequency");
		toolbar.add(frequencyCombo);
		buttonToolbarPosition.add(frequencyCombo);

		if (graphicComponent != null)
				defaultOpenWindowCombo = graphicComponent.createCombo(bgColor, DefaultOpenWindow.getTimeListFor(frameSelected));
		else {
			defaultOpenWindowCombo = new JComboBox(DefaultOpenWindow.getTimeListFor(frameSelected));
			defaultOpenWindowCombo.setMaximumSize(new Dimension(85, 100));
			defaultOpenWindowCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		defaultOpenWindowCombo.setFont(DEFAULT_FONT);
		// The initial range is the frequency's default window index, looked up in the shared
		// DefaultOpenWindow table.
		defaultOpenWindowCombo.setSelectedItem(DefaultOpenWindow.defaultOpenWindow[Frequency.findFor(frameSelected).getDefaultWindowOpenIndex()]);
		defaultOpenWindowCombo.setActionCommand("CHANGE_OPEN_WINDOW_DEFAULT_CMD");
		defaultOpenWindowCombo.addActionListener(this);
		defaultOpenWindowCombo.setToolTipText("Range");
		toolbar
				.add(defaultOpenWindowCombo);
		buttonToolbarPosition.add(defaultOpenWindowCombo);

		if (showMonitoring()) {
			toolbar.addSeparator(new Dimension(1, 3));
			JButton seriesDataBtn = new JButton(StockUtil.loadIcon("export.gif"));
			// VIEW_DATA opens a DataSeriesDialog for the visible x range in actionPerformed.
			seriesDataBtn.setActionCommand("VIEW_DATA");
			seriesDataBtn.addActionListener(this);
			seriesDataBtn.setPreferredSize(size);
			seriesDataBtn.setMinimumSize(size);
			seriesDataBtn.setMaximumSize(size);
			seriesDataBtn.setRolloverIcon(StockUtil.loadIcon("export.gif"));
			seriesDataBtn.setSelectedIcon(StockUtil.loadIcon("export.gif"));
			seriesDataBtn.setMargin(new Insets(0, 0, 0, 0));
			seriesDataBtn.setBorder(new EmptyBorder(0, 0, 0, 0));
			seriesDataBtn.setOpaque(false);
			seriesDataBtn.setToolTipText("Show series data");
			toolbar.add(seriesDataBtn);
			buttonToolbarPosition.add(seriesDataBtn);
		}

		toolbar.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
	}

	public JPopupMenu getIndicatorsMenu() {
		return techIndicatorsButton.getJPopupMenu();
	}

	public JPopupMenu getIncatorsMenu() {
		return techIndicatorsButton.getJPopupMenu();
	}

	private boolean showMonitoring() {
		return true;
	}

    /**
     * Configuration action for one indicator; after a confirmed edit it refits the chart holding
     * the indicator and renames the menu item to the indicator's new name.
     */
    class IndicatorConfigurationAction extends BeanConfigAction {
        TechnicalIndicator indicator;

        /**
         * The indicator itself is the bean edited by the dialog, shown on the chart's
         * configuration background colour.
         */
        public IndicatorConfigurationAction(Frame frame, TechnicalIndicator indicator, String name) {
            super(frame, FramedChart.this, indicator, name, FramedChart.this.getConfBackgroundColor());
            this.indicator = indicator;
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // A cancelled configuration dialog leaves the axes and menu text untouched.
            // A cancelled dialog leaves the chart ranges and the menu text untouched.
            if (!isConfirmed())
                return;
            // Only the axis of the chart that holds the indicator is rescaled: the main chart or
            // the lower one.
            //refresh the y range of the chart holding the indicator
            if (indicator.getChart() == FramedChart.this.getMainChart()) {
                FramedChart.this.adjustYResizing(true);
            } else {
                FramedChart.this.adjustLowerYResizing(true);
            }
            //get the hook
            Component hook = indicator.getHook();

            // Only a JMenuItem hook is renamed; instanceof is already false for null.
            //see if hook is a actually a menu item
            if (hook == null || !(hook instanceof JMenuItem))
                return;
            JMenuItem item = (JMenuItem) hook;
            //update the item
            item.setText(indicator.getName());
            item.invalidate();
            // The parent is repainted because the changed label width can alter the menu layout.
            // The text change can alter the item's width, so the whole menu is repainted, not
            // only the item.
            item.getParent().repaint();
        }
    }

    /**
     * Opens the info frame titled with the indicator name captured at construction, not its
     * current name.
     */
    public class ShowInfoAction extends AbstractAction {
        String indName;

        public ShowInfoAction(String indName) {
            super(indName);
            this.indName = indName;
        }

        public void actionPerformed(ActionEvent event) {
            detachIndicatorInfoFrame(indName);
        }
    }

    /**
     * Swaps the builder menu's help icon to its _over image while the submenu is open and back
     * when it closes; a cancel does nothing.
     */
    public class ChartMenuListener implements MenuListener {

        public void menuSelected(MenuEvent e) {
            JMenu m = (JMenu) e.getSource();
            m.setIcon(StockUtil.loadIcon("helpIndicator_over.gif"));
        }

        public void menuDeselected(MenuEvent e) {
            JMenu m = (JMenu) e.getSource();
            m.setIcon(StockUtil.loadIcon("helpIndicator.gif"));
        }

        public void menuCanceled(MenuEvent e) {
        }

    }

    // Menu in cui un clic sull'area dell'icona apre la finestra di info dell'indicatore
    public class ImageMenuItem extends JMenu {

        public void processMouseEvent(MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {
            if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                // se scelgo la finestra di info
                // Only a release with x strictly between 15 and the icon width plus 15 opens the
                // info frame. With a 16-pixel icon, that is 15 < x < 31. The super call still
                // runs, so normal menu handling continues.
                if ((e.getPoint().getX() < (this.getIcon().getIconWidth() + 15)) && (e.getPoint().getX() > 15.0)) {
                    detachIndicatorInfoFrame(getText());
                }
            }
            super.processMouseEvent(e, path, manager);
        }

        /**
         * Returns new zero insets on every call, so the menu draws with no padding.
         */
        public Insets getInsets() {
            Insets insets = new Insets(0, 0, 0, 0);
            return insets;
        }
    }

    private void createTechnicalAction() {

        if (log.isLoggingDebug())
            log.logDebug(this, "createTechnicalAction");
        // popupMenu is the same object as indicatorsMenu, so the six category menus are added
        // twice; adding a component that already has that parent first removes it, so each menu
        // appears once.
        JComponent popupMenu = indicatorsMenu;

        Iterator iter = interactorsManager.getTechIndicators().iterator();
        IndicatorAction action = null;

        Font f = new Font(DEFAULT_FONT.getName(), DEFAULT_FONT.getStyle(), DEFAULT_FONT.getSize() - 1);
        JMenu menuAeC = new JMenu("Averages & Channels");
        menuAeC.setBackground(getConfBackgroundColor());
        menuAeC.setFont(f);
        indicatorsMenu.add(menuAeC);

        JMenu menuOscillator = new JMenu("Oscillators");
        menuOscillator.setBackground(getConfBackgroundColor());
        menuOscillator.setFont(f);
        indicatorsMenu.add(menuOscillator);

        JMenu menuVolatility = new JMenu("Volatility");
        menuVolatility.setBackground(getConfBackgroundColor());
        menuVolatility.setFont(f);
        indicatorsMenu.add(menuVolatility);

        JMenu menuVolume = new JMenu("Volume");
        menuVolume.setBackground(getConfBackgroundColor());
        menuVolume.setFont(f);
        indicatorsMenu.add(menuVolume);

        JMenu menuPattern = new JMenu("Patterns");
        menuPattern.setBackground(getConfBackgroundColor());
        menuPattern.setFont(f);
        indicatorsMenu.add(menuPattern);

        JMenu menuOther = new JMenu("Other...");
        menuOther.setBackground(getConfBackgroundColor());
        menuOther.setFont(f);
        indicatorsMenu.add(menuOther);

        popupMenu.add(menuAeC);
        popupMenu.add(menuOscillator);
        popupMenu.add(menuVolatility);
        popupMenu.add(menuVolume);
        popupMenu.add(menuPattern);
        popupMenu.add(menuOther);
        // The category depends only on the indicator's position in getTechIndicators: 0-6 Averages
        // & Channels, 7-30 Oscillators, 31-33 Volatility, 34-41 Volume, 42-54 Patterns, the rest
        // Other. Reordering that list moves indicators between menus.
        int i = 0;
        while (iter.hasNext()) {
            TechnicalIndicator indicator = (TechnicalIndicator) iter.next();
            // Builders get a submenu whose entry creates new instances; instances made before the
            // menu existed are then added from the builder's pending list.
            if (indicator instanceof TechnicalIndicatorBuilder) {
                action = new TechnicalIndicatorBuilderAction((TechnicalIndicatorBuilder) indicator, stockDataFramed, true);

                ChartMenuListener cml = new ChartMenuListener();

                TechnicalIndicatorBuilder builder = (TechnicalIndicatorBuilder) indicator;
                ImageMenuItem imageItem = new ImageMenuItem();
                imageItem.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
                imageItem.setText(indicator.getLabelName());
                imageItem.setIcon(StockUtil.loadIcon("helpIndicator.gif"));
                imageItem.setMargin(new Insets(0, 0, 0, 0));
                imageItem.addMenuListener(cml);
                imageItem.setBackground(getConfBackgroundColor());

                // The builder keeps its submenu so addPluggableIndicator can insert instances
                // created later.
                builder.setMenu(imageItem);

                imageItem.setFont(f);

                // creo il menu item a partire da tool action
                JMenuItem menuItem = new JMenuItem(action);

                menuItem.setBackground(getConfBackgroundColor());
                menuItem.setFont(f);

                imageItem.add(menuItem);

                if (i <= 6)
                    menuAeC.add(imageItem);
                else if (i > 6 && i <= 30)
                    menuOscillator.add(imageItem);
                else if (i > 30 && i <= 33)
                    menuVolatility.add(imageItem);
                else if (i > 33 && i <= 41)
                    menuVolume.add(imageItem);
                else if (i > 41 && i <= 54)
                    menuPattern.add(imageItem);
                else
                    menuOther.add(imageItem);

                // Pending instances get menu entries; visible ones are plotted at once only when
                // they plug onto the main chart.
                if (((TechnicalIndicatorBuilder) indicator).getPendingIndicators().size() > 0) {
                    Iterator pendingIter = ((TechnicalIndicatorBuilder) indicator).getPendingIndicators().iterator();
                    while (pendingIter.hasNext()) {
                        TechnicalIndicator tmpIndicator = (TechnicalIndicator) pendingIter.next();
                        addPluggableIndicator(tmpIndicator, builder, tmpIndicator.isVisible());
                        if (tmpIndicator.isVisible()) {
                            if (tmpIndicator.isPlugOnMainChart())
                                addTechnicalIndicator(tmpIndicator);
                        }
                    }
                }
                ((TechnicalIndicatorBuilder) indicator).cleanPendingIndicators();

            } else {
                // Plain indicators get one multi-function item: a check box toggled through the
                // action, a configuration button and an info button.
                action = new TechnicalIndicatorAction(indicator, stockDataFramed, indicator.isVisible());
                ShowInfoAction infoAction = new ShowInfoAction(indicator.getName());
                BeanConfigAction conf = new IndicatorConfigurationAction(getApplicationFrame(), indicator, indicator.getName());

                JCheckBox checkBox = new JCheckBox(indicator.getName(), indicator.isVisible()) {
                    // disable the input context of the title label
                    public InputContext getInputContext() {
                        return null;
                    }
                };
                checkBox.setFont(DEFAULT_FONT);
                MultiFunctionMenuItem multiItem = new MultiFunctionMenuItem(checkBox, action, StockUtil.loadIcon("config.gif"),
                        StockUtil.loadIcon("config_over.gif"), StockUtil.loadIcon("config_down.gif"), StockUtil
                                .loadIcon("helpIndicator.gif"), StockUtil.loadIcon("helpIndicator_over.gif"), StockUtil
                                .loadIcon("helpIndicator_down.gif"), conf, infoAction);

                multiItem.setBackground(getConfBackgroundColor());
                // The hook lets IndicatorConfigurationAction and ResetIndicatorsAction reach this
                // item from the indicator.
                indicator.setHook(multiItem);

                if (i <= 6)
                    menuAeC.add(multiItem);
                else if (i > 6 && i <= 30)
                    menuOscillator.add(multiItem);
                else if (i > 30 && i <= 33)
                    menuVolatility.add(multiItem);
                else if (i > 33 && i <= 41)
                    menuVolume.add(multiItem);
                else if (i > 41 && i <= 54)
                    menuPattern.add(multiItem);
                else
                    menuOther.add(multiItem);

                // start off compute indicators that are on by default
                if (indicator.isVisible()) {
                    // A visible plain indicator has its item ticked and is refreshed even when it
                    // is not on the main chart; only main-chart ones are added here.
                    if (indicator.isPlugOnMainChart())
                        addTechnicalIndicator(indicator);
                    multiItem.setSelected(true);
                    indicator.refresh();
                }
            }

            // updateEnabled runs for both kinds once the item exists.
            action.updateEnabled();
            i++;
        }

        // Remove all and its separator are added after the loop, so they stay at the bottom.
        JMenuItem deleteAll = new JMenuItem(new ResetIndicatorsAction("Remove all", indicatorsMenu));
        deleteAll.setFont(f);
        deleteAll.setBackground(this.getConfBackgroundColor());
        JSeparator sep = new JSeparator();
        sep.setBackground(bgColor);
        indicatorsMenu.add(sep);
        indicatorsMenu.add(deleteAll);

    }

    public void setATOrdersWriter(ATOrdersWriter writer) {
        this.atOrdersWriter = writer;
    }

    public ATOrdersWriter getATOrdersWriter() {
        return this.atOrdersWriter;
    }
    
    public String checkTA(IlvChart chart, double xTarget, double yTarget){
        return interactorsManager.checkForTA(chart, xTarget, yTarget);
    }
    
    public String[] getTALabelsList(){
        String[] labelsList = interactorsManager.getTALabelsList();
        return labelsList;
    }


    public void actionPerformed(ActionEvent evt) {
        // Every command, including Configure from the compact menu, is ignored until a series has
        // been set; clean sets series back to null.
        if (series==null) {
        	if(log.isLoggingDebug())
        		log.logDebug(this, "ActionPerformed rejected: request not yet completed");
            return;
        }

        if(evt.getActionCommand().equals("VIEW_DATA")){
        	if(log.isLoggingDebug())
        		log.logDebug(this, "VIEW_DATA Use Case");


        	// The dialog gets the visible x range cast to long milliseconds.
        	DataSeriesDialog frame = new DataSeriesDialog(symbol, getApplicationFrame() , false, series, marketCalendar,(long)mainChart.getXAxis().getVisibleMin(),(long)mainChart.getXAxis().getVisibleMax());

        	frame.pack();
        	frame.setVisible(true);

        }
        else if (evt.getActionCommand().equals("RefPrice_CMD")) {
          if(log.isLoggingDebug())
        	  log.logDebug(this, "REPRICE_CMD Use Case");

          setRefPriceVisible(((JToggleButton)evt.getSource()).isSelected());

        }else if (evt.getActionCommand().equals(
            "ResizingRange_CMD")) {
          if(log.isLoggingDebug())
        	  log.logDebug(this, "RESIZING_RANGE_CMD Use Case");

          // Animates to the full x data range, then turns automatic visible range on.
          StockUtil.performAnimatedZoom(mainChart, 0, mainChart.getXAxis().getDataRange(), 0);
          IlvAxis xAxis = mainChart.getXAxis();
          xAxis.setAutoVisibleRange(true);

        } 
        else if (evt.getActionCommand().equals("XGrid_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "XGRID_CMD Use Case");
          
          boolean isSelected;
          // A JMenuItem source is the compact-menu copy, which holds no state, so the new value is
          // the inverse of the real toggle; a button source carries its own selection. The same
          // pattern repeats for the Y grid, headers and cross.
          if(evt.getSource() instanceof JMenuItem){
        	  isSelected=gridXButton.isSelected();
        	  isSelected=!isSelected;
          }else{
        	  isSelected=((JToggleButton)evt.getSource()).isSelected();
          }
          setXGridVisible(isSelected);
        		  
          // The session-close markers follow the X grid toggle.
          showCloseTimeIndicator(isSelected);

        }else if(evt.getActionCommand().equals("YGrid_CMD")){
        	if(log.isLoggingDebug())
        		log.logDebug(this, "YGRID_CMD Use Case");
        	boolean isSelected;
            if(evt.getSource() instanceof JMenuItem){
          	  isSelected=techGridYButton.isSelected();
          	  isSelected=!isSelected;
            }else{
          	  isSelected=((JToggleButton)evt.getSource()).isSelected();
            }
        	
        	setYGridVisible( isSelected);
        	
        }else if(evt.getActionCommand().equals("YGrid_CMD_Few")){
          // Few and All both turn the Y grid on and differ only in visibleFew, which
          // setYGridVisible reads; None clears visibleFew and turns the grid off.
          visibleFew=true;
          setYGridVisible(true);
          
        }else if(evt.getActionCommand().equals("YGrid_CMD_All")){
            visibleFew=false;
            setYGridVisible(true);
            
          }else if(evt.getActionCommand().equals("YGrid_CMD_None")){
              visibleFew=false;
              setYGridVisible(false);
          }
        
        
        else if(evt.getActionCommand().equals("Headers_CMD")){
        	if(log.isLoggingDebug())
        		log.logDebug(this, "HEADERS_CMD Use Case");

        	// A direct headers press drops any restore still pending from the cross toggle.
        	restablishHeadersButtonState=false;
        	boolean isSelected;
            if(evt.getSource() instanceof JMenuItem){
          	  isSelected=headersButton.isSelected();
          	  isSelected=!isSelected;
            }else{
          	  isSelected=((JToggleButton)evt.getSource()).isSelected();
            }
        	setHeadersActive(isSelected);

        }else if(evt.getActionCommand().equals("YReversed_CMD")) {
          if(log.isLoggingDebug())
        	  log.logDebug(this, "YSCALE_CMD Use Case");
          
          // Only the scale visibility and isLeftYAxisVisible change; getActiveYAxis follows the
          // flag from now on.
          boolean isSelected=((JToggleButton)evt.getSource()).isSelected();
          isLeftYAxisVisible=isSelected;
          setLeftYAxisVisible(isSelected,mainChart);

        } else if(evt.getActionCommand().equals("ZoomIn_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_IN_CMD Use Case");

          // Any drawing in progress is stopped before the x range changes.
          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getXAxis().getVisibleRange();

          BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer)mainChart.getXAxis().getTransformer();

          try{
              // Positions are mapped through the business-time transformer so the thirds are
              // measured in trading time, then mapped back with inverse.
              double lastTickXValueT = trans.apply(lastTickXValue);
              double visibleDataMinT = trans.apply(visibleDataInterval.getMin());
              double visibleDataMaxT = trans.apply(visibleDataInterval.getMax());

              if(!visibleDataInterval.isEmpty()){

              double newVisibleMin;
              // With the last tick in view, the new left edge lies a third of the way from the
              // left edge to the last tick; otherwise a third into the view. In transformed units,
              // view 0-90 with last tick 60 gives 20, and without it 30. The right edge stays.
              if( (visibleDataInterval.getMin() <= lastTickXValue) && (lastTickXValue <= visibleDataInterval.getMax()) ) {
            	  newVisibleMin = trans.inverse((lastTickXValueT-visibleDataMinT)/3.+visibleDataMinT);
              }else{
            	  newVisibleMin = trans.inverse(visibleDataMinT+(visibleDataMaxT-visibleDataMinT)/3.);
              }

              double newVisibleMax = visibleDataInterval.getMax();

              mainChart.getXAxis().setVisibleRange(newVisibleMin, newVisibleMax);

              // Zoom In clears the y cache before refitting.
              resetDataRange();
              adjustYResizing(true);
              adjustXLabel();
              adjustScrollBar();
              }

          }catch(IlvAxisTransformerException e){
        	  log.logError(this, e);
          }
          // The toggle is cleared so the button acts as a push button.
          zoomInButton.setSelected(false);
        } 
        else if(evt.getActionCommand().equals
            ("ZoomOut_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_OUT_CMD Use Case");

          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getXAxis().getVisibleRange();

          BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer)mainChart.getXAxis().getTransformer();


          
          try{
              double lastTickXValueT = trans.apply(lastTickXValue);
              double visibleDataMinT = trans.apply(visibleDataInterval.getMin());
              double visibleDataMaxT = trans.apply(visibleDataInterval.getMax());

              if(!visibleDataInterval.isEmpty()){


              double newVisibleMin;

              if( (visibleDataInterval.getMin() <= lastTickXValue) && (lastTickXValue <= visibleDataInterval.getMax()) ) {
            	  // Zoom Out moves only the left edge back by half the distance to the last tick,
            	  // or half the view, clamped at the data minimum: view 30-90 with last tick 60
            	  // gives 15, and without it 0.
            	  newVisibleMin = trans.inverse(visibleDataMinT-(lastTickXValueT-visibleDataMinT)/2.);
              }else{
            	  newVisibleMin = trans.inverse(visibleDataMinT-(visibleDataMaxT-visibleDataMinT)/2.);
              }

              if(newVisibleMin<mainChart.getXAxis().getDataMin())
            	  newVisibleMin=mainChart.getXAxis().getDataMin();

              double newVisibleMax = visibleDataInterval.getMax();

              mainChart.getXAxis().setVisibleRange(newVisibleMin, newVisibleMax);

              adjustYResizing(true);
              adjustXLabel();
              adjustScrollBar();
              }

          }catch(IlvAxisTransformerException e){
        	  log.logError(this, e);
          }

          zoomOutButton.setSelected(false);
          
        }
        else if(evt.getActionCommand().equals
        ("ZoomInY_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_IN_Y_CMD Use Case");

          // Before zooming, the y data range is set back to the spread from setSeries when neither
          // current bound equals the stored one; -1 means no series.
          if(  ((minYScrollBar != -1) && (maxYScrollBar != -1)) && 
        		  ((mainChart.getYAxis(getActiveYAxis()).getDataMin()!=minYScrollBar) && (mainChart.getYAxis(getActiveYAxis()).getDataMax()!=maxYScrollBar))  ){
        	  mainChart.getYAxis(getActiveYAxis()).setDataRange(minYScrollBar, maxYScrollBar);
          } 
          if (isFirstZoomY) {
              isFirstZoomY = false;

              
          }
          // Clearing autoYResizing stops ticks and x zooms from refitting the price axis while it
          // is zoomed.
          autoYResizing = false;
          drawingManager.stopDraw();
          // The zoom acts on Y axis 0, which createMainChart synchronizes with the second axis.
          IlvDataInterval visibleDataInterval = mainChart.getYAxis(0).getVisibleRange();

          double visibleYAxisLength = visibleDataInterval.getLength();
          // Each press trims 10% of the visible length from each end: 100-200 becomes 110-190.
          double delta = (visibleYAxisLength*0.2)/2.;
          
          mainChart.getYAxis(0).setVisibleRange(visibleDataInterval.getMin()+delta, visibleDataInterval.getMax()-delta);
          
          zoomInYButton.setSelected(false);

          // The vertical scrollbar is created on the first Y zoom and then kept in step.
          if (!isYScrollBarShown) {
            showYScrollbar();
          }
          adjustYScrollbar();

        } else if(evt.getActionCommand().equals("ZoomYReset_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_Y_RESET_CMD Use Case");

          // Reset turns auto fitting back on, refits, and removes the vertical scrollbar from the
          // panel.
          autoYResizing = true;
          adjustYResizing(true);

          zoomYResetButton.setSelected(false);
          isYScrollBarShown = false;

          if (sbY != null)
            mainPanel.remove(sbY);

          revalidate();
          
        }else if(evt.getActionCommand().equals
        ("ZoomOutY_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_OUT_Y_CMD Use Case");

          if(  ((minYScrollBar != -1) && (maxYScrollBar != -1)) && 
        		  ((mainChart.getYAxis(getActiveYAxis()).getDataMin()!=minYScrollBar) && (mainChart.getYAxis(getActiveYAxis()).getDataMax()!=maxYScrollBar))  ){ 
        	  mainChart.getYAxis(getActiveYAxis()).setDataRange(minYScrollBar, maxYScrollBar);
          }
          
          if (isFirstZoomY) {
              isFirstZoomY = false;
          }
          autoYResizing = false;
          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getYAxis(0).getVisibleRange();

          double visibleYAxisLength = visibleDataInterval.getLength();
          double delta = (visibleYAxisLength*0.2)/2.;
          
          // Widens by 10% at each end only when the new minimum stays above 0: 100-200 becomes
          // 90-210, while 5-200 is left unchanged.
          if (visibleDataInterval.getMin()-delta>0)
        	  mainChart.getYAxis(0).setVisibleRange(visibleDataInterval.getMin()-delta, visibleDataInterval.getMax()+delta);
          
          zoomOutYButton.setSelected(false);
          if (!isYScrollBarShown) {
            showYScrollbar();
          }
          adjustYScrollbar();

        }else if(evt.getActionCommand().equals("ResetZoom_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "RESET_ZOOM_CMD Use Case");

          drawingManager.stopDraw();
          // Shows from firstXTick to the last tick plus 20% of that span: first 0 and last 1,000
          // give 0-1,200.
          IlvDataInterval rangeToShow=new IlvDataInterval(firstXTick, lastTickXValue+(lastTickXValue-firstXTick)*0.2);
          
          StockUtil.performAnimatedZoom(mainChart, 0, rangeToShow, 0);

          // The range combo jumps to its last entry with the listener detached, so no open-window
          // change runs.
          defaultOpenWindowCombo.removeActionListener(this);
          defaultOpenWindowCombo.setSelectedIndex(defaultOpenWindowCombo.getItemCount() - 1);
          defaultOpenWindowCombo.addActionListener(this);

          adjustYResizing(true);
          adjustXLabel();
          adjustScrollBar();
          resetZoomButton.setSelected(false);
        }else if(evt.getActionCommand().equals
            ("Cross_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "CROSS_CMD Use Case");

          boolean isSelected=false;
          // For the compact-menu copy the toggle is updated here, because getShowCross reads the
          // button.
          if(evt.getSource() instanceof JMenuItem){
        	  isSelected=crossButton.isSelected();
        	  isSelected=!isSelected;
        	  if(crossButton.isSelected()!=isSelected)
        		  crossButton.setSelected(isSelected);
          }else{
        	  isSelected=((JToggleButton)evt.getSource()).isSelected();
          }
          setShowCross(isSelected);
  			  
        }else if(evt.getActionCommand().compareTo("LINE_CMD")==0){
            if(log.isLoggingDebug())
          	  log.logDebug(this, "LINE_CMD Use Case");
            // Renderer codes: 0 selects the line button, 1 the stick button, 2 the candle button.
            setRendererType(0);
        }else if(evt.getActionCommand().compareTo("CANDLE_CMD")==0){
        	if(log.isLoggingDebug())
          	  log.logDebug(this, "CANDLE_CMD Use Case");
        	setRendererType(2);
        }else if(evt.getActionCommand().compareTo("STICK_CMD")==0){
        	if(log.isLoggingDebug())
          	  log.logDebug(this, "STICK_CMD Use Case");
        	setRendererType(1);
        }else if(evt.getActionCommand().compareTo("CHANGE_FREQUENCY_CMD")==0){
           if(log.isLoggingDebug())
          	  log.logDebug(this, "CHANGE_FREQUENCY_CMD Use Case");
            // A frequency change also requests new data and drops the restored visible minimum.
            setFrequency(((Frequency)(frequencyCombo.getSelectedItem())).getFreq(),true);
            visibleMinProperty=0;
        }else if(evt.getActionCommand().compareTo("CHANGE_OPEN_WINDOW_DEFAULT_CMD")==0){
            if(log.isLoggingDebug())
          	  log.logDebug(this, "CHANGE_OPEN_WINDOW_DEFAULT_CMD Use Case");
            setOpenWindowDefault((DefaultOpenWindow)(defaultOpenWindowCombo.getSelectedItem()));
        }else if(evt.getActionCommand().compareTo("Configure")==0){
            if(log.isLoggingDebug()){
           	  log.logDebug(this, "Configure Use Case");
            }
            PropertyBeanContainer.showContainter(getApplicationFrame(), this, this, "Configure", getConfBackgroundColor());
        }
    }

    
    /**
     * Nulls the cached y range and zeroes the counter, so the next adjustYResizing and
     * adjustLowerYResizing rescan the data.
     */
    private void resetDataRange() {
        actualVisibleRange = null;
        yAxisAlingCount = 0;
    }   

    
    /**
     * Creates the vertical scrollbar with range 0 to Integer.MAX_VALUE and a value and extent
     * taken from Y axis 0 as ints; adjustYScrollbar replaces them right after, and
     * YAxisChangeListener receives its model changes.
     */
    private void showYScrollbar(){
    	      
    	    isYScrollBarShown = true;
            if (graphicComponent != null){
            	sbY = graphicComponent.createScrollBar(chartsBackground, axisColor, JScrollBar.VERTICAL, (int)mainChart.getYAxis(0).getVisibleMin(), (int)mainChart.getYAxis(0).getVisibleRange().getLength(), 0, Integer.MAX_VALUE);
            }else{
            	sbY = new JScrollBar(JScrollBar.VERTICAL, (int)mainChart.getYAxis(0).getVisibleMin(), (int)mainChart.getYAxis(0).getVisibleRange().getLength(), 0, Integer.MAX_VALUE);
            }

            sbY.setUnitIncrement((1000000));
            sbY.setBlockIncrement(10000000);

            sbY.getModel().addChangeListener(new YAxisChangeListener(mainChart, sbY.getModel(), this));

            mainPanel.add(sbY, BorderLayout.EAST);            
            revalidate();
    }

    /**
     * Sincronizza la scrollbar con il range Y visualizzato nel grafico
     */
    
    private void adjustYScrollbar(){
    	double visibleMin = mainChart.getYAxis(0).getVisibleMin();  //range visualizzato min
        double visibleMax = mainChart.getYAxis(0).getVisibleMax();  //range visualizzato max

        double minRange = mainChart.getYAxis(0).getDataMin();         //range totale min
        double maxRange = mainChart.getYAxis(0).getDataMax();         //range totale max

        //posizione scrollbar
        int value = (int)((maxRange-visibleMax)*((sbY.getMaximum()-sbY.getMinimum())/mainChart.getYAxis(0).getDataRange().getLength()));
        // The value counts down from the top: data 0-100, visible 40-80 and a span of 1,000 give
        // value (100 − 80) × 10 = 200 and extent 0.4 × 1,000 = 400.
        sbY.getModel().setValue(value);

        //dimensione Scrollbar
        double ratio = (visibleMax-visibleMin) / (maxRange-minRange);
        int newExtent = (int)(ratio * (sbY.getMaximum()-sbY.getMinimum()));

        // When the whole data range is visible, the extent is set to the model maximum.
        if ((maxRange == visibleMax) && (minRange == visibleMin)) {
          sbY.getModel().setExtent(sbY.getModel().getMaximum());
        } else {
          sbY.getModel().setExtent(newExtent);
        }
    }
    
    
    /**
     * Keeps the headers toggle in step without firing an action, then switches the header
     * interactor.
     */
    private void setHeadersActive(boolean selected){

    	if(headersButton.isSelected()!=selected) headersButton.setSelected(selected);
    	

    	interactorsManager.setHeadersActive(selected);
      }


    
    /**
     * @param frequency - as defined in  Frequency.java
     * @param makeNewChart (for series selection).
     */
    private void setFrequency(byte frequency,boolean makeNewChart){
        Frequency freq=Frequency.findFor(frequency);
        
        if(log.isLoggingInfo())
        	log.logInfo(this, "changing freq from "+Frequency.findFor(frameSelected).getLabel()+ " to "
        			+ freq.getLabel()+ " to instrumentId "+instrumentId + " ifForex "+isForex);;
        
        // When the call does not come from the combo, the combo is moved with its listener
        // removed, so no second CHANGE_FREQUENCY_CMD fires.
        if(frequency!= ((Frequency)(frequencyCombo.getSelectedItem())).getFreq()){
        	frequencyCombo.removeActionListener(this);
        	frequencyCombo.setSelectedItem(freq);
        	frequencyCombo.addActionListener(this);
        }

        // Marks the change so clean keeps user drawings, and stops any drawing in progress.
        timeFrameChanged=true;
        drawingManager.stopDraw();
        drawingManager.changeDrawStyle("NONE_STYLE");
        frameSelected=frequency;
        
        // The renderers and the interactors get the candle width of the new frame.
        redererManager.setHlocRendererWidth(FramedChartHelper.getCandleWidth(frameSelected));
        interactorsManager.notifyCandleChange(FramedChartHelper.getCandleWidth(frameSelected));


        // The range combo is refilled with the windows allowed for the new frame while its
        // listener is off.
        defaultOpenWindowCombo.removeActionListener(this);
        defaultOpenWindowCombo.removeAllItems();

        DefaultOpenWindow[] compatibleWindowOpen=DefaultOpenWindow.getTimeListFor(frameSelected);
        for(int i=0;i<compatibleWindowOpen.length;i++){
            defaultOpenWindowCombo.addItem(compatibleWindowOpen[i]);
        }
        // A range index restored from properties wins once, on the first frequency change after
        // loading; the flag is then cleared so later changes use the frequency's default.
        if(!(frameIntervalDefaultSetFromProperties) )
            defaultOpenWindowCombo.setSelectedItem(DefaultOpenWindow.defaultOpenWindow[freq.getDefaultWindowOpenIndex()]);
        else{
            defaultOpenWindowCombo.setSelectedItem(DefaultOpenWindow.defaultOpenWindow[defaultOpenWindowIndexSetFromProperties]);
            frameIntervalDefaultSetFromProperties=false;
        }
        defaultOpenWindowCombo.addActionListener(this);
        
        if(log.isLoggingInfo())
        	log.logInfo(this, "Making new chart for new freq");
        
        // Only the combo path asks for a new chart; restored settings use the one-argument form,
        // which passes false.
        if(makeNewChart)
        	makeNewChart();
    }
    
    public byte getFrameSelected() {
        return frameSelected;
    }

    /**
     * @param defaultOpenWindow default open window as defined in  DefaultOpenWindow.java
     */
    private void setOpenWindowDefault(DefaultOpenWindow defaultOpenWindow){

        // Labels are compared, not the objects, to decide whether the combo has to move.
        if(!defaultOpenWindow.getLabel().equals(((DefaultOpenWindow)(defaultOpenWindowCombo.getSelectedItem())).getLabel()) ){
        	defaultOpenWindowCombo.removeActionListener(this);
        	defaultOpenWindowCombo.setSelectedItem(defaultOpenWindow);
        	defaultOpenWindowCombo.addActionListener(this);
        }

        drawingManager.stopDraw();
        drawingManager.changeDrawStyle("NONE_STYLE");
        // calendar is moved to the market open before getDefaultOpenTime uses it.
        Date openTimeDate=marketCalendar.getOpenTime(calendar);
        calendar.setTime(openTimeDate);

        //in questo modo la data che cerco è quella dell'inizio della giornata.
        long defaultTimeToStart=defaultOpenWindow.getDefaultOpenTime(frameSelected, calendar, marketCalendar,FramedChartHelper.getDeltaFrame(frameSelected) );
        IlvDataSet closeDataSet = stockDataFramed.getCloseDataSet();

        double candlesIncrement=0;

        // Finds the first close at or after the window start and shows from there to 20% more
        // candles past the last one: 51 points with the first match at 21 give (51 + 1 − 21) × 0.2
        // = 6.2, truncated to 6. If none qualifies, the x range is left alone.
        for(int i = 0 ; i<closeDataSet.getDataCount(); i++){
        	
        	if(closeDataSet.getXData(i)>=defaultTimeToStart){
                candlesIncrement=(closeDataSet.getDataCount()+1-i)*0.2;
                double lastNewVisibleCandle=closeDataSet.getXData(closeDataSet.getDataCount()-1);
                lastNewVisibleCandle=updateChecker.getNewCandleTime((int)(candlesIncrement), lastNewVisibleCandle);


                mainChart.getXAxis().setVisibleRange(defaultTimeToStart, lastNewVisibleCandle);
          		break;
          	}

        }


  

        // The cache is reset before the y refit; labels and scrollbar then follow the new x range.
        resetDataRange();
        adjustXLabel();
        adjustYResizing(true);
        adjustScrollBar();

    }
    
    
    private void setFrequency(byte frequency){
    	setFrequency(frequency,false);
    }


  /**
   * Selects one of the three renderer buttons and sets the matching renderer type.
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
      // Any other code throws, including a bad RendererType value restored from settings.
      default: {
        throw new IllegalArgumentException("Wrong argument type " + cmd);
      }
    }

    // The y range is then recomputed from scratch.
    resetDataRange();
    adjustYResizing(true);
  }

  void adjustScrollBar() {
    ((EnhancedChart) mainChart).detachLastBoundedModel();
    // The bounded model is detached while the scrollbar is set, so these changes do not feed back
    // into the x axis; the finally block attaches it again even after a transformer error.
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
      // The position is measured from firstXTick: firstXTick 0, visible start 250, transformed
      // maximum 1,000 and a span of 1,000,000 give 250,000.
      int value = (int) ((minVisible - firstXTick) *
              ((sb.getMaximum() - sb.getMinimum()) / (transmaxRange - firstXTick)));

      sb.getModel().setValue(value);

      // set Visible Range
      mainChart.getXAxis().setVisibleRange(visibleMin, visibleMax);

      /* Ratio.*/
      double ratio = (maxVisible - minVisible) / (maxRange - minRange);
      // The extent is the visible share of the transformed data range, or the full maximum when
      // everything is visible.
      int newExtent = (int) (ratio * (sb.getMaximum() - sb.getMinimum()));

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
   * Runs startGraphic on a new plain thread, so the calling thread is not blocked; an IWException
   * is only logged.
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
    // Besides both toolbars, the overflow popup and, through graphicComponent, both combos are
    // recoloured; confColor is left alone.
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
   * Walks a JMenu through getMenuComponents, because its items live in a popup rather than as
   * children, and any other Container through getComponents; a null component ends that branch.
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
    // Runs on the event thread; the label replaces multiSplitPane in the centre only if it is not
    // already showing.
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

  /**
   * Fits the main chart's y axis to the visible x range and then fits the lower charts.
   */
  public void adjustYResizing(boolean forceUnderlyingData) {

    // Skipped while the user has zoomed Y by hand, unless setSeries has just asked for a fit; that
    // one-shot flag is then cleared.
    if (!autoYResizing && !comingFromSetSeries) return;
    comingFromSetSeries= false;
    IlvDataInterval xVisibleRange = mainChart.getXAxis().getVisibleRange();
    IlvDataInterval yDataRange = mainChart.getYAxis(getActiveYAxis()).getDataRange();

    // actualQuote spans the newest nonzero value of each data set on the main chart.
    IlvDataInterval actualQuote = getLastQuoteInterval(mainChart);

    IlvDataInterval yVisibleRange = null;

    // The cache is reused when the fit is not forced, the cache still holds the newest values and
    // the counter is not at a multiple of yAxisAlingValue; with the default 20, calls 0, 20, 40
    // and so on rescan.
    if (actualVisibleRange != null
            && !forceUnderlyingData
            && actualVisibleRange.getMin() <= actualQuote.getMin()
            && actualVisibleRange.getMax() >= actualQuote.getMax()
            && yAxisAlingCount % yAxisAlingValue != 0) {
      // A clone is used because the range is widened below while the cache must stay as scanned.
      yVisibleRange = (IlvDataInterval) actualVisibleRange.clone();
    }
    else {
      // search from dataDefault
      yVisibleRange = StockUtil.getYDataRange(mainChart, 0, xVisibleRange);
      // The cache keeps the range before the reference-price and 5% margins.
      actualVisibleRange = new IlvDataInterval(yVisibleRange.getMin(), yVisibleRange.getMax());
    }

    // A visible reference price outside the range stretches one end to the price plus or minus 5%
    // of its distance from the opposite visible edge; in the branch that moves the maximum, price
    // 120 with visible minimum 100 gives 121.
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

    // Then 5% of the length is added at both ends: 100-120 becomes 99-121.
    double deltaValue = yVisibleRange.getLength() * 0.05;
    yVisibleRange.setMin(yVisibleRange.getMin() - deltaValue);
    yVisibleRange.setMax(yVisibleRange.getMax() + deltaValue);

    // Within this method the y data range only grows, so the zoom window always lies inside it.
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

    mainChart.getYAxis(getActiveYAxis()).setDataRange(yDataRange);
    // Zooms to the visible x range and fitted y range; the lower charts follow with the same force
    // flag, and the counter advances.
    mainChart.zoom(w, 0);


    adjustLowerYResizing(forceUnderlyingData);

    yAxisAlingCount++;
  }

  /**
   * Gathers the last y value of each data set into [min, max], skipping zeros, so last values 10,
   * 0 and 12 give 10-12. 0 doubles as unset, null data sets are skipped, and an empty data set
   * ends the scan.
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

  public void adjustLowerYResizing(boolean forceUnderlyingData) {


    for (Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator(); iter.hasNext();) {
      TechnicalIndicator technicalIndicator = (TechnicalIndicator) iter.next();
      IlvChart lowerChartTarget = technicalIndicator.getChart();
      // Indicators that have Y resizing off keep their range.
      if (!technicalIndicator.isYResizing()) continue;
      if (lowerChartTarget != null) {

        IlvDataInterval xVisibleRange = lowerChartTarget.getXAxis().getVisibleRange();
        // Uses the same active Y index as the main chart; createLowerChart gives lower charts the
        // same two-axis layout.
        IlvDataInterval yDataRange = lowerChartTarget.getYAxis(getActiveYAxis()).getDataRange();

        // The indicator's stored range plays the cache role here and is tested with the same
        // counter and yAxisAlingValue as the main chart.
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

        // Zero-centred indicators get a range symmetric about 0 from the larger absolute end: -3
        // to 5 becomes -5 to 5. The loop runs over the main chart's Y axis count to set each axis
        // of the lower chart.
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
        // The stored range is the data range, which the next reuse test compares against.
        technicalIndicator.setVisibleY(yDataRange);
        IlvDataWindow w = new IlvDataWindow(xVisibleRange, yVisibleRange);

        lowerChartTarget.zoom(w, 0);
      }
    }

  }

  /**
   * Runs after every tick and refits only the OnBalanceVolume, Volume and AccumulationDistibution
   * indicators that allow Y resizing, always from a fresh scan with no cache or counter.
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

  private void showCloseTimeIndicator(boolean selected) {

    // The markers are built once from dataAndGapD and kept until clean removes them.
    if (closeTimeIndicator == null) {

      // create the indicators at each session close
      closeTimeIndicator = new IlvDataIndicator[dataAndGapD.length / 2];
      IlvStyle style = new IlvStyle(new BasicStroke(1.0f), GRID_COLOR,
              IlvColor.setAlpha(GRID_COLOR, 0.2f));

      // Marker i sits at dataAndGapD[0] plus entries 1 to 2i: with 1000, 200, 300, 100, 400 and 50
      // the three markers fall at 1000, 1500 and 2000.
      double sum = 0;

      for (int i = 0; i < closeTimeIndicator.length; i++) {
        if (i == 0) {
          sum = dataAndGapD[i];
        }
        else {
          sum = sum + dataAndGapD[i * 2 - 1] + dataAndGapD[i * 2];
        }
        // Axis index -1 makes the indicator mark an x value, while the reference price line uses Y
        // axis 1.
        closeTimeIndicator[i] =
                new IlvDataIndicator(-1, sum, null);

        closeTimeIndicator[i].setStyle(style);
        closeTimeIndicator[i].setDrawOrder(-1);

        // All markers start hidden; setCloseTimeIndicatorVisible decides.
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

  /**
   * Markers show only when asked, when the visible span is intraday and when the X grid is on.
   */
  private void setCloseTimeIndicatorVisible(boolean isVisible) {
    if (closeTimeIndicator != null) {

      for (int i = 0; i < closeTimeIndicator.length; i++) {
        closeTimeIndicator[i].setVisible(isVisible && isRightTimeFrame && isXGridVisible());
      }

    }
  }

  private void showRefPriceIndicator(boolean selected) {

    // Scales result
    if (selected) {
      // When the price lies outside the values in view, the y data range is extended if needed and
      // the view zoomed to include it, with the same 5% margins as adjustYResizing.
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

    // The line is created once with a dashed red stroke on Y axis 1 and added as a decoration;
    // later calls only move it.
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
   * Returns a new array of the shared Frequency objects, so editing an element edits the global
   * table.
   */
  public Frequency[] getDefaultOpenWindow() {
    Frequency[] ret = new Frequency[Frequency.frequencies.length];
    for (int i = 0; i < Frequency.frequencies.length; i++) {
      ret[i] = Frequency.frequencies[i];
    }
    return ret;
  }
  /**
   * Copies each given default window index onto the shared Frequency with the same code, found by
   * findFor.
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
   * Collects this chart's keys, then the interactors' and the drawing manager's; only the drawing
   * manager gets the template flag.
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


   /**
    * Each value is boxed under getFullParamName(key, getClass()); colours and Dimensions go in as
    * objects. FrameIntervalDefault stores the array index of the selected range, which
    * setFrequency later uses to index DefaultOpenWindow.defaultOpenWindow.
    */
   private void getInternalProperties(Hashtable hashtable) {
   		if(log.isLoggingDebug()) log.logDebug(this, "getInternalProperties");

		// proprieta' interne
		hashtable.put(SaveParametersUtil.getFullParamName("Version_PROPERTY", this.getClass()), version);
		hashtable.put(SaveParametersUtil.getFullParamName("RefPriceVisible_PROPERTY", this.getClass()), new Boolean(getRefPriceVisible()));
		hashtable.put(SaveParametersUtil.getFullParamName("XGridVisible_PROPERTY", this.getClass()), new Boolean(isXGridVisible()));
		hashtable.put(SaveParametersUtil.getFullParamName("YGridVisible_PROPERTY", this.getClass()), new Boolean(isYGridVisible()));
		hashtable.put(SaveParametersUtil.getFullParamName("YGridVisibleFew_PROPERTY", this.getClass()), new Boolean(visibleFew));
		hashtable.put(SaveParametersUtil.getFullParamName("LeftRightYAxis_PROPERTY", this.getClass()), new Boolean(isLeftYAxisVisible));
		hashtable.put(SaveParametersUtil.getFullParamName("TimeFrame_PROPERTY", this.getClass()), new Byte(frameSelected));
		hashtable.put(SaveParametersUtil.getFullParamName("FrameIntervalDefault_PROPERTY", this.getClass()), new Integer(((DefaultOpenWindow)defaultOpenWindowCombo.getSelectedItem()).getArrayIndex()));
		hashtable.put(SaveParametersUtil.getFullParamName("RendererType_PROPERTY", this.getClass()), new Integer(redererManager.getActiveRendererType()));
		hashtable.put(SaveParametersUtil.getFullParamName("ChartHeader_PROPERTY", this.getClass()), new Boolean(interactorsManager.getHeadersActive()));
		// Saves the left edge of the current view; setFirstTickTime starts there after a reload.
		hashtable.put(SaveParametersUtil.getFullParamName("VisibleMinDefault_PROPERTY", this.getClass()), new Double(mainChart.getXAxis().getVisibleMin()));
		hashtable.put(SaveParametersUtil.getFullParamName("CHARTS_AXIS_COLOR", this.getClass()), getChartsAxisColor());		
		hashtable.put(SaveParametersUtil.getFullParamName("FRAMEDCHART_BACKGROUND", this.getClass()), getChartsBackground());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_UP", this.getClass()), getPlotForegroundColorUp());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_DOWN", this.getClass()), getPlotForegroundColorDown());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_UP", this.getClass()), getPlotOutlineColorUp());
		hashtable.put(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_DOWN", this.getClass()), getPlotOutlineColorDown());
		hashtable.put(SaveParametersUtil.getFullParamName("ANNOTATION_COLOR_PROPERTY", this.getClass()), getAnnotationColor());
		hashtable.put(SaveParametersUtil.getFullParamName("MultiSplitDividers_PROPERTY", this.getClass()), multiSplitPane.getDividerLocations());
		hashtable.put(SaveParametersUtil.getFullParamName("RESTRICTED_VIEW_PROPERTY", this.getClass()), getViewBoundaries());
		hashtable.put(SaveParametersUtil.getFullParamName(" VIEW_FINEDER_PROPERTY", this.getClass()), crossVisualizer.getLinesColor());
		hashtable.put(SaveParametersUtil.getFullParamName("MULTISPLITPANE_SIZE", this.getClass()), multiSplitPane.getSize());
		hashtable.put(SaveParametersUtil.getFullParamName("Y_AXIS_TRANSFORMER", this.getClass()), new Integer(getYAxisTransformer()));
		hashtable.put(SaveParametersUtil.getFullParamName("X_GRID_COLOR", this.getClass()), getXGridColor());
		hashtable.put(SaveParametersUtil.getFullParamName("Y_GRID_COLOR", this.getClass()), getYGridColor());
		hashtable.put(SaveParametersUtil.getFullParamName("DrawCross_PROPERTY", this.getClass()), new Boolean(getDrawCrossTooltip()));
		hashtable.put(SaveParametersUtil.getFullParamName("ShowCross_PROPERTY", this.getClass()), new Boolean(getShowCross()));
		
	}


	private void setInternalProperties(Hashtable hashtable) {
		if(log.isLoggingDebug()) log.logDebug(this, "setInternalProperties");
		
		// Old saves are normalised by CompatibleWithPast.purge before any key is read.
		CompatibleWithPast.purge(hashtable, this.getClass());
		
		Object value;
		// proprieta' interne
		value = hashtable.get(SaveParametersUtil.getFullParamName("RefPriceVisible_PROPERTY", this.getClass()));
		if(value != null) setRefPriceVisible(((Boolean)value).booleanValue());	
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("XGridVisible_PROPERTY", this.getClass()));
		if(value != null) setXGridVisible(((Boolean)value).booleanValue());	

		value = hashtable.get(SaveParametersUtil.getFullParamName("YGridVisible_PROPERTY", this.getClass()));
		if(value != null) {
			
			// A Y grid flag saved without the Few flag is treated as off.
			Object valueFew = hashtable.get(SaveParametersUtil.getFullParamName("YGridVisibleFew_PROPERTY", this.getClass()));
			if(valueFew != null) visibleFew = ((Boolean)valueFew).booleanValue();
			else value = false; // vecchi salvataggi lasciati con Y Grid Visible troppo grandi 
				
			setYGridVisible(((Boolean)value).booleanValue());
		}
		value = hashtable.get(SaveParametersUtil.getFullParamName("FrameIntervalDefault_PROPERTY", this.getClass()));
		// The range index is only stored here; it takes effect in the setFrequency call below.
		if(value != null){
			frameIntervalDefaultSetFromProperties=true;
			defaultOpenWindowIndexSetFromProperties= ((Integer)value).intValue();
		}

		// settare il TIME_FRAME_PROPERTY dopo il FrameIntervalDefaultProperty
		value = hashtable.get(SaveParametersUtil.getFullParamName("TimeFrame_PROPERTY", this.getClass()));
		// Without a Version key the stored code is remapped: 0 and 1 stay, 2 and 3 move up by 1, 4
		// and above by 2, so an old 3 becomes 4 and an old 5 becomes 7.
		if(value != null){
			byte freq = ((Byte)value).byteValue();
			if(hashtable.get(SaveParametersUtil.getFullParamName("Version_PROPERTY", this.getClass())) != null) {
				// "new save" mode when the version property exists
				if (log.isLoggingDebug()) log.logDebug(this, "New save");
				// nuovo salvataggio
				// quello salvato era giusto
				setFrequency(freq);
			} else {
				
				// vecchio salvataggio
				if (freq < 2) {
					// era giusto uguale
					setFrequency(freq);
				} else if (freq < 4) {
					// avevamo l'infragiornaliero, che e' slittato di uno in poi
					setFrequency((new Integer(freq + 1)).byteValue());
				} else {
					// avevamo weekly e monthly che slittano di 2 in poi
					setFrequency((new Integer(freq + 2)).byteValue());
				}
			}
			
		}
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("RendererType_PROPERTY", this.getClass()));
		if(value != null) setRendererType(((Integer)value).intValue());		

		value = hashtable.get(SaveParametersUtil.getFullParamName("ChartHeader_PROPERTY", this.getClass()));
		if(value != null) setHeadersActive(((Boolean)value).booleanValue());

		value = hashtable.get(SaveParametersUtil.getFullParamName("VisibleMinDefault_PROPERTY", this.getClass()));
		if(value != null) visibleMinProperty =((Double)value).doubleValue();
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("CHARTS_AXIS_COLOR", this.getClass()));
		if(value != null) setChartsAxisColor((Color)value);

		value = hashtable.get(SaveParametersUtil.getFullParamName("FRAMEDCHART_BACKGROUND", this.getClass()));
		if(value != null) setChartsBackground((Color)value);

		value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_UP", this.getClass()));
		// Newer saves carry PLOT_OUTLINE_UP and keep both up colours; older ones used
		// PLOT_FOREGROUND_UP as the outline and get the chart background as fill.
		if (value != null) {
			// nuovo salvataggio
			setPlotOutlineColorUp((Color)value);
			
			value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_UP", this.getClass()));
			if(value != null) setPlotForegroundColorUp((Color)value);
		} else {
			// vecchio salvataggio
			
			value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_UP", this.getClass()));
			if(value != null) {
				setPlotOutlineColorUp((Color)value);
			}
			setPlotForegroundColorUp(getChartsBackground());
		}

		value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_FOREGROUND_DOWN", this.getClass()));
		if(value != null) setPlotForegroundColorDown((Color)value);

		value = hashtable.get(SaveParametersUtil.getFullParamName("PLOT_OUTLINE_DOWN", this.getClass()));
		// With no stored down outline, it copies the down fill colour.
		if (value != null) {
			// nuovo salvataggio
			setPlotOutlineColorDown((Color)value); 
		} else {
			setPlotOutlineColorDown(getPlotForegroundColorDown());
		}
			
		value = hashtable.get(SaveParametersUtil.getFullParamName("ANNOTATION_COLOR_PROPERTY", this.getClass()));
		if(value != null) setAnnotationColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("MultiSplitDividers_PROPERTY", this.getClass()));
		// Divider locations are applied at the pane's current height and also stored, so setSeries
		// can apply them again after indicators are rebuilt.
		if(value != null){
				if (log.isLoggingDebug()) log.logDebug(this, "Configuring multisplit pane with parent height " + multiSplitPane.getHeight());
				configureMultiSplitPane((Double[])value,multiSplitPane.getHeight());
				multiSplitPane.setValoriLoc((Double[])value);
		}
			
		value = hashtable.get(SaveParametersUtil.getFullParamName("RESTRICTED_VIEW_PROPERTY", this.getClass()));
		// Restoring view boundaries does not start a new request, since reload is false.
		if(value != null) setViewBoundaries((ViewBoundaries)value,false);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName(" VIEW_FINEDER_PROPERTY", this.getClass()));
		if(value != null) crossVisualizer.setLinesColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("Y_AXIS_TRANSFORMER", this.getClass()));
		if(value != null) setYAxisTransformer(((Integer)value).intValue());
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("X_GRID_COLOR", this.getClass()));
		if(value != null) setXGridColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("Y_GRID_COLOR", this.getClass()));
		if(value != null) setYGridColor((Color)value);
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("DrawCross_PROPERTY", this.getClass()));
		if(value != null) setDrawCrossTooltip(((Boolean)value).booleanValue());
		
		value = hashtable.get(SaveParametersUtil.getFullParamName("ShowCross_PROPERTY", this.getClass()));
		// The button is set first because getShowCross reads the button.
		if(value != null) {
			crossButton.setSelected(((Boolean)value).booleanValue());
			setShowCross(((Boolean)value).booleanValue());
		}
	}
	
	// imposta i dividers in base all'altezza, se maggiore di zero,
	// altrimenti senza altezza; poi adegua il ridimensionamento dell'asse Y inferiore
	private void configureMultiSplitPane(Double[] value, int height) {
		
		
		// A zero height, before layout, applies the fractions without a height.
		if (height > 0) {
			multiSplitPane.setDividerLocations(value,height);
		} else {
			multiSplitPane.setDividerLocations(value);
		}
		multiSplitPane.invalidate();
		revalidate();
		
		adjustLowerYResizing(true);
	}

	public void setNewProperty(Hashtable hashtable) {
		setNewProperty(hashtable, false);
	}
	/**
	 * Set during setNewProperty so the next setSeries rebuilds the indicator menu, reapplies
	 * drawings and the divider layout, then clears it; otherwise setSeries only refreshes the
	 * indicator interactors.
	 */
	boolean recreateParameter = false;
	/**
	 * Stores the Hashtable and flag for that deferred step, then runs the restore on the event
	 * thread, waiting when called from another thread; errors there are only printed.
	 */
	public void setNewProperty(final Hashtable hashtable, final boolean isTemplate) {
		if (log.isLoggingDebug()) log.logDebug(this, "setNewProperty");
		this.hashtable = hashtable;
		this.isTemplate = isTemplate;
		try {
			Runnable setParameterExecutor = new Runnable() {
				public void run() {

					// Si recuperano le dimensioni del container se vengono scritte
					// nelle properties
					Object value = hashtable.get(SaveParametersUtil.getFullParamName("MULTISPLITPANE_SIZE", FramedChart.this.getClass()));
					if(value != null){
						multiSplitPane.setSize((Dimension)value);
					}

					// The loading message covers the chart while its state is rebuilt.
					messageLabel.setText("Caricamento configurazione in corso...");
					if (!messageLabel.isVisible()) {
						remove(multiSplitPane);
						add(messageLabel, BorderLayout.CENTER);
						messageLabel.setVisible(true);
					}
					revalidate();
					// Cancellare tutti gli indicatori tecnici
					cleanTechnicalAction();

					// Indicators are removed before the interactors take the new parameters, so no
					// old indicator survives the restore.
					interactorsManager.setParameters(hashtable);

					// Raised before the internal properties so that the next setSeries finishes
					// the restore.
					recreateParameter = true;
					setInternalProperties(hashtable);

					drawingManager.setParameters(hashtable, isTemplate);

				}
			};
			
			if (!EventQueue.isDispatchThread()) {
				SwingUtilities.invokeAndWait(setParameterExecutor);
			}else {
				setParameterExecutor.run();
			}
			
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Builds a fresh indicator menu from the interactors' current list and puts it on the toolbar
	 * button.
	 */
	private void recreateTechicalAction() {
		indicatorsMenu = new JPopupMenu();
		createTechnicalAction();
		techIndicatorsButton.setJPopupMenu(indicatorsMenu);
	}

	/**
	 * Removes every main-chart and lower-chart indicator with the remove flag set.
	 */
	private void cleanTechnicalAction() {
		List list = interactorsManager.getPrimaryTechnicalIndicator();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			removeTechnicalIndicator((TechnicalIndicator)iter.next(),true);
		}
		
		list = interactorsManager.getSecondaryTechnicalIndicator();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			removeTechnicalIndicator((TechnicalIndicator)iter.next(),true);
		}
	}
	
	/**
	 * The size read first is applied again after the layout change.
	 */
	public void setToolbarVisible(boolean isVisible) {
		Dimension d = getSize();
		isToolbarVisible=isVisible;
		if (isVisible) {
			add(toolBar,BorderLayout.NORTH);
			add(drawingToolbar,BorderLayout.WEST);
			revalidate();
		} else {
			remove(toolBar);
			remove(drawingToolbar);
			revalidate();
		}
		setSize(d);
	}

	public void axisChanged(AxisChangeEvent evt) {
	}

	/**
	 * Hides minor Y ticks when the sub-step is finer than the minimum tick: tick 0.01 with
	 * sub-step 0.005 hides them. It casts to IlvDefaultStepsDefinition, the type createMainChart
	 * sets.
	 */
	public void axisRangeChanged(AxisRangeEvent evt) {
		
		yScale = mainChart.getYScale(getActiveYAxis());
		IlvDefaultStepsDefinition yStepDefinition = (IlvDefaultStepsDefinition)yScale.getStepsDefinition();
		if (yStepDefinition.getSubStepUnit()<minimumTick){
			yScale.setMinorTickVisible(false);
		} else {
			yScale.setMinorTickVisible(true);
		}

		adjustXLabel();
	}

    /**
     * Sets the minor Y lines to hidden in every case except grid on with yScale still null, when
     * it does nothing.
     */
    private void autoYGridMinorLineVisible(IlvGrid yGrid) {
		if(isYGridVisible()){
			if (yScale!=null){
				yGrid.setMinorLineVisible(false);
			}
		} else yGrid.setMinorLineVisible(false);
	}
    // adegua il numero di divisioni in ore sull'asse x (nel caso in cui sia impostato la modalita' TICK BY TICK)
	private void adjustTbXLabel() {
		
		xScale = mainChart.getXScale();
		
		double xVisibleRangeLength=mainChart.getXAxis().getVisibleRange().getLength();
		
		// Above an hour the scale steps by whole hours; below, the span is cut into eight steps,
		// so a 30-minute view gets 225,000 ms steps, and under a minute seconds are shown.
		if (xVisibleRangeLength > 1000*60*60) {
			IlvTimeStepsDefinition defHour2 = new IlvTimeStepsDefinition();
			defHour2.setUnit(IlvTimeUnit.HOUR);
			xScale.setStepsDefinition(defHour2);
			xScale.setLabelFormat(labelFormatMinute);
		} else {
			double newStepUnit = xVisibleRangeLength/8;
			xScale.setStepUnit(new Double(newStepUnit), new Double(0));
			xScale.setMinorTickVisible(false);
			if (xVisibleRangeLength<60000) {
				xScale.setLabelFormat(labelFormatSecond);
			} else {
				xScale.setLabelFormat(labelFormatMinute);
			}
		}
	}
	
	// Personalizzazione del formato della label Sull'asse X
	void adjustXLabel() {
		// Does nothing before a series exists; frequency 0 takes the tick-by-tick path.
		if (series==null) return;
		if (series.getFrequency() == 0) {
			adjustTbXLabel();
			return;
		}
		xScale = mainChart.getXScale();
		double xVisibleRangeLength=mainChart.getXAxis().getVisibleRange().getLength();
		
		// aggiusto la lunghezza del range di visualizzazione togliendo
		// i gap interamente contenuti nel range visibile
		IlvDataInterval xVisibleRange = mainChart.getXAxis().getVisibleRange();
		// Gaps lying wholly inside the view are subtracted so the format follows trading time: a
		// 3-day view with two 16-hour gaps counts as 40 hours.
		BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer)mainChart.getXAxis().getTransformer();
		double[] ranges = trans.getRanges();
		double gapMin = ranges[0];
		// ranges[0] is the start time; each gap starts after the previous entries, and its length
		// is the odd entry that is subtracted.
		for (int i =0 ; i<ranges.length; i+=2) {
			if (i != 0) gapMin += ranges[i-1] + ranges[i];
			IlvDataInterval gapInterval = new IlvDataInterval(gapMin, gapMin + ranges[i+1]);
			if (xVisibleRange.contains(gapInterval)) {
				xVisibleRangeLength -= ranges[i+1];
			}
		}
		
		// Over 30 days uses monthly steps; over a day uses day, week or month units depending on
		// frameSelected; over an hour uses market hours; otherwise market minutes. Only the two
		// intraday cases allow session-close markers.
		if (xVisibleRangeLength > 1000L  *60*60*24*30) {
			// mensile/settimanale
			isRightTimeFrame = false;
			setCloseTimeIndicatorVisible(false);
			IlvTimeStepsDefinition defDay = new IlvTimeStepsDefinition();
			defDay.setUnit(IlvTimeUnit.MONTH);
			xScale.setStepsDefinition(defDay);
			xScale.setLabelFormat(labelFormatDay);
		} else if (xVisibleRangeLength > 1000*60*60*24     ) {
			// incrementale settimanale/giornaliero
			isRightTimeFrame = false;
			setCloseTimeIndicatorVisible(false);
			IlvTimeStepsDefinition defDay = new IlvTimeStepsDefinition();
			// Codes 11 and 10 select month and market-week steps; any other code gets market days.
			if (frameSelected == 11) {
				defDay.setUnit(IlvTimeUnit.MONTH);
			} else if (frameSelected == 10) {
				defDay.setUnit(marketWeekUnit);
				
			} else {
				defDay.setUnit(marketDayUnit);
			}
			xScale.setStepsDefinition(defDay);
			xScale.setLabelFormat(labelFormatHour);
		} else if (xVisibleRangeLength > 1000*60*60      ) {
			isRightTimeFrame = true;
			setCloseTimeIndicatorVisible(true);
			IlvTimeStepsDefinition defHour = new IlvTimeStepsDefinition();
			defHour.setUnit(marketHourUnit);
			xScale.setStepsDefinition(defHour);
			xScale.setLabelFormat(labelFormatMinute);
		} else {
			isRightTimeFrame = true;
			setCloseTimeIndicatorVisible(true);
			IlvTimeStepsDefinition defMin = new IlvTimeStepsDefinition();
			defMin.setUnit(marketMinuteUnit);
			xScale.setStepsDefinition(defMin);
			xScale.setMinorTickVisible(false);
			if (xVisibleRangeLength<60000) {
				xScale.setLabelFormat(labelFormatSecond);
			} else {
				xScale.setLabelFormat(labelFormatMinute);
			}
		}
	}

	/**
	 * Frame 11 gets MM/yyyy, 10 and 9 get dd/MM, and every other code, listed or not, gets the
	 * seconds format.
	 */
	public LabelFormat getPrintFormat()
	{
		if(frameSelected == 11)
			return labelFormatDay;

		else if(frameSelected == 10)
			return labelFormatHour;

		else if(frameSelected == 9)
			return labelFormatHour;

		else if(frameSelected == 8)
			return labelFormatSecond;
		
		else if(frameSelected == 7)
			return labelFormatSecond;
		
		else if(frameSelected == 6)
			return labelFormatSecond;

		else if(frameSelected == 4)
			return labelFormatSecond;

		else if(frameSelected == 3)
			return labelFormatSecond;

		return labelFormatSecond;
	}

	/**
	 * -9999.0 means no value and leaves the panel as it is.
	 */
	@Override
	public void setPercentageChange(double percChange){
		if(percChange != -9999.0)
			quoteDisplayPanel.setRatio(percChange);
	}

	/**
	 * Passes the buffered price and volume to stockDataFramed.updateCloseDataSet, then refits y if
	 * auto fitting is on.
	 */
	@Override
	public void updateCandle(){
		stockDataFramed.updateCloseDataSet(updatePrice, updateVolume);
		adjustYResizing();
	}

	/**
	 * Records the candle time, which saveLastTick uses, and hands it with the buffered values to
	 * stockDataFramed.createNewCandle.
	 */
	@Override
	public void createNewCandle(double lastCandleTime){
		if(log.isLoggingDebug()) log.logDebug(this, "create New Candle");
		this.lastCandleTime = lastCandleTime;
		stockDataFramed.createNewCandle(lastCandleTime, updatePrice, updateVolume);
	}

	/**
	 * Handles one stock tick: updates the quote panel, trend, annotation and reference price,
	 * buffers price and volume, then lets the UpdateChecker decide on candle work.
	 */
	private void internalUpdate(Column[] cols, double[] values){

		// A failure while building the debug line is swallowed, so logging cannot stop the update.
		try{
			if(log.isLoggingDebug()) log.logDebug(this, "Price = "+values[1]);
		}
		catch (Exception e) {
			// DEBUG only
		}

		// Columns are looked up by name on every tick; each named column must be present, or
		// getIndex is called on a missing result.
		double tickTime = values[Column.findColumn(cols, "TIME").getIndex()];


		//aggiornamento percentage change
		double percentageChange = values[Column.findColumn(cols, "PERCENTAGECHANGE").getIndex()];
		double currentPrice = values[Column.findColumn(cols, "PRICE").getIndex()];
		double bidPrice =  values[Column.findColumn(cols, "BID").getIndex()];
		double askPrice =  values[Column.findColumn(cols, "ASK").getIndex()];

		quoteDisplayPanel.setLastTickPrice(currentPrice);

		// -9999.0 marks a missing field, which leaves the panel's previous figure.
		if(percentageChange != -9999.0)
			quoteDisplayPanel.setRatio(percentageChange);

		if(bidPrice != -9999.0)
			quoteDisplayPanel.setBid(bidPrice);

		if(askPrice != -9999.0)
			quoteDisplayPanel.setAsk(askPrice);

		double currentPrice_;

		// Only positive prices move the trend (2 up, 0 down, 1 flat), lastPrice and the last-price
		// annotation; a flat tick also sets the tracer image ratio to 1.
		if(currentPrice > 0.0){
			currentPrice_ = currentPrice;
			if(lastPrice < currentPrice_){
				//UP
				quoteDisplayPanel.setTrend(2);
			}
			else if(lastPrice > currentPrice_){
				quoteDisplayPanel.setTrend(0);
			}
			else {
				quoteDisplayPanel.setTrend(1);
				crossVisualizer.setImageRatio(1);
			}


			lastPrice = currentPrice_;

			lastPriceAnnotation.setValue(currentPrice_);

		}


		// FINE aggiornamento percentage change

		double volume = values[Column.findColumn(cols, "VOLUME").getIndex()];

		//aggiornamento reference price
		double refPrice = values[Column.findColumn(cols, "REFERENCEPRICE").getIndex()];

		// A positive reference price is passed as subscribed, so it is accepted.
		if(refPrice > 0.0){
			setRefPriceValue(refPrice, true);
		}

		// FINE aggiornamento reference price


		updatePrice = currentPrice;
		// Buffered before checkUpdate; updateCandle and createNewCandle read these fields.
		updateVolume = volume;

		// When the check passes, the view follows the last candle, and y is refit only if the
		// price left the visible range.
		if(updateChecker.checkUpdate(tickTime)){
			saveLastTick(lastCandleTime);
			if(mainChart.getYAxis(getActiveYAxis()).getVisibleRange().isOutside(currentPrice)){
				adjustYResizing();
			}
		}


		// In tick-by-tick mode a repaint is requested between the screen points of the previous
		// and current last tick, then the previous one moves forward.
		if(series.getFrequency() == 0)
		{
			Point pointI = mainChart.getXScale().toPoint(lastTValTemp);
			Point pointF = mainChart.getXScale().toPoint(lastTickXValue);
			mainChart.getChartArea().getChart().repaint(pointI.x,pointI.y,pointF.x,pointF.y);
			lastTValTemp = lastTickXValue;
		}

		adjustLowerYResizingVolume();

	}

	private void internalForexUpdate(Column[] cols, double[] values){

		if(log.isLoggingDebug()) log.logDebug(this, "internalForexUpdate");

		double forexTickTime = values[Column.findColumn(cols, "BIDASK_TIME").getIndex()];


		double percentageChange = values[Column.findColumn(cols, "PERCENTAGECHANGE").getIndex()];

		double ask = values[Column.findColumn(cols, "ASK").getIndex()];
		double bid = values[Column.findColumn(cols, "BID").getIndex()];
		// The bid is rounded to the tick precision through fact unless fact is still the sentinel
		// or 0: bid 1.234567 with fact 10,000 gives 1.2346.
		double temp = bid;
		if((fact != -9999.0) && (fact != 0.0))
		{
			temp = temp * fact;
			double temp2 = (double)Math.round(temp);
			temp = temp2/fact;
		}


		// Each forex tick first sets the ratio and the reference price to 0; a present percentage
		// replaces the ratio below.
		quoteDisplayPanel.setRatio(0);

		setRefPriceValue(0, true);

		if(bid != -9999.0)
			quoteDisplayPanel.setBid(bid);

		if(ask != -9999.0)
			quoteDisplayPanel.setAsk(ask);

		// The rounded bid is the plotted price; bid and ask go to the panel unrounded.
		double currentPrice_ = temp;
		
		quoteDisplayPanel.setLastTickPrice(currentPrice_);

		if(percentageChange != -9999.0)
			quoteDisplayPanel.setRatio(percentageChange);

		if(currentPrice_ > 0.0){
			if(lastPrice < currentPrice_){
				//UP
				quoteDisplayPanel.setTrend(2);

			}
			else if(lastPrice > currentPrice_){
				quoteDisplayPanel.setTrend(0);

			}
			else {
				quoteDisplayPanel.setTrend(1);
				crossVisualizer.setImageRatio(1);

			}

			lastPrice = currentPrice_;

			lastPriceAnnotation.setValue(currentPrice_);
		}

		// FINE aggiornamento percentage change

		double volume = values[Column.findColumn(cols, "VOLUME").getIndex()];

		//aggiornamento reference price
		double refPrice = values[Column.findColumn(cols, "REFERENCEPRICE").getIndex()];

		if(refPrice > 0.0){
			if(log.isLoggingDebug()) log.logDebug(this, "Received referencePrice "+refPrice);
			setRefPriceValue(refPrice, true);
		}

		// FINE aggiornamento reference price

		updatePrice = currentPrice_;
		// A missing volume counts as 0 here.
		updateVolume = (volume == -9999.0 ? 0.0 : volume);

		if(updateChecker.checkUpdate(forexTickTime)){
			saveLastTick(lastCandleTime);
			if(mainChart.getYAxis(getActiveYAxis()).getVisibleRange().isOutside(currentPrice_)){
				adjustYResizing();
			}
		}


		adjustLowerYResizingVolume();

	}

	/**
	 * Routes by the isForex flag copied from the request.
	 */
	@Override
	public void addData(Column[] c, double[] values) throws IWException {
		if(isForex)
			internalForexUpdate(c, values);
		else
			internalUpdate(c, values);
	}

	/**
	 * Applies each row in order through the same per-tick path.
	 */
	@Override
	public void addData(Column[] c, double[][] values) throws IWException {

		if(log.isLoggingDebug()) log.logDebug(this,"addData, Received pointsValues array of length = "+values.length );

		for(int ii = 0; ii < values.length; ii++){
			if(isForex)
				internalForexUpdate(c, values[ii]);
			else
				internalUpdate(c, values[ii]);
		}

	}

	/**
	 * Loads a full series: trims and cleans the points, builds the x transformer, fills the data
	 * sets, sets the y data range and the first visible window.
	 */
	@Override
	public void setSeries(Series series) throws IWException {

		if(log.isLoggingInfo()) log.logInfo(this,"Set Series, received series to FramedChart "+hashCode()+" : "+series );

		// The series and update checker are set first, because even an empty series needs them for
		// the axis transformer.
		this.series = series;

		updateChecker.setSeries(series);

		isEmptySeries = false;

		// No points: shows the message and builds the transformer from the next market close, so
		// the axis still extends ahead.
		if(isEmptySeries(series)){
			isEmptySeries = true;
			if(log.isLoggingInfo())log.logInfo(this,"data not available");
			if(!messageLabel.isVisible()){
				remove(multiSplitPane);
				add(messageLabel,BorderLayout.CENTER);
				messageLabel.setVisible(true);
			}
			messageLabel.setText("Data not available");
			revalidate();

			long firstCloseTime = MarketCalendarUtil.getFreqBasedMarketClosing(this.marketCalendar, this.calendar, System.currentTimeMillis(), (int) this.frameTime, true, 0);

			// Frequencies 11, 10 and 9 use the month, week and day builders; every other frequency
			// uses createDataAndGap.
			if(series.getFrequency() == 11){
				double[] firstCandleTime = new double[1];
				firstCandleTime[0] = firstCloseTime;
				dataAndGapD = createDataAndGapMonthFrame(firstCandleTime);
			}
			else if(series.getFrequency() == 10) {
				double[] firstCandleTime = new double[1];
				firstCandleTime[0] = firstCloseTime;
				dataAndGapD = createDataAndGapWeekFrame(firstCandleTime);
			}
			else if(series.getFrequency() == 9)
				dataAndGapD = createDataAndGapDayFrame(System.currentTimeMillis());
			else
				dataAndGapD = createDataAndGap(firstCloseTime);

			setAxisTransformer(dataAndGapD,0);

			return;
		}
		
		double[][] pointsValues = series.getPointsValues();

		// delayed instruments drop their most recent candles, depending on frequency
		int candeleInMeno = 0;
		// Delayed instruments hide the newest points: 1 for codes 7-13, 2 for 5-6, 3 for 16-18, 4
		// for 4 and 15, 5 for 14, 7 for 3, 10 for 2, 20 for 1, none otherwise.
		if(isDelayInstrument){
			if((series.getFrequency() == 11) ||
					(series.getFrequency() == 10) ||
					(series.getFrequency() == 9) ||
					(series.getFrequency() == 13) ||
					(series.getFrequency() == 12) ||
					(series.getFrequency() == 8) ||
					(series.getFrequency() == 7)
			) candeleInMeno = 1;
			else if(series.getFrequency() == 6) candeleInMeno = 2;
			else if(series.getFrequency() == 5) candeleInMeno = 2;
			else if(series.getFrequency() == 18) candeleInMeno = 3;
			else if(series.getFrequency() == 17) candeleInMeno = 3;
			else if(series.getFrequency() == 16) candeleInMeno = 3;
			else if(series.getFrequency() == 15) candeleInMeno = 4;
			else if(series.getFrequency() == 4) candeleInMeno = 4;
			else if(series.getFrequency() == 14) candeleInMeno = 5;
			else if(series.getFrequency() == 3) candeleInMeno = 7;
			else if(series.getFrequency() == 2) candeleInMeno = 10;
			else if(series.getFrequency() == 1) candeleInMeno = 20;

		}
		int validPointsLen = pointsValues.length - candeleInMeno;
		Column[]  columns = series.getColumns();
		int timeIndex = Column.findColumn(columns, "TIME").getIndex();
		int closeIndex = Column.findColumn(columns, "CLOSE").getIndex();
		int highIndex = Column.findColumn(columns, "HIGH").getIndex();
		int lowIndex = Column.findColumn(columns, "LOW").getIndex();
		int openIndex = Column.findColumn(columns, "OPEN").getIndex();
		int volumeIndex = Column.findColumn(columns, "VOLUME").getIndex();

		double[] timeArr = new double[validPointsLen];
		double[] closeArr = new double[validPointsLen];
		double[] highArr = new double[validPointsLen];
		double[] lowArr = new double[validPointsLen];
		double[] openArr = new double[validPointsLen];
		double[] volumeArr = new double[validPointsLen];
		double[] baseAStickArr = new double[validPointsLen];
		double[] baseBStickArr = new double[validPointsLen];

		boolean[] validValuesPostion = new boolean[validPointsLen];
		boolean toPurge = false;
		int invalidValuesCounter = 0;

		for(int ii = 0; ii < validPointsLen; ii++){
			timeArr[ii] 	= pointsValues[ii][timeIndex];
			closeArr[ii] 	= pointsValues[ii][closeIndex];
			openArr[ii] 	= pointsValues[ii][openIndex];
			highArr[ii] 	= pointsValues[ii][highIndex];
			lowArr[ii] 		= pointsValues[ii][lowIndex];

			// Negative volumes are stored as 0.
			if(pointsValues[ii][volumeIndex] >= 0.0)
				volumeArr[ii] 	= pointsValues[ii][volumeIndex];
			else
				volumeArr[ii] 	= 0.0;

			// Stick bases: a rising bar (open below close) gets low then high; any other bar gets
			// high then low.
			if(openArr[ii] < closeArr[ii]){
				baseAStickArr[ii] = lowArr[ii];
				baseBStickArr[ii] = highArr[ii];
			}
			else {
				baseAStickArr[ii] = highArr[ii];
				baseBStickArr[ii] = lowArr[ii];
			}

			// Day and week points are moved to midnight; month points to the value set by
			// CalendarUtil.setCeilCalendar after the floor; others keep their time.
			calendar.setTime(new Date((long)timeArr[ii]));
			setFloorCalendar();
			if(series.getFrequency() == 9 || series.getFrequency() == 10 )
				timeArr[ii]  = calendar.getTime().getTime();
			CalendarUtil.setCeilCalendar(calendar);
			if(series.getFrequency() == 11 )
				timeArr[ii]  = calendar.getTime().getTime();

			// A close of -9999.0 marks the point for removal in the purge below.
			if(closeArr[ii] == -9999.0){
				toPurge = true;
				validValuesPostion[ii] = false;
				invalidValuesCounter++;
			}
			else validValuesPostion[ii] = true;

		}

		// The purge copies valid rows into shorter arrays in their original order, and
		// validPointsLen shrinks to match.
		if(toPurge){
			double[] tmpTimeArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpCloseArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpHighArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpLowArr 		= new double[validPointsLen-invalidValuesCounter];
			double[] tmpOpenArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpVolumeArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpbaseAStickArr = new double[validPointsLen-invalidValuesCounter];
			double[] tmpbaseBStickArr = new double[validPointsLen-invalidValuesCounter];

			int jj = 0;
			for(int ii = 0; ii < validPointsLen; ii++){
				if(validValuesPostion[ii]){
					tmpTimeArr[jj] 		= timeArr[ii];
					tmpCloseArr[jj] 	= closeArr[ii];
					tmpHighArr[jj] 		= highArr[ii];
					tmpLowArr[jj] 		= lowArr[ii];
					tmpOpenArr[jj] 		= openArr[ii];
					tmpVolumeArr[jj] 	= volumeArr[ii];
					tmpbaseAStickArr[jj] = baseAStickArr[ii];
					tmpbaseBStickArr[jj] = baseBStickArr[ii];
					jj++;
				}
			}

			timeArr 	= tmpTimeArr;
			closeArr 	= tmpCloseArr;
			highArr 	= tmpHighArr;
			lowArr 		= tmpLowArr;
			openArr 	= tmpOpenArr;
			volumeArr 	= tmpVolumeArr;
			baseAStickArr= tmpbaseAStickArr;
			baseBStickArr= tmpbaseBStickArr;


			validPointsLen = validPointsLen - invalidValuesCounter;
		}

		// spacingValue ends as the smallest gap between consecutive times and becomes the category
		// property; with one point it stays Double.MAX_VALUE.
		double spacingValue = Double.MAX_VALUE;

		Date openTimeDate = marketCalendar.getOpenTime(calendar);
		calendar.setTime(openTimeDate);

		// The default window start comes from the range combo and the current frame.
		DefaultOpenWindow defaultOpenWindow = (DefaultOpenWindow) defaultOpenWindowCombo.getSelectedItem();
		long defaultTimeToStart = defaultOpenWindow.getDefaultOpenTime(frameSelected, calendar, marketCalendar, FramedChartHelper.getDeltaFrame(frameSelected));
		int size = timeArr.length;
		double candlesIncrement = 0;

		for(int i = 0; i < size; i++){
			if(i<size-1){
				double diff = (timeArr[i+1] - timeArr[i]);
				if(diff < spacingValue) spacingValue = diff;
			}
			// Only the first series after clean sets firstDefaultCandleTime, to the first point at
			// or after the start, with 20% of the remaining points as margin: 40 points give 8,
			// plus the 1 added below. If it was already set the margin is just 1.
			if(firstDefaultCandleTime == 0){
				if(timeArr[i] >= defaultTimeToStart){
					firstDefaultCandleTime = timeArr[i];
					candlesIncrement = (double)(timeArr.length - i)*0.2;
				}
			}
		}

		Double property = new Double(spacingValue);
		candlesIncrement += 1;
		// At least one valid point must remain after the purge, since the last one is read here.
		lastPrice = closeArr[validPointsLen-1];

		lastCandleTime = timeArr[validPointsLen-1];
		updateChecker.setLastCandleTime(lastCandleTime);

		calendar.setTime(new Date((long)lastCandleTime));

		long firstCloseTime = MarketCalendarUtil.getFreqBasedMarketClosing(this.marketCalendar, this.calendar, (long)timeArr[0], (int) this.frameTime, true, 0);

		if(series.getFrequency() == 11){
			// The future extension grows to three times the margin when the margin exceeds it: a
			// margin of 60 against 50 weeks makes it 180.
			if(monthsToAddForDataAndGapDayFrame < candlesIncrement)
				monthsToAddForDataAndGapDayFrame = (int) candlesIncrement*3;
			dataAndGapD = createDataAndGapMonthFrame(timeArr);
		}
		else if(series.getFrequency() == 10) {
			if(weeksToAddForDataAndGapDayFrame < candlesIncrement)
				weeksToAddForDataAndGapDayFrame = (int) candlesIncrement*3;
			dataAndGapD = createDataAndGapWeekFrame(timeArr);
		}
		else if(series.getFrequency() == 9){
			if(daysToAddForDataAndGapDayFrame < candlesIncrement)
				daysToAddForDataAndGapDayFrame = (int) candlesIncrement*3;
			dataAndGapD = createDataAndGapDayFrame((long)timeArr[0]);
		}
		else
			dataAndGapD = createDataAndGap(firstCloseTime);



		// The transformer is installed before the data sets are replaced.
		setAxisTransformer(dataAndGapD,0);


		stockDataFramed.setHighDataSet(timeArr, highArr, timeArr.length);
		stockDataFramed.setLowDataSet(timeArr, lowArr, timeArr.length);
		stockDataFramed.setOpenDataSet(timeArr, openArr, timeArr.length);
		stockDataFramed.setCloseDataSet(timeArr, closeArr, timeArr.length);

		stockDataFramed.setVolumeDataSet(timeArr, volumeArr, timeArr.length);
		stockDataFramed.setBaseAStickDataSet(timeArr, baseAStickArr, timeArr.length);
		stockDataFramed.setBaseBStickDataSet(timeArr, baseBStickArr, timeArr.length);


		stockDataFramed.setUndelryingSeries(series);
		stockDataFramed.setCategoryProperty(property);

		interactorsManager.setCategoryProperty(property);

		// Last tick, repaint marker and right edge all start at the last point; the edge moves
		// forward by the candle margin and is capped at the x data maximum.
		lastTickXValue = timeArr[validPointsLen-1];

		lastTValTemp = (timeArr[validPointsLen-1]);

		double lastNewVisibleCandle =timeArr[validPointsLen-1] ;

		lastNewVisibleCandle = updateChecker.getNewCandleTime((int)candlesIncrement, lastNewVisibleCandle);

		IlvAxis xAxis = mainChart.getXAxis();
		if(lastNewVisibleCandle < xAxis.getDataMax())
			maxVisibleX = lastNewVisibleCandle;
		else
			maxVisibleX = xAxis.getDataMax();

		double maxHighValue = 0;
		double minLowValue = Double.MAX_VALUE;

		for(int i = 0; i < highArr.length; i++){
			if(maxHighValue < highArr[i]) maxHighValue = highArr[i];
			if(minLowValue > lowArr[i])  minLowValue = lowArr[i];
		}

		// The y data range is the high-low span widened by the span on each side: highs up to 110
		// and lows down to 100 give 90-120.
		maxYScrollBar = maxHighValue + (maxHighValue-minLowValue);
		minYScrollBar = minLowValue - (maxHighValue-minLowValue);

		mainChart.getYAxis(getActiveYAxis()).setDataRange(minYScrollBar, maxYScrollBar);

		double lastClosePrice = closeArr[closeArr.length-1];


		// A restore from setNewProperty is finished here by rebuilding the indicator menu and
		// reapplying drawings and dividers; otherwise the existing indicators are recomputed.
		if (!recreateParameter)
		{
			interactorsManager.refreshTechnicalInteractors();
		}
		else
		{
			recreateTechicalAction();
			drawingManager.setParameters(hashtable,isTemplate);
			recreateParameter = false;
			configureMultiSplitPane(multiSplitPane.getValoriLoc(),multiSplitPane.getHeight());
		}

		lastPriceAnnotation.setValue(lastClosePrice);

		// Forces a full y fit even if the user had zoomed Y.
		comingFromSetSeries = true;
		resetDataRange();
		adjustYResizing(true);

		// The chart replaces the message label once data is in.
		if(messageLabel.isVisible()){
			if(log.isLoggingDebug())log.logDebug(this, "Removing message label");
			remove(messageLabel);
			messageLabel.setVisible(false);
			add(multiSplitPane,BorderLayout.CENTER);
			multiSplitPane.invalidate();
		}

		if(isYScrollBarShown){
			adjustYScrollbar();
		}

		multiAxisSynchronizer.adjustMargins();

		getMainChart().getChartArea().revalidate();
		getMainChart().getChartArea().repaint();

		this.repaint();

	}

	/**
	 * Truncates calendar to midnight of its current day.
	 */
	private void setFloorCalendar(){
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
	}

	private double[] createDataAndGapDayFrame( long firstCandleTime ) {
		Vector dataAndGap = new Vector();
		// Half a frame is added around each data block.
		long intervalToAdd = ( long ) ( frameTime / 2 );
		double base = 0.0;
		long nextBusinessDay;
		boolean first = true;
		// Walks market days from the first candle to now plus daysToAddForDataAndGapDayFrame days;
		// only steps longer than one frame add entries, and base tracks the last such step's end.
		for( long i = firstCandleTime; i < ( System.currentTimeMillis() + daysToAddForDataAndGapDayFrame * 86400000L ); i = nextBusinessDay ) {
			nextBusinessDay = MarketCalendarUtil.addMarketDays( marketCalendar, calendar, i, 1, true );
			if ( nextBusinessDay - i > frameTime ) {
				if ( first ) {
					dataAndGap.add( new Long( i + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati + definizione/2
					first = false;
				} else {
					dataAndGap.add( new Long( i - ( long ) base + 2 * intervalToAdd ) );
				}

				dataAndGap.add( new Long( ( nextBusinessDay - i ) - 2 * intervalToAdd ) );
				base = nextBusinessDay;
			}
		}
		// The x data maximum is one market day before base.
		mainChart.getXAxis().setDataMax( MarketCalendarUtil.addMarketDays( marketCalendar, calendar, ( long ) base, -1, true ) );

		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}
		return dataAndGapD;
	}

	private double[] createDataAndGapWeekFrame( double[] candlesTime ) {
		Vector dataAndGap = new Vector();
		// intervalToAdd is 43,200,000 ms; candles at 0 and 604,800,000 give 43,200,000, then
		// 604,800,000 − 86,400,000 = 518,400,000 and 86,400,000.
		long intervalToAdd = 43200000L;

		dataAndGap.add( new Long( ( long ) candlesTime[0] + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati +
																				// definizione/2
		for( int i = 1; i < candlesTime.length; i++ ) {
			dataAndGap.add( new Long( ( ( long ) ( candlesTime[i] - candlesTime[i - 1] ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );
		}
		double lastCandleTime = candlesTime[candlesTime.length - 1];
		// Future weeks from addMarketWeeks are appended the same way, so the axis reaches past the
		// data.
		for( int i = 0; i < weeksToAddForDataAndGapDayFrame; i++ ) {
			double nextCandleTime = MarketCalendarUtil.addMarketWeeks( calendar, ( long ) lastCandleTime, 1 );
			dataAndGap.add( new Long( ( ( long ) ( nextCandleTime - lastCandleTime ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );

			lastCandleTime = nextCandleTime;
		}
		// A final 518,400,000 ms entry, equal to SIX_DAYS, is left out of the x data maximum,
		// which is the total of all other entries.
		dataAndGap.add( new Long( 518400000l ) );
		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}
		mainChart.getXAxis().setDataMax( sum - dataAndGapD[dataAndGapD.length - 1] );
		return dataAndGapD;
	}

	private double[] createDataAndGapMonthFrame( double[] candlesTime ) {
		Vector dataAndGap = new Vector();
		// Same layout as the week builder, with 259,200,000 ms around each candle and future
		// months from addMarketMonths; the same final entry is excluded from the data maximum.
		long intervalToAdd = 259200000L;

		dataAndGap.add( new Long( ( long ) candlesTime[0] + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati +
																				// definizione/2
		for( int i = 1; i < candlesTime.length; i++ ) {
			dataAndGap.add( new Long( ( ( long ) ( candlesTime[i] - candlesTime[i - 1] ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );
		}
		double lastCandleTime = candlesTime[candlesTime.length - 1];
		for( int i = 0; i < monthsToAddForDataAndGapDayFrame; i++ ) {
			double nextCandleTime = MarketCalendarUtil.addMarketMonths( calendar, ( long ) lastCandleTime, 1 );
			dataAndGap.add( new Long( ( ( long ) ( nextCandleTime - lastCandleTime ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );
			lastCandleTime = nextCandleTime;
		}
		dataAndGap.add( new Long( 518400000l ) );
		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}
		mainChart.getXAxis().setDataMax( sum - dataAndGapD[dataAndGapD.length - 1] );
		return dataAndGapD;
	}

	// builds the alternating data/gap lengths (in ms) between market openings and closings
	private double[] createDataAndGap( long firstCloseTime ) {
		Vector dataAndGap = new Vector();
		long intervalToAdd = ( long ) ( frameTime / 2 );

		// Tick-by-tick caps the x data at today's close and extends 4 hours (14,400,000 ms); bar
		// frequencies extend 15 days.
		if ( series.getFrequency() == 0 ) {
			Date closeTimeDate = marketCalendar.getCloseTime( calendar );
			mainChart.getXAxis( ).setDataMax( Long.valueOf( closeTimeDate.getTime() ).doubleValue() );
			daysToAddForDataAndGap = 60 * 60 * 1000 * 4;
		} else {
			daysToAddForDataAndGap = 86400000L * ( daysToAddForDataMax + 5 );
		}

		// The first entry is absolute: the first close plus half a frame.
		dataAndGap.add( new Long( firstCloseTime + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati + definizione/2

		int dayToAdd = 0;
		long i = 0L;
		long closeTime, openTime;
		// From each close, the next opening and the closing after it give a pair, each retried one
		// day later if not later: opening minus close less a frame, then session length plus a
		// frame. With a 60,000 ms frame, a 17:30 close and 09:00 open give 55,740,000.
		for( i = firstCloseTime; i < ( System.currentTimeMillis() + daysToAddForDataAndGap ); i = closeTime ) {
			openTime = MarketCalendarUtil.getFreqBasedMarketOpening( marketCalendar, calendar, i, ( int ) frameTime, true, dayToAdd );

			if ( openTime <= i ) {
				openTime = MarketCalendarUtil.getFreqBasedMarketOpening( marketCalendar, calendar, i, ( int ) frameTime, true, dayToAdd + 1 );
			}

			closeTime = MarketCalendarUtil.getFreqBasedMarketClosing( marketCalendar, calendar, openTime, ( int ) frameTime, true, 0 );

			if ( closeTime <= openTime ) {
				closeTime = MarketCalendarUtil.getFreqBasedMarketClosing( marketCalendar, calendar, openTime, ( int ) frameTime, true, 1 );
			}
			dataAndGap.add( new Long( ( openTime - i ) - 2 * intervalToAdd ) );
			dataAndGap.add( new Long( ( closeTime - openTime ) + 2 * intervalToAdd ) );
		}
		// The last entry is the distance to the opening after the final close, with no frame
		// adjustment.
		openTime = MarketCalendarUtil.getFreqBasedMarketOpening( marketCalendar, calendar, i, ( int ) frameTime, true, 1 );

		dataAndGap.add( new Long( openTime - i ) );
		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}

		return dataAndGapD;
	}

	/**
	 * Also registers on the toolbar and on each lower chart that exists at call time.
	 */
	public void addMouseListener( final MouseListener listener ) {
		super.addMouseListener( listener );
		toolBar.addMouseListener( listener );
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while( iter.hasNext() ) {
			TechnicalIndicator ti = ( TechnicalIndicator ) iter.next();
			IlvChart chart = ti.getChart();
			if ( chart != null ) {
				chart.addMouseListener( listener );
			}
		}
	}

	/**
	 * Mirror of addMouseListener over the same components.
	 */
	public void removeMouseListener( final MouseListener listener ) {
		super.removeMouseListener( listener );
		toolBar.removeMouseListener( listener );
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while( iter.hasNext() ) {
			TechnicalIndicator ti = ( TechnicalIndicator ) iter.next();
			IlvChart chart = ti.getChart();
			if ( chart != null ) {
				chart.removeMouseListener( listener );
			}
		}
	}

	/**
	 * Disposes the chart's scalable-font manager if there is one and detaches the horizontal
	 * scrollbar model from the chart.
	 */
	public void destroy() {
		IlvScalableFontManager manager = IlvScalableFontManager.getFontManager( mainChart );
		if ( manager != null ) {
			manager.dispose();
		}
		mainChart.detachBoundedModel( sb.getModel() );
	}

	

	public void clean() {
		// Resets all per-request state on the event thread, waiting when called elsewhere, so the
		// next request starts from a blank chart.
		Runnable run = new Runnable( ) {
			public void run() {
				log.logInfo( this, "cleaning framed chart" );

				if ( crossButton.isSelected() ) {
					if( log.isLoggingDebug() )log.logDebug( this, "disabling  position tracer dispatcher" );
					interactorsManager.setPostionIndicatorActive( false );
				}
				// Auto y fitting is restored unless the vertical scrollbar from a Y zoom is still
				// shown.
				if ( !isYScrollBarShown ){
					autoYResizing = true;
				}
				messageLabel.setVisible( false );
				remove( messageLabel );
				// Both the message label and the chart pane leave the layout; fillChartRequest or
				// showMessage puts the label back.
				remove( multiSplitPane );

				// The future extensions go back to 150 days, 50 weeks and 24 months.
				daysToAddForDataAndGapDayFrame = 150;
				weeksToAddForDataAndGapDayFrame = 50;
				monthsToAddForDataAndGapDayFrame = 24;
				// Zeroing firstDefaultCandleTime lets the next setSeries pick a new first visible
				// candle.
				firstDefaultCandleTime = 0;
				lastTickXValue = 0D;
				isLastTickXValueVisible = true;
				quoteDisplayPanel.cleanLastTickPrice();
				quoteDisplayPanel.cleanBid();
				quoteDisplayPanel.cleanAsk();
				lastCandleTime = 0D;

				// A null series makes actionPerformed and adjustXLabel ignore input until the next
				// setSeries.
				series = null;
				isFirstZoomY = true;
				// -1 disables the Y zoom data-range restore until a new series.
				maxYScrollBar = -1D;
				minYScrollBar = -1D;
				stockDataFramed.regenerateDataSource();
				refPriceSet = false;// imposto a false il refPriceSet
				refPriceButton.setEnabled( false );
				setRefPriceVisible( false );
				// Decorations are removed only if still attached, then nulled so they are built
				// again on demand.
				if( refPriceIndicator != null ) {
					List decorations = mainChart.getDecorations();
					if ( decorations.indexOf( refPriceIndicator ) != -1 ){
						mainChart.removeDecoration( refPriceIndicator );
					}
					refPriceIndicator = null;
				}

				if( closeTimeIndicator != null ) {
					List decorations = mainChart.getDecorations();
					for( int indicatorIndex = 0; indicatorIndex < closeTimeIndicator.length; indicatorIndex++ ) {
						if ( decorations.indexOf( closeTimeIndicator[indicatorIndex] ) != -1 ){
							mainChart.removeDecoration( closeTimeIndicator[indicatorIndex] );
						}
					}
					closeTimeIndicator = null;
				}
				isWorking = false;
				
				redererManager.resetRenderers();
				interactorsManager.reinstallTechnicalInteractors();
				drawingManager.changeDrawStyle( "NONE_STYLE" );
				// User drawings survive only a frequency change.
				if ( !timeFrameChanged ){
					drawingManager.eraseAllDecorations();
				}
				timeFrameChanged = false;
				// A new annotation and fresh interactors are installed on the main chart.
				createAnnotation( getMainChart() );
                interactorsManager.addAutoZoomInteractor( getMainChart(), null );
                interactorsManager.addPositionTracerInteractor( getMainChart() );
				
				revalidate();
				mainChart.getChartArea().repaint();
			}
		};
		if ( ! SwingUtilities.isEventDispatchThread() ) {
			try {
				SwingUtilities.invokeAndWait( run );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			} catch ( InvocationTargetException e ) {
				e.printStackTrace();
			}
		} else {
			run.run();
		}
	}

	public JComponent getPanel() {
		return this;
	}

	public ChartRequest fillChartRequest( ChartRequest request ) {
		if ( log.isLoggingDebug() ) {
			log.logDebug( this, "fillChartRequest" );
		}
		
		// Shows the fetching message in place of the chart.
		messageLabel.setText( "Fetching data..." );
		if ( messageLabel.isVisible() == false ) {
			remove( multiSplitPane );
			add( messageLabel, BorderLayout.CENTER );
			messageLabel.setVisible( true );
		}

		revalidate();

		request.setFrequency( frameSelected );
		// frameTime is fixed here from the current frame; the gap builders and setMarketCalendar
		// read it later.
		frameTime = FramedChartHelper.getDeltaFrame( frameSelected );
		request.setViewType( ( byte ) 1 );
		request.setMaxPointNumber( Integer.MAX_VALUE );
		
		// Boundaries go into the request only when active and valid for the market calendar;
		// otherwise they are switched off and stay off.
		if ( viewBoundaries.isActive() ){
			if ( FramedChartHelper.checkViewBoundaries( viewBoundaries, marketCalendar ) ){
				request.setViewBoundaries( viewBoundaries.getStartHour(), viewBoundaries.getStartMinute(), viewBoundaries.getEndHour(), viewBoundaries.getEndMinute() );
			}else{
				viewBoundaries.setActive( false );
			}
		}else{
			viewBoundaries.setActive( false );
		}
		
		
		request.setRestrictedView( viewBoundaries.isActive() );
		
		instrumentId = request.getInstrumentId();
		
		isForex = request.isForex();
		
		setPercentageChange( 0. );
		
		// A failing symbol lookup is printed and leaves the previous symbol.
		try {
			symbol = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId( instrumentId );
			if ( log.isLoggingDebug() ) {
				log.logDebug( this, "Symbol: " + symbol );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Installs a market calendar: default view hours, step units, x data maximum and a new
	 * UpdateChecker.
	 */
	public void setMarketCalendar( MarketCalendar newMarketCalendar ) {
		if ( log.isLoggingDebug() ) {
			log.logDebug( this, "setMarketCalendar" );
		}
		
		resetDataRange();
		
		viewBoundaries.setMarketCalendar( newMarketCalendar );
		String open = newMarketCalendar.getMarketOpenHour() + ":" + newMarketCalendar.getMarketOpenMinute();
		String close = newMarketCalendar.getMarketCloseHour() + ":" + newMarketCalendar.getMarketCloseMinute();
		if ( log.isLoggingInfo() ){
			log.logInfo( this, "setting market calendar: " + newMarketCalendar );
			log.logInfo( this, "openTime = " + open + " , closeTime = " + close );
		}
		
		// Inactive boundaries take the market hours, built as hour:minute with no padding, so 9
		// and 0 give "9:0".
		if ( ! viewBoundaries.isActive() ) {
			viewBoundaries.setStartView( open );
			viewBoundaries.setEndView( close );
	
		}
		this.marketCalendar = newMarketCalendar;
		
		// Step units and their frame time are rebuilt for the new calendar.
		this.marketWeekUnit = new MarketWeekUnit( marketCalendar );
		
		this.marketDayUnit = new MarketDayUnit( marketCalendar );
		
		this.marketHourUnit = new MarketHourUnit( marketCalendar );
		marketHourUnit.setFrameTime( (int) FramedChartHelper.getDeltaFrame( frameSelected ) );
		
		this.marketMinuteUnit = new MarketMinuteUnit( marketCalendar );
		marketMinuteUnit.setFrameTime( (int) FramedChartHelper.getDeltaFrame( frameSelected ) );

		if( newMarketCalendar == null ) {
			calendar.set( Calendar.HOUR_OF_DAY, 23 );
			calendar.set( Calendar.MINUTE, 59 );
			calendar.set( Calendar.SECOND, 59 );
			mainChart.getXAxis().setDataMax( calendar.getTime().getTime() );
		} else {
			Date openTimeDate = newMarketCalendar.getOpenTime( calendar );
			
			if ( log.isLoggingInfo() ){
				log.logInfo( this, " setMarketCalendar openTimeDate = " + openTimeDate );
			}

			calendar.setTime( openTimeDate );

			long currentOpenDate = MarketCalendarUtil.fixFreqTimeCeil( 
							newMarketCalendar, openTimeDate.getTime(), 
							(long) FramedChartHelper.getDeltaFrame( frameSelected ), true );
			
			
			// The x data maximum is the open snapped by fixFreqTimeCeil plus daysToAddForDataMax
			// (10) market days.
			long dataMax = MarketCalendarUtil.addMarketDays( newMarketCalendar, calendar, currentOpenDate, daysToAddForDataMax, true );

			mainChart.getXAxis().setDataMax( dataMax );
			daysToAddForDataAndGap = 86400000L * ( daysToAddForDataMax + 5 );
		}
		
		// A new UpdateChecker replaces the old one on every call, with the current frameTime and
		// lastCandleTime.
		updateChecker = new UpdateChecker( newMarketCalendar, frameTime, this, lastCandleTime );
		
	}

	/**
	 * Both branches assign the field sb as well as returning it.
	 */
	public JScrollBar createScrollbar() {
		if ( graphicComponent != null ) {
			sb = graphicComponent.createScrollBar( chartsBackground, axisColor, 0 );
		} else {
			sb = new JScrollBar( 0 );
		}
		MarketAwareBoundedModel model = new MarketAwareBoundedModel( mainChart, ( BusinessTimeAxisTransformer ) mainChart.getXAxis().getTransformer() );
		
		
		sb.setModel( model );
		sb.setUnitIncrement( 1000000 );
		sb.setBlockIncrement( 10000000 );
		// Extent starts at 0 until adjustScrollBar sets it; the model is attached to the chart
		// with this chart as owner.
		model.setExtent( 0 );
		( ( EnhancedChart ) mainChart ).attachBoundedModel( model, -1, this, false );

		return sb;
	}
	
	/**
	 * Fixes the x data minimum and the first visible range once a series or empty table is ready,
	 * then refits and shows the chart.
	 */
	@Override
	public void setFirstTickTime(double openTimeDate) {

		if (log.isLoggingInfo()) {
			log.logInfo(this, "Setting first tick time openTimeDate:" + new Date((long) openTimeDate));
		}

		// The offset before the open depends on the frame code, e.g. 150,000 ms for 4 and 3 days
		// for 11; codes not listed, including 0, get 0.
		double time = 0.0;
		
		if (frameSelected == 11) {
			time = 3 * 24 * 3600 * 1000;
		} else if (frameSelected == 10) {
			time = 24 * 3600 * 1000;
		} else if (frameSelected == 9) {
			time = 24 * 3600 * 1000;
		} else if (frameSelected == 1) {
			time = 30*1000;
		} else if (frameSelected == 2) {
			time = 60*1000;
		} else if (frameSelected == 3) {
			time = 90 * 1000;
		} else if (frameSelected == 14) {
			time = 120 * 1000;
		} else if (frameSelected == 4) {
			time = 150 * 1000;
		} else if (frameSelected == 15) {
			time = 180 * 1000;
		} else if (frameSelected == 16) {
			time = 210 * 1000;
		} else if (frameSelected == 17) {
			time = 240 * 1000;
		} else if (frameSelected == 18) {
			time = 270 * 1000;
		} else if (frameSelected == 5) {
			time = 300 * 1000;
		} else if (frameSelected == 6) {
			time = 450 * 1000;
		} else if (frameSelected == 7) {
			time = 15 * 60 * 1000;
		} else if (frameSelected == 8) {
			time = 30 * 60 * 1000;
		} else if (frameSelected == 12) {
			time = 60 * 60 * 1000;
		} else if (frameSelected == 13) {
			time = 60 * 60 * 1000 * 2;
		}

		// firstXTick and the x data minimum both become the open minus that offset.
		firstXTick = openTimeDate - time;

		this.mainChart.getXAxis().setDataMin(openTimeDate - time);
		redererManager.setHlocRendererWidth(FramedChartHelper.getCandleWidth(frameSelected));

		double visibleMax;
		// With no data the view spans 15 minutes (900,000 ms) from firstXTick; otherwise it ends
		// at maxVisibleX from setSeries.
		if (isEmptySeries) {
			if (log.isLoggingInfo())
				log.logInfo(this, " isEmptySeries");
			visibleMax = firstXTick + 900000.0;
		} else {
			visibleMax = maxVisibleX;
		}

		// Left edge: the open when no default candle was found, else the default candle, or a
		// restored visible minimum clamped to the data minimum.
		if (firstDefaultCandleTime == 0) {
			this.mainChart.getXAxis().setVisibleRange(openTimeDate, visibleMax);
		} else {
			if (visibleMinProperty == 0.0) {
				this.mainChart.getXAxis().setVisibleRange(firstDefaultCandleTime, visibleMax);
			} else {
				if (visibleMinProperty < this.mainChart.getXAxis().getDataMin()) {
					this.mainChart.getXAxis().setVisibleRange(this.mainChart.getXAxis().getDataMin(), visibleMax);
				} else {
					this.mainChart.getXAxis().setVisibleRange(visibleMinProperty, visibleMax);
				}
			}
		}
		// After the x range is set, the cache reset, scrollbar, y fit and labels follow in that
		// order; grids, markers and axis side are applied next.
		resetDataRange();

		adjustScrollBar();
		adjustYResizing(true);
		adjustXLabel();

		setXYGridVisibility(isXGridVisible(), isYGridVisible(), mainChart
				.getXGrid(), mainChart.getYGrid(0));
		showCloseTimeIndicator(isXGridVisible());
		setLeftYAxisVisible(isLeftYAxisVisible, mainChart);

		if (messageLabel.isVisible()) {
			messageLabel.setVisible(false);
			remove(messageLabel);
			add(multiSplitPane, BorderLayout.CENTER);
		}

		// check if the crossButton is pressed, so to enable the PosTracer
		// interactor.
		if (crossButton.isSelected()) {
			if(log.isLoggingDebug()){
				log.logDebug(this, "enabling position tracer dispatcher");
			}
			interactorsManager.setPostionIndicatorActive(true);
		}

		revalidate();
		// Drawing is enabled and isWorking set only at the very end.
		drawingManager.setDrawingEnabled(true);
		isWorking = true;
	}

	/**
	 * A missing tick, or missing infos, falls back to StockInfos.DEFAULT_TICK; the reference price
	 * is passed as not subscribed, so setRefPriceValue keeps it only if it is 0.
	 */
	@Override
	public void setStockInfos(StockInfos stockInfos){
		if(log.isLoggingDebug()){
			log.logDebug(this, "Setting Stock infos: " + stockInfos);
		}
		if(stockInfos != null){
			if(stockInfos.getTick() != null){
				setMinimumTick(stockInfos.getTick().doubleValue());
			} else {
				setMinimumTick(StockInfos.DEFAULT_TICK.doubleValue());
			}
			
			if(stockInfos.getRefPrice() != null){
				setRefPriceValue(stockInfos.getRefPrice().doubleValue(), false);
			}
		} else {
			setMinimumTick(StockInfos.DEFAULT_TICK.doubleValue());
		}
	}
	
	public boolean isWorking() {
		return isWorking;
	}

	/**
	 * Removes the indicator from the list and from the chart.
	 *
	 * @param indicator
	 *            the specified indicator.
	 */
	public void removeTechnicalIndicator(TechnicalIndicator indicator, boolean remove) {
		// The remove flag is passed through to the interactors manager.
		if (indicator == null) {
			return;
		}

		if (log.isLoggingInfo()) {
			log.logInfo(this, "removing indicator " + indicator.getName()
					+ " with frequency " + ((Frequency) frequencyCombo.getSelectedItem()).getLabel()
					+ " from instrumentId " + this.instrumentId);
		}

		// Main-chart indicators are removed and y is refit; lower ones may take their chart with
		// them.
		if (indicator.isPlugOnMainChart()) {
			interactorsManager.removeTechnicalIndicator(indicator, false, remove);
			adjustYResizing(true);
		} else {

			// Asked before removal whether the chart goes too.
			boolean removeChart = interactorsManager.isChartToRemove(indicator);

			// An expanded layout is undone first; otherwise sizes are recorded unless the
			// indicator is being moved.
			if (interactorsManager.getExpandIndicator() != null) {
				reduxTechnicalIndicator();
				interactorsManager.setExpandIndicator(null);
			} else {
				if (!indicator.isMoved()) {
					calcolaDim();
				}
			}
			// Indicators being moved keep their iconified mark and stored size.
			if (!indicator.isMoved()) {
				if (interactorsManager.getIconInd()
						.contains(indicator)) {
					interactorsManager.getIconInd().remove(indicator);
				}
				interactorsManager.removeIndicatorDim(indicator);
			}
			
			IlvChart chart = interactorsManager.removeTechnicalIndicator(indicator, removeChart, remove);

			if (removeChart) {
				// the chart is removed from the synchronizer, the layout and the drawing manager
				if (chart != null) {
					multiAxisSynchronizer.unplug(chart);
					multiSplitPane.remove(chart);
					drawingManager.removeChart(chart);
				}				
			}
		}		

		if (log.isLoggingInfo()) {
			log.logInfo(this, "Indicator removed successfully");
		}
	}

	/**
	 * Uses the mouse height in the pane as a fraction, so it must be called while the pointer is
	 * over the pane, since getMousePosition is null otherwise.
	 */
	public void expandTechnicalIndicator(TechnicalIndicator ind) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Expand Technical Indicator");
		}
		interactorsManager.setExpandIndicator(ind);

		interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		double alt = multiSplitPane.getHeight();
		double pos = multiSplitPane.getMousePosition().y;
		double y = pos / alt;

		calcolaDim();
		Double[] temp = new Double[position.length];
		boolean trovato = false;
		// Scans from the last divider: 0.0 until the first one greater than y, then 1.0 for it and
		// all earlier ones, so dividers 0.8, 0.5, 0.2 with y 0.6 give 1.0, 0.0, 0.0.
		for (int i = position.length - 1; i >= 0; i--) {
			if (!trovato) {
				if (y < position[i]) {
					temp[i] = 1.0;
					trovato = true;
				} else {
					temp[i] = 0.0;
				}
			} else {
				temp[i] = 1.0;
			}
		}
		multiSplitPane.setDividerLocations(temp);
	}

	/**
	 * Rebuilds the dividers from stored indicator sizes into a new array sized to the indicator
	 * list.
	 */
	public void reduxTechnicalIndicator() {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = new Double[indList.size()];
		reloadDimensions(position, indList);
	}

	/**
	 * Records the current height share of each lower indicator from the divider fractions.
	 */
	private void calcolaDim() {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		double[] dimension = new double[position.length];
		int e = 0;
		// The first section is 1 minus divider 0 and each next one the difference of neighbours:
		// dividers 0.7 and 0.4 give 0.3 and 0.3.
		dimension[e] = 1.0 - position[e];
		for (e = 1; e < position.length; e++) {
			dimension[e] = position[e - 1] - position[e];
		}

		IlvChart previusChart = null;
		// Sizes are matched from the last section backwards; indicators sharing the previous chart
		// reuse the same index, and iconified ones are not recorded.
		for (int i = 0, j = dimension.length - 1; i < indList.size()
				&& j >= 0; i++, j--) {
			TechnicalIndicator ind = (TechnicalIndicator) indList.get(i);
			if (i != 0) {
				if (ind.getChart() == previusChart) {
					j++;
				} else {
					previusChart = ind.getChart();
					if (!interactorsManager.getIconInd()
							.contains(ind)) {
						interactorsManager
								.putIndicatorDim(ind, dimension[j]);
						ind.setRealDimension(dimension[j]);
					}
				}
			} else {
				previusChart = ind.getChart();
				if (!interactorsManager.getIconInd()
						.contains(ind)) {
					interactorsManager
							.putIndicatorDim(ind, dimension[j]);
					ind.setRealDimension(dimension[j]);
				}
			}
		}
	}

	/**
	 * Records sizes first unless an expanded state with stored sizes exists, clears expansion,
	 * marks the indicators iconified, then rebuilds the dividers.
	 */
	public void iconifyTechnicalIndicator(List<TechnicalIndicator> indicators) {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		if (interactorsManager.getExpandIndicator() == null
				|| interactorsManager.getIndicatorDimSize() == 0) {
			calcolaDim();
		}
		interactorsManager.setExpandIndicator(null);
		for (int i = 0; i < indicators.size(); i++) {
			if (!interactorsManager.getIconInd()
					.contains(indicators.get(i))) {
				interactorsManager.getIconInd().add(
						indicators.get(i));
			}
		}
		reloadDimensions(position, indList);
	}

	/**
	 * Records current sizes, clears the iconified marks and rebuilds the dividers.
	 */
	public void deiconifyTechnicalIndicator(List<TechnicalIndicator> indicators) {
		List indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		calcolaDim();
		for (int i = 0; i < indicators.size(); i++) {
			interactorsManager.getIconInd().remove(
					indicators.get(i));
		}
		reloadDimensions(position, indList);
	}

	/**
	 * Moves the selected indicators above the chart right over them by removing all lower
	 * indicators, reordering the list and adding them back.
	 */
	public void moveUpTechnicalIndicator(List<TechnicalIndicator> indicator) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Move Up Technical Indicator");
		}
		List<TechnicalIndicator> indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		// No-op when the first selected indicator is already on the top lower chart.
		if (indList.get(0).getChart() != indicator.get(0).getChart()) {
			calcolaDim();
			IlvChart previusChart = null;
			int count = 0;
			int j = 0;
			boolean found = false;
			// Finds the selection and counts the indicators on the chart just above it.
			for (j = 0; !found && j < indList.size(); j++) {
				if (j == 0) {
					previusChart = indList.get(j).getChart();
					count = 1;
				} else {
					TechnicalIndicator ind = indList.get(j);
					if (ind.getChart() == previusChart) {
						count += 1;
					} else {
						for (int y = 0; y < indicator.size() && !found; y++) {
							if (ind == indicator.get(y)) {
								found = true;
							}
						}
						if (!found) {
							previusChart = indList.get(j).getChart();
							count = 1;
						}
					}
				}
			}
			// Every lower indicator is removed with the moved flag, so stored sizes survive, then
			// re-added in the new order.
			for (int i = 0; i < indList.size(); i++) {
				TechnicalIndicator ind = indList.get(i);
				ind.setMoved(true);
				removeTechnicalIndicator(ind,true);
			}
			int y = 0;
			for (y = 0; y < indicator.size(); y++) {
				// Each selected entry is swapped upward count times, past the whole chart above
				// it.
				for (int k = 1; k <= count; k++) {
					indList.set(j + y - k, indList.get(j + y - k - 1));
					indList.set(j + y - k - 1, indicator.get(y));
				}
			}
			for (int e = 0; e < indList.size(); e++) {
				TechnicalIndicator ind = indList.get(e);
				addTechnicalIndicator(ind);
			}
			reloadDimensions(position, indList);
		}
	}

	/**
	 * Mirror of moveUpTechnicalIndicator that scans from the bottom and swaps downward.
	 */
	public void moveDownTechnicalIndicator(List<TechnicalIndicator> indicator) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "Move Down Technical Indicator");
		}
		List<TechnicalIndicator> indList = interactorsManager.getSecondaryTechnicalIndicator();
		Double[] position = multiSplitPane.getDividerLocations();
		if (indList.get(indList.size() - 1).getChart() != indicator.get(0)
				.getChart()) {
			calcolaDim();
			IlvChart previusChart = null;
			int count = 0;
			int j = 0;
			boolean found = false;
			for (j = indList.size() - 1; !found && j >= 0; j--) {
				if (j == indList.size() - 1) {
					previusChart = indList.get(j).getChart();
					count = 1;
				} else {
					TechnicalIndicator ind = indList.get(j);
					if (ind.getChart() == previusChart) {
						count += 1;
					} else {
						for (int y = 0; y < indicator.size() && !found; y++) {
							if (ind == indicator.get(y)) {
								found = true;
							}
						}
						if (!found) {
							previusChart = indList.get(j).getChart();
							count = 1;
						}
					}
				}
			}
			for (int i = 0; i < indList.size(); i++) {
				TechnicalIndicator ind = indList.get(i);
				ind.setMoved(true);
				removeTechnicalIndicator(ind,true);
			}
			int y = 0;
			for (y = 0; y < indicator.size(); y++) {
				for (int k = 1; k <= count; k++) {
					TechnicalIndicator temp = indList.get(j + k - y);
					indList.set(j + k - y, indList.get(j
							+ k - y + 1));
					indList.set(j + k - y + 1, temp);
				}
			}
			for (int e = 0; e < indList.size(); e++) {
				TechnicalIndicator ind = indList.get(e);
				addTechnicalIndicator(ind);
			}
			reloadDimensions(position, indList);
		}
	}

	public void reloadDimensions(Double[] position,
			List<TechnicalIndicator> indList) {
		// Walks dividers forward and indicators backward; each divider is the previous one (1.0 at
		// the top) minus the stored size, or minus 17 pixels over the pane height if iconified:
		// sizes 0.3 and 0.2 give 0.7 and 0.5.
		for (int ii = 0, jj = indList.size() - 1; ii < position.length
				&& jj >= 0; ii++, jj--) {
			TechnicalIndicator ind = indList.get(jj);
			Double d = interactorsManager.getIndicatorDim(ind);
			if (d != null) {
				double p = (ii - 1) < 0 ? 1.0 : position[ii - 1];
				if (interactorsManager.getIconInd()
						.contains(ind)) {
					position[ii] = p - 17.0 / multiSplitPane.getHeight();
				} else {
					if (d != null) {
						position[ii] = p - d;
					}
				}

			} else {
				// ii-- cancels the loop increment, so an indicator without a stored size does not
				// use up a divider.
				ii--;
			}
		}
		multiSplitPane.setDividerLocations(position);
	}

	/**
	 * Adds the indicator to the list and to the chart.
	 *
	 * @param indicator
	 *            the specified indicator.
	 */
	protected void addTechnicalIndicator(TechnicalIndicator indicator) {
		if (indicator == null) {
			return;
		}

		if (log.isLoggingInfo()) {
			log.logInfo(this, "Adding Technical Indicator "
					+ indicator.getName() + " with frequency "
					+ ((Frequency) frequencyCombo.getSelectedItem()).getLabel()
					+ " to instrumentId " + this.instrumentId);
		}

		boolean isNewChart = false;

		// Main-chart indicators are plotted there, the last-price annotation is recreated with its
		// value kept, and y is refit.
		if (indicator.isPlugOnMainChart()) {

			interactorsManager.addTechnicalIndicator(getMainChart(), indicator, false);

			double tmpValue = lastPriceAnnotation.getValue();
			createAnnotation(getMainChart());
			lastPriceAnnotation.setValue(tmpValue);

			adjustYResizing(true);
		} else {

			IlvChart chart = null;
			// Lower indicators reuse the chart the manager already has for them, otherwise get a
			// new lower chart.
			chart = interactorsManager.getExistignChartFor(indicator);
			if (chart == null) {
				isNewChart = true;
				chart = createLowerChart(indicator);
			}

			if (interactorsManager.getExpandIndicator() != null
					&& !indicator.isVisible()) {
				interactorsManager.setExpandIndicator(null);
				reduxTechnicalIndicator();
			}

			interactorsManager.addTechnicalIndicator(chart, indicator, isNewChart);
			final IlvChart tmpChart = chart;
			Runnable doRun = null;
			// New charts are plugged into the axis synchronizer and added to the pane; layout work
			// runs on the event thread, waiting when called elsewhere.
			if (isNewChart) {
				multiAxisSynchronizer.plug(chart);
				doRun = new Runnable() {
					@Override
					public void run() {
						multiSplitPane.add(tmpChart);

						tmpChart.invalidate();

						adjustLowerYResizing(true);
						multiSplitPane.invalidate();
						revalidate();
					}
				};

			} else {
				doRun = new Runnable() {
					@Override
					public void run() {
						tmpChart.invalidate();

						adjustLowerYResizing(true);

						multiSplitPane.invalidate();
						revalidate();
					}
				};
			}

			if (EventQueue.isDispatchThread()) {
				doRun.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(doRun);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		// A stored size for this indicator is replaced by the first divider location.
		if (interactorsManager.containsIndicatorDim(indicator)) {
			Double[] d = multiSplitPane.getDividerLocations();
			interactorsManager.putIndicatorDim(indicator, d[0]);
		}

		if (log.isLoggingInfo()) {
			log.logInfo(this, "indicator added");
		}
	}

	/**
	 * Builds the price chart with two synchronized Y axes, its label format, axis listener, axis
	 * side and grids.
	 */
	private IlvChart createMainChart() {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "createMainChart");
		}
		
		IlvChart chart = createChart();
		chart.setName("MAIN_CHART");

		// The second Y axis is synchronized with axis 0, so either side can be the active scale
		// with the same range.
		IlvAxis yAxis = chart.addYAxis(true, false);
		yAxis.synchronizeWith(chart.getYAxis(0), true);
		// The label format is a NumberFormatWrapper around a clone of numFmt, which setMinimumTick
		// later casts and adjusts; the chart's own axis change drives axisRangeChanged.
		chart.getYScale(getActiveYAxis()).setStepsDefinition(new IlvDefaultStepsDefinition());
		chart.getYScale(getActiveYAxis()).setLabelFormat(new NumberFormatWrapper((NumberFormat) numFmt.clone()));
		chart.getYAxis(getActiveYAxis()).addAxisListener(this);

		setLeftYAxisVisible(isLeftYAxisVisible, chart);

		configXYGrids(chart.getXGrid(), chart.getYGrid(0));
		setXYGridVisibility(isXGridVisible(), isYGridVisible(), chart.getXGrid(), chart.getYGrid(0));

		chart.setForeground(axisColor);
		
		chart.setFont(DEFAULT_FONT);

		return chart;
	}


	/**
	 * Builds a new lower chart on every call without adding it to the pane.
	 */
	public IlvChart getLowerChart(TechnicalIndicator indicator) {
		return createLowerChart(indicator);
	}

	private IlvChart createLowerChart(TechnicalIndicator indicator) {
		if (log.isLoggingDebug()) {
			log.logDebug(this, "createLowerChart");
		}
		
		IlvChart chart = createChart();

		// The x axis follows the main chart and has no scale here; the X grid is a SharedGrid
		// driven by the main chart's x scale.
		chart.synchronizeAxis(mainChart, 1, true);
		chart.setXScale(null);

		IlvAxis yAxis = chart.addYAxis(true, false);
		yAxis.synchronizeWith(chart.getYAxis(0), true);
		chart.setXGrid(new SharedGrid(mainChart.getXScale(),xGridColor));
		setLeftYAxisVisible(isLeftYAxisVisible, chart);

		configXYGrids(chart.getXGrid(), chart.getYGrid(0));
		setXYGridVisibility(isXGridVisible(), isYGridVisible(), chart.getXGrid(), chart.getYGrid(0));

		// The name " Volume", leading space included, gets numFmt's up to four decimals; others
		// get num2Fmt, which the constructor fixed at exactly two.
		if (indicator.getName().equals(" Volume")) {
			chart.getYScale(getActiveYAxis()).setLabelFormat(new EnhancedNumberFormat((NumberFormat) numFmt.clone()));
		} else {
			chart.getYScale(getActiveYAxis()).setLabelFormat(new EnhancedNumberFormat((NumberFormat) num2Fmt.clone()));
		}
		chart.getYScale(getActiveYAxis()).setMinorTickVisible(false);

		addInteractorsToChart(chart,indicator);
		drawingManager.addChart(chart);
		return chart;
	}

	private void addInteractorsToChart(IlvChart chart, TechnicalIndicator indicator){
		interactorsManager.addAutoZoomInteractor(chart, indicator);
		interactorsManager.addPositionTracerInteractor(chart);
	}
	
	public void onClose() {
	}

	/**
	 * Creates a simple chart object.
	 *
	 * @return an instance of <CODE>IlvChart</CODE>
	 */
	protected IlvChart createChart() {
		// Sets a static IlvChart flag for all charts before building this one.
		IlvChart.setNoEventThreadUpdate(false);
		
		IlvChart chart = new EnhancedChart();

		chart.setUsingEventThread(true);
		chart.setOptimizedRepaint(false);

		chart.setAntiAliasing(false);

		chart.getChartArea().setBorder(
				BorderFactory.createEmptyBorder(0, 1, 0, 1));
		chart.getXGrid().setMajorPaint(xGridColor);
		chart.getYGrid(0).setMajorPaint(yGridColor);
		// Grids start at draw order -2; configXYGrids moves them to -1.
		chart.getXGrid().setDrawOrder(-2);
		chart.getYGrid(0).setDrawOrder(-2);
		chart.setForeground(axisColor);
		chart.setFont(DEFAULT_FONT);

		// Turns off the plot area fill so the component background shows through.
		IlvStyle style = chart.getChartArea().getPlotStyle();
		if (style != null) {
			chart.getChartArea().setPlotStyle(style.setFillOn(false));
		}
		return chart;
	}

	/**
	 * A rejected table is logged and the previous transformer stays; the callers shown pass 0 as
	 * frameDelta.
	 */
	private void setAxisTransformer(double[] ranges, double frameDelta) {
		try {
			BusinessTimeAxisTransformer trans = new BusinessTimeAxisTransformer(
					ranges, frameDelta);
			this.mainChart.getXAxis().setTransformer(trans);
		} catch (IlvAxisTransformerException e) {
			log.logError(this, "Couldn't set axis transformer: "
					+ e.getMessage());
		}
	}

	/**
	 * 0 when the left axis is shown, else 1; most Y access goes through it.
	 */
	private int getActiveYAxis() {
		return isLeftYAxisVisible ? 0 : 1;
	}

	/**
	 * Adds to the builder's menu an item for an indicator created by the builder,
	 * with actions to toggle, configure and delete it
	 */
	private void addPluggableIndicator(TechnicalIndicator tmpIndicator, TechnicalIndicatorBuilder tmpIndicatorBuidler,boolean active){

		TechnicalIndicatorAction action = new TechnicalIndicatorAction(tmpIndicator, stockDataFramed, active);
		
		BeanConfigAction actionConfig = new IndicatorConfigurationAction(getApplicationFrame(), tmpIndicator, tmpIndicator.getName());
		
		JMenu menu = tmpIndicatorBuidler.getMenu();

		DeleteIndicatorAction actionDelete = new DeleteIndicatorAction(menu, tmpIndicator);
		
		JCheckBox checkBox = new JCheckBox(tmpIndicator.getName(), active) {

			@Override
			public InputContext getInputContext() {
				return null;
			}
		};

		checkBox.setFont(DEFAULT_FONT);

		MultiFunctionMenuItem item = new MultiFunctionMenuItem(checkBox, action, StockUtil.loadIcon("config.gif"), StockUtil.loadIcon("config_over.gif"),  
							StockUtil.loadIcon("config_down.gif"), StockUtil.loadIcon("eraseAll.gif"),
							StockUtil.loadIcon("eraseAll_over.gif"), StockUtil.loadIcon("eraseAll_down.gif"), 
							actionConfig, actionDelete);
		
		item.setFont(DEFAULT_FONT);
		tmpIndicator.setHook(item);

		//Initialize the delete indicator actions with the created item
		actionDelete.setItem(item);	

		// The builder menu starts with its create entry; the first instance puts a separator at
		// index 0, and each item goes just above the separator, so the newest instance sits lowest
		// among them.
		if (menu.getItemCount() == 1) {
			menu.add(new JSeparator(), menu.getItemCount() - 1);
		}
		
		//add the items
		menu.add(item, menu.getItemCount() - 2);
		
		//set active
		action.updateEnabled();
		
		item.setSelected(active);
	}

	/**
	 * With add true it creates an instance, shows its configuration and plots it only if
	 * confirmed; with add false it removes the builder indicator.
	 */
	class TechnicalIndicatorBuilderAction extends IndicatorAction {

		private boolean add = false;

		public TechnicalIndicatorBuilderAction(TechnicalIndicatorBuilder indicator, IlvDataSource dataSource)     {
			this(indicator, dataSource, true);
		}

		public TechnicalIndicatorBuilderAction(TechnicalIndicatorBuilder indicator, IlvDataSource dataSource, boolean add)     {
			super(indicator, dataSource);

			this.add = add;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isEnabled()) {
				return;
			}
			
			if (add) {
				TechnicalIndicatorBuilder tmpIndicatorBuidler = (TechnicalIndicatorBuilder) getIndicator();
				TechnicalIndicator tmpIndicator = tmpIndicatorBuidler.createIndicator();
				
				//show the parameters configuration of the new indicator

				boolean confirmed = PropertyBeanContainer.showContainter(FramedChart.this.getApplicationFrame(), FramedChart.this, tmpIndicator,
						                getIndicator().getLabelName(), FramedChart.this.getConfBackgroundColor(), false, true);
				
				//if the user confirms the indicator is added
				if (confirmed) {
					FramedChart.this.addPluggableIndicator(tmpIndicator,tmpIndicatorBuidler,true);
					FramedChart.this.addTechnicalIndicator(tmpIndicator);
				}
			} else { 
				FramedChart.this.removeTechnicalIndicator(getIndicator(), false);
			}
		}
	}

	/**
	 * Toggles by whether the indicator has a chart: none means add, otherwise remove, keeping the
	 * builder's added list in step.
	 */
	class TechnicalIndicatorAction extends IndicatorAction { 

		private boolean added = false;

		public TechnicalIndicatorAction(TechnicalIndicator indicator, IlvDataSource dataSource)     {
			this(indicator, dataSource, false);
		}

		public TechnicalIndicatorAction(TechnicalIndicator indicator, IlvDataSource dataSource, boolean added)     {
			super(indicator, dataSource);

			this.added = added;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isEnabled()) {
				return;
			}

			if (getIndicator().getChart() == null) {
				FramedChart.this.addTechnicalIndicator(getIndicator());
				
				//keep the builder's list of added indicators in sync
				TechnicalIndicatorBuilder builder = getIndicator().getBuilder();
				if (builder != null){
					builder.getIndicatorsAdded().add(getIndicator());
				}
				
			} else {
				FramedChart.this.removeTechnicalIndicator(getIndicator(), false);
				
				//same as above
				TechnicalIndicatorBuilder builder = getIndicator().getBuilder();
				if (builder != null){
					builder.getIndicatorsAdded().remove(getIndicator());
				}
			}
		}
	}

	/**
	 * Removes every active indicator, then deselects or removes its menu item, and refits y from
	 * scratch; a non-sharable builder on the main chart loses its item, while a non-sharable lower
	 * indicator keeps it unticked.
	 */
	class ResetIndicatorsAction extends AbstractAction {

		private JPopupMenu popupmenu;

		public ResetIndicatorsAction(String name, JPopupMenu popupmenu) {
			super(name);

			this.popupmenu = popupmenu;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			List activeindicators = FramedChart.this.interactorsManager.getActiveTechIndicator();

			Iterator iter = activeindicators.iterator();
			while (iter.hasNext()) {
				TechnicalIndicator ind = (TechnicalIndicator) iter.next();
				FramedChart.this.removeTechnicalIndicator(ind, true);

				Component hook = ind.getHook();
				if (hook != null && hook instanceof JMenuItem) {
					JMenuItem tmpMenuItem = (JMenuItem) hook;

					// the menu item is removed for sharable indicators and for
					// builders that plug on the main chart; otherwise it is
					// only deselected
					if ((!ind.isSharable()) && ((!ind.isPlugOnMainChart()) || (!(ind instanceof TechnicalIndicatorBuilder)))) {
						tmpMenuItem.setSelected(false);
					} else {
						tmpMenuItem.getParent().invalidate();
						tmpMenuItem.getParent().remove(tmpMenuItem);
						popupmenu.validate();
					}
				}
			}

			FramedChart.this.resetDataRange(); 
			FramedChart.this.adjustYResizing(true);
		}
	}

	/**
	 * Removes its item from the builder menu and the indicator from the chart; the item is given
	 * through setItem because it is built with this action.
	 */
	class DeleteIndicatorAction extends AbstractAction {

		private JMenu menu;

		private JMenuItem item;

		private TechnicalIndicator indicator;
		
		public DeleteIndicatorAction(JMenu menu, JMenuItem item, TechnicalIndicator indicator) {
			
			this.menu = menu;
			
			this.item = item;

			this.indicator = indicator;
			
		}

		public DeleteIndicatorAction(JMenu menu, TechnicalIndicator indicator) {
			
			this(menu, null, indicator);
		}
		
		public void setItem(JMenuItem item) {
			this.item = item;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		
			menu.remove(item);

			FramedChart.this.removeTechnicalIndicator(indicator, true);
		}
	}


	/**
	 * Replaces the previous annotation on the active Y scale with a new one at 0, drawn in the
	 * chart background colour on annotationColor; callers that need the old value save and restore
	 * it.
	 */
	private void createAnnotation(IlvChart chart) {
		IlvScale scale = chart.getScale(chart.getYAxis(getActiveYAxis()));
		if (lastPriceAnnotation != null) {
			scale.removeAnnotation(lastPriceAnnotation);
		}

		lastPriceAnnotation = new IlvScaleAnnotation((double) 0, null);        

		IlvLabelRenderer labelRenderer = lastPriceAnnotation.getLabelRenderer();
		labelRenderer.setColor(getChartsBackground());
		labelRenderer.setBackground(annotationColor);
		labelRenderer.setOpaque(true);

		scale.addAnnotation(lastPriceAnnotation);
	}

	/**     
	 * Returns the background color    
	 * @return background color    
	 */
	public Color getBackgroundColor() {
		return bgColor;
	}

	public Color getConfBackgroundColor() {
		return confColor;
	}

	/**     
	 * Returns the manager of interactors    
	 * @return interactor manager   
	 */
	public InteractorsManager getInteractorsManager(){
		return interactorsManager;
	}

	/**     
	 * Returns the manager of user drawings    
	 * @return drawing manager   
	 */
	public DrawingManager getDrawingManager(){
		return drawingManager;
	}

	/**     
	 * Returns the scale label color   
	 * @return scale label color   
	 */
	public Color getScaleLabelColor(){
		return getMainChart().getXScale().getForeground();
	}

	/**
	 * Returns the scale label font   
	 * @return scale label font  
	 */
	public Font getScaleLabelFont(){
		return getMainChart().getXScale().getLabelFont();
	}

	/**
	 * Sets the charts background color
	 * @param color the new charts background color
	 */
	public void setChartsBackground(Color color) {
		if (log.isLoggingDebug())
			log.logDebug(this, "setChartsBackground");
		
		// Updates the component, the tracer labels, the property listeners, the last-price and
		// indicator last-value labels, and both scrollbars through graphicComponent.
		chartsBackground = color;
		setBackground(color);
		crossVisualizer.setLabelColor(color);
		propertysupport.firePropertyChange("FRAMEDCHART_BACKGROUND", null, color);

		// update last price labels
		if (lastPriceAnnotation != null)
			lastPriceAnnotation.getLabelRenderer().setColor(color);

		Iterator iter = interactorsManager.getActiveTechIndicator().iterator();
		//for each indicator
		while (iter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) iter.next();

			if (indicator.getShowLastValue()) {
				IlvScaleAnnotation[] annotations = indicator.getLastValueAnnotations();
				if (annotations != null) {
					for (int ii = 0; ii < annotations.length; ii++) {
						annotations[ii].getLabelRenderer().setColor(color);
					}
				}
			}
		}
		if(graphicComponent!=null && sb!=null){
			graphicComponent.changeColor(sb, chartsBackground, axisColor);
		}
		if(graphicComponent!=null && sbY!=null){
			graphicComponent.changeColor(sbY, chartsBackground, axisColor);
		}
	}

	public Color getChartsBackground(){
		return chartsBackground;
	}

	/**
	 * Set the color of the last price annotation 
	 */
	public void setAnnotationColor(Color color){
		annotationColor=color;
		if(lastPriceAnnotation!=null){
			lastPriceAnnotation.getLabelRenderer().setBackground(color);
		}

		if(messageLabel != null){
			messageLabel.setForeground(color);
		}
	}

	/**
	 * retrieve the color of the last price annotation 
	 */
	public Color getAnnotationColor(){
		return annotationColor;
	}

	/**
	 * set the color of the plot when price go up
	 */
	public void setPlotForegroundColorUp(Color color){
		plotForegroundColorUp = color;
		// The null old value makes PropertyChangeSupport fire even when the colour is unchanged;
		// the other colour setters fire the same way.
		propertysupport.firePropertyChange("PLOT_FOREGROUND_UP",null,color);
	}


	public Color getPlotForegroundColorUp(){
		return plotForegroundColorUp;
	}

	/**
	 * set the color of the plot when price go down
	 */
	public void setPlotForegroundColorDown(Color color){
		plotForegroundColorDown = color;
		propertysupport.firePropertyChange("PLOT_FOREGROUND_DOWN",null,color);
	}


	public Color getPlotForegroundColorDown(){
		return plotForegroundColorDown;
	}

	/**
	 * set the outline of the plot when price go up
	 */
	public void setPlotOutlineColorUp(Color color){
		plotOutlineColorUp = color;
		propertysupport.firePropertyChange("PLOT_OUTLINE_UP",null,color);
	}


	public Color getPlotOutlineColorUp(){
		return plotOutlineColorUp;
	}

	/**
	 * set the outline of the plot when price go down
	 */
	public void setPlotOutlineColorDown(Color color){
		plotOutlineColorDown = color;
		propertysupport.firePropertyChange("PLOT_OUTLINE_DOWN",null,color);
	}


	public Color getPlotOutlineColorDown(){
		return plotOutlineColorDown;
	}

	/**
	 * set the color of the charts axis
	 */
	public void setChartsAxisColor(Color color){
		// The axis colour also goes to both value displayers and both scrollbars.
		axisColor = color;
		propertysupport.firePropertyChange("CHARTS_AXIS_COLOR",null,color);

		//setting color for indicators values displayers
		getBenchMarkValuesDisplayer().setAxisColor(color);
		getSpreadValuesDisplayer().setAxisColor(color);
		if(graphicComponent!=null && sb!=null){
			graphicComponent.changeColor(sb, chartsBackground, axisColor);
		}
		if(graphicComponent!=null && sbY!=null){
			graphicComponent.changeColor(sbY, chartsBackground, axisColor);
		}
	}


	public Color getChartsAxisColor(){
		return axisColor;
	}

	/**
	 * set the color of the cross indicator lines
	 */
	public void setAxisIndicatorColor(Color color){
		crossVisualizer.setLinesColor(color);
	}


	public Color getAxisIndicatorColor(){
		return crossVisualizer.getLinesColor();
	}


	/***************************************
	 * view boundaries section
	 * 
	 ***************************************/ 


	public ViewBoundaries getViewBoundaries(){
		return viewBoundaries;
	}

	public void setViewBoundaries(ViewBoundaries viewBoundaries){
		setViewBoundaries(viewBoundaries, true);
	}

	/**
	 * With reload true, a boundary that is not equal to the old one starts a new data request.
	 */
	public void setViewBoundaries(ViewBoundaries newViewBoundaries, boolean reload) {
		if (log.isLoggingDebug())
			log.logDebug(this, "setting viewboundaries property \n old property " + viewBoundaries + "\n new property "
					+ newViewBoundaries);
		ViewBoundaries oldView = viewBoundaries;
		this.viewBoundaries = newViewBoundaries;

		if (reload && (!oldView.equals(newViewBoundaries))) {
			if (log.isLoggingDebug())
				log.logDebug(this, "needed new chart request to reflect the viewboundaries property");
			makeNewChart();
		}
	}

	/***************************************
	 * Scale transformers section
	 ***********************************************/ 
	public int getYAxisTransformer(){
		return yAxisTransformer;
	}

	/**
	 * Both Y axes get their own instance: none for 0, ExponentAxisTransformer(0.3679) for 1,
	 * IlvLogarithmicAxisTransformer(2.718281) for 2; any other code clears them while
	 * yAxisTransformer keeps that code. The y range is then refit from scratch.
	 */
	public void setYAxisTransformer( int index){
		yAxisTransformer=index;
		if (log.isLoggingDebug())
			log.logDebug(this,"settign axis transformet to type " +index);
		IlvAxisTransformer transformer = null;
		IlvAxisTransformer rightTransformer = null;
		switch (index) {
		case 0: 
			transformer = null;
			rightTransformer  =null;
			break;
		case 1: 
			transformer = new ExponentAxisTransformer(0.3679);
			rightTransformer = new ExponentAxisTransformer(0.3679);
			break;
		case 2: 
			transformer = new IlvLogarithmicAxisTransformer(2.718281);
			rightTransformer = new IlvLogarithmicAxisTransformer(2.718281);
			break;   
		default:{
		}
		}                          
		mainChart.getYAxis(0).setTransformer(transformer);             
		mainChart.getYAxis(1).setTransformer(rightTransformer);

		resetDataRange();
		adjustYResizing(true);  
		mainChart.getChartArea().invalidate();
		mainChart.getChartArea().repaint();

	}

	/***************************************
	 * Grid colors section
	 ***********************************************/ 
	
	/**
	 * x axis grid color
	 * 
	 */
	public void setXGridColor(Color color){
		//set the main chart           
		xGridColor = color;
		// Main chart first, then each lower chart through its indicator; the field makes charts
		// built later use the colour too.
		mainChart.getXGrid().setMajorPaint(color);
		mainChart.getXGrid().setMinorPaint(color);
		
		//sets also every technical indicator
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) iter.next();             
			IlvChart chart = indicator.getChart();
			chart.getXGrid().setMajorPaint(color);
			chart.getXGrid().setMinorPaint(color);
			repaint();
		}    
		mainChart.repaint();
	}

	
	public Color getXGridColor(){
		return xGridColor;
	}
	
	/**
	 * y axis grid color
	 * 
	 */
	public void setYGridColor(Color color){
		yGridColor = color;
		mainChart.getYGrid(0).setMajorPaint(color);
		mainChart.getYGrid(0).setMinorPaint(color);

		//sets also every technical indicator
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while (iter.hasNext()) {
			TechnicalIndicator indicator = (TechnicalIndicator) iter.next();                        
			IlvChart chart = indicator.getChart();
			chart.getYGrid(0).setMajorPaint(color);
			chart.getYGrid(0).setMinorPaint(color);
			repaint();
		}           
		mainChart.repaint();
	}

	
	public Color getYGridColor(){
		return yGridColor;
	}


	/***************************************
	 * Cross indicator section
	 ***********************************************/ 

	public void setDrawCrossTooltip(boolean drawCrossTooltip){
		crossVisualizer.setDrawCrossTooltip(drawCrossTooltip);

	}


	public boolean getDrawCrossTooltip(){
		return crossVisualizer.isDrawCrossTooltip();
	}
	
	/**
	 * \brief Show the cross on the chart.
	 * 
	 *  \param isSelected - indicates if the cross is to be shown or not 
	 */
	public void setShowCross(boolean isSelected){
		// Turning the cross on saves the headers state and hides headers; turning it off restores
		// them only when still flagged and different.
		if(isSelected){
			headersButtonSelected = headersButton.isSelected();
			restablishHeadersButtonState  = true;
			
			setHeadersActive(false);
			
		}else{
			if(restablishHeadersButtonState){
				restablishHeadersButtonState = false;
				if(headersButtonSelected != headersButton.isSelected()) {
					setHeadersActive(headersButtonSelected);
				}
			}
		}
		interactorsManager.setPostionIndicatorActive(isSelected);
	}

	
	public boolean getShowCross(){
		return crossButton.isSelected();
	}

	public void setAutomaticColor(boolean automatic){
		drawingManager.setAutomaticColor(automatic);
	} 

	public boolean getAutomaticColor(){
		return drawingManager.getAutomaticColor();
	}

	class FramedChartListener implements ChartListener {

		public void chartAreaChanged(ChartAreaEvent evt) {
		}
	}

	/**
	 * A null series, null points or zero rows all count as empty.
	 */
	protected boolean isEmptySeries(Series series) {
		return series == null || series.getPointsValues() == null || series.getPointsValues().length == 0;
	}

	@Override
	public void setBidAskSeries(Series askSeries, Series bidSeries) throws IWException {
	}

	public int getToolbarSize() {
		return toolBar.getHeight();
	}

	public boolean isToolbarVisible() {
		return isToolbarVisible;
	}

	public int getWestToolBarSize() {
		return drawingToolbar.getWidth();
	}

	public int getScrollHeight() {
		return sb.getHeight();
	}

	public String getSymbol() {
		return symbol;
	}

	public String timeFrameSelected() {
		return ((Frequency) frequencyCombo.getSelectedItem()).getLabel();
	}

	/**
	 * Creates a frame for the indicator info and sets its icons, using
	 * setIconImages through reflection when it is available
	 */
	public void detachIndicatorInfoFrame(String titolo) {
		// The frame shows itself from its constructor; icons are set afterwards.
		JFrameWithHyperlink frame = new JFrameWithHyperlink(titolo);
		try {
			URL url = getResource("GT_16x16.gif");
			if (url != null) {
				Toolkit.getDefaultToolkit().getImage(url);
			}
			Method m = frame.getClass().getMethod("setIconImages", List.class);
			List<Image> frameSmallicons = new Vector<>();
			frameSmallicons.add(StockUtil.loadImage("GT_16x16.gif"));
			frameSmallicons.add(StockUtil.loadImage("GT_24x24.gif"));
			frameSmallicons.add(StockUtil.loadImage("GT_32x32.gif"));
			frameSmallicons.add(StockUtil.loadImage("GT_48x48.gif"));
			m.invoke(frame, frameSmallicons);
		} catch (NoSuchMethodException e) {
			frame.setIconImage(StockUtil.loadImage("GT_16x16.gif"));
		} catch (Exception e) {
			// Any other reflection failure also falls back to the single 16-pixel icon.
			frame.setIconImage(StockUtil.loadImage("GT_16x16.gif"));
		}
	}

	/**
	 * Returns the URL of a resource found relative to this class,
	 * or null if the name is null
	 */
	public URL getResource(String resource){
		if(resource != null){
			URL iconURL = this.getClass().getResource(resource);
			return iconURL;
		}
		return null;
	}
	 
	/**
	 * Maps a title to an .htm resource: four titles have fixed names, others have spaces replaced
	 * by underscores, so "Moving Average" loads Moving_Average.htm and a null title gives
	 * null.htm. Errors are printed and the pane is left empty.
	 */
	private JTextPane createIndicatorInfoTextPane(String titolo) {
		JTextPane textPane = new JTextPane();
		URL htmlUrl = null;
		String t = null;
		if (titolo != null) {
			if (titolo.startsWith(" Zig Zag"))
				t = "Zig_Zag";
			else if (titolo.startsWith(" Williams A/D"))
				t = "Williams_AD";
			else if (titolo.startsWith("Williams %R"))
				t = "Williams_R";
			else if (titolo.startsWith("%b"))
				t = "PercB";
			else
				t = titolo.replace(' ', '_');
		}

		String name = t + ".htm";
		try {
			htmlUrl = getResource(name);
			textPane.setPage(htmlUrl);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Attempted to read a bad URL: " + htmlUrl);

		}
		textPane.setEditable(false);
		return textPane;
	}
	 public GraphicInterface getGraphicComponent() {
			return graphicComponent;
		}

		public void setGraphicComponent(GraphicInterface graphicComponent) {
			this.graphicComponent = graphicComponent;
		}
	 
	 /**
	  * Info window with one tab per language; each tab loads text from createTextPane with the
	  * title and the language code.
	  */
	 public class JFrameWithHyperlink extends JFrame {
		 
		
			
			private JEditorPane htmlPane;
			Color color1=Color.decode("#444444");
			Color color2=Color.decode("#1c1c1c");
			Color color3=Color.decode("#373737");
			protected JScrollPane scroll;
			protected JPanel upToolbar;
			protected Hashtable<String,FlagAndLabel> tabs;
			protected JComponent selectedTab;
			protected String title;
			
			 /**
			  * languages and flagIcons are parallel arrays, and flagAndLabel is filled in the same
			  * order.
			  */
			 final String languages[] = {
					"ITA", "ENG", "FRA", "GER","ESP"
				};
				
				final String flagIcons[] = {
					"itFlag.gif", "ukFlag.gif", "frFlag.gif", "deFlag.gif","esFlag.gif"
					
				};

				FlagAndLabel[] flagAndLabel = new FlagAndLabel[languages.length];
			
			public JFrameWithHyperlink(String title) {
				super("Info - " + title);
				tabs = new Hashtable<String,FlagAndLabel>();
				this.title=title;
				getContentPane().setLayout(
					new BorderLayout(0,0));
				JPanel p= new JPanel(new BorderLayout());
				p.setBorder(new LineBorder(color1, 15));
				p.setBackground(Color.BLUE);
				// The scroll pane is made before the tabs, because each FlagAndLabel keeps it to
				// swap the text in.
				scroll=new JScrollPane(createTextPane(title,languages[0]));
				scroll.getViewport().setBackground(color2);
				scroll.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(0,1,1,1,Color.white),new LineBorder(color2, 10)));
				p.add("Center",scroll);
				p.add("North",createUpToolbar());
				getContentPane().add("Center",p);
				setSize(500, 350);
				// The frame is shown, then the first tab is selected again, which reloads the
				// first language's text.
				setVisible(true);
				flagAndLabel[0].setSelected(true);
				for(int i=1;i<flagAndLabel.length;i++)
					((FlagAndLabel)flagAndLabel[i]).setSelected(false);
				
			}
			
			
			
			protected JPanel createUpToolbar(){
				
				upToolbar = new JPanel();
				upToolbar.setLayout(new BoxLayout(upToolbar, BoxLayout.X_AXIS));
				upToolbar.setBackground(color1);
				
				// A left release on another tab deselects all, selects it, colours it red and the
				// previous one yellow, and redraws the bottom border.
				MouseAdapter tabSelectionListener = new MouseAdapter() {
					public void mouseReleased(MouseEvent e) {
						if (SwingUtilities.isLeftMouseButton(e)) {
						
							JComponent b = (JComponent) e.getSource();
							if (b != null && b != selectedTab) {
									for(int i=0;i<flagAndLabel.length;i++)
										((FlagAndLabel)flagAndLabel[i]).setSelected(false);
									((FlagAndLabel)b).setSelected(true);
									b.setForeground(Color.RED);
									if (selectedTab != null) {
										selectedTab.setForeground(Color.YELLOW);
									}
									selectedTab = b;
			
									createRelativeBorder(upToolbar);
									
								}
							}
						}
					};
			
					for (int i=0; i<languages.length; i++) {
						JComponent t = createToolbarButton(languages[i],flagIcons[i]);
						flagAndLabel[i]=((FlagAndLabel)t);
						upToolbar.add(t);    
						// Separators go only between tabs.
						if (i<languages.length-1) {
							upToolbar.add(new JToolBar.Separator(new Dimension(3, 0)));
						}
						t.addMouseListener(tabSelectionListener);
					}
					
					flagAndLabel[0].setSelected(true);
					selectedTab = (JComponent)flagAndLabel[0];
					createRelativeBorder(upToolbar);
			
					return upToolbar;
				
			}
			
			
			
			/**
			 * Labels longer than 7 characters are cut to 6 plus "..." with the full name as
			 * tooltip.
			 */
			protected JComponent createToolbarButton(String tabName,String flagName){
				String name2=null;
				if(tabName.length()>7)
					name2=tabName.substring(0,6)+"...";
				else
					name2=tabName;
				// The shown label doubles as the language passed to createTextPane, so a shortened
				// label would change the lookup key.
				FlagAndLabel b = new FlagAndLabel(title,name2,(ImageIcon)StockUtil.loadIcon(flagName),color1,color2,color3,scroll);
				
				b.setOpaque(true);
				b.setBackground(color2);
				if(!name2.equals(tabName))
					b.setToolTipText(tabName);
				b.setName(tabName);
				tabs.put(tabName, b);
				return b;
			}
	
			/**
			 * Built with the current selectedTab every time the selection changes.
			 */
			protected void createRelativeBorder(JComponent c) {
				RelativeBottomBorder border =
						new RelativeBottomBorder(
							0,
							1,
							0,
							Color.white,
							selectedTab,
							color2);
							
				c.setBorder(border);
			}
	
			
		}
		
	 /**
	  * Tab with a flag and a label; selecting it loads the text for its title and language into
	  * the shared scroll pane.
	  */
	 public class FlagAndLabel extends JPanel {
		 	protected Color color1;
			protected Color color2;
			protected Color color3;
			protected String titleTab;
			protected String title;
			protected JScrollPane scroll;
			protected JLabel stringLabel;
			protected JLabel imageLabel;
			
			 public FlagAndLabel(String title,String titleTab,ImageIcon image,Color color1,Color color2,Color color3,JScrollPane scroll) {
		            
		            this.color1=color1;	
		            this.color2=color2;
		            this.color3=color3;
		            this.scroll=scroll;
		            this.titleTab=titleTab;
		            this.title=title;
		            imageLabel = new JLabel(image);
		            stringLabel = new JLabel("  "+titleTab+"  ");
		            stringLabel.setForeground(Color.GRAY);
		            this.setLayout(new FlowLayout(FlowLayout.CENTER));
		            this.add(imageLabel);
		            this.add(stringLabel);
		            this.setBackground(color3);
		            this.setPreferredSize(new Dimension(50,20));
		            this.setBorder(
		      			      BorderFactory.createMatteBorder(
		      			         1,1,0,1,Color.GRAY));
		            stringLabel.setForeground(Color.GRAY);
		            
		            
		           
		        }
			 
			 /**
			  * Selected: white border, darker background, white text and a new text pane;
			  * deselected: grey border and text and a disabled icon.
			  */
			 public void setSelected(boolean selected){
				 if(selected){
					 this.setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.white));
					 this.setBackground(color2);
					 scroll.setViewportView(createTextPane(title,titleTab));
					 stringLabel.setForeground(Color.WHITE);
					 imageLabel.setEnabled(true);
				 }else{
					 this.setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.GRAY));
					 this.setBackground(color3);
					 stringLabel.setForeground(Color.GRAY);
					 imageLabel.setEnabled(false);
				 }
					
			 }
			 
		}

			
	 /**
	  * Resolves the icon relative to this class and returns null when it is not found.
	  */
	 public synchronized ImageIcon getImage(String iconName) {
			URL url = getResource(iconName);
			if(url!=null){
				ImageIcon image = new ImageIcon( url );
				return image;
			}
			else
				return null;
	 }
	 
	 /**
	  * The key is the title with spaces turned into underscores plus "_" and the language, so
	  * "Moving Average" with ENG gives Moving_Average_ENG; missing text leaves only the title.
	  */
	 public JTextPane createTextPane(String title,String language) {
			JTextPane textPane =  new JTextPane();
			Document doc=textPane.getDocument();
			String text=(getResourceString(title.replace(" ", "_")+"_"+language)!=null)?("\n\n"+getResourceString(title.replace(" ", "_")+"_"+language)):("");
			String titolo = title;
			try {
				// Both strings are inserted at offset 0, text first, so the title ends up in front
				// of it.
				doc.insertString ( 0 , text , textPane.getStyle ( "bold" ) ) ; 
				doc.insertString ( 0 , titolo , textPane.getStyle ( "bold" ) ) ; 
			} catch (Exception e) {
				e.printStackTrace();
			}
			textPane.setBackground(Color.decode("#1c1c1c"));
			textPane.setForeground(Color.WHITE);
			textPane.setEditable(false);
			textPane.setCaretPosition ( 0 );
			SimpleAttributeSet sa = new SimpleAttributeSet();
			StyleConstants.setAlignment(sa,StyleConstants.ALIGN_JUSTIFIED);
			// Justification applies to the paragraphs touching offsets 0 to 1000.
			textPane.getStyledDocument().setParagraphAttributes(0,1000,sa,false);
			textPane.setFocusable(false);
			return textPane;

		}
}

/*
 * Plots, in its own chart, the ratio between the main chart's close prices and the closes of a
 * second symbol, together with three moving averages of that ratio. setTargetSymbol and attach
 * turn the symbol into an instrument id and start a graphic request on a background thread through
 * the charting life-cycle manager; buildGraphic returns this object as the ChartComponent for that
 * request. setSeries turns the received Series into baseDataSet, builds the renderer and, on
 * another thread, creates the SpreadDataSet and MovingAverageDataSet chain, which refresh wires to
 * the renderer. SpreadDataSet time-aligns the two close series once, then on each later recompute
 * only updates or appends the last ratio, using the spreadLastPrice that addData keeps current.
 * The static builder shares one attached list and one symbol table with every indicator it
 * creates, and SpreadDisplayPanel renders the header and the values under the cursor.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSourceEvent;

import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartComponentBuilder;
import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.InterruptedChartRequestException;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.FramedChartHelper;
import it.milevo.app.charting.application.guiframed.MarketDayUnit;
import it.milevo.app.charting.application.guiframed.MarketHourUnit;
import it.milevo.app.charting.application.guiframed.MarketMinuteUnit;
import it.milevo.app.charting.application.guiframed.MarketWeekUnit;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.guiframed.ViewBoundaries;
import it.milevo.app.charting.application.guiframed.decorations.MsgDecoration;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.data.StockInfos;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Acts as the lower-chart indicator, as a listener on that chart's X axis once data is wired, and
 * as the ChartComponent that receives its own request's calendar, series and live points.
 */
public class SpreadIndicator extends TechnicalIndicator implements AxisListener, ChartComponent, ChartComponentBuilder {
	private String targetSymbol;
	private SpreadRenderer renderer;
	private SpreadDataSet spreadMainDataSet;
	/**
	 * Slots 0 to 2 stay null until the runnable in setSeries creates them, so every setter below
	 * checks for null before touching them; each average takes spreadMainDataSet as its input.
	 */
	private MovingAverageDataSet movingEvgDataSets[] = new MovingAverageDataSet[3];
	/**
	 * Period and type per average are kept here even before the data sets exist and are passed to
	 * them on creation; with getAvgTypeName the defaults read SMA(20), WMA(14) and EMA(20).
	 */
	private int period0 = 20;
	private int period1 = 14;
	private int period2 = 20;
	private int type0 = 1;
	private int type1 = 3;
	private int type2 = 2;
	/**
	 * Read by SpreadDisplayPanel.init and getTooltipList and replayed onto a new renderer in
	 * setSeries, so a hidden average stays hidden across reloads.
	 */
	private boolean movEvg0Visible = true;
	private boolean movEvg1Visible = true;
	private boolean movEvg2Visible = true;
	
	private ChartingLifeCycleManager chartingManager;
    /**
     * Target symbol's close series built by convertSeriesToDataSet; null for an empty series,
     * which makes refresh unplug all data.
     */
    private IlvDataSet baseDataSet;
	/**
	 * Set to the main chart's visible X minimum in attach, then to the new minimum on each
	 * lower-axis range change.
	 */
	private double minVisibleX;
	/**
	 * Instrument id of the target; for forex it is sent to startGraphic with a "$" prefix.
	 */
	private String targetInstrument;
	private FramedChart framedChart;
	
	/**
	 * Order matches the renderer's style slots 1 to 3; slot 0 is styleNew, the spread line.
	 */
	private IlvStyle styleMovEvg[];
	private IlvStyle styleNew;
	SpreadDisplayPanel displayPanel;
	/**
	 * Created lazily with a single entry, the spread's last value.
	 */
	private IlvScaleAnnotation[] annotations;
	/**
	 * Last target price used as the divisor for the incremental spread point; written by addData
	 * and by a full recompute, reset to 0 by refresh.
	 */
	protected double spreadLastPrice = 0;
	/**
	 * List owned by the builder and shared by all indicators it created; attach adds this
	 * indicator, detach and a failed setMarketCalendar remove it.
	 */
	LinkedList attachedIndicator;
	/**
	 * seriesSet gates renderer restyling in the color setters; requestsDone counts graphic
	 * requests started by attach, and setSeries uses it to keep only the last of several
	 * overlapping replies.
	 */
	boolean seriesSet = false;
	boolean dataSetsSet = false;
	int requestsDone = 0;
	SpreadIndicatorBuilder spreadIndicatorBuilder;
	
	/**
	 * One decoration reused by every setMsg call.
	 */
	final MsgDecoration msg = new MsgDecoration();
	private static final Logger log = LoggingService.getDefaultLogger();
    /**
     * Scratch calendar overwritten by both checkIntersection overloads; only its hour, minute,
     * second and millisecond are changed, so all four times fall on the current day.
     */
    Calendar calendar = Calendar.getInstance(Locale.ITALY);
    /**
     * isDelayInstrument makes convertSeriesToDataSet drop trailing candles; isForex selects the
     * BID column over PRICE in addData and the "$" id prefix.
     */
    boolean isDelayInstrument = false;
    boolean isForex = false;
	MarketCalendar marketCalendar;
    /**
     * Rebuilt on each setMarketCalendar call that passes the frame check.
     */
    private MarketWeekUnit marketWeekUnit;
	private MarketDayUnit marketDayUnit;
	private MarketHourUnit marketHourUnit;
	private MarketMinuteUnit marketMinuteUnit;

	/**
	 * framedChart must be assigned before the display panel is built, since the panel's field
	 * initializers read framedChart.instrumentId.
	 */
	public SpreadIndicator(StockDataFramed stockDS, Font labelsFont,
			Color labelsColor, FramedChart framedChart, LinkedList attachedIndicator, SpreadIndicatorBuilder spreadIndicatorBuilder) {
		super(stockDS, false, labelsFont, labelsColor);
		this.framedChart = framedChart;
		// The panel is stored in displayPanel and registered as the values displayer in the same
		// expression.
		setValuesDisplayer((displayPanel = new SpreadDisplayPanel()));
		styleMovEvg = new IlvStyle[] {IlvStyle.createStroked(Color.black), IlvStyle.createStroked(Color.red), IlvStyle.createStroked(Color.green)};
		styleNew = IlvStyle.createStroked(StockColors.SPREAD_COLOR);
		this.attachedIndicator = attachedIndicator;
		this.spreadIndicatorBuilder = spreadIndicatorBuilder;
	}

	public String getName() {
		return targetSymbol;
	}
	
    public String getLabelName(){
		return targetSymbol;
	}


	/**
	 * Builds the annotation once with a value of 0 and the current spread color as its opaque
	 * background; dataSourceChanged later moves it to the last spread value.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
        	IlvScaleAnnotation spreadAnnotation = new IlvScaleAnnotation(0.0d, null);
        	IlvLabelRenderer labelRenderer = spreadAnnotation.getLabelRenderer();
        	labelRenderer.setBackground(getNewSpreadColor());
        	labelRenderer.setOpaque(true);	
			annotations = new IlvScaleAnnotation[] {spreadAnnotation};
		}
		return annotations;
	}

	/**
	 * Copies the spread's last Y value into the annotation, skipping the update when the value is
	 * unchanged or there is no spread data yet; attach calls it with a null event to sync at once.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
		if (annotations != null) {
			if (spreadMainDataSet != null && spreadMainDataSet.getDataCount() > 0) {
				double newValue = spreadMainDataSet.getYData(spreadMainDataSet.getDataCount() - 1);
				if (annotations[0].getValue() != newValue) {
					annotations[0].setValue(newValue);
				}
			}
		}
	}


	/**
	 * The early return compares against the stored upper-case symbol, so "abc" after "ABC" still
	 * runs the lookup; a null symbol throws NullPointerException from toUpperCase.
	 */
	public void setTargetSymbol(String symbol) {
		if (targetSymbol != null && (targetSymbol.equals(symbol))) return;
		// targetSymbol is replaced before the lookup, so it keeps the new value even when this
		// method then throws.
		targetSymbol = symbol.toUpperCase();
		Exception ex = null;
        if (chartingManager == null) {
            chartingManager = ChartingSystem.getInstance().getGraphicFor(this);
    	}	  
		try {
			// Lookup order is stock id first, then forex id if the first lookup throws or returns
			// null.
			targetInstrument = chartingManager.getInstrumentIdFromSymbol(targetSymbol);
			isForex = false;
		}
		catch (Exception e) {
			ex = e;
			targetInstrument = null;
		}
		if (targetInstrument == null) {
			try {
				targetInstrument = chartingManager.getForexInstrumentIdFromSymbol(targetSymbol);
				isForex = true;
			}
			catch (Exception e) {
				isForex = false;
				if (log.isLoggingDebug())
					log.logDebug(this, "instrument id not found for symbol " + targetSymbol);
				// A forex lookup that throws ends with IllegalArgumentException; one that returns
				// null reaches the same exception through the else branch below.
				throw new IllegalArgumentException("invalid symbol");
			}
		}
		// Refreshes the header so its name shows the new symbol.
		getValuesDisplayer().notifyChange();
		if (targetInstrument != null && !targetInstrument.equals("")) {
			System.out.println("chart=" + ((chart == null ? " null" :  "" + chart.getRendererCount())));
			// Drops the current renderer so the old spread is not drawn while the new request
			// runs; setSeries adds a fresh one.
			if (chart != null && chart.getRendererCount() > 0) {
				chart.removeRenderer(renderer);
			}
            // The request is started off the calling thread; any failure is only printed, and this
            // path does not touch requestsDone.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (chartingManager != null)
                        		chartingManager.startGraphic(isForex ? ("$" + targetInstrument) : targetInstrument);
                    } catch (IWException e) {
                        e.printStackTrace();
                    }
                }
    		}).start();
		}
		else {
			throw new IllegalArgumentException("invalid symbol");
		}
	}

	public String getTargetSymbol() {
		// Returns an empty string rather than null when no symbol is set.
		return (targetSymbol != null && !targetSymbol.equals("")) ? targetSymbol : "";
	}

	/**
	 * The stored style changes at once; the renderer and annotation are restyled only after
	 * seriesSet is true, otherwise refresh applies the stored style when data arrives.
	 */
	public void setNewSpreadColor(Color color) {
		IlvStyle temp = IlvStyle.createStroked(color);
		if (!styleNew.equals(temp)) {
			this.styleNew = temp;
			if (seriesSet) {
				if (renderer != null) {
					renderer.setStyles(new IlvStyle[] { styleNew, styleMovEvg[0], styleMovEvg[1], styleMovEvg[2]});
				}
				if (annotations != null) {
					annotations[0].getLabelRenderer().setBackground(color);
				}
				notifyChange();
			}
		}
	}

	public Color getNewSpreadColor() {
		return styleNew.getStrokeColor();
	}

	/**
	 * Same pattern as setNewSpreadColor for the first average, which is renderer style slot 1.
	 */
	public void setStyle0Color(Color color) {
		IlvStyle temp = IlvStyle.createStroked(color);
		if (!styleMovEvg[0].equals(temp)) {
			this.styleMovEvg[0] = IlvStyle.createStroked(color);
			if (seriesSet) {
				if (renderer != null) {
					renderer.setStyles(new IlvStyle[] { styleNew, styleMovEvg[0], styleMovEvg[1], styleMovEvg[2]});
				}
				notifyChange();
			}
		}
	}

	public Color getStyle0Color() {
		return styleMovEvg[0].getStrokeColor();
	}

	/**
	 * Same pattern for the second average, renderer style slot 2.
	 */
	public void setStyle1Color(Color color) {
		IlvStyle temp = IlvStyle.createStroked(color);
		if (!styleMovEvg[1].equals(temp)) {
			this.styleMovEvg[1] = IlvStyle.createStroked(color);
			if (seriesSet) {
				if (renderer != null) {
					renderer.setStyles(new IlvStyle[] { styleNew, styleMovEvg[0], styleMovEvg[1], styleMovEvg[2]});
				}
				notifyChange();
			}
		}
	}

	public Color getStyle1Color() {
		return styleMovEvg[1].getStrokeColor();
	}

	/**
	 * Same pattern for the third average, renderer style slot 3.
	 */
	public void setStyle2Color(Color color) {
		IlvStyle temp = IlvStyle.createStroked(color);
		if (!styleMovEvg[2].equals(temp)) {
			this.styleMovEvg[2] = IlvStyle.createStroked(color);
			if (seriesSet) {
				if (renderer != null) {
					renderer.setStyles(new IlvStyle[] { styleNew, styleMovEvg[0], styleMovEvg[1], styleMovEvg[2]});
				}
				notifyChange();
			}
		}
	}

	public Color getStyle2Color() {
		return styleMovEvg[2].getStrokeColor();
	}

	/**
	 * Average 0 maps to renderer index 1 because index 0 is the spread line; the header is rebuilt
	 * so the average's label appears or disappears.
	 */
	public void setMovEvg0Visible(boolean visible) {
		this.movEvg0Visible = visible;
		if (renderer != null) {
			renderer.setMovEvgRenderVisible(1, visible);
		}
		displayPanel.init();
	}

	public boolean getMovEvg0Visible() {
		return movEvg0Visible;
	}

	/**
	 * Average 1 maps to renderer index 2.
	 */
	public void setMovEvg1Visible(boolean visible) {
		this.movEvg1Visible = visible;
		if (renderer != null) {
			renderer.setMovEvgRenderVisible(2, visible);
		}
		displayPanel.init();
	}

	public boolean getMovEvg1Visible() {
		return movEvg1Visible;
	}

	/**
	 * Average 2 maps to renderer index 3.
	 */
	public void setMovEvg2Visible(boolean visible) {
		this.movEvg2Visible = visible;
		if (renderer != null) {
			renderer.setMovEvgRenderVisible(3, visible);
		}
		displayPanel.init();
	}

	public boolean getMovEvg2Visible() {
		return movEvg2Visible;
	}


	/**
	 * The cached average state is cleared before the period changes so the next computation starts
	 * afresh; before the data set exists only the field changes and is used at creation.
	 */
	public void setPeriod0(int period) {
		this.period0 = period;
		if (movingEvgDataSets[0] != null) {
			movingEvgDataSets[0].clearLastSma();
			movingEvgDataSets[0].setPeriod(period);
			notifyChange();
		}
	}
	
	public int getPeriod0() {
		return period0;
	}

	/**
	 * Same reset order as setPeriod0, applied to the average type.
	 */
	public void setAvgType0(int type) {
		this.type0 = type;
		if (movingEvgDataSets[0] != null) {
			movingEvgDataSets[0].clearLastSma();
			movingEvgDataSets[0].setAvgType(type);
			notifyChange();
		}
	}

	/**
	 * Maps 3 to WMA and 2 to EMA; any other value, including 1, gives SMA.
	 */
	public String getAvgTypeName(int type) {
		if (type == 3) {
			return "WMA";
		}
		if (type == 2) {
			return "EMA";
		}
		return "SMA";
	}

	public int getAvgType0() {
		return type0;
	}

	/**
	 * Same reset pattern for the second average's type.
	 */
	public void setAvgType1(int type) {
		this.type1 = type;
		if (movingEvgDataSets[1] != null) {
			movingEvgDataSets[1].clearLastSma();
			movingEvgDataSets[1].setAvgType(type);
			notifyChange();
		}
	}

	public int getAvgType1() {
		return type1;
	}

	/**
	 * Same reset pattern for the third average's type.
	 */
	public void setAvgType2(int type) {
		this.type2 = type;
		if (movingEvgDataSets[2] != null) {
			movingEvgDataSets[2].clearLastSma();
			movingEvgDataSets[2].setAvgType(type);
			notifyChange();
		}
	}

	public int getAvgType2() {
		return type2;
	}

	/**
	 * Same reset pattern for the second average's period.
	 */
	public void setPeriod1(int period) {
		this.period1 = period;
		if (movingEvgDataSets[1] != null) {
			movingEvgDataSets[1].clearLastSma();
			movingEvgDataSets[1].setPeriod(period);
			notifyChange();
		}
	}
	
	public int getPeriod1() {
		return period1;
	}

	/**
	 * Same reset pattern for the third average's period.
	 */
	public void setPeriod2(int period) {
		this.period2 = period;
		if (movingEvgDataSets[2] != null) {
			movingEvgDataSets[2].clearLastSma();
			movingEvgDataSets[2].setPeriod(period);
			notifyChange();
		}
	}
	
	public int getPeriod2() {
		return period2;
	}

	/**
	 * Only the panel's own visibility flag changes; see SpreadDisplayPanel.setVisible.
	 */
	public void setDisplayPanelVisible(boolean visible) {
		displayPanel.setVisible(visible);
	}

	@SuppressWarnings("unchecked")
	public void attach(IlvChart chart) {
		// isInAndSave registers the symbol and returns true if it was already registered, so a
		// second indicator on the same symbol returns here without attaching.
		if (spreadIndicatorBuilder.isInAndSave(this.targetSymbol)) return;
		if (chartingManager == null) {
			chartingManager = ChartingSystem.getInstance().getGraphicFor(this); 
		}	    
        // An indicator can be attached to only one chart; detach via super.detach is expected to
        // clear chart before reuse.
        if (this.chart != null) {
            throw new UnsupportedOperationException("Indicator already attached to a chart");	//$NON-NLS-1$
        }
        this.chart = chart;
        // The header is shown and built before data arrives, so the symbol and average names
        // appear at once.
        displayPanel.setVisible(true);
        displayPanel.init();
        if (getShowLastValue()) {
        	addLastValueAnnotations();// add right visualization of last value
		}
        // Listening to the main data source keeps the last-value annotation in step; the direct
        // call syncs it now.
        stockDS.addDataSourceListener(this);
        dataSourceChanged(null);
        minVisibleX = framedChart.getMainChart().getXAxis().getVisibleRange().getMin();
        attachedIndicator.add(this);
        // The request runs on its own thread; a failure is only printed and requestsDone is still
        // incremented below.
        new Thread(new Runnable() {
            public void run() {
                try {
                    chartingManager.startGraphic(isForex ? "$" + targetInstrument : targetInstrument);
                } catch (IWException e) {
                	// TODO comunicare al market money data l'impossibilita di attacciare il grafico;
                    e.printStackTrace();
                }
            }
		}).start();
        // Each attach adds one outstanding request that setSeries will consume.
        requestsDone++;
	}
	

	/**
	 * Registry entries are removed first, so the symbol can be attached again even if the teardown
	 * below fails.
	 */
	public void detach() {
		spreadIndicatorBuilder.removeInAndSave(this.targetSymbol);
		attachedIndicator.remove(this);
		// Teardown runs only when data was wired, i.e. a renderer exists; the
		// IllegalArgumentException from removeRenderer is ignored when the renderer is not in the
		// chart.
		if (chart != null && renderer != null) {
			chart.getXAxis().removeAxisListener(this);
			try {
				chart.removeRenderer(renderer);
			} catch (IllegalArgumentException ex) {
			}
			// Resizing is deferred to the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					framedChart.adjustLowerYResizing(true);
				}
			});
			displayPanel.setVisible(false);
			displayPanel.init();
            // The renderer's data sets are unplugged before the reference is dropped.
            renderer.getDataSource().setDataSets(null);
			renderer = null;
		}
		super.detach();
		try {
			// The graphic request is stopped whether or not data ever arrived; a failure is only
			// printed.
			chartingManager.stopGraphic();
		} catch (IWException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires spreadMainDataSet and all three averages to exist, which the setSeries runnable
	 * guarantees before calling it; with no baseDataSet it unplugs every data set, otherwise it
	 * re-chains them onto the new base data.
	 */
	public void refresh() {
        if (baseDataSet == null) {
        	// With a null baseDataSet the renderer must already exist, since its data source is
        	// cleared below.
        	spreadLastPrice = 0;
        	spreadMainDataSet.clear();
            spreadMainDataSet.setDataSets(null);
            movingEvgDataSets[0].setDataSets(null);
            movingEvgDataSets[0].clearLastSma();
    		movingEvgDataSets[1].setDataSets(null);
            movingEvgDataSets[1].clearLastSma();
            movingEvgDataSets[2].setDataSets(null);
            movingEvgDataSets[2].clearLastSma();
        	renderer.getDataSource().setDataSets(null);
        }
        else {
        	// Forces a full recompute: clear drops cached results, setNeedCompute makes the next
        	// computation realign both series from scratch.
        	spreadLastPrice = 0;
        	spreadMainDataSet.clear();
        	spreadMainDataSet.setNeedCompute(true);
        	// Index 0 is the target closes and index 1 the main chart closes, the order
        	// computeIndicatorData reads them in.
        	spreadMainDataSet.setDataSets(new IlvDataSet[] {baseDataSet, stockDS.getCloseDataSet()});
        	movingEvgDataSets[0].setDataSet(0, spreadMainDataSet);
    		movingEvgDataSets[1].setDataSet(0, spreadMainDataSet);
    		movingEvgDataSets[2].setDataSet(0, spreadMainDataSet);
        	// The renderer's data sets are set only while it has none, so later refreshes keep the
        	// same four data sets and only their inputs change.
        	if (renderer != null && renderer.getDataSource().getDataSetCount() == 0) {
        		renderer.getDataSource().setDataSets(new IlvDataSet[] {spreadMainDataSet, movingEvgDataSets[0], movingEvgDataSets[1], movingEvgDataSets[2]});
				renderer.setStyles(new IlvStyle[] { styleNew, styleMovEvg[0], styleMovEvg[1], styleMovEvg[2]});
        	}
        }
        // Styles are reapplied on every refresh so color changes made before seriesSet take
        // effect.
        if (renderer != null) {
        	renderer.setStyles(new IlvStyle[] { styleNew, styleMovEvg[0], styleMovEvg[1], styleMovEvg[2]});
        }
	}

	/**
	 * Only a change of the minimum is recorded; a change of the maximum alone leaves minVisibleX
	 * as is.
	 */
	public void axisRangeChanged(AxisRangeEvent event) {
		if (event.getOldMin() != event.getNewMin()) {
			minVisibleX = event.getNewMin();
		}
	}

	public void axisChanged(AxisChangeEvent event) {
	}

	/**
	 * Forex points are priced from BID, others from PRICE; a non-positive or unchanged price does
	 * nothing, so ticks of 1.5, 1.5, 1.6 trigger two recomputes.
	 */
	public void addData(Column[] columns, double[] pointValues) throws IWException {
		double price = 0d;
		if (isForex == false) {
			price = pointValues[Column.findColumn(columns, "PRICE").getIndex()];
		}
		else {
			price = pointValues[Column.findColumn(columns, "BID").getIndex()];
		}
		if (price > 0 && spreadLastPrice != price) {
			spreadLastPrice = price;
			if (spreadMainDataSet != null) {
				// The incremental branch of computeIndicatorData then uses the new spreadLastPrice
				// as divisor, and the event tells listeners the spread changed.
				spreadMainDataSet.updateIndicatorData();
				spreadMainDataSet.fireDataSetContentsEvent(new DataSetContentsEvent(baseDataSet));
			}
		}	
	}                                                     

	/**
	 * Rows are applied in order, so spreadLastPrice ends at the last row's positive price.
	 */
	public void addData(	Column[] columns, double[][] pointsValues) throws IWException {
		for (int ii = 0; ii < pointsValues.length; ++ii) {
			addData(columns, pointsValues[ii]);
		}
	}

	protected boolean isEmptySeries(Series series) {
		return (series == null
				|| series.getPointsValues() == null
				|| series.getPointsValues().length == 0);
	}

	/**
	 * An empty series shows a message but still goes on, ending with a null baseDataSet that makes
	 * refresh unplug the data.
	 */
	public void setSeries(Series series) throws IWException {
		if (isEmptySeries(series)) {
			setMsg(targetSymbol + ": Dati non dispobili");
		}
		// With several outstanding requests, every reply but the last is dropped: with
		// requestsDone at 2 the first reply decrements to 1 and returns, the second decrements to
		// 0 and proceeds.
		if (requestsDone > 1) {
			requestsDone--;
			return;
		}
		requestsDone--;
		seriesSet = true;
		baseDataSet = convertSeriesToDataSet(series);
		// The renderer is built on the calling thread; refresh later applies the current styles to
		// it.
		renderer = new SpreadRenderer(this, getNewSpreadColor(), Color.black, Color.green, Color.blue);
		// Replays hidden averages onto the new renderer, which is created with all lines visible.
		if (!movEvg0Visible) {
			setMovEvg0Visible(false);
		}
		if (!movEvg1Visible) {
			setMovEvg1Visible(false);
		}
		if (!movEvg2Visible) {
			setMovEvg2Visible(false);
		}
		// original primary symbol name is set
		displayPanel.setInstrumentId(framedChart.instrumentId);
		// First run creates the data sets with the stored types and periods; later runs only reset
		// the averages, and refresh reconnects everything to the new base data.
		Runnable runnable = new Runnable() {
			public void run() {
				if (spreadMainDataSet == null) {
					spreadMainDataSet = new SpreadDataSet(null, targetSymbol);
					spreadMainDataSet.setChart(SpreadIndicator.this.chart);
					movingEvgDataSets[0] = new MovingAverageDataSet(null, type0, period0);
					movingEvgDataSets[1] = new MovingAverageDataSet(null, type1, period1);
					movingEvgDataSets[2] = new MovingAverageDataSet(null, type2, period2);
				}
				else {
					movingEvgDataSets[0].clearLastSma();
					movingEvgDataSets[1].clearLastSma();
					movingEvgDataSets[2].clearLastSma();
				}
				refresh();
				// The renderer is added only after refresh has given it data sets.
				chart.addRenderer(renderer);
				// Releases the builder's attaching slot claimed for this symbol.
				spreadIndicatorBuilder.removeAttaching(targetSymbol);
				framedChart.adjustLowerYResizing(true);
				// Moving the scrollbar by one and back leaves its value unchanged but forces the
				// charts to redraw with the new renderer.
				framedChart.getsb().setValue(framedChart.getsb().getValue() + 1);
				framedChart.getsb().setValue(framedChart.getsb().getValue() - 1);
				// The axis listener is added last, after the renderer is in the chart.
				chart.getXAxis().addAxisListener(SpreadIndicator.this);
				dataSetsSet = true;
			}
		};
		new Thread(runnable).start();
	}
	
	public void setPercentageChange(double percChange) {}

	/**
	 * Returns null for an empty series; otherwise a data set of the series' TIME and CLOSE columns
	 * with trailing rows optionally dropped.
	 */
	private IlvDataSet convertSeriesToDataSet(Series series) {	
		if (isEmptySeries(series)) return null;
		double[][] pointsValues = series.getPointsValues();
		int candeleInMeno = 0;
		if (isDelayInstrument == true) {
			// delayed instruments: the last candles are dropped, how many depends on the frequency
			if (series.getFrequency() == 11 || 
				series.getFrequency() == 10 ||
				series.getFrequency() == 9 ||
				series.getFrequency() == 13 ||
				series.getFrequency() == 12 ||
				series.getFrequency() == 8 ||
				series.getFrequency() == 7)
				candeleInMeno = 1;				
			else if (series.getFrequency() == 6) candeleInMeno = 2;
			else if (series.getFrequency() == 5) candeleInMeno = 2;
			else if (series.getFrequency() == 18) candeleInMeno = 3;
			else if (series.getFrequency() == 17) candeleInMeno = 3;
			else if (series.getFrequency() == 16) candeleInMeno = 3;
			else if (series.getFrequency() == 15) candeleInMeno = 4;
			else if (series.getFrequency() == 4) candeleInMeno = 4;
			else if (series.getFrequency() == 14) candeleInMeno = 5;
			else if (series.getFrequency() == 3) candeleInMeno = 7;			
			else if (series.getFrequency() == 2) candeleInMeno = 10;
			else if (series.getFrequency() == 1) candeleInMeno = 20;
		}
		// Clamped at zero: a delayed series of 5 points at frequency 3 drops 7 and yields an empty
		// data set; frequencies not listed above drop nothing.
		int validPointsLen = Math.max(0, pointsValues.length - candeleInMeno);
		Column[] columns = series.getColumns();
		int timeIndex = Column.findColumn(columns, "TIME").getIndex();
		int closeIndex = Column.findColumn(columns, "CLOSE").getIndex();
		// Caps the wait below at 100 polls of 100 ms, about 10 seconds; after that conversion goes
		// on with the main closes still empty, and an interrupt only ends the current sleep.
		int sleepingCount = 0;
		// waits for the main chart close data to be loaded
		while (stockDS.getCloseDataSet().getDataCount() == 0 && sleepingCount < 100) {
			sleepingCount++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		int normalizeIndex = 0;
		double timeArr[] = new double[validPointsLen];
		double closeArr[] = new double[validPointsLen];
		boolean validValuesPostion[] = new boolean[validPointsLen];
		boolean toPurge = false;
		int invalidValuesCounter = 0;
		// A close of -9999 is replaced with the previous row's raw close, so closes 10, -9999,
		// -9999 become 10, 10, -9999; the first row is copied as is.
		for (int ii = 0; ii < validPointsLen; ++ii) {
			timeArr[ii] = pointsValues[ii][timeIndex];
			double close = pointsValues[ii][closeIndex];
			if (ii != 0) {
				closeArr[ii] = (close == -9999d) ? pointsValues[ii - 1][closeIndex] : close;
			}
			else {
				closeArr[ii] = close;
			}
		}
		return new IlvDefaultDataSet("BASE_SPREAD_DATASET", timeArr, closeArr, false);
	}

	public void clean() {
	}
	
	public JComponent getPanel() {
		return null;
	}

	
	/**
	 * True when the given calendar's session contains the session of the view boundaries'
	 * calendar, both placed on the current day: 9:00-17:30 contains 9:30-17:00, but not
	 * 8:00-17:00; a view with no calendar gives false.
	 */
	public boolean checkIntersection(MarketCalendar marketCalendar, ViewBoundaries viewBoundaries) {
		if (viewBoundaries.getMarketCalendar() == null) {
			return false;
		}
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, marketCalendar.getMarketOpenHour());
		calendar.set(Calendar.MINUTE, marketCalendar.getMarketOpenMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long marketCalendarOpenTime = calendar.getTime().getTime();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, viewBoundaries.getMarketCalendar().getMarketOpenHour());
		calendar.set(Calendar.MINUTE, viewBoundaries.getMarketCalendar().getMarketOpenMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long viewBoundariesOpenTime = calendar.getTime().getTime();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, viewBoundaries.getMarketCalendar().getMarketCloseHour());
		calendar.set(Calendar.MINUTE, viewBoundaries.getMarketCalendar().getMarketCloseMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long viewBoundariesEndTime = calendar.getTime().getTime();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, marketCalendar.getMarketCloseHour());
		calendar.set(Calendar.MINUTE, marketCalendar.getMarketCloseMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long marketCalendarCloseTime = calendar.getTime().getTime();

		// Both ends must hold; equal open and close times count as contained.
		if ((marketCalendarOpenTime <= viewBoundariesOpenTime) && (viewBoundariesEndTime <= marketCalendarCloseTime)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when the new calendar's session contains the main calendar's session on the current
	 * day; the main calendar is read through getOpenHour and getCloseHour, the new one through
	 * getMarketOpenHour and getMarketCloseHour.
	 */
	public boolean checkIntersection(MarketCalendar newMarketCalendar, MarketCalendar mainMarketCalendar) {
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, newMarketCalendar.getMarketOpenHour());
		calendar.set(Calendar.MINUTE, newMarketCalendar.getMarketOpenMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long newMarketCalendarOpenTime = calendar.getTime().getTime();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, mainMarketCalendar.getOpenHour());
		calendar.set(Calendar.MINUTE, mainMarketCalendar.getOpenMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long mainMarketCalendarOpenTime = calendar.getTime().getTime();			
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, mainMarketCalendar.getCloseHour());
		calendar.set(Calendar.MINUTE, mainMarketCalendar.getCloseMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long mainMarketCalendarCloseTime = calendar.getTime().getTime();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, newMarketCalendar.getMarketCloseHour());
		calendar.set(Calendar.MINUTE, newMarketCalendar.getMarketCloseMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long newMarketCalendarCloseTime = calendar.getTime().getTime();
		
		if ((newMarketCalendarOpenTime <= mainMarketCalendarOpenTime) && (mainMarketCalendarCloseTime <= newMarketCalendarCloseTime)) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Asks for the main chart's frame with no point limit; the view restriction is copied only
	 * when the main chart's view boundaries are active and either no calendar is known yet or the
	 * known session contains the view's session, otherwise the request stays unrestricted.
	 */
	public ChartRequest fillChartRequest(ChartRequest request) {
		request.setFrequency(framedChart.frameSelected);
		request.setViewType((byte) 1);
		request.setMaxPointNumber(Integer.MAX_VALUE);			
		if (framedChart.getViewBoundaries().isActive() == true) {
			if (marketCalendar == null) {
				request.setViewBoundaries(framedChart.getViewBoundaries().getStartHour(), framedChart.getViewBoundaries().getStartMinute(), framedChart.getViewBoundaries().getEndHour(), framedChart.getViewBoundaries().getEndMinute());
				request.setRestrictedView(framedChart.getViewBoundaries().isActive());
			} else if (checkIntersection(marketCalendar, framedChart.getViewBoundaries()) == true) {
				request.setViewBoundaries(framedChart.getViewBoundaries().getStartHour(), framedChart.getViewBoundaries().getStartMinute(), framedChart.getViewBoundaries().getEndHour(), framedChart.getViewBoundaries().getEndMinute());
				request.setRestrictedView(framedChart.getViewBoundaries().isActive());
			}					
		}				
		return request;
	}

	public void setMarketCalendar(MarketCalendar marketCalendar) throws InterruptedChartRequestException {
		// Frames 9, 10 and 11 skip the whole check, leaving marketCalendar and the unit objects as
		// they were.
		if (framedChart.frameSelected != 9 && framedChart.frameSelected != 10 && framedChart.frameSelected != 11) {
			this.marketCalendar = marketCalendar;

			// Hour and minute units get the frame length from FramedChartHelper.getDeltaFrame for
			// the main chart's frame.
			marketWeekUnit = new MarketWeekUnit(marketCalendar);
			marketDayUnit = new MarketDayUnit(marketCalendar);
			marketHourUnit = new MarketHourUnit(marketCalendar);	
			marketHourUnit.setFrameTime((int) FramedChartHelper.getDeltaFrame(framedChart.getFrameSelected()));
			marketMinuteUnit = new MarketMinuteUnit(marketCalendar);
			marketMinuteUnit.setFrameTime((int) FramedChartHelper.getDeltaFrame(framedChart.getFrameSelected()));

			boolean isOk = true;
			// With view boundaries inactive and all four times zero, the target's session must
			// contain the main chart's session; otherwise it must contain the view boundaries'
			// calendar session.
			if ((framedChart.getViewBoundaries().isActive() == false && framedChart.getViewBoundaries().getStartHour() == 0 && framedChart.getViewBoundaries().getStartMinute() == 0 && framedChart.getViewBoundaries().getEndHour() == 0 && framedChart.getViewBoundaries().getEndMinute() == 0)){
				if (framedChart.frameSelected == 9 || framedChart.frameSelected == 10 || framedChart.frameSelected == 11) isOk = true;
				else if (checkIntersection(marketCalendar, framedChart.getMarketCalendar()) == false) isOk = false;
			} else isOk = checkIntersection(marketCalendar, framedChart.getViewBoundaries());
			// On failure, the attach bookkeeping is undone: the outstanding request count, the
			// attached list entry and the builder's symbol registration. The header is cleared, and
			// the thrown exception interrupts the request.
			if (isOk == false) {
				setMsg(targetSymbol + ": Trading time not compatible");
				requestsDone--;
				attachedIndicator.remove(this);
				spreadIndicatorBuilder.removeInAndSave(targetSymbol);
				displayPanel.clean();
				displayPanel.setVisible(false);
				throw new InterruptedChartRequestException();
			}
		}
	}

	/**
	 * Read only when a series is converted, so it must be set before setSeries to affect the
	 * dropped candles.
	 */
	public void setIsDelayInstrument(boolean isDelay) {
		isDelayInstrument = isDelay;
	}

	
	public void setStockInfos(StockInfos stockInfos) {
	}

	public void setFirstTickTime(double time) {
	}
	
	public void setRefPriceValue(double value, boolean isSubscribed) {
	}
	
	public double getRefPriceValue() {
		// Always returns -9999; setRefPriceValue stores nothing.
		return -9999;
	}
	
	public void showMessage(String message) {
	}

	
	public void destroy() {
	}

	/**
	 * The indicator serves as its own chart component, so the manager's replies reach this object.
	 */
	public ChartComponent buildGraphic(ChartingLifeCycleManager manager) {
			return this;
	}
	
	
	public void setApplicationFrame(Frame frame) {
	}
	
	
	
	public	void setGraphicInterface(GraphicInterface graphicInterface) {
	}
	
	/**
	 * Always reports a realtime chart.
	 */
	public boolean isRealtimeChart() {
		return true;
	} 

	/**
	 * Inner class because it writes the outer spreadLastPrice; input 0 is the target closes and
	 * input 1 the main chart closes, as wired by refresh.
	 */
	class SpreadDataSet extends IndicatorDataSet {
		
	    /**
	     * Returned when either input is missing during a full recompute.
	     */
	    private final double[] EMPTY_DATA = new double[0];
	    private IlvChart chart;
		/**
		 * True for one full realignment; the computation clears it, so later calls take the
		 * incremental branch.
		 */
		private boolean needCompute = false;
		/**
		 * Last result array, returned and changed in place by the incremental branch.
		 */
		private double[] lastRes;
		/**
		 * Main chart point count at the last computation; a larger count makes the incremental
		 * branch append instead of overwrite.
		 */
		public int lastMainLenght = 0;
		/**
		 * Set only by the two-argument constructor; the other constructors leave it null.
		 */
		String targetSymbol;

		public SpreadDataSet (IlvDataSet[] dataSets) {
			super(dataSets);
		}

		public SpreadDataSet (IlvDataSet[] dataSets, String targetSymbol) {
			super(dataSets);
			this.targetSymbol = targetSymbol;
		}

		public SpreadDataSet (IlvDataSet[] dataSets, boolean computeData) {
			super(dataSets, computeData);
		}
				
		public void setChart(IlvChart chart) {
			this.chart = chart;
		}
		
		public IlvChart getChart() {
			return chart;
		}


		public boolean isNeedCompute() {
			return needCompute;
		}

		public void setNeedCompute(boolean needCompute) {
			this.needCompute = needCompute;
		}
		
		/**
		 * Resets the incremental state; until the next full recompute the incremental branch
		 * returns null.
		 */
		public void clear() {
			lastMainLenght = 0;
			lastRes = null;
		}
		
		
        /**
         * X values always come from the main chart closes, so the spread shares the main chart's
         * timestamps.
         */
        public double getXData(int idx)
        {
            IlvDefaultDataSet sds = (IlvDefaultDataSet) getDataSet(1);
            return sds.getXData(idx);
        }

		protected double[] computeIndicatorData() {
					
	        if (needCompute) {
	        	// Cleared first, so this full pass runs once per setNeedCompute(true).
	        	setNeedCompute(false);
	            IlvDefaultDataSet newClosedataSet  = (IlvDefaultDataSet) getDataSet(0); // currently selected symbol
	            IlvDefaultDataSet mainCloseDataSet = (IlvDefaultDataSet) getDataSet(1); // main chart symbol
	            if (newClosedataSet != null && mainCloseDataSet != null) {
					// main chart n points
					int mainLenght = mainCloseDataSet.getDataCount();
					// Both inputs must hold at least one point here, since the first and last
					// target values are read without a count check.
					lastMainLenght = mainLenght;
					// The target's last close becomes the divisor for later incremental updates.
					spreadLastPrice = newClosedataSet.getYData(newClosedataSet.getDataCount() - 1);
					double [] closeTmpyValues = new double[mainLenght];
					// Main points outside the aligned range keep -9999 in the result.
					Arrays.fill(closeTmpyValues, -9999d);
					
					double newTime0 = newClosedataSet.getXData(0);
					double mainTime0 = mainCloseDataSet.getXData(0);
					int nn = 0;
					int indexToStart = 0;
					int mainCount = mainCloseDataSet.getDataCount();
					int newCount = newClosedataSet.getDataCount();
					// Skips the target points older than the main chart's first time, or the main
					// points older than the target's first time, so both start at the same moment.
					if (newTime0 < mainTime0) {
						for (int p=0; p < newCount && newClosedataSet.getXData(p) < mainTime0; p++) {
							nn++;
						}
					}
					else if (mainTime0 < newTime0) {
						for (int p=0; p < mainCount && mainCloseDataSet.getXData(p) < newTime0; p++) {
							indexToStart++;
						}
					}
					
					// Until a positive close is seen, -9999 is used as numerator or as fallback
					// divisor.
					double lastMainValidClose = -9999d;
					double lastNewValidClose = -9999d;
					int ii = indexToStart;
					// Walks both series together: with main times t1, t2, t3 and target times t1,
					// t3 and closes 100, 102, 104 and 50, 52, the results are 100/50, 102/50 (the
					// target point is held), then 104/52.
					for (; nn < newClosedataSet.getDataCount() && ii < mainCloseDataSet.getDataCount(); nn++, ii++) {
						double mainClose = mainCloseDataSet.getYData(ii);
						double newXData = newClosedataSet.getXData(nn);
						double mainXData = mainCloseDataSet.getXData(ii);
						if (mainClose > 0) {
							lastMainValidClose = mainClose;	
						}
						// A target point older than the current main bar is skipped forward until
						// it reaches the main time, possibly past the target's end.
						if (newXData < mainXData) {
							// realtime insufficiency
							for (; nn < newClosedataSet.getDataCount() && newClosedataSet.getXData(nn) < mainXData; nn++);
						}
						else if (mainXData < newXData) {
							// When the main bar is older than the target point, the previous
							// target point is reused and the pairing resumes at the same target
							// point on the next step.
							nn--;
						}
						double newClose = 0;
						// Past the target's end, its last close is held.
						if (nn >= newClosedataSet.getDataCount()) {
							newClose = newClosedataSet.getYData(newClosedataSet.getDataCount() - 1);
						}
						else {
							newClose = newClosedataSet.getYData(nn);
						} 
						closeTmpyValues[ii] = lastMainValidClose / (newClose > 0 ? newClose : lastNewValidClose);
						if (newClose > 0) {
							lastNewValidClose = newClose;
						}
					}	
					lastRes = closeTmpyValues;
					return closeTmpyValues;
	            }
	            return EMPTY_DATA;
	        }
	        else {
	        	// se non è cambiato lo strumento principale
	        	IlvDefaultDataSet mainCloseDataSet = (IlvDefaultDataSet) getDataSet(1); // main chart symbol
	        	if (mainCloseDataSet != null && lastRes != null) {
    				// main chart n points
    				int mainDataCount = mainCloseDataSet.getDataCount();
					// Only the main chart's last point is used: the new last ratio is its price
					// divided by spreadLastPrice, provided price, time and spreadLastPrice are all
					// positive.
					double time = mainCloseDataSet.getXData(mainDataCount-1);
					double price = mainCloseDataSet.getYData(mainDataCount-1);
					if (price > 0 && time > 0 && spreadLastPrice > 0) {
						double basePrice = price  / spreadLastPrice;
						// The array grows by exactly one element whenever the main count rose
						// since the last call, whatever the size of the rise; otherwise the last
						// element is overwritten.
						if (lastMainLenght < mainDataCount) {
							double[] res = new double[lastRes.length + 1];
							System.arraycopy(lastRes, 0, res, 0, lastRes.length);
							res[res.length - 1] = basePrice;
							lastMainLenght = mainDataCount;
							lastRes = res;
						}
						else {
							lastRes[lastRes.length - 1] = basePrice;
						}
    				}
	        	}
				return lastRes;
	        }
			
		}		
	}

	/**
	 * Always returns null.
	 */
	public static ValuesDisplayer getCompositeValuesDisplayer() {
		return null;
	}
	
	/**
	 * Keeps shared state for all spread indicators it creates: the attached list, a table of
	 * attached symbols and a single attaching slot, each table guarded by its own lock object.
	 */
	public static class SpreadIndicatorBuilder extends TechnicalIndicatorBuilder {
		
		private FramedChart framedChart;
		/**
		 * Holds only the indicator created last; setLabelsColor acts on it alone.
		 */
		SpreadIndicator indicator;
		LinkedList attachedIndicator = new LinkedList();
		boolean attaching = false;
		String builderTargetSymbol = "";
		Object attachingSynch  = new Object();
		Object targetSymbolAttachedSynch  = new Object();
		/**
		 * Used as a set of symbols: values are empty strings; a null symbol throws
		 * NullPointerException here, as Hashtable rejects null keys.
		 */
		Hashtable targetSymbolsAttached = new Hashtable();
		int indicatorCounter = 0;
		
		public SpreadIndicatorBuilder(StockDataFramed stockDS, boolean plugOnMainChart, Font labelsFont, Color labelsColor, FramedChart framedChart) {
			super(stockDS, plugOnMainChart, labelsFont, labelsColor);
			this.framedChart = framedChart;
		}
		
		/**
		 * Every indicator receives this builder and the same attached list, so the symbol registry
		 * covers all of them.
		 */
		public TechnicalIndicator createIndicator(){
			indicator = new SpreadIndicator(stockDS, labelsFont, labelsColor, framedChart, attachedIndicator, this);
			indicator.setPlugOnMainChart(isPlugOnMainChart());
			indicator.setSharable(isSharable());
			indicatorCounter++;
			return indicator ;
		}

		public String getLabelName() {
			return "Spread";  
		}
		
		/**
		 * Only the last created indicator gets the new color; earlier ones keep theirs.
		 */
		public void setLabelsColor(Color labelsColor) {
			this.labelsColor = labelsColor;
			if (indicator != null) {
				indicator.setLabelsColor(labelsColor);
				indicator.displayPanel.notifyChange();
			}
		}
		
		/**
		 * Test-and-set under the lock: returns false and claims the slot for this symbol when
		 * free, true when another attach already holds it.
		 */
		public boolean getAttaching(String builderTargetSymbol) {
			synchronized (attachingSynch)	{
				if (attaching == true) {
					return true;
				}
				else {
					this.builderTargetSymbol = builderTargetSymbol;
					attaching = true;
					return false;
				}
			}	
		}
		
		/**
		 * Releases the slot only for the symbol that claimed it; a call with another symbol, or
		 * with the slot free, does nothing.
		 */
		public void removeAttaching(String builderTargetSymbol) {
			synchronized (attachingSynch) 	{
				if (attaching == true && Objects.equals(this.builderTargetSymbol, builderTargetSymbol)) {
					attaching = false;
					this.builderTargetSymbol = "";
				}
			}	
		}
		

		/**
		 * Test-and-set under the lock: returns false and registers the symbol the first time, true
		 * on every later call until removeInAndSave.
		 */
		public boolean isInAndSave(String targetSymbol) {
			synchronized (targetSymbolAttachedSynch)	{
				if (targetSymbolsAttached.containsKey(targetSymbol)) {
					return true;
				}
				else {
					targetSymbolsAttached.put(targetSymbol, "");
					return false;
				}
			}	
		}
		
		/**
		 * Removing an unregistered symbol does nothing.
		 */
		public void removeInAndSave(String targetSymbol) {
			synchronized (targetSymbolAttachedSynch) 	{
				if (targetSymbolsAttached.containsKey(targetSymbol)) {
					targetSymbolsAttached.remove(targetSymbol);
				}
			}	
		}
	}
	
	/**
	 * Inner class reading the indicator's styles, averages and visibility flags to build the
	 * header row and the tooltip.
	 */
	public class SpreadDisplayPanel extends ValuesDisplayer {
		private final int BENCHMARK_WIDTH = 60;
		private boolean flag = false;
		JLabel spreadLabel = new FixedLabel(BENCHMARK_WIDTH, 2, getLabelsFont(), Color.red);
		JLabel movEvg0Label = new FixedLabel(BENCHMARK_WIDTH, 2, getLabelsFont(), Color.red);
		JLabel movEvg1Label = new FixedLabel(BENCHMARK_WIDTH, 2, getLabelsFont(), Color.red);
		JLabel movEvg2Label = new FixedLabel(BENCHMARK_WIDTH, 2, getLabelsFont(), Color.red);
		public EnhancedNumberFormat format;
		/**
		 * Field initializers run before the constructor body and read the indicator's current
		 * symbol, which is null before setTargetSymbol and then shows as "null:" until
		 * notifyChange.
		 */
		private JLabel indicatorName = createLabel(SpreadIndicator.this.getName() + ":");
		private JLabel mainName = createLabel("Spread" + " " + framedChart.instrumentId + " / ");
		private JLabel movEvg0Name = createLabel(getAvgTypeName(getAvgType0()) + "(" + getPeriod0() + ")" + " :");
		private JLabel movEvg1Name = createLabel(getAvgTypeName(getAvgType1()) + "(" + getPeriod1() + ")" + " :");
		private JLabel movEvg2Name = createLabel(getAvgTypeName(getAvgType2()) + "(" + getPeriod2() + ")" + " :");
		protected String mainSymbol = "";
		Box box = Box.createHorizontalBox();
		boolean isVisible = false;

		public SpreadDisplayPanel() {
			super(new BorderLayout(), SpreadIndicator.this.framedChart);
			// Up to six decimals, with magnitude symbols turned off.
			format = new EnhancedNumberFormat(new DecimalFormat("#####.######"));
			format.setUseMagnitudeSimbol(false);
			setOpaque(false);
			// The first header has only the icon, the indicator name and the spread value; init
			// later adds the main symbol and the averages.
			createIcon(box, SpreadIndicator.this);
			box.add(Box.createHorizontalStrut(2));
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));
			box.add(spreadLabel);
		}

		public void setAxisColor(Color color) {
			SpreadIndicator.this.setLabelsColor(color);
			notifyChange();
		}

		/**
		 * Resolves the main instrument id to a symbol, falling back to the raw id when the lookup
		 * returns null or throws.
		 */
		public void setInstrumentId(String instrumentId){
			String symbol = "";
			try {
				symbol = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(instrumentId);
				if (symbol == null) {
					symbol = instrumentId;
				}
			} catch (Exception e) {
				symbol = instrumentId;
			}
			mainName.setText("Spread" + " " + symbol + " / ");
		}

		/**
		 * Rebuilds the header from scratch, so it can be called after any visibility change; the
		 * box is added only when the header is shown, and the repeated add calls leave a single
		 * box, since Swing moves a component already in the container.
		 */
		public void init() {
			removeAll();
			box.removeAll();
			createIcon(box, SpreadIndicator.this);
			box.add(Box.createHorizontalStrut(2));
			box.add(mainName);
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));
			box.add(spreadLabel);
			if (isShowHeader())
				add(box);
			if (movEvg0Visible) {
				box.add(movEvg0Name);
				box.add(Box.createHorizontalStrut(6));
				box.add(movEvg0Label);
				if (isShowHeader())
					add(box);
			}
			if (movEvg1Visible) {
				box.add(movEvg1Name);
				box.add(Box.createHorizontalStrut(6));
				box.add(movEvg1Label);
				if (isShowHeader())
					add(box);
			}
			if (movEvg2Visible) {
				box.add(movEvg2Name);
				box.add(Box.createHorizontalStrut(6));
				box.add(movEvg2Label);
				if (isShowHeader())
					add(box);
			}
		}
		
		/**
		 * Only records the flag that gates displayValue; it does not call super.setVisible.
		 */
		public void setVisible(boolean visible) {
			System.out.println("setVisible =" + visible);
			isVisible = visible;
		}


		/**
		 * Does nothing until spread data exists and the panel was made visible; a null point
		 * clears the spread value only, and each value is set only when the index is within that
		 * data set.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if (spreadMainDataSet != null && isVisible) {
				if (dp == null) {
					clean();
				}
				else {
					int idx = dp.getIndex();
					if (spreadMainDataSet != null && idx < spreadMainDataSet.getDataCount()) {
						// Spread value
						double value = spreadMainDataSet.getYData(idx);
						spreadLabel.setText(format.formatValue(value));
					}
					if (movingEvgDataSets[0] != null && idx < movingEvgDataSets[0].getDataCount()) {
						// Moving Average value
						double value = movingEvgDataSets[0].getYData(idx);
						movEvg0Label.setText(format.formatValue(value));
					}
					if (movingEvgDataSets[1] != null && idx < movingEvgDataSets[1].getDataCount()) {
						// Moving Average value
						double value = movingEvgDataSets[1].getYData(idx);
						movEvg1Label.setText(format.formatValue(value));
					}
					if (movingEvgDataSets[2] != null && idx < movingEvgDataSets[2].getDataCount()) {
						// Moving Average value
						double value = movingEvgDataSets[2].getYData(idx);
						movEvg2Label.setText(format.formatValue(value));
					}
				}
				// The header follows isShowHeader on every call, so toggling it takes effect at
				// the next cursor move.
				if (isShowHeader())
					add(box);
				else 
					remove(box);
			}
		}
		
		/**
		 * Refreshes names, average labels and colors from the indicator's current state; the main
		 * symbol falls back to the indicator's instrumentId when the lookup returns null or
		 * throws.
		 */
		public void notifyChange(){
			indicatorName.setText(SpreadIndicator.this.getName() + ":");
			try {
				mainSymbol = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
				if (mainSymbol == null) {
					mainSymbol = SpreadIndicator.this.instrumentId;
				}
			} catch (Exception e) {
				mainSymbol = SpreadIndicator.this.instrumentId;
			}
			mainName.setText("Spread" + " " + mainSymbol + " -");
			movEvg0Name.setText(getAvgTypeName(getAvgType0()) + "(" + getPeriod0() + ")" + " :");
			movEvg1Name.setText(getAvgTypeName(getAvgType1()) + "(" + getPeriod1() + ")" + " :");
			movEvg2Name.setText(getAvgTypeName(getAvgType2()) + "(" + getPeriod2() + ")" + " :");
			spreadLabel.setForeground(getNewSpreadColor());
			movEvg0Label.setForeground(getStyle0Color());
			movEvg1Label.setForeground(getStyle1Color());
			movEvg2Label.setForeground(getStyle2Color());
			indicatorName.setForeground(getLabelsColor());
			mainName.setForeground(getLabelsColor());
		}

		/**
		 * Clears only the spread value; the average values keep their last text.
		 */
		public void clean() {
			spreadLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}

		 @SuppressWarnings("unchecked")
			public ArrayList getTooltipList(){
				 ArrayList tooltip = new ArrayList();
				 tooltip.add(getLabelsColor());
				 tooltip.add(mainSymbol + "/" + indicatorName.getText());
				 tooltip.add(getNewSpreadColor());
				 tooltip.add(spreadLabel.getText());
				 tooltip.add("NL");
				 if (movEvg0Visible){
					 tooltip.add(getLabelsColor());
					 tooltip.add(movEvg0Name.getText());
					 tooltip.add(getStyle0Color());
					 tooltip.add(movEvg0Label.getText());
					 tooltip.add("NL");
				 }
				 if (movEvg1Visible){
					 tooltip.add(getLabelsColor());
					 tooltip.add(movEvg1Name.getText());
					 tooltip.add(getStyle1Color());
					 tooltip.add(movEvg1Label.getText());
					 tooltip.add("NL");
				 }
				 if (movEvg2Visible){
					 tooltip.add(getLabelsColor());
					 tooltip.add(movEvg2Name.getText());
					 tooltip.add(getStyle2Color());
					 tooltip.add(movEvg2Label.getText());
					 tooltip.add("NL");
				 }
				 return tooltip;
			}

		
		
	}

	/**
	 * Shows a message on the chart for about three seconds; if adding throws
	 * IllegalArgumentException, the decoration is removed and added again.
	 */
	public void setMsg(String message) {
		msg.setChar(chart);
		msg.setMsg(message);
		msg.setForegroundColor(framedChart.getChartsBackground());
		msg.setBackgroundColor(framedChart.getChartsAxisColor());
		msg.setDrawOrder(10);
		try {
			getChart().addDecoration(msg);
		} catch (IllegalArgumentException ex) {
			getChart().removeDecoration(msg);	
			getChart().addDecoration(msg);
		}
		// Each call starts its own removal thread; an IllegalArgumentException from the removal is
		// ignored.
		Thread delMsg = new Thread() {
			public void run() {
				try {
					sleep(3000);
					try {
						getChart().removeDecoration(msg);
					} catch (IllegalArgumentException ex) {
					}
				} catch (InterruptedException e) {
				}
			}
		};
		delMsg.start();
	}

	public void setBidAskSeries(Series askSeries, Series bidSeries) throws IWException {
	}
	
	
	/**
	 * Always reports false; setStampa acts only on a true argument.
	 */
	public boolean isStampa() {
		return false;
	}

	/**
	 * Requires base data, the spread and the three averages to exist; it writes a tab-separated
	 * table of times, spread, averages and both close series, and hands it to
	 * PrintDebugUtil.printFile.
	 */
	public void setStampa(boolean stampa) {
		if (stampa == true) {
			IlvDataSet close1DataSet = baseDataSet.getData().getDataSet();
			IlvDataSet close2DataSet = stockDS.getCloseDataSet();
			double[] valoriSreadX = spreadMainDataSet.getData().getXValues();
			double[] valoriSreadY = spreadMainDataSet.getData().getYValues();
			double[] valoriAvgType0X = movingEvgDataSets[0].getData().getXValues();
			double[] valoriAvgType0Y = movingEvgDataSets[0].getData().getYValues();
			double[] valoriAvgType1X = movingEvgDataSets[1].getData().getXValues();
			double[] valoriAvgType1Y = movingEvgDataSets[1].getData().getYValues();
			double[] valoriAvgType2X = movingEvgDataSets[2].getData().getXValues();
			double[] valoriAvgType2Y = movingEvgDataSets[2].getData().getYValues();
			double[] close1 = close1DataSet.getData().getYValues();
			double[] close1X = close1DataSet.getData().getXValues();
			double[] close2 = close2DataSet.getData().getYValues();
			double[] close2X = close2DataSet.getData().getXValues();
			IlvScale scala = chart.getYScale(1);
			if (scala == null) {
				scala = chart.getYScale(0);
			}
			LabelFormat formato = framedChart.getPrintFormat();

			// count ends as the shortest of the four X arrays.
			int count = 0;
			for (int i = 0, j = 0, k = 0, z = 0; i < valoriSreadX.length && j < valoriAvgType0X.length && k < valoriAvgType1X.length && z < valoriAvgType2X.length; i++, j++, k++, z++) {
				count++;
			}
			try {
				StringBuffer buffer = new StringBuffer();

				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
				double frameSelected = framedChart.getFrameSelected();
				buffer.append(strumento + "\r\n\r\n");
				buffer.append("Indicator: Spread" + " " + displayPanel.mainSymbol + "-" + getName() + " " + getAvgTypeName(getAvgType0()) + "(" + getPeriod0() + ")" + " " + getAvgTypeName(getAvgType1()) + "(" + getPeriod1() + ")"
						+ " " + getAvgTypeName(getAvgType2()) + "(" + getPeriod2() + ")" + "\r\n\r\n");
				buffer.append("SMA period: " + getPeriod0() + "\r\n");
				buffer.append("WMA period: " + getPeriod1() + "\r\n");
				buffer.append("EMA period: " + getPeriod2() + "\r\n\r\n");
				buffer.append("time      " + "\t" + "Spread      " + "\t" + getAvgTypeName(getAvgType0()) + "(" + getPeriod0() + ")" + "      " + "\t" + getAvgTypeName(getAvgType1()) + "(" + getPeriod1() + ")" + "      " + "\t"
						+ getAvgTypeName(getAvgType2()) + "(" + getPeriod2() + ")" + "      " + "\t" + "close" + "(" + getName() + ")" + "      " + "\t" + "close" + "(" + displayPanel.mainSymbol + ")" + "\r\n\r\n");

				// Rows are aligned on the last point of each series: with lengths 10, 10, 8 and 9,
				// count is 8 and e, f, g, h start at 2, 2, 0 and 1.
				int e = valoriSreadX.length - count, f = valoriAvgType0X.length - count, g = valoriAvgType1X.length - count, h = valoriAvgType2X.length - count;
				while (e < valoriSreadX.length && f < valoriAvgType0X.length && g < valoriAvgType1X.length && h < valoriAvgType2X.length) {
					String valoreSpread = PrintDebugUtil.numberFormat.format(valoriSreadY[e]);
					String tempoSpread = formato.formatValue(valoriSreadX[e]);
					String valoreAvgType0 = PrintDebugUtil.numberFormat.format(valoriAvgType0Y[f]);
					String tempoAvgType0 = formato.formatValue(valoriAvgType0X[f]);
					String valoreAvgType1 = PrintDebugUtil.numberFormat.format(valoriAvgType1Y[g]);
					String tempoAvgType1 = formato.formatValue(valoriAvgType1X[g]);
					String valoreAvgType2 = PrintDebugUtil.numberFormat.format(valoriAvgType2Y[h]);
					String tempoAvgType2 = formato.formatValue(valoriAvgType2X[h]);

					String valClose1 = PrintDebugUtil.numberFormat.format(close1[e]);
					// Both close series are indexed with the spread's index e.
					String valClose2 = PrintDebugUtil.numberFormat.format(close2[e]);

					buffer.append("" + tempoSpread + "\t" + valoreSpread + "        \t" + valoreAvgType0 + "        \t" + valoreAvgType1 + "        \t" + valoreAvgType2 + "        \t" + valClose1 + "        \t" + valClose2+"\r\n");

					e++;
					f++;
					g++;
					h++;
				}

				// Any failure while building or writing the table is only printed.
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	
	/**
	 * Always reports false; setCopia acts only on a true argument.
	 */
	public boolean isCopia() {
		return false;
	}

	/**
	 * Builds the same aligned table as setStampa with single tabs between columns and sends it to
	 * the clipboard through PrintDebugUtil.
	 */
	public void setCopia(boolean copia) {
		if (copia == true) {
			IlvDataSet close1DataSet = baseDataSet.getData().getDataSet();
			IlvDataSet close2DataSet = stockDS.getCloseDataSet();
			double[] valoriSreadX = spreadMainDataSet.getData().getXValues();
			double[] valoriSreadY = spreadMainDataSet.getData().getYValues();
			double[] valoriAvgType0X = movingEvgDataSets[0].getData().getXValues();
			double[] valoriAvgType0Y = movingEvgDataSets[0].getData().getYValues();
			double[] valoriAvgType1X = movingEvgDataSets[1].getData().getXValues();
			double[] valoriAvgType1Y = movingEvgDataSets[1].getData().getYValues();
			double[] valoriAvgType2X = movingEvgDataSets[2].getData().getXValues();
			double[] valoriAvgType2Y = movingEvgDataSets[2].getData().getYValues();
			double[] close1 = close1DataSet.getData().getYValues();
			double[] close1X = close1DataSet.getData().getXValues();
			double[] close2 = close2DataSet.getData().getYValues();
			double[] close2X = close2DataSet.getData().getXValues();
			IlvScale scala = chart.getYScale(1);
			if (scala == null) {
				scala = chart.getYScale(0);
			}
			LabelFormat formato = framedChart.getPrintFormat();

			int count = 0;
			for (int i = 0, j = 0, k = 0, z = 0; i < valoriSreadX.length && j < valoriAvgType0X.length && k < valoriAvgType1X.length && z < valoriAvgType2X.length; i++, j++, k++, z++) {
				count++;
			}
			try {
				StringBuffer buffer = new StringBuffer();

				buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
				buffer.append("indicatore: Spread" + " " + displayPanel.mainSymbol + "-" + getName() + " " + getAvgTypeName(getAvgType0()) + "(" + getPeriod0() + ")" + " " + getAvgTypeName(getAvgType1()) + "(" + getPeriod1() + ")"
						+ " " + getAvgTypeName(getAvgType2()) + "(" + getPeriod2() + ")" + "\r\n\r\n");
				buffer.append("SMA period: " + getPeriod0() + "\r\n");
				buffer.append("WMA period: " + getPeriod1() + "\r\n");
				buffer.append("EMA period: " + getPeriod2() + "\r\n\r\n");
				buffer.append("time      " + "\t" + "Spread      " + "\t" + getAvgTypeName(getAvgType0()) + "(" + getPeriod0() + ")" + "      " + "\t" + getAvgTypeName(getAvgType1()) + "(" + getPeriod1() + ")" + "      " + "\t"
						+ getAvgTypeName(getAvgType2()) + "(" + getPeriod2() + ")" + "      " + "\t" + "close" + "(" + getName() + ")" + "      " + "\t" + "close" + "(" + displayPanel.mainSymbol + ")" + "\r\n\r\n");

				// Same right alignment as in setStampa: each index starts at its array length
				// minus count.
				int e = valoriSreadX.length - count, f = valoriAvgType0X.length - count, g = valoriAvgType1X.length - count, h = valoriAvgType2X.length - count;
				while (e < valoriSreadX.length && f < valoriAvgType0X.length && g < valoriAvgType1X.length && h < valoriAvgType2X.length) {
					String valoreSpread = PrintDebugUtil.numberFormat.format(valoriSreadY[e]);
					String tempoSpread = formato.formatValue(valoriSreadX[e]);
					String valoreAvgType0 = PrintDebugUtil.numberFormat.format(valoriAvgType0Y[f]);
					String tempoAvgType0 = formato.formatValue(valoriAvgType0X[f]);
					String valoreAvgType1 = PrintDebugUtil.numberFormat.format(valoriAvgType1Y[g]);
					String tempoAvgType1 = formato.formatValue(valoriAvgType1X[g]);
					String valoreAvgType2 = PrintDebugUtil.numberFormat.format(valoriAvgType2Y[h]);
					String tempoAvgType2 = formato.formatValue(valoriAvgType2X[h]);

					String valClose1 = PrintDebugUtil.numberFormat.format(close1[e]);
					String valClose2 = PrintDebugUtil.numberFormat.format(close2[e]);

					buffer.append("" + tempoSpread + "\t" + valoreSpread + "\t" + valoreAvgType0 + "\t" + valoreAvgType1 + "\t" + valoreAvgType2 + "\t" + valClose1 + "\t" + valClose2+"\r\n");

					e++;
					f++;
					g++;
					h++;
				}

				PrintDebugUtil.copyToClipBoard(buffer);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}

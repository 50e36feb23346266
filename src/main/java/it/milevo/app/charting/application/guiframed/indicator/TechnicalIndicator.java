/*
 * Base class for indicators that draw data from a StockDataFramed source onto an IlvChart. attach
 * stores the chart and adds the last-value annotations to Y scale 1 when showLastValue is set. It
 * then registers the indicator as a data-source listener and calls dataSourceChanged(null) so a
 * subclass can draw once right away; detach undoes these steps. beginUpdate, commitUpdate and
 * rollbackUpdate record an update state and then call overridable hooks. The iconify and maximize
 * flags are kept in the values displayer, or in the builder's shared button displayer when several
 * indicators share one chart. Many content methods here return empty or null, or do nothing, and
 * subclasses override them.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JScrollBar;

public abstract class TechnicalIndicator implements StockColors, DataSourceListener {
	protected StockDataFramed stockDS;
	protected IlvChart chart;

	protected ValuesDisplayer valuesDisplayer;

	protected boolean plugOnMainChart;

	protected Component hook;
	protected Font labelsFont;
	protected Color labelsColor;
	protected boolean zeroCentered = false;
	protected boolean flagIconify = false;
	protected boolean flagMaximize = false;
	protected double realDimension;
	protected boolean yResizing = true;
	protected boolean needCandleProperty = false;
	protected boolean needScrollBarListener = false;
	protected boolean needChartBackground = false;
	protected double staticVisibleMax;
	protected double staticVisibleMin;

	/**
	 * Update-state codes returned by getCurrentState. A new indicator starts at NONE, and each of
	 * beginUpdate, commitUpdate and rollbackUpdate sets its code before running its hook, so the
	 * hook already sees the new state.
	 */
	private byte NONE_UPDATE_STATE = 0;
	private byte BEGUN_UPDATE_STATE = 1;
	private byte COMMITED_UPDATE_STATE = 2;
	private byte ROLLBACKED_UPDATE_STATE = 3;
	private byte currentState = NONE_UPDATE_STATE;

	/**
	 * Final so the state change cannot be bypassed; subclasses put their work in doBeginUpdate.
	 * The prior state is not checked, so a second call just leaves the state at BEGUN.
	 */
	public final void beginUpdate() {
		currentState = BEGUN_UPDATE_STATE;
		doBeginUpdate();
	}

	protected void doBeginUpdate() {
	}

	/**
	 * No earlier beginUpdate is required; the state is simply overwritten with COMMITED before
	 * doCommitUpdate runs.
	 */
	public final void commitUpdate() {
		currentState = COMMITED_UPDATE_STATE;
		doCommitUpdate();
	}

	protected void doCommitUpdate() {
	}

	/**
	 * Like commitUpdate, this overwrites the state whatever it was, then runs the doRollbackUpdate
	 * hook.
	 */
	public final void rollbackUpdate() {
		currentState = ROLLBACKED_UPDATE_STATE;
		doRollbackUpdate();
	}

	protected void doRollbackUpdate() {
	}

	public byte getCurrentState() {
		return currentState;
	}

	/**
	 * True only between beginUpdate and the next commit or rollback; before any update the state
	 * is NONE and this returns false.
	 */
	public boolean isUpdateInProcess() {
		return (getCurrentState() == BEGUN_UPDATE_STATE);
	}

	private boolean visible = false; // Default false

	private boolean showLastValue = true;

	private boolean showHeader = true;

	private boolean isMoved = false;

	// ogni indicatore deve ricordare il valore dell'asse Y
	private IlvDataInterval visibleY;

	public String instrumentId;

	private boolean sharable = false; // if an indicator is sharable it can be added on the main stock chart

	/**
	 * When true, setVisible skips the icon reset and the iconify and maximize flags are read and
	 * written through getBuilder's button displayer instead of this indicator's own displayer.
	 */
	boolean multiIndicatorOnSameChart = false;

	public static double DELTA = 0.0006;

	/**
	 * Separator for the name;value strings described at getTALabel.
	 */
	public static String SEPARATOR = ";";

	private static final Logger log = LoggingService.getDefaultLogger();

	/**
	 * Returns a String which identify the value on y axis on the position xTarget,yTarget. The String must have the
	 * following format nameValue1;value1;nameValue2;value2:...nameValueN;valueN
	 * 
	 * @param xTarget
	 * @param yTarget
	 * @return a String with the values which correspond to a determinate TA and to a determinate y axis.
	 */
	public String getTALabel(double xTarget, double yTarget) {
		// The base supplies no values; an override joins pairs with SEPARATOR, e.g. a value of 1.5
		// named MA gives "MA;1.5".
		return "";
	}

	public String[] getTALabelsList() {
		// The base returns null rather than an empty array, so callers must check for null.
		return null;
	}

	/**
	 * Leaves stockDS null, and attach and detach call methods on stockDS, so it must be assigned
	 * before either is used.
	 */
	public TechnicalIndicator() {

	}

	/**
	 * Defaults plugOnMainChart to false.
	 */
	public TechnicalIndicator(StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		this(stockDS, false, labelsFont, labelsColor);
	}

	public TechnicalIndicator(StockDataFramed stockDS, boolean plugOnMainChart, Font labelsFont, Color labelsColor) {
		this.stockDS = stockDS;
		this.plugOnMainChart = plugOnMainChart;
		this.labelsFont = labelsFont;
		this.labelsColor = labelsColor;
	}

	public boolean isPlugOnMainChart() {
		return plugOnMainChart;
	}

	public void setSharable(boolean sharable) {
		this.sharable = sharable;
	}

	public boolean isSharable() {
		return sharable;
	}

	public void setMultiIndicatorOnSameChart(boolean multiIndicatorOnSameChart) {
		this.multiIndicatorOnSameChart = multiIndicatorOnSameChart;
	}

	public boolean isMultiIndicatorOnSameChart() {
		return multiIndicatorOnSameChart;
	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return null;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Hiding resets the displayer icon only for an indicator with its own displayer. If the
	 * indicator was moved, the reset is skipped once and the moved flag is cleared instead, so the
	 * next hide resets normally. Showing only sets the flag.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible && !isMultiIndicatorOnSameChart()) {
			if (valuesDisplayer != null) {
				if (!(isMoved)) {
					valuesDisplayer.resetDefaultIcon();
				} else
					this.isMoved = false;
			}
		}
	}

	public void setPlugOnMainChart(boolean plugOnMainChart) {
		this.plugOnMainChart = plugOnMainChart;
	}

	public void setYResizing(boolean yResizing) {
		this.yResizing = yResizing;
	}

	public void setNeedCandleProperty(boolean needCandleProperty) {
		this.needCandleProperty = needCandleProperty;
	}

	/**
	 * Does nothing here; subclasses override it.
	 */
	public void setCategoryProperty(Double property) {
	}

	public boolean isYResizing() {
		return yResizing;
	}

	public void setZeroCentered(boolean zeroCentered) {
		this.zeroCentered = zeroCentered;
	}

	public boolean isZeroCentered() {
		return zeroCentered;
	}

	public boolean getNeedCandleProperty() {
		return needCandleProperty;
	}

	public void setStaticVisibleMax(double staticVisibleMax) {
		this.staticVisibleMax = staticVisibleMax;
	}

	public double getStaticVisibleMax() {
		return staticVisibleMax;
	}

	public void setStaticVisibleMin(double staticVisibleMin) {
		this.staticVisibleMin = staticVisibleMin;
	}

	public double getStaticVisibleMin() {
		return staticVisibleMin;
	}

	public void setScrollBarListener(JScrollBar sb) {

	}

	public void setNeedScrollBarListener(boolean needScrollBarListener) {
		this.needScrollBarListener = needScrollBarListener;
	}

	public boolean getNeedScrollBarListener() {
		return needScrollBarListener;
	}

	public void setNeedChartBackground(boolean needChartBackground) {
		this.needChartBackground = needChartBackground;
	}

	public boolean getNeedChartBackground() {
		return needChartBackground;
	}

	public void setChartBackground(Color color) {
	}

	/**
	 * A second attach without a detach throws. The chart is stored before the annotations are
	 * added because addLastValueAnnotations does nothing while getChart is null. The final
	 * dataSourceChanged(null) lets the subclass compute once from current data, so overrides must
	 * accept a null event.
	 */
	public void attach(IlvChart chart) {
		if (this.chart != null)
			throw new UnsupportedOperationException("Indicator already attached to a chart");

		this.chart = chart;
		if (getShowLastValue())
			addLastValueAnnotations();

		stockDS.addDataSourceListener(this);
		dataSourceChanged(null);
	}

	public StockDataFramed getStockDS() {
		return stockDS;
	}

	/**
	 * Reverses attach. Annotations are removed before the chart is cleared because removal reads
	 * getChart, and clearing chart lets attach be called again.
	 */
	public void detach() {
		stockDS.removeDataSourceListener(this);
		if (getShowLastValue())
			removeLastValueAnnostations();

		chart = null;
	}

	public void refresh() {

	}

	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		return null;
	}

	public abstract String getName();

	/**
	 * Defaults to getName; subclasses may override it for a different label.
	 */
	public String getLabelName() {
		return getName();
	}

	public IlvDataSet getMainDataSet() {
		return null;
	}

	public IlvChart getChart() {
		return chart;
	}

	public void setValuesDisplayer(ValuesDisplayer valuesDisplayer) {
		this.valuesDisplayer = valuesDisplayer;
	}

	public ValuesDisplayer getValuesDisplayer() {
		return valuesDisplayer;
	}

	public void setHook(Component hook) {
		this.hook = hook;
	}

	public Component getHook() {
		return hook;
	}

	public Font getLabelsFont() {
		return labelsFont;
	}

	public void setLabelsFont(Font labelsFont) {
		this.labelsFont = labelsFont;
	}

	public Color getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(Color labelsColor) {
		this.labelsColor = labelsColor;
	}

	/**
	 * Does nothing when no values displayer is set.
	 */
	protected void notifyChange() {
		if (getValuesDisplayer() != null) {
			getValuesDisplayer().notifyChange();
			getValuesDisplayer().repaint();
		}
	}

	public IlvScaleAnnotation[] getLastValueAnnotations() {
		return null;
	}

	/**
	 * Adds each annotation from getLastValueAnnotations to the Y scale at index 1. The override is
	 * called again on every loop step, so it should return the same annotation objects each time,
	 * or removeLastValueAnnostations will not find the ones added here.
	 */
	protected void addLastValueAnnotations() {
		if (getChart() != null && getLastValueAnnotations() != null) {
			for (int ii = 0; ii < getLastValueAnnotations().length; ii++) {
				IlvScaleAnnotation lastValAnnotation = getLastValueAnnotations()[ii];
				if (log.isLoggingDebug())
					log.logDebug(this, "add lastValAnnotation: " + lastValAnnotation.getValue());

				getChart().getYScale(1).addAnnotation(lastValAnnotation);
			}
		}
	}

	/**
	 * Mirrors addLastValueAnnotations, removing the same objects from Y scale 1; it does nothing
	 * when detached or when there are no annotations.
	 */
	protected void removeLastValueAnnostations() {
		if (getChart() != null && getLastValueAnnotations() != null) {
			for (int ii = 0; ii < getLastValueAnnotations().length; ii++) {
				IlvScaleAnnotation lastValAnnotation = getLastValueAnnotations()[ii];
				if (log.isLoggingDebug())
					log.logDebug(this, "remove lastValAnnotation: " + lastValAnnotation.getValue());

				getChart().getYScale(1).removeAnnotation(lastValAnnotation);
			}
		}
	}

	/**
	 * Acts only on a real change, so repeated calls never add an annotation twice. While detached
	 * only the flag changes, and attach applies it later.
	 */
	public void setShowLastValue(boolean showLastValue) {
		if (this.showLastValue != showLastValue) {
			this.showLastValue = showLastValue;
			if (getChart() != null) {
				if (showLastValue)
					addLastValueAnnotations();
				else
					removeLastValueAnnostations();
			}
		}
	}

	public boolean getShowLastValue() {
		return showLastValue;
	}

	public void setShowHeader(boolean h) {
		showHeader = h;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void dataSourceChanged(DataSourceEvent event) {

	}

	/**
	 * The base getBuilder returns null, so an indicator marked as multi-indicator must override
	 * getBuilder. With neither a builder nor a displayer, this reports true.
	 */
	public boolean isFlagIconify() {
		if (isMultiIndicatorOnSameChart())
			return getBuilder().getButtonValueDisplayer().isFlagIconify();
		else if (getValuesDisplayer() != null)
			return getValuesDisplayer().isFlagIconify();
		else
			return true;
	}

	/**
	 * With neither a builder nor a displayer, the value is dropped; the protected flagIconify
	 * field is not written.
	 */
	public void setFlagIconify(boolean flagIconify) {
		if (isMultiIndicatorOnSameChart())
			getBuilder().getButtonValueDisplayer().setFlagIconify(flagIconify);
		else if (getValuesDisplayer() != null)
			getValuesDisplayer().setFlagIconify(flagIconify);
	}

	/**
	 * Same routing as isFlagIconify: builder button displayer, then own displayer, otherwise true.
	 */
	public boolean isFlagMaximize() {
		if (isMultiIndicatorOnSameChart())
			return getBuilder().getButtonValueDisplayer().isFlagMaximize();
		else if (getValuesDisplayer() != null)
			return getValuesDisplayer().isFlagMaximize();
		else
			return true;

	}

	/**
	 * Like setFlagIconify, this writes only to a displayer; the flagMaximize field stays
	 * untouched.
	 */
	public void setFlagMaximize(boolean flagMaximize) {
		if (isMultiIndicatorOnSameChart())
			getBuilder().getButtonValueDisplayer().setFlagMaximize(flagMaximize);
		else if (getValuesDisplayer() != null)
			getValuesDisplayer().setFlagMaximize(flagMaximize);

	}

	public double getRealDimension() {
		return realDimension;
	}

	public void setRealDimension(double realDimension) {
		this.realDimension = realDimension;
	}

	/**
	 * Read and cleared by setVisible when the indicator is hidden.
	 */
	public void setMoved(boolean isMoved) {
		this.isMoved = isMoved;
	}

	public boolean isMoved() {
		return isMoved;
	}

	/**
	 * The base returns null; subclasses that share a chart supply their builder here.
	 */
	public TechnicalIndicatorBuilder getBuilder() {
		return null;
	}

	/**
	 * @return the visibleY
	 */
	public IlvDataInterval getVisibleY() {
		return visibleY;
	}

	/**
	 * @param visibleY the visibleY to set
	 */
	public void setVisibleY(IlvDataInterval visibleY) {
		this.visibleY = visibleY;
	}

}

/*
 * Draws a moving-average line (SMA, EMA or WMA, chosen by avgType 1, 2 or 3) over one price series
 * of a stock data source, and supplies its chart label, last-value axis annotation, values panel
 * and tooltip. The constructor builds a MovingAverageDataSet, refresh() feeds it the high, low,
 * open or close series picked by dataType, and attach() adds a polyline renderer bound to that
 * data set. Setters for period, data type, colour and hatching rebuild the shared state and push
 * the new style to the renderer when one exists. Nested subclasses fix the average type, and
 * builders create them with a colour taken from a shared counter. setStampa and setCopia export
 * the averaged values beside the source values as tab-separated text.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.InteractorsManager;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Implementation of technical indicators SMA, WMA and EMA.
 */
public class MovingAverageIndicator extends TechnicalIndicator {

	/** The SMA, WMA or EMA renderer. */
	IlvChartRenderer renderer;
	
	/**
	 * Computes the average; its input slot 0 holds the price series chosen by refresh(), and its
	 * output is what the renderer draws.
	 */
	MovingAverageDataSet avgDataSet;
	
	/** Type of moving average: 1 = SMA, 2 = EMA, 3 = WMA. */
	private int avgType;

	/**
	 * One of the *_DATA_TYPE codes; refresh() reads close data for any value other than high, low
	 * or open.
	 */
	private int dataType;

	/**
	 * Text form of dataType used in labels, tooltips and exports; the constructor and setDataType
	 * keep it in step, and a code matching none of the four constants leaves it unassigned.
	 */
	private String dataTypeStr;

	/** The color of the line. */
	private Color paintLineColor;

	/**
	 * Defaults returned by getDefaultColor() per average type; the EMA colour is parsed from a hex
	 * string by Color.decode.
	 */
	private Color default_SMA_color = Color.red;
	private Color default_EMA_color = Color.decode("0x5F66FB");
	private Color default_WMA_color = Color.orange;

	/** The annotation for display the last value on Y axis. */
	private IlvScaleAnnotation[] annotations;


	/**
	 * Read only by the exports, for the print format, instrument id and selected frame.
	 */
	private FramedChart framedChart;

	/** Hatching option for Moving Average lines. */
	private boolean hatching;
	/**
	 * When false, the display panel's getTooltipList() returns an empty list.
	 */
	private boolean showTooltip = true;

	/** The fill style. */
	private IlvStyle fillStyle;

	/**
	 * Data type codes compared against dataType by the constructor, setDataType, refresh and the
	 * exports.
	 */
	public static int CLOSE_DATA_TYPE = 0;

	public static int HIGH_DATA_TYPE = 1;

	public static int LOW_DATA_TYPE = 2;
	
	public static int OPEN_DATA_TYPE = 3;

	/**
	 * Names shown in labels and exports for the matching data type codes.
	 */
	public static String CLOSE_DATA_TYPE_STR = "CLOSE";

	public static String HIGH_DATA_TYPE_STR = "HIGH";

	public static String LOW_DATA_TYPE_STR = "LOW";
	
	public static String OPEN_DATA_TYPE_STR = "OPEN";

	/**
	 * Goes between period and data type in getIndicatorLabel(), giving for example
	 * "SMA(20;CLOSE)".
	 */
	public static String SEPARATOR = ";";

	private static final Logger log = LoggingService.getDefaultLogger();

	/** The MovingAverageIndicator constructor. 
	 * @param stockDS The stock data data source.
	 * @param avgType The moving average type. It can be:<br>
	 * - 1 (SMA)<br>
	 * - 2 (EMA)<br>
	 * - 3 (WMA)
	 * @param period The moving average period.
	 */
	public MovingAverageIndicator(FramedChart framedChart, StockDataFramed stockDS, int avgType, int period, int dataType, Font labelsFont, Color labelsColor) {
		// The base class keeps stockDS, which refresh() and the exports read later.
		super(stockDS, labelsFont, labelsColor);

		if (log.isLoggingInfo()) {
			log.logInfo(this, "************** MAKING MovingAverageIndicator **********************");
		}

		// Calls the MovingAverageDataSet constructor and the average mode is set depending on the type parameter.
		avgDataSet = new MovingAverageDataSet(avgType, period);
		this.avgType = avgType;
		this.dataType = dataType;

		this.framedChart = framedChart;

		// Four separate checks map the code to its name; only the last matching one applies.
		if (dataType == CLOSE_DATA_TYPE) {
			dataTypeStr = CLOSE_DATA_TYPE_STR;
		}
		if (dataType == HIGH_DATA_TYPE) {
			dataTypeStr = HIGH_DATA_TYPE_STR;
		}
		if (dataType == LOW_DATA_TYPE) {
			dataTypeStr = LOW_DATA_TYPE_STR;
		}
		if (dataType == OPEN_DATA_TYPE) {
			dataTypeStr = OPEN_DATA_TYPE_STR;
		}
		// fillStyle is not built here; it stays null until setHatching or setPaintLineColor runs,
		// and attach() passes whatever was last built.
		paintLineColor = getDefaultColor();
		// Built last because the panel's constructor reads avgType, the period, dataTypeStr and
		// the line colour, which must already be set.
		setValuesDisplayer(new MovingAvarageIndicatorDisplayPanel());
	}


	/** Changes the moving average period of the indicator. 
	 * @param period The moving average period.
	 */
	public void setPeriod(int period) {
		// refresh() then clears cached values and rebinds the input before notifyChange() lets
		// listeners show the new period.
		avgDataSet.setPeriod(period);
		refresh();
		notifyChange();
	}

	/** Returns the moving average period of the indicator.*/
	public int getPeriod() {
		return avgDataSet.getPeriod();
	}

	/** Changes the data type of the indicator.
	 *  @param dataType It can be:<br>
	 * MovingAverageIndicator.CLOSE_DATA_TYPE<br>
	 * MovingAverageIndicator.HIGH_DATA_TYPE<br>
	 * MovingAverageIndicator.LOW_DATA_TYPE<br>
	 * MovingAverageIndicator.OPEN_DATA_TYPE
	 * @see MovingAverageIndicator#CLOSE_DATA_TYPE
	 * @see MovingAverageIndicator#HIGH_DATA_TYPE
	 * @see MovingAverageIndicator#LOW_DATA_TYPE
	 * @see MovingAverageIndicator#OPEN_DATA_TYPE
	 */	
	public void setDataType(int dataType) {
		// Stored before refresh() so that refresh() picks the newly chosen series.
		this.dataType = dataType;
		if (dataType == CLOSE_DATA_TYPE) {
			dataTypeStr = CLOSE_DATA_TYPE_STR;
		}
		if (dataType == HIGH_DATA_TYPE) {
			dataTypeStr = HIGH_DATA_TYPE_STR;
		}
		if (dataType == LOW_DATA_TYPE) {
			dataTypeStr = LOW_DATA_TYPE_STR;
		}
		if (dataType == OPEN_DATA_TYPE) {
			dataTypeStr = OPEN_DATA_TYPE_STR;
		}
		refresh();
		notifyChange();
	}

	/** Returns the data type of the indicator.*/
	public int getDataType() {
		return dataType;
	}

	/**
	 * Short type name for the export headers; an unknown avgType yields an empty string.
	 */
	private String getMovingAverageType(){
		String movingAverageType = "";
		switch (avgType) {
		case 1:
			movingAverageType = "SMA";
			break;
		case 2:
			movingAverageType = "EMA";
			break;
		case 3:
			movingAverageType = "WMA";
			break;
		default:
			break;
		}

		return movingAverageType;
	}
	
	/** Returns the indicator label if the target point lies near the average line, an empty string otherwise. */
	@Override
	public String getTALabel(double xTarget, double yTarget) {
		// Scans x values from index 0 to count-2 and keeps the last index whose x is at most
		// xTarget, stopping at the first larger x; with x = 10, 20, 30 and xTarget 25 the result
		// is 1, so points 1 and 2 bracket the target, and a target before all points keeps 0.
		IlvDataSet dataSet = avgDataSet.getDataSet(0);
		// Index of the last value whose x is not greater than xTarget.
		int dataSmaller = 0;
		boolean found = false;
		for (int i = 0; !found && i < dataSet.getDataCount() - 1; i++){
			if (dataSet.getXData(i) <= xTarget){
				dataSmaller = i;
			}
			else {
				found = true;
			}
		}
		String taLabel = "";

		// Averages indexed by the same positions as the points scanned above.
		double[] last = avgDataSet.getLastDouble();

		// Each neighbour gets a band of its value plus or minus value times DELTA, and the union
		// spans the lowest lower bound to the highest upper bound; if DELTA were 0.01 and the
		// values 100 and 110, the band would be 99 to 111.1.
		double smallerMin = last[dataSmaller] - last[dataSmaller] * TechnicalIndicator.DELTA;
		double smallerMax = last[dataSmaller] + last[dataSmaller] * TechnicalIndicator.DELTA;
		double greaterMin = last[dataSmaller + 1] - last[dataSmaller + 1] * TechnicalIndicator.DELTA;
		double greaterMax = last[dataSmaller + 1] + last[dataSmaller + 1] * TechnicalIndicator.DELTA;
		double smallest = Math.min(smallerMin, greaterMin);
		double greatest = Math.max(smallerMax, greaterMax);

		// Both ends are exclusive, so a target exactly on a band edge gets no label.
		if (smallest < yTarget && yTarget < greatest) {
			taLabel = getIndicatorLabel();
		}

		return taLabel;
	}

	/**
	 * Type 1 gives SMA, type 3 WMA, and every other value, including 2, gives EMA, e.g.
	 * "EMA(20;HIGH)".
	 */
	private String getIndicatorLabel() {
		String taLabel;

		if (avgType == 1) {
			taLabel = "SMA(" + getPeriod() + SEPARATOR + dataTypeStr + ")";
		}else if(avgType == 3){
			taLabel = "WMA(" + getPeriod() + SEPARATOR + dataTypeStr + ")";
		}
		else {
			taLabel = "EMA(" + getPeriod() + SEPARATOR + dataTypeStr + ")";
		}

		return taLabel;
	}

	/**
	 * Always exactly one entry, the same text as getIndicatorLabel().
	 */
	@Override
	public String[] getTALabelsList() {
		String[] ret = new String[1];
		ret[0] = getIndicatorLabel();

		return ret;
	}

	/** Called when the indicator is attached to an IlvChart. */
	@Override
	public void attach(IlvChart chart) {
		// super.attach runs first so the chart field is set, which detach() relies on; refresh()
		// binds the input before the renderer is added to the chart with the average data set.
		super.attach(chart);
		renderer = new IlvSinglePolylineRenderer(fillStyle);
		refresh();
		chart.addRenderer(renderer, avgDataSet);
	}

	/** Called when an indicator is detached from the chart. */
	@Override
	public void detach() {
		// Removes the renderer only when attached; clearing it afterwards makes the colour setters
		// stop pushing styles and getPaintLineColor fall back to the field.
		if (chart != null) {
			chart.removeRenderer(renderer);
		}
		renderer = null;
		super.detach();
	}

	@Override
	public void refresh() {
		// Any data type other than high, low or open reads the close series.
		IlvDataSet dataSet = null;
		if (dataType == HIGH_DATA_TYPE) {
			dataSet = stockDS.getHighDataSet();
		}
		else if (dataType == LOW_DATA_TYPE) {
			dataSet = stockDS.getLowDataSet();
		}
		else if (dataType == OPEN_DATA_TYPE) {
			dataSet = stockDS.getOpenDataSet();
		}
		else {
			dataSet = stockDS.getCloseDataSet();
		}
		// Cached values are cleared before the input changes; a null series leaves the previous
		// input in place.
		avgDataSet.clearLastSma();
		if (dataSet != null) {
			avgDataSet.setDataSet(0, dataSet);
		}
	}

	@Override
	public String getName() {
		return avgDataSet.getName();
	}

	@Override
	public IlvDataSet getMainDataSet() {
		return avgDataSet;
	}

	/**
	 * Hatched lines use a 1-pixel stroke dashed 5 on, 5 off; otherwise a solid 1-pixel line, both
	 * in the current line colour. Unlike setPaintLineColor, it does not call notifyChange().
	 */
	public void setHatching(boolean h) {
		hatching = h;
		if (hatching) {
			float dash1[] = {5.0f};
			BasicStroke dashed = new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10.0f, dash1, 0.0f);
			fillStyle = new IlvStyle(dashed, paintLineColor, paintLineColor);
		}

		else {
			fillStyle = new IlvStyle(1.0f, paintLineColor);
		}

		// Style index 0 is the single line; when not yet attached, the style waits for attach().
		if (renderer != null) {
			renderer.setStyle(0, fillStyle);
		}

	}

	public boolean getHatching() {
		return hatching;
	}


	/** Sets the line color. 
	 * @param color The line color. 
	 * */
	public void setPaintLineColor(Color color) {
		// Rebuilds the stroke with the new colour while keeping the current hatching choice, then
		// notifies so the panel recolours its value label.
		paintLineColor = color;

		if (hatching) {
			float dash1[] = {5.0f};
			BasicStroke dashed = new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					10.0f, dash1, 0.0f);
			fillStyle = new IlvStyle(dashed, paintLineColor, paintLineColor);
		}

		else {
			fillStyle = new IlvStyle(1.0f, paintLineColor);
		}

		if (renderer != null) {
			renderer.setStyle(0, fillStyle);
		}
		notifyChange();
	}

	/** Gets the line color. 
	 * @see #setPaintLineColor(Color)
	 */
	public Color getPaintLineColor() {
		// While attached, the colour comes from the renderer's style 0, so a style set directly on
		// the renderer wins over the field.
		if (renderer == null) {
			return paintLineColor;
		}
		return renderer.getStyle(0).getStrokeColor();
	}

	/** Returns the default color. */
	protected Color getDefaultColor() {
		// Type 1 gives the SMA colour, type 3 the WMA colour, and any other value the EMA colour.
		if (avgType == 1) {
			return default_SMA_color;
		}
		else if (avgType == 3) {
			return default_WMA_color;
		}
		else
			return default_EMA_color;

	}


	/** Returns the annotation to display on Y axis with last acquired value. */
	@Override
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		// Created on first call at value 0.0, with its background taken from the line colour at
		// that moment; later calls return the same array, so later colour changes do not reach it.
		if (annotations == null) {
			IlvScaleAnnotation avgAnnotation = new IlvScaleAnnotation(0.0, null);
			IlvLabelRenderer labelRenderer = avgAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] {avgAnnotation};
		}
		return annotations;
	}

	/**
	 * Does nothing until getLastValueAnnotations() has created the annotation; then it moves it to
	 * the last average value, calling setValue only when that value differs.
	 */
	@Override
	public void dataSourceChanged(DataSourceEvent event) {
		// Updates the annotation with the last value.
		if (annotations != null) {
			if (avgDataSet != null) {
				if ((avgDataSet.getDataCount() > 0)) {
					double newAvgValue = avgDataSet.getYData(avgDataSet.getDataCount() - 1);
					if (annotations[0].getValue() != newAvgValue)
						annotations[0].setValue(newAvgValue);
				}


			}
		}
	}

	/**
	 * The Simple moving average indicator.
	 */
	public static class SMAIndicator extends MovingAverageIndicator {

		/**
		 * Fixes avgType to 1.
		 */
		public SMAIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, int dataType, Font labelsFont, Color labelsColor) {
			super(framedChart, stockDS, 1, period, dataType, labelsFont, labelsColor);
		}

	}

	/**
	 * The Exponential moving average indicator.
	 */
	public static class EMAIndicator extends MovingAverageIndicator {

		/**
		 * Fixes avgType to 2.
		 */
		public EMAIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, int dataType, Font labelsFont, Color labelsColor) {
			super(framedChart, stockDS, 2, period, dataType, labelsFont, labelsColor);
		}

	}

	/**
	 * The Weighted moving average indicator.
	 */
	public static class WMAIndicator extends MovingAverageIndicator {

		/** WMAIndicator constructor.
		 * @param stockDS The stock data data source.
		 * @param period The moving average period.
		 * @param dataType The type of the data. It can be:<br>
		 * MovingAverageIndicator.CLOSE_DATA_TYPE<br>
		 * MovingAverageIndicator.HIGH_DATA_TYPE<br>
		 * MovingAverageIndicator.LOW_DATA_TYPE<br>
		 * MovingAverageIndicator.OPEN_DATA_TYPE
		 * @see MovingAverageIndicator#CLOSE_DATA_TYPE
		 * @see MovingAverageIndicator#HIGH_DATA_TYPE
		 * @see MovingAverageIndicator#LOW_DATA_TYPE
		 * @see MovingAverageIndicator#OPEN_DATA_TYPE
		 */
		public WMAIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, int dataType, Font labelsFont, Color labelsColor) {
			// Fixes avgType to 3.
			super(framedChart, stockDS, 3, period, dataType, labelsFont, labelsColor);
		}

	}

	/**
	 * The period and data type defaults are always replaced by the constructor's arguments.
	 */
	public static class SMAIndicatorBuilder extends TechnicalIndicatorBuilder {
		private int period = 20;

		private int dataType = 0;
		InteractorsManager.Counter mainChartIndicatorCounter;
		private FramedChart framedChart;

		public SMAIndicatorBuilder(FramedChart framedChart, StockDataFramed stockDS, boolean plugOnMainChart, int period, int dataType, Font labelsFont, Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
			super(stockDS, plugOnMainChart, labelsFont, labelsColor);
			this.period = period;
			this.dataType = dataType;
			this.mainChartIndicatorCounter = mainChartIndicatorCounter;
			this.framedChart = framedChart;
		}

		@Override
		public TechnicalIndicator createIndicator() {
			MovingAverageIndicator movingAverageIndicator = new SMAIndicator(framedChart, stockDS, period, dataType, getLabelsFont(), getLabelsColor());
			movingAverageIndicator.setPlugOnMainChart(isPlugOnMainChart());
			// The colour cycles through COLOR_CHOOSER by the shared counter: with five colours and
			// a counter of 7, index 2 is used. Builders given the same counter share the cycle,
			// and this call also builds fillStyle before any attach.
			movingAverageIndicator.setPaintLineColor(TechnicalIndicatorBuilder.COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % TechnicalIndicatorBuilder.COLOR_CHOOSER.length]);
			// Increased only after the colour is read, so the next indicator gets the next colour.
			mainChartIndicatorCounter.increase();
			return movingAverageIndicator;
		}

		@Override
		public String getLabelName() {
			return "Simple Moving Average";
		}
	}

	public static class EMAIndicatorBuilder extends TechnicalIndicatorBuilder {
		private int period = 20;

		private int dataType = 0;
		InteractorsManager.Counter mainChartIndicatorCounter;
		FramedChart framedChart;
		public EMAIndicatorBuilder(FramedChart framedChart, StockDataFramed stockDS, boolean plugOnMainChart, int period, int dataType, Font labelsFont, Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
			super(stockDS, plugOnMainChart, labelsFont, labelsColor);
			this.period = period;
			this.dataType = dataType;
			this.mainChartIndicatorCounter = mainChartIndicatorCounter;
			this.framedChart = framedChart;
		}

		@Override
		public TechnicalIndicator createIndicator() {
			MovingAverageIndicator movingAverageIndicator = new EMAIndicator(framedChart, stockDS, period, dataType, getLabelsFont(), getLabelsColor());
			movingAverageIndicator.setPlugOnMainChart(isPlugOnMainChart());
			movingAverageIndicator.setPaintLineColor(TechnicalIndicatorBuilder.COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % TechnicalIndicatorBuilder.COLOR_CHOOSER.length]);
			mainChartIndicatorCounter.increase();
			return movingAverageIndicator;
		}

		@Override
		public String getLabelName() {
			return "Exponential Moving Average";
		}
	}

	public static class WMAIndicatorBuilder extends TechnicalIndicatorBuilder {
		/**
		 * Default replaced by the constructor argument, as in the other builders.
		 */
		private int period = 14;

		private int dataType = 0;

		InteractorsManager.Counter mainChartIndicatorCounter;
		private FramedChart framedChart;

		public WMAIndicatorBuilder(FramedChart framedChart, StockDataFramed stockDS, boolean plugOnMainChart, int period, int dataType, Font labelsFont, Color labelsColor, InteractorsManager.Counter mainChartIndicatorCounter) {
			super(stockDS, plugOnMainChart, labelsFont, labelsColor);
			this.period = period;
			this.dataType = dataType;
			this.mainChartIndicatorCounter = mainChartIndicatorCounter;
			this.framedChart = framedChart;
		}

		@Override
		public TechnicalIndicator createIndicator() {
			MovingAverageIndicator movingAverageIndicator = new WMAIndicator(framedChart, stockDS, period, dataType, getLabelsFont(), getLabelsColor());
			movingAverageIndicator.setPlugOnMainChart(isPlugOnMainChart());
			movingAverageIndicator.setPaintLineColor(TechnicalIndicatorBuilder.COLOR_CHOOSER[mainChartIndicatorCounter.getValue() % TechnicalIndicatorBuilder.COLOR_CHOOSER.length]);
			mainChartIndicatorCounter.increase();
			return movingAverageIndicator;
		}

		@Override
		public String getLabelName() {
			return "Weighted Moving Average";
		}
	}

	/**
	 * Header panel: a horizontal box holding the name label and the value label, added or removed
	 * on each displayValue call per isShowHeader().
	 */
	class MovingAvarageIndicatorDisplayPanel extends ValuesDisplayer {
		private final int WIDTH_HOUR = 48;

		private final int SPACE = 6;
		
		JLabel maLabel;

		/**
		 * Shows up to four decimals, with the magnitude symbol turned off in the constructor.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(
				new DecimalFormat("##.####"));
		private JLabel indicatorName;
		private Box box;

		public MovingAvarageIndicatorDisplayPanel() {
			super(new BorderLayout(0, 0), null);
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			

			setOpaque(false);


			if (avgType == 1) {
				indicatorName = createLabel(" SMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " :");
			}
			else if (avgType == 2){
				indicatorName = createLabel(" EMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " :");
			}
			else{
				indicatorName = createLabel(" WMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " :");
			}
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(SPACE));

			// Value label drawn in the line colour, with width WIDTH_HOUR and left alignment.
			maLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, getLabelsFont(), getPaintLineColor());

			box.add(maLabel);
		}


		@Override
		public void displayValue(IlvDisplayPoint dp) {
			// A null point clears the value; an index past the average's count, e.g. index 50 with
			// 50 points, returns early without touching the header.
			if (dp == null) {
				clean();
			}
			else {
				int idx = dp.getIndex();
				if (idx >= avgDataSet.getDataCount()) {
					return;
				}
				double value = avgDataSet.getYData(idx);
				maLabel.setText(format.formatValue(value));

			}
			if (isShowHeader()) {
				add(box);
			}
			else {
				remove(box);
			}


		}


		@Override
		public void notifyChange() {
			// Here type 2 shows EMA and every other non-1 type shows WMA, unlike
			// getIndicatorLabel(), which maps other types to EMA.
			if (avgType == 1) {
				indicatorName.setText(" SMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " :");
			}
			else if (avgType == 2){
				indicatorName.setText(" EMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " :");
			}
			else{
				indicatorName.setText(" WMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " :");
			}

			maLabel.setForeground(getPaintLineColor());
			indicatorName.setForeground(getLabelsColor());

		}

		public void clean() {
			maLabel.setText("");
		}


		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}


		@Override
		public ArrayList getTooltipList() {
			// Entries come in order: label colour, name text, line colour, the value text last set
			// by displayValue, then an "NL" marker; empty when tooltips are off.
			ArrayList tooltip = new ArrayList();
			if(isShowTooltip()){
				tooltip.add(getLabelsColor());
				if (avgType == 1) {
					tooltip.add("SMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " : ");				
				}
				else if (avgType == 2){
					tooltip.add("EMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " : ");				
				}
				else{
					tooltip.add("WMA(" + avgDataSet.getPeriod() + ") " + dataTypeStr + " : ");				
				}
				tooltip.add(getPaintLineColor());
				tooltip.add(maLabel.getText());
				tooltip.add("NL");
			}
			return tooltip;
		}

	}


	/**
	 * Always false; setStampa acts as a one-shot trigger, not a stored flag.
	 */
	public boolean isStampa() {
		return false;
	}


	/**
	 * When true and attached, writes a report to file: symbol, label, period and data type, then
	 * one row per point with the time formatted by the chart's print format, the average, and the
	 * source value at the same index. Any exception is caught and printed.
	 */
	public void setStampa(boolean stampa) {
		if(stampa){
			IlvDataSet dataSet = null;
			if (dataType == HIGH_DATA_TYPE) {
				dataSet = stockDS.getHighDataSet();
			}
			else if (dataType == LOW_DATA_TYPE) {
				dataSet = stockDS.getLowDataSet();
			}
			else if (dataType == OPEN_DATA_TYPE) {
				dataSet = stockDS.getOpenDataSet();
			}
			else {
				dataSet = stockDS.getCloseDataSet();
			}
			IlvDataSet mainData = getMainDataSet();
			if (mainData != null && chart != null) {
				IlvDataPoints points = mainData.getData();
				double[] valoriX = points.getXValues();
				double[] valoriY = points.getYValues();
				double[] data = dataSet.getData().getYValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				LabelFormat formato = framedChart.getPrintFormat();
				try {
					StringBuffer buffer = new StringBuffer();
					String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected = framedChart.getFrameSelected();

					buffer.append(strumento + "\r\n\r\n");
					buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
					buffer.append("period: " + getPeriod() + "\r\n");
					buffer.append("data: " + dataTypeStr + "\r\n\r\n");

					buffer.append("time      \t"+getMovingAverageType()+"      \t"+dataTypeStr+"\r\n\r\n");

					// Rows stop at the shorter of the average's x and y arrays; spaces pad the
					// columns in the file, while setCopia uses bare tabs.
					for (int i = 0; (i < valoriX.length) && (i < valoriY.length); i++) {
						String valore =PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valData = PrintDebugUtil.numberFormat.format(data[i]);
						buffer.append("" + tempo + "\t" + valore + "        \t" + valData + "\r\n");
					}

					PrintDebugUtil.printFile(buffer, strumento, frameSelected);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	


	public boolean isCopia() {
		return false;
	}


	/**
	 * Same report as setStampa, but copied to the clipboard; does nothing when not attached or
	 * when the argument is false.
	 */
	public void setCopia(boolean copia) {
		if(copia){
			IlvDataSet dataSet = null;
			if (dataType == HIGH_DATA_TYPE) {
				dataSet = stockDS.getHighDataSet();
			}
			else if (dataType == LOW_DATA_TYPE) {
				dataSet = stockDS.getLowDataSet();
			}
			else if (dataType == OPEN_DATA_TYPE) {
				dataSet = stockDS.getOpenDataSet();
			}
			else {
				dataSet = stockDS.getCloseDataSet();
			}
			IlvDataSet mainData = getMainDataSet();
			if (mainData != null && chart != null) {
				IlvDataPoints points = mainData.getData();
				double[] valoriX = points.getXValues();
				double[] valoriY = points.getYValues();
				double[] data = dataSet.getData().getYValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				LabelFormat formato = framedChart.getPrintFormat();
				try {
					StringBuffer buffer = new StringBuffer();
					buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
					buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
					buffer.append("period: " + getPeriod() + "\r\n");
					buffer.append("data: " + dataTypeStr + "\r\n\r\n");

					buffer.append("time\t"+getMovingAverageType()+"\t"+dataTypeStr+"\r\n\r\n");
					for (int i = 0; (i < valoriX.length) && (i < valoriY.length); i++) {
						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valData = PrintDebugUtil.numberFormat.format(data[i]);
						buffer.append("" + tempo + "\t" + valore + "\t" + valData + "\r\n");
					}

					PrintDebugUtil.copyToClipBoard(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Read by the display panel when building the tooltip list.
	 */
	public boolean isShowTooltip() {
		return showTooltip;
	}

	public void setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
	}
}

/*
 * Computes and displays a MACD indicator for a framed chart. A data source holds the fast, slow
 * and signal periods, the divergence flag and the moving-average type, is fed the stock's close
 * prices, and produces three data sets: index 0 divergence, 1 MACD and 2 signal. A renderer
 * created on attach draws them, one color per line. Parameter setters write into the data source
 * and call refresh, which rebuilds it from the close data set, and most then call notifyChange so
 * the header panel updates. Hit testing, last-value scale annotations, the header panel and two
 * export setters all read those three data sets by index.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Technical indicator showing the MACD, signal and divergence lines. The parameters are: <br>
 * fast period, slow period, signal period, signal divergence (boolean) and the selected moving average
 * type (SMA, EMA or WMA).<br>
 * The default indicator created by {@link #createMACD} uses the periods 12, 26 and 9.
 */

public class MACDIndicator extends TechnicalIndicator {

	/**
	 * Null until attach and again after detach; the color getters and setters test it to choose
	 * between the renderer and the color fields. Its paints and renders arrays use 0 for MACD, 1
	 * for signal and 2 for divergence, an order that differs from the data source's.
	 */
	MACDChartRenderer renderer;
	/**
	 * Owns every calculation parameter; getFastPeriod, getSlowPeriod, getSignalPeriod and
	 * getDivergence simply read its fields.
	 */
	MACDDataSource macdDS;
	/**
	 * Passed to the renderer's constructor when attach builds it.
	 */
	double candleWidth;
	/**
	 * These color fields are updated even while detached, so attach builds the renderer with the
	 * latest choices.
	 */
	Color macdColor = MACD_COLOR;
	Color divColor = MACD_DIV_COLOR;
	Color signalColor = MACD_SIGNAL_COLOR;
	/**
	 * Built lazily by getLastValueAnnotations in the order divergence, MACD, signal, so each index
	 * matches the data set index that dataSourceChanged reads.
	 */
	private IlvScaleAnnotation[] annotations;
	private FramedChart framedChart;
	
	final static String MACD_PREFIX="MACD";
	final static String SIGNAL_PREFIX="SIGNAL";
	final static String DIV_PREFIX="DIV";
	/**
	 * Holds the last fast period requested, before clamping to the slow period, so setSlowPeriod
	 * can reapply it once the slow period is large enough.
	 */
	int fastPeriodUpdateState=1;

	private static final Logger log = LoggingService.getDefaultLogger();

	/**
	 * Constructor.
	 * @param stockDS the StockData.
	 * @param divergence the boolean which tells whether the divergence line is computed.
	 */
	public MACDIndicator(FramedChart framedChart, StockDataFramed stockDS, int fastPeriod, int slowPeriod, int signalPeriod, boolean divergence,Font labelsFont,Color labelsColor,double candleWidth) {
		super(stockDS,labelsFont,labelsColor);
		
		if(log.isLoggingInfo()){
			log.logInfo(this, "************** MAKING MACDIndicator **********************");
		}
		
		this.macdDS = new MACDDataSource(fastPeriod, slowPeriod, signalPeriod,divergence);
		this.framedChart=framedChart;
		// framedChart must already be assigned here, because the panel's constructor passes
		// MACDIndicator.this.framedChart to its super constructor and calls getName, which reads
		// macdDS.
		setValuesDisplayer(new MACDDisplayPanel());		
		this.candleWidth=candleWidth;
	}

	/**
	 * The index addresses the renderer arrays (0 MACD, 1 signal, 2 divergence); callers invoke
	 * this only when renderer is non-null.
	 */
	private void changeColor(final int index, final Color color) {
		renderer.paints[index] = color;
		renderer.renders[index].setStyle(0, new IlvStyle(renderer.paints[index], renderer.paints[index]));
		notifyChange();
	}

	public void setFastPeriod(final int fastPeriod) {
		// The raw request is stored before clamping. For example, fast 30 with slow 26 stores 30
		// but applies 26.
		fastPeriodUpdateState=fastPeriod;
		int faster=fastPeriod;
		
		if (faster > getSlowPeriod()) {
			faster = getSlowPeriod();
		}
		
		macdDS.fastPeriod = faster;
		refresh();
		notifyChange();
	}

	public void setCategoryProperty(Double property) {
		macdDS.candleProperty=property;
		refresh();
	}
	
	public int getFastPeriod() {
		return macdDS.fastPeriod;
	}

	/**
	 * The fast period is clamped against the old slow value first. For example, fast 12, slow 26,
	 * setSlowPeriod(10) calls setFastPeriod(10), which also overwrites fastPeriodUpdateState with
	 * 10.
	 */
	public void setSlowPeriod(final int slowPeriod) {
		if (getFastPeriod() > slowPeriod) {
			setFastPeriod(slowPeriod);
		}
		macdDS.slowPeriod = slowPeriod;
		// Restores a fast period that was clamped earlier. For example, a stored request of 30
		// with slow raised to 35 sets fast back to 30.
		if(fastPeriodUpdateState<=slowPeriod){
			setFastPeriod(fastPeriodUpdateState);
		}
		refresh();
		notifyChange();
	}

	public int getSlowPeriod() {
		return macdDS.slowPeriod;
	}

	public void setSignalPeriod(final int signalPeriod) {
		macdDS.signalPeriod = signalPeriod;
		refresh();
		notifyChange();
	}

	public int getSignalPeriod() {
		return macdDS.signalPeriod;
	}

	public boolean getDivergence() {
		return macdDS.divergence;
	}

	public void setDivergence(final boolean divergence) {
		// Only rebuilds the data; unlike the period setters, this does not call notifyChange.
		macdDS.divergence = divergence;
		refresh();
	}

	public void setMacdColor(final Color color) {
		macdColor = color;
		// Annotation index 1 is the MACD last-value label.
		if (annotations != null) {
			annotations[1].getLabelRenderer().setBackground(color);
		}
		// While detached, only the field keeps the color, and the next attach applies it.
		if (renderer != null) {
			changeColor(0, color);
		} else {
			notifyChange();
		}

	}

	public Color getMacdColor() {
		if (renderer == null) {
			return macdColor;
		} else {
			// Once attached, the renderer's stroke color is the value reported.
			return renderer.renders[0].getStyle(0).getStrokeColor();
		}
	}

	public void setSignalColor(final Color color) {
		signalColor = color;
		if (annotations != null) {
			// Annotation index 2 is the signal last-value label.
			annotations[2].getLabelRenderer().setBackground(color);
		}
		if (renderer != null) {
			changeColor(1, color);
		} else {
			notifyChange();
		}
	}

	public Color getSignalColor() {
		if (renderer == null) {
			return signalColor;
		} else {
			return renderer.renders[1].getStyle(0).getStrokeColor();
		}
	}

	public void setDivColor(final Color color) {
		divColor = color;
		if (annotations != null) {
			// Annotation index 0 is the divergence last-value label.
			annotations[0].getLabelRenderer().setBackground(color);
		}
		if (renderer != null) {
			changeColor(2, color);
		} else {
			notifyChange();
		}

	}

	public Color getDivColor() {
		if (renderer == null) {
			return divColor;
		} else {
			return renderer.renders[2].getStyle(0).getStrokeColor();
		}
	}

	public void setMovingAverage(int movingAverageSelected) {
		macdDS.setMovingAverageSelected(movingAverageSelected);
		refresh();
		notifyChange();
	}

	public int getMovingAverage() {
		return macdDS.getMovingAverageSelected();
	}
	
	/**
	 * Maps codes 1, 2 and 3 to SMA, EMA and WMA; any other code yields an empty string.
	 */
	private String getMovingAverageType() {
		String movingAverageType="";
		switch (getMovingAverage()) {
			case 1:
				movingAverageType="SMA";
				break;
			case 2:
				movingAverageType="EMA";
				break;
			case 3:
				movingAverageType="WMA";
				break;
		}
		return movingAverageType;
	}

	/**
	 * Returns the label of the first line, checked in the order MACD, signal, divergence, whose
	 * band around the two points bracketing xTarget contains yTarget. Returns an empty string when
	 * none does.
	 */
	public String getTALabel(final double xTarget, final double yTarget) {

		IlvDataSet signalDataSet = macdDS.getDataSet(2);
		IlvDataSet macdDataSet = macdDS.getDataSet(1);
		IlvDataSet divDataSet = macdDS.getDataSet(0);

		int dataSmaller = 0;
		boolean found = false;
		// The loop stops at count minus 2, so dataSmaller plus 1 is still an index of the signal
		// set. An xTarget before the first point leaves dataSmaller at 0.
		for (int i = 0; !found && i < signalDataSet.getDataCount() - 1; ++i) {
			if (signalDataSet.getXData(i) <= xTarget) {
				dataSmaller = i;
			} else {
				found = true;
			}
		}

		final double[] lastSignal = signalDataSet.getData().getYValues();
		final double[] lastMacd = macdDataSet.getData().getYValues();
		final double[] lastDiv = divDataSet.getData().getYValues();

		String taLabel = "";
		String prefix = MACD_PREFIX;
		
		// compare the MACD, signal and divergence values
		// around the signal index closest to xTarget
		// with the input yTarget, in this order
		
		if (lastMacd != null) {
			taLabel=checkFor(lastMacd, dataSmaller, yTarget, taLabel, prefix);
		}
		
		// An empty label means the MACD line was not hit, so the next line is tried.
		if("".equals(taLabel)){
			prefix=SIGNAL_PREFIX;
			if (lastSignal != null) {
				taLabel=checkFor(lastSignal, dataSmaller, yTarget, taLabel, prefix);
			}
			if("".equals(taLabel)){
				prefix=DIV_PREFIX;
				if (lastDiv != null) {
					taLabel = checkForDiv(lastDiv, dataSmaller, yTarget, taLabel, prefix);
				}
			}
		}
		return taLabel;
	}

	private String checkFor(double[] last, int dataSmaller, double yTarget, String taLabel, String prefix) {
		// Each neighbour gets a band of plus or minus DELTA times its absolute value, and the test
		// uses their combined envelope. For example, values 2.0 and 2.5 accept y strictly between
		// 2.0 minus 2.0 times DELTA and 2.5 plus 2.5 times DELTA. A zero value contributes a
		// zero-width band.
		double smallerMin = last[dataSmaller] - (Math.abs(last[dataSmaller]) * DELTA);
		double smallerMax = last[dataSmaller] + (Math.abs(last[dataSmaller]) * DELTA);
		double greaterMin = last[dataSmaller + 1] - (Math.abs(last[dataSmaller + 1]) * DELTA);
		double greaterMax = last[dataSmaller + 1] + (Math.abs(last[dataSmaller + 1]) * DELTA);

		final double smallest = Math.min(smallerMin,  greaterMin);
		final double greatest = Math.max(smallerMax, greaterMax);

		if (smallest < yTarget && yTarget < greatest) {
			taLabel=getIndicatorLabel(prefix);
		}
		return taLabel;
	}
	
	/**
	 * Builds, for example, the prefix MACD followed by the moving-average type, fast, slow and
	 * signal periods, joined by SEPARATOR inside parentheses.
	 */
	private String getIndicatorLabel(String prefix){
		String movingAverageType="";
		switch (getMovingAverage()) {
			case 1:
				movingAverageType="SMA";
				break;
			case 2:
				movingAverageType="EMA";
				break;
			case 3:
				movingAverageType="WMA";
				break;
		}
		final String taLabel = prefix + "(" + movingAverageType + SEPARATOR + macdDS.fastPeriod  + SEPARATOR
		+ macdDS.slowPeriod + SEPARATOR + macdDS.signalPeriod + ")";
		return taLabel;
	}	
	

	/**
	 * Order MACD, signal, divergence, matching the prefixes getTALabel can return.
	 */
	public String[] getTALabelsList() {
		String[] ret=new String[3];
		ret[0]=getIndicatorLabel(MACD_PREFIX);
		ret[1]=getIndicatorLabel(SIGNAL_PREFIX);
		ret[2]=getIndicatorLabel(DIV_PREFIX);
		return ret;
	}

	/**
	 * Divergence is hit-tested as bars from zero to each value. For example, values 0.3 and -0.2
	 * span -0.2 to 0.3, so y 0.1 matches. Values 0.3 and 0.5 span 0 to 0.5, and because the
	 * comparison is strict, y exactly 0 does not match.
	 */
	private String checkForDiv(double[] last, int dataSmaller, double yTarget, String taLabel, String prefix) {
		double smallerMin = last[dataSmaller];
		double smallerMax;
		if(smallerMin>=0){
			smallerMax=smallerMin;
			smallerMin=0;
		}else{
			smallerMax=0;
		}
		
		double greaterMin = last[dataSmaller + 1];
		double greaterMax;
		if(greaterMin>=0){
			greaterMax=greaterMin;
			greaterMin=0;
		}else{
			greaterMax=0;
		}

		final double smallest = Math.min(smallerMin,  greaterMin);
		final double greatest = Math.max(smallerMax, greaterMax);

		if (smallest < yTarget && yTarget < greatest) {
			String movingAverageType="";
			switch (getMovingAverage()) {
				case 1:
					movingAverageType="SMA";
					break;
				case 2:
					movingAverageType="EMA";
					break;
				case 3:
					movingAverageType="WMA";
					break;
			}
			taLabel = prefix + "(" + movingAverageType + SEPARATOR + macdDS.fastPeriod + SEPARATOR + macdDS.slowPeriod + SEPARATOR
					+ macdDS.signalPeriod + ")";
		}
		return taLabel;
	}

	/**
	 * Creates the MACDChartRenderer, binds it to the MACD data source and adds it to the chart.
	 */
	@Override
	public void attach(final IlvChart chart) {
		super.attach(chart);
		// The renderer takes the colors and candle width stored so far.
		renderer = new MACDChartRenderer(macdColor, signalColor, divColor,candleWidth);

		// Rebuilds the data from the close prices before the renderer is bound to the data source.
		refresh();
		renderer.setDataSource(macdDS);

		chart.addRenderer(renderer);
	}

	/**
	 * Removes the ChartRenderer and sets it to null.
	 */
	@Override
	public void detach() {
		// chart is null when this indicator was never attached, so removal is skipped.
		if (chart != null) {
			chart.removeRenderer(renderer);
		}
		// Clearing renderer makes the color getters fall back to the fields and
		// getHighlightedPoint return null.
		renderer = null;
		super.detach();
	}

	public void setCandleWidth(double candleWidth){
		this.candleWidth=candleWidth;
		refresh();
	}
	
	/**
	 * Clears the computed series and recomputes from the current close data set using the current
	 * parameters.
	 */
	public void refresh() {
		macdDS.clear();
		macdDS.setPriceDataSet(stockDS.getCloseDataSet());
	}

	@Override
	public IlvDisplayPoint getHighlightedPoint(final int dataIdx) {
		// Returns null when detached or when the data source has no data sets; otherwise
		// highlights on the MACD data set.
		return renderer == null || macdDS.getDataSetCount() == 0 ? null : renderer.getDisplayPoint(getMainDataSet(), dataIdx);
	}

	public String getName() {
		// With defaults this gives " MACD(12,26,9)", including the leading space.
		return " MACD(" + macdDS.fastPeriod + "," + macdDS.slowPeriod + "," + macdDS.signalPeriod + ")";
	}

	public static TechnicalIndicator createMACD(FramedChart framedChart, StockDataFramed stockDS,Font labelsFont,Color labelsColor,double candleWidth) {
		// Defaults: fast 12, slow 26, signal 9, divergence enabled.
		return new MACDIndicator(framedChart, stockDS, 12, 26, 9, true,labelsFont,labelsColor,candleWidth);
	}

	public IlvDataSet getMainDataSet() {
		return macdDS.getDataSet(1);
	}

	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			// Each annotation starts at 0.0 until dataSourceChanged sets its value.
			IlvScaleAnnotation signalAnnotation = new IlvScaleAnnotation(0.0, null);
			IlvLabelRenderer labelRenderer = signalAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getSignalColor());
			labelRenderer.setOpaque(true);

			IlvScaleAnnotation macdAnnotation = new IlvScaleAnnotation(0.0, null);
			labelRenderer = macdAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getMacdColor());
			labelRenderer.setOpaque(true);

			IlvScaleAnnotation divAnnotation = new IlvScaleAnnotation(0.0, null);
			labelRenderer = divAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getDivColor());
			labelRenderer.setOpaque(true);
			this.annotations = new IlvScaleAnnotation[] { divAnnotation, macdAnnotation, signalAnnotation };
		}
		return annotations;
	}

	public void dataSourceChanged(DataSourceEvent event) {
		final IlvDataSet divDs = macdDS.getDataSet(0);
		final IlvDataSet macDs = macdDS.getDataSet(1);
		final IlvDataSet signalDs = macdDS.getDataSet(2);

		// Acts only after the annotations exist and all three data sets hold data, since the last
		// point of each is read.
		if (annotations != null && macDs != null && divDs != null && signalDs != null && macDs.getDataCount() > 0 && divDs.getDataCount() > 0
				&& signalDs.getDataCount() > 0) {
			final double newDivValue = divDs.getYData(divDs.getDataCount() - 1);
			// Setting a value only when it differs avoids redundant updates.
			if (annotations[0].getValue() != newDivValue) {
				annotations[0].setValue(newDivValue);
			}
			final double newMacValue = macDs.getYData(macDs.getDataCount() - 1);
			if (annotations[1].getValue() != newMacValue) {
				annotations[1].setValue(newMacValue);
			}
			final double newSignalValue = signalDs.getYData(signalDs.getDataCount() - 1);
			if (annotations[2].getValue() != newSignalValue) {
				annotations[2].setValue(newSignalValue);
			}
		}
	}

	/**
	 * Header strip showing the indicator name and the MACD, signal and divergence values at the
	 * highlighted index.
	 */
	class MACDDisplayPanel extends ValuesDisplayer {
		
		JLabel  macLabel, signalLabel, divLabel;
		private EnhancedNumberFormat format;
		private JLabel indicatorName;
		
		/**
		 * Fixed width given to each value label, so the strip does not shift as the numbers
		 * change.
		 */
		private static final int WIDTH_DATA=60;
		private JLabel macName;
		private JLabel signalName;
		private JLabel divName;
		private Box box;

		public MACDDisplayPanel(){
			super(new BorderLayout(0, 0),MACDIndicator.this.framedChart);
			
			// Up to four decimals, for example 0.123456 shown as 0.1235.
			NumberFormat numberInstance = new DecimalFormat("#.####");
			format = new EnhancedNumberFormat(numberInstance);
			format.setUseMagnitudeSimbol(false);

			box = Box.createHorizontalBox();

			setOpaque(false);
			
			createIcon(box,MACDIndicator.this);

			indicatorName=createLabel(MACDIndicator.this.getName());
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));

			macName=createLabel(" Macd:");
			box.add(macName);
			box.add(Box.createHorizontalStrut(6));
			
			macLabel = new FixedLabel(WIDTH_DATA,JLabel.LEFT, getLabelsFont(),macdColor);
			box.add(macLabel);

			signalName=createLabel("Signal:");
			box.add(signalName);
			box.add(Box.createHorizontalStrut(6));

			signalLabel = new FixedLabel(WIDTH_DATA,JLabel.LEFT, getLabelsFont(),signalColor);
			box.add(signalLabel);

			divName=createLabel("Div:");
			box.add(divName);
			box.add(Box.createHorizontalStrut(6));

			divLabel = new FixedLabel(WIDTH_DATA,JLabel.LEFT, getLabelsFont(),divColor);
			box.add(divLabel);
		}

		@Override
		public void displayValue(IlvDisplayPoint dp) {
			if(dp==null){
				// No point: the three values are blanked.
				clean();
			}else{
				int count=0;
				int idx = dp.getIndex();
				// With divergence on, the index must be valid in all three sets. Set 2 goes to the
				// signal label, set 1 to MACD and set 0 to divergence.
				if (getDivergence()) {
					if (idx >= macdDS.getDataSet(0).getDataCount() || idx >= macdDS.getDataSet(1).getDataCount() || idx >= macdDS.getDataSet(2).getDataCount()) {
						// This early return also skips the header add or remove step below.
						return;
					}
					double value = macdDS.getDataSet(2).getYData(idx);
					signalLabel.setText(format.formatValue(value));
					value = macdDS.getDataSet(1).getYData(idx);
					macLabel.setText(format.formatValue(value));
					value = macdDS.getDataSet(0).getYData(idx);
					divLabel.setText(format.formatValue(value));
				} else {

					// With divergence off, only sets 0 and 1 are checked. Set 1 goes to the signal
					// label, set 0 to the MACD label, and the divergence label is blanked.
					if (idx >= macdDS.getDataSet(0).getDataCount() || idx >= macdDS.getDataSet(1).getDataCount()) {
						return;
					}
					double value = macdDS.getDataSet(1).getYData(idx);
					signalLabel.setText(format.formatValue(value));
					value = macdDS.getDataSet(0).getYData(idx);
					macLabel.setText(format.formatValue(value));

					divLabel.setText("");
				}
			}
			
			// The box is added or removed on every call, following the indicator's current header
			// flag.
			if(MACDIndicator.this.isShowHeader()){
				add(box);
			}else{
				remove(box);
			}
		}

		@Override
		public void notifyChange() {
			// Refreshes the name, which includes the periods, and re-applies line and label colors
			// after any setter change.
			indicatorName.setText(MACDIndicator.this.getName());
			macLabel.setForeground(getMacdColor());
			divLabel.setForeground(getDivColor());
			signalLabel.setForeground(getSignalColor());
			indicatorName.setForeground(getLabelsColor());
			signalName.setForeground(getLabelsColor());
			macName.setForeground(getLabelsColor());
			divName.setForeground(getLabelsColor());
		}

		public void clean(){
			macLabel.setText("");
			signalLabel.setText("");
			divLabel.setText("");
		}
		
		private JLabel createLabel(final String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}

		@Override
		public ArrayList getTooltipList() {
			// Builds alternating color and text entries: seven pairs covering the name and each
			// caption and value, then an "NL" entry that closes the list.
			ArrayList tooltip=new ArrayList();
			
			tooltip.add(getLabelsColor());
			tooltip.add(indicatorName.getText());
			tooltip.add(getLabelsColor());
			tooltip.add(" "+macName.getText()+" ");
			tooltip.add(getMacdColor());
			tooltip.add(macLabel.getText());
			tooltip.add(getLabelsColor());
			tooltip.add(" "+signalName.getText()+" ");
			tooltip.add(getSignalColor());
			tooltip.add(signalLabel.getText());
			tooltip.add(getLabelsColor());
			tooltip.add(" "+divName.getText()+" ");
			tooltip.add(getDivColor());
			tooltip.add(divLabel.getText());
			tooltip.add("NL");
			
			return tooltip;
		}
	}

	/**
	 * Always false, so setStampa acts as a one-shot command rather than a stored flag.
	 */
	public boolean isStampa() {
		return false;
	}
	
	/**
	 * On true, writes a text table of the indicator's settings and the signal, MACD, divergence
	 * and close values to a file; false does nothing.
	 */
	public void setStampa(boolean stampa) {
		if(stampa){
			IlvDataSet signalDataSet = macdDS.getDataSet(2);
			IlvDataSet macdDataSet = macdDS.getDataSet(1);
			IlvDataSet divDataSet = macdDS.getDataSet(0);
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			
			if(chart!=null && signalDataSet!=null && macdDataSet!=null && divDataSet!=null){
				
				final double[] valoriYSignal = signalDataSet.getData().getYValues();
				final double[] valoriXSignal = signalDataSet.getData().getXValues();
				
				final double[] valoriYMacd = macdDataSet.getData().getYValues();
				final double[] valoriXMacd = macdDataSet.getData().getXValues();

				final double[] valoriYDiv = divDataSet.getData().getYValues();
				final double[] valoriXDiv = divDataSet.getData().getXValues();
				
				double[] close=closeDataSet.getData().getYValues();
				double[] tClose=closeDataSet.getData().getXValues();
				
				IlvScale scala=chart.getYScale(1);
				if(scala==null){
					scala=chart.getYScale(0);
				}
			
				LabelFormat formato=framedChart.getPrintFormat();
				
				int count=0;
				int i=0,j=0,k=0,t=0;
				// After this loop, count equals the length of the shortest of the four arrays.
				while( i<valoriXSignal.length && j<valoriXMacd.length && k<valoriXDiv.length && t<tClose.length ){
					count++;
					i++;
					j++;
					k++;
					t++;					
				}
				
				
				try{
					StringBuffer buffer=new StringBuffer();
					String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected=framedChart.getFrameSelected();
					buffer.append(strumento+"\r\n\r\n");
					
					buffer.append("Indicator: "+getName()+"\r\n\r\n");
					buffer.append("fast SMA period: "+getFastPeriod()+"\r\n");
					buffer.append("slow SMA period: "+getSlowPeriod()+"\r\n");
					buffer.append("signal period: "+getSignalPeriod()+"\r\n");
					buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
					
					buffer.append("time      \tSignal      \tMacd      \tDiv.      \tclose\r\n\r\n");
							
					// Starting each array at its length minus count aligns the rows on the latest
					// points. For example, lengths 90, 100, 100 and 120 give count 90 and start
					// indexes 0, 10, 10 and 30.
					int e=valoriXSignal.length-count;
					int f=valoriXMacd.length-count;
					int g=valoriXDiv.length-count;
					int h=tClose.length-count;
					while( e<valoriXSignal.length && f<valoriXMacd.length && g<valoriXDiv.length && h<tClose.length ){
						String valoreSignal=PrintDebugUtil.numberFormat.format(valoriYSignal[e]);
						String tempoSignal=formato.formatValue(valoriXSignal[e]);
						
						String valoreMacd=PrintDebugUtil.numberFormat.format(valoriYMacd[f]);
						String tempoMacd=formato.formatValue(valoriXMacd[f]);
						
						String valoreDiv=PrintDebugUtil.numberFormat.format(valoriYDiv[g]);
						String tempoDiv=formato.formatValue(valoriXDiv[g]);
						
						String valClose=PrintDebugUtil.numberFormat.format(close[h]);
						
						// Each row's time column comes from the signal series.
						buffer.append(""+tempoSignal+"\t"+valoreSignal+"        \t"+valoreMacd+"        \t"+valoreDiv+"        \t"+valClose+"\r\n");
						e++;
						f++;
						g++;
						h++;
					}
					PrintDebugUtil.printFile(buffer,strumento,frameSelected);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * Always false, so setCopia acts as a one-shot command rather than a stored flag.
	 */
	public boolean isCopia() {
		return false;
	}

	/**
	 * On true, builds the same end-aligned table as setStampa, with plain tab separators, and
	 * copies it to the clipboard.
	 */
	public void setCopia(boolean copia) {
		if(copia){
			IlvDataSet signalDataSet = macdDS.getDataSet(2);
			IlvDataSet macdDataSet = macdDS.getDataSet(1);
			IlvDataSet divDataSet = macdDS.getDataSet(0);
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			
			if(chart!=null && signalDataSet!=null && macdDataSet!=null && divDataSet!=null){
				
				final double[] valoriYSignal = signalDataSet.getData().getYValues();
				final double[] valoriXSignal = signalDataSet.getData().getXValues();
				
				final double[] valoriYMacd = macdDataSet.getData().getYValues();
				final double[] valoriXMacd = macdDataSet.getData().getXValues();

				final double[] valoriYDiv = divDataSet.getData().getYValues();
				final double[] valoriXDiv = divDataSet.getData().getXValues();
				
				double[] close=closeDataSet.getData().getYValues();
				double[] tClose=closeDataSet.getData().getXValues();
				
				IlvScale scala=chart.getYScale(1);
				if(scala==null){
					scala=chart.getYScale(0);
				}
			
				LabelFormat formato=framedChart.getPrintFormat();
				
				int count=0;
				int i=0,j=0,k=0,t=0;
				// As in setStampa, count ends as the shortest array length.
				while( i<valoriXSignal.length && j<valoriXMacd.length && k<valoriXDiv.length && t<tClose.length ){
					count++;
					i++;
					j++;
					k++;
					t++;					
				}
				
				
				try{
					StringBuffer buffer=new StringBuffer();
					buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
					
					buffer.append("Indicator: "+getName()+"\r\n\r\n");
					buffer.append("fast SMA period: "+getFastPeriod()+"\r\n");
					buffer.append("slow SMA period: "+getSlowPeriod()+"\r\n");
					buffer.append("signal period: "+getSignalPeriod()+"\r\n");
					buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
					
					buffer.append("time\tSignal\tMacd\tDiv.\tclose\r\n\r\n");
							
					// Rows are aligned on the latest points, as in setStampa.
					int e=valoriXSignal.length-count;
					int f=valoriXMacd.length-count;
					int g=valoriXDiv.length-count;
					int h=tClose.length-count;
					while( e<valoriXSignal.length && f<valoriXMacd.length && g<valoriXDiv.length && h<tClose.length ){
						String valoreSignal=PrintDebugUtil.numberFormat.format(valoriYSignal[e]);
						String tempoSignal=formato.formatValue(valoriXSignal[e]);
						
						String valoreMacd=PrintDebugUtil.numberFormat.format(valoriYMacd[f]);
						String tempoMacd=formato.formatValue(valoriXMacd[f]);
						
						String valoreDiv=PrintDebugUtil.numberFormat.format(valoriYDiv[g]);
						String tempoDiv=formato.formatValue(valoriXDiv[g]);
						
						String valClose=PrintDebugUtil.numberFormat.format(close[h]);
						String tClose_=formato.formatValue(tClose[h]);
						
						buffer.append(""+tempoSignal+"\t"+valoreSignal+"\t"+valoreMacd+"\t"+valoreDiv+"\t"+valClose+"\r\n");
						e++;
						f++;
						g++;
						h++;
					}
					// Places the table on the clipboard; any exception is printed and swallowed.
					PrintDebugUtil.copyToClipBoard(buffer);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}
}

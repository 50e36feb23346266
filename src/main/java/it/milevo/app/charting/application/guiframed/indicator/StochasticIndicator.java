/*
 * Computes and draws a stochastic oscillator on a chart. The high, low and close data sets of a
 * StockDataFramed go to a StochasticDataSource, whose data set 0 is the %K line and data set 1 the
 * %D line, and one polyline renderer draws both. The constructor only builds the data source and
 * the value panel; the renderer, the lower band, the 50 line and the upper band exist only after
 * attach, so the setters check for null and still work before attach. Every setter calls
 * notifyChange so the header panel redraws names and colors, and period or band changes also call
 * refresh. Scale annotations follow the last %K and %D values on data source events, and setStampa
 * and setCopia export the series as a tab-separated table.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;
import ilog.views.util.java2d.IlvPattern;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class StochasticIndicator extends TechnicalIndicator {
    /**
     * Created in attach and set to null in detach; the color getters and setters treat a null
     * renderer as "not attached".
     */
    IlvChartRenderer renderer;

	StochasticDataSource stoDS;

	String desc;

	/**
	 * Built in attach: index 0 is the band from 0 to iperSellValue, index 1 the dashed line at 50,
	 * index 2 the band from iperBuyValue to 100.
	 */
	IlvDataIndicator[] indicators;

	/**
	 * period1 is shown as the k period and period3 as the d period; period2 only reaches the data
	 * source and the slow-variant names, and has no setter.
	 */
	protected int period1 = 14;

	protected int period2 = 1;

	protected int period3 = 3;

	/**
	 * Selects two-period names and labels, as in "(14,3)", instead of three-period ones, as in
	 * "(14,3,3)", and picks the %D caption in the panel and exports.
	 */
	private boolean fast;

	/**
	 * Upper edge of the lower band and lower edge of the upper band, on the 0 to 100 scale used by
	 * the band decorations.
	 */
	protected int iperSellValue = 20;

	protected int iperBuyValue = 80;

	/**
	 * Used as the line colors until the renderer exists; refresh reapplies them to the renderer,
	 * overwriting its styles.
	 */
	protected Color color1 = STOCHASTIC_COLOR1;

	protected Color color2 = STOCHASTIC_COLOR2;

	protected Color intervalColor = RSI_PATTERN_COLOR;

	/**
	 * One pattern object shared by both bands; setIntervalColor replaces it instead of changing
	 * it.
	 */
	private IlvPattern ilvPattern = new IlvPattern(3,
			RSI_PATTERN_COLOR, null);

	/**
	 * Built once by getLastValueAnnotations; [0] follows %K and [1] follows %D.
	 */
	private IlvScaleAnnotation[] annotations;

	private FramedChart framedChart;

	/**
	 * Label prefixes for the fast (STF) and slow (STS) %K and %D lines, of the kind
	 * getIndicatorLabel takes.
	 */
	static final String STFK_PREFIX = "STF%K";

	static final String STFD_PREFIX = "STF%D";

	static final String STSK_PREFIX = "STS%K";

	static final String STSD_PREFIX = "STS%D";

	public StochasticIndicator(FramedChart framedChart,
			StockDataFramed stockDS, int period1, int period2, int period3,
			String desc, boolean fast, Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		this.fast = fast;
		this.period1 = period1;
		this.period2 = period2;
		this.period3 = period3;
		// Built here with the given periods, so refresh can feed it data before the indicator is
		// attached.
		stoDS = new StochasticDataSource(period1, period2, period3);
		this.desc = desc;
		this.framedChart = framedChart;
		setValuesDisplayer(new StochasticDisplayPanel());
	}

	/**
	 * Restituisce il colore usato per visualizzare il renderer1
	 * 
	 * @return
	 */
	public Color getColor1() {
		// Once attached, the color is read back from renderer style 0, so it shows what refresh or
		// setColor1 last applied.
		if (renderer == null)
			return color1;
		return renderer.getStyle(0).getStrokeColor();
	}

	/**
	 * Setta il colore usato per visualizzare il renderer1
	 * 
	 * @param color
	 */
	public void setColor1(Color color) {
		color1 = color;
		// Keeps the last-value annotation background matching the %K line color.
		if (annotations != null)
			annotations[0].getLabelRenderer().setBackground(color);
		if (renderer != null)
			renderer.setStyle(0, IlvStyle.createStroked(color));
		notifyChange();
	}

	/**
	 * Restituisce il colore usato per visualizzare il renderer2
	 * 
	 * @return
	 */
	public Color getColor2() {
		if (renderer == null)
			return color2;
		return renderer.getStyle(1).getStrokeColor();
	}

	/**
	 * Setta il colore usato per visualizzare il renderer2
	 * 
	 * @param color
	 */
	public void setColor2(Color color) {
		color2 = color;
		if (annotations != null)
			annotations[1].getLabelRenderer().setBackground(color);
		if (renderer != null)
			renderer.setStyle(1, IlvStyle.createStroked(color));
		notifyChange();
	}

	/**
	 * Restituisce il colore usato per visualizzare la zona di pertinenza
	 * dell'indicatore
	 * 
	 * @return
	 */
	public Color getIntervalColor() {
		return intervalColor;
	}

	/**
	 * Setta il colore usato per visualizzare la zona di pertinenza
	 * dell'indicatore
	 * 
	 * @param color
	 */
	public void setIntervalColor(Color color) {
		intervalColor = color;
		// A new pattern is made because both bands share ilvPattern; each band gets a fresh
		// IlvStyle, while the 50 line keeps its dashed style.
		ilvPattern = new IlvPattern(3, color, null);
		if (indicators != null) {
			indicators[0].setStyle(new IlvStyle(ilvPattern));
			indicators[2].setStyle(new IlvStyle(ilvPattern));
		}
		notifyChange();
	}

	/**
	 * Restituisce il periodo k
	 * 
	 * @return
	 */
	public int getPeriod1() {
		return period1;
	}

	/**
	 * Setta il periodo k
	 * 
	 * @param period
	 */
	public void setPeriod1(int period) {
		period1 = period;
		// The data source keeps its own copy of the period, so both are written; refresh then
		// hands it the high, low and close data sets again.
		if (stoDS != null)
			stoDS.period1 = period;
		notifyChange();
		refresh();
	}

	/**
	 * Restituisce il periodo d
	 * 
	 * @return
	 */
	public int getPeriod3() {
		return period3;
	}

	/**
	 * Setta il periodo d
	 * 
	 * @param period
	 */
	public void setPeriod3(int period) {
		period3 = period;
		if (stoDS != null)
			stoDS.period3 = period;
		notifyChange();
		refresh();
	}

	public int getIperSellPeriod() {
		return iperSellValue;
	}

	public void setIperSellPeriod(int p) {
		iperSellValue = p;
		// Band 0 spans 0 to p, so p = 30 marks 0 to 30 as the lower zone; it is refreshed only if
		// attach has built the bands.
		if (indicators != null && indicators.length > 0 && indicators[0] != null) {
			indicators[0].setRange(new IlvDataInterval(0, p));
			refresh();
		}
		notifyChange();
	}

	public int getIperBuyPeriod() {
		return iperBuyValue;
	}

	public void setIperBuyPeriod(int p) {
		iperBuyValue = p;
		// Band 2 spans p to 100, so p = 70 marks 70 to 100.
		if (indicators != null && indicators.length > 0 && indicators[2] != null) {
			indicators[2].setRange(new IlvDataInterval(p, 100));
			refresh();
		}
		notifyChange();
	}

	/**
	 * The selection code is stored in the data source; codes 1, 2 and 3 appear in labels as SMA,
	 * EMA and WMA.
	 */
	public void setMovingAverage(int movingAverageSelected) {
		stoDS.setMovingAverageSelected(movingAverageSelected);
		refresh();
		notifyChange();
	}

	public int getMovingAverage() {
		return stoDS.getMovingAverageSelected();
	}

	/**
	 * Any code other than 1, 2 or 3 gives an empty string, so the export header then shows nothing
	 * after "movingAverage:".
	 */
	private String getMovingAverageType() {
		String movingAverageType = "";
		switch (getMovingAverage()) {
		case 1:
			movingAverageType = "SMA";
			break;
		case 2:
			movingAverageType = "EMA";
			break;
		case 3:
			movingAverageType = "WMA";
			break;
		}
		return movingAverageType;
	}

	/**
	 * Widens last[dataSmaller] and last[dataSmaller + 1] by the DELTA fraction of each and returns
	 * the prefixed label when yTarget lies strictly inside the combined range, otherwise taLabel
	 * unchanged. With a DELTA of 0.01, values 50 and 60 give 49.5 to 60.6, so 55 matches and 61
	 * does not. dataSmaller + 1 must be a valid index of last.
	 */
	private String checkFor(double[] last, int dataSmaller, double yTarget,
			String taLabel, String prefix) {
		double smallerMin = last[dataSmaller] - last[dataSmaller] * DELTA;
		double smallerMax = last[dataSmaller] + last[dataSmaller] * DELTA;
		double greaterMin = last[dataSmaller + 1] - last[dataSmaller + 1]
				* DELTA;
		double greaterMax = last[dataSmaller + 1] + last[dataSmaller + 1]
				* DELTA;
		double smallest = Math.min(smallerMin, greaterMin);
		double greatest = Math.max(smallerMax, greaterMax);
		if ((smallest < yTarget) && (yTarget < greatest))
			taLabel = getIndicatorLabel(prefix);
		return taLabel;
	}

	private String getIndicatorLabel(String prefix) {
		String taLabel;
		String movingAverageType = "";
		switch (getMovingAverage()) {
		case 1:
			movingAverageType = "SMA";
			break;
		case 2:
			movingAverageType = "EMA";
			break;
		case 3:
			movingAverageType = "WMA";
			break;
		}
		// Fast labels read prefix(type SEP p1 SEP p3); slow labels add period2 between p1 and p3.
		if (fast)
			taLabel = prefix + "(" + movingAverageType + SEPARATOR
					+ getPeriod1() + SEPARATOR + getPeriod3() + ")";
		else
			taLabel = prefix + "(" + movingAverageType + SEPARATOR
					+ getPeriod1() + SEPARATOR + period2 + SEPARATOR
					+ getPeriod3() + ")";
		return taLabel;
	}

	/**
	 * Aggiunge il renderer al chart, fa in modo che aggiorni lo stile di
	 * rendering se le proprieta' di stile sono state modificate
	 */
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvPolylineChartRenderer();
		renderer.setDataSource(stoDS);
        // A single dash length of 4 gives equal dashes and gaps for the 50 line.
        float dv[] = { 4.0f };
        BasicStroke stroke = new BasicStroke(1.0f,
                                       BasicStroke.CAP_BUTT,
                                       BasicStroke.JOIN_BEVEL,
                                       10.0f, dv, 0.0f);
        IlvStyle style1 = new IlvStyle(stroke, STOCHASTIC_INDIC_COLOR);
		IlvStyle style2 = new IlvStyle(ilvPattern);

		indicators = new IlvDataIndicator[3];
		indicators[0] = new IlvDataIndicator(0,
				new IlvDataInterval(0, iperSellValue), null);
		indicators[0].setStyle(style2);
		// The middle decoration marks the single value 50 on y axis 0 instead of an interval.
		indicators[1] = new IlvDataIndicator(0, 50.0, null);
		indicators[1].setStyle(style1);
		indicators[2] = new IlvDataIndicator(0,
				new IlvDataInterval(iperBuyValue, 100), null);
		indicators[2].setStyle(style2);

		// Decorations are added before the renderer, each with draw order 1.
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setDrawOrder(1);
			chart.addDecoration(indicators[i]);
		}

		// refresh runs before addRenderer, so the data source has its input data sets when the
		// renderer joins the chart.
		refresh();

		chart.addRenderer(renderer);
	}

	/**
	 * Rimuove il renderer
	 */
	public void detach() {
		// With no chart, only the renderer reference is cleared and the indicators array stays as
		// it is.
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i = 0; i < indicators.length; i++)
				chart.removeDecoration(indicators[i]);
		}
		renderer = null;
		super.detach();
	}

	/**
	 * Recupera i dati da stockDS
	 */
	public void refresh() {
		IlvDataSet hids = stockDS.getHighDataSet();
		IlvDataSet lods = stockDS.getLowDataSet();
		IlvDataSet closeds = stockDS.getCloseDataSet();
		IlvDataSet[] dataSets = null;
		// If any of the three data sets is missing, null is passed, so the data source never gets
		// partial input.
		if (hids != null && lods != null && closeds != null)
			dataSets = new IlvDataSet[] { hids, lods, closeds };
		stoDS.setHLCDataSets(dataSets);
		// Styles are reset only when the renderer has two children, the %K and %D lines, using
		// 1-pixel strokes in color1 and color2.
		if (renderer != null && renderer.getChildCount() == 2)
			renderer.setStyles(new IlvStyle[] { new IlvStyle(1.0f, color1),
					new IlvStyle(1.0f, color2) });
	}

	/**
	 * Restituisce il punto di display all'indice specificato nel dataset. Puo'
	 * cioe' restituire solo uno dei due punti (perche' sono 2 le linee)
	 */
	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		// Null before attach or when the data source has no output; otherwise the point at dataIdx
		// on the %K line.
		return (renderer == null) || (stoDS.getDataSetCount() == 0) ? null
				: renderer.getDisplayPoint(getMainDataSet(), dataIdx);
	}

	public IlvDataSet getMainDataSet() {
		// Return the first line data set
		return stoDS.getDataSetCount() == 0 ? null : stoDS.getDataSet(0);
	}

	/**
	 * Restituisce il nome dell'indicatore
	 */
	public String getName() {
		// With the factory methods below this gives " Stochastic Fast(14,3)" and " Stochastic
		// Slow(14,3,3)".
		String name = desc == null ? "Stochastic" : desc;
		if (fast)
			name = name + "(" + getPeriod1() + "," + getPeriod3() + ")";
		else
			name = name + "(" + getPeriod1() + "," + period2 + ","
					+ getPeriod3() + ")";
		return name;
	}

	/**
	 * Crea uno stocastico fast
	 * 
	 * @param stockDS
	 * 
	 * @return
	 */
	public static StochasticIndicator createFastStochastic(
			FramedChart framedChart, StockDataFramed stockDS, Font labelsFont,
			Color labelsColor) {
		return new StochasticIndicator(framedChart, stockDS, 14, 1, 3,
				" Stochastic Fast", true, labelsFont, labelsColor);
	}

	/**
	 * Crea uno stocastico slow
	 * 
	 * @param stockDS
	 * 
	 * @return
	 */
	public static StochasticIndicator createSlowStochastic(
			FramedChart framedChart, StockDataFramed stockDS, Font labelsFont,
			Color labelsColor) {
		// The slow variant is a SlowStochasticIndicator with period2 = 3 and fast set to false.
		return new SlowStochasticIndicator(framedChart, stockDS, 14, 3, 3,
				" Stochastic Slow", false, labelsFont, labelsColor);
	}

	public IlvScaleAnnotation[] getLastValueAnnotations() {
		// Both annotations start at value 0 until dataSourceChanged moves them; later color
		// changes reach them through setColor1 and setColor2.
		if (annotations == null) {
			IlvScaleAnnotation kAnnotation = new IlvScaleAnnotation(0.0, null);
			IlvLabelRenderer labelRenderer = kAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor1());
			labelRenderer.setOpaque(true);

			IlvScaleAnnotation dAnnotation = new IlvScaleAnnotation(0.0, null);
			labelRenderer = dAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor2());
			labelRenderer.setOpaque(true);

			annotations = new IlvScaleAnnotation[] { kAnnotation, dAnnotation };
		}
		return annotations;
	}

	/**
	 * Moves the annotations to the last y value of each line; does nothing until the annotations
	 * exist and both lines have at least one point, and calls setValue only when the value
	 * changed.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
		IlvDataSet kDs = stoDS.getDataSet(0);
		IlvDataSet dDs = stoDS.getDataSet(1);
		if (annotations != null && (kDs != null) && (dDs != null)
				&& (kDs.getDataCount() > 0) && (dDs.getDataCount() > 0)) {

			double newKValue = kDs.getYData(kDs.getDataCount() - 1);
			if (annotations[0].getValue() != newKValue)
				annotations[0].setValue(newKValue);

			double newDValue = dDs.getYData(dDs.getDataCount() - 1);
			if (annotations[1].getValue() != newDValue)
				annotations[1].setValue(newDValue);
		}
	}

	class StochasticDisplayPanel extends ValuesDisplayer {
		private final int WIDTH_HOUR = 40;

		JLabel kLabel;

		/**
		 * The pattern shows at most four decimals; the constructor turns the magnitude symbol off.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(
				new DecimalFormat("##.####"));

		private JLabel interactorName;

		private FixedLabel dLabel;

		private JLabel kName;

		private JLabel dName;

		private Box box;

		/**
		 * The header row is built left to right: icon, name, "%K:", the %K value, the %D caption
		 * and the %D value. The box is added to the panel only in displayValue.
		 */
		public StochasticDisplayPanel() {
			super(new BorderLayout(), StochasticIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			setOpaque(false);
			createIcon(box, StochasticIndicator.this);
			interactorName = createLabel(StochasticIndicator.this.getName());
			box.add(interactorName);
			box.add(Box.createHorizontalStrut(6));
			kName = createLabel("%K:");
			box.add(kName);
			box.add(Box.createHorizontalStrut(6));
			kLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT, getLabelsFont(),
					getColor1());
			box.add(kLabel);
			dName = null;
			if (fast)
				dName = createLabel(" %D:");
			else
				dName = createLabel(" SMA(%D):");
			box.add(dName);
			box.add(Box.createHorizontalStrut(6));
			dLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT, getLabelsFont(),
					getColor2());
			box.add(dLabel);
		}

		@Override
		public void displayValue(IlvDisplayPoint dp) {
			// A null point clears both values. An index past the end of either line returns early,
			// leaving the values and header visibility as they were.
			if (dp == null) {
				kLabel.setText(" ");
				dLabel.setText("");
			} else {
				int idx = dp.getIndex();
				if ((idx >= stoDS.getDataSet(0).getDataCount())
						|| (idx >= stoDS.getDataSet(1).getDataCount()))
					return;
				double value = stoDS.getDataSet(0).getYData(idx);
				kLabel.setText(format.formatValue(value));

				value = stoDS.getDataSet(1).getYData(idx);
				dLabel.setText(format.formatValue(value));
			}
			// Header visibility follows isShowHeader on every call that gets this far.
			if (StochasticIndicator.this.isShowHeader())
				add(box);
			else
				remove(box);
		}

		@Override
		public void notifyChange() {
			// Periods and colors may have changed, so the name text and every label color are set
			// again.
			interactorName.setText(StochasticIndicator.this.getName());
			kLabel.setForeground(getColor1());
			dLabel.setForeground(getColor2());
			interactorName.setForeground(getLabelsColor());
			kName.setForeground(getLabelsColor());
			dName.setForeground(getLabelsColor());
		}

		public void clean() {
			kLabel.setText("");
			dLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}

		/**
		 * @inheritDoc
		 */
		@Override
		public ArrayList getTooltipList() {
			// Entries come in pairs, a color followed by the text it colors; the "NL" entry ends
			// the row.
			ArrayList tooltip = new ArrayList();
			tooltip.add(getLabelsColor());
			tooltip.add(interactorName.getText() + " ");
			tooltip.add(getLabelsColor());
			tooltip.add(kName.getText() + " ");
			tooltip.add(getColor1());
			tooltip.add(kLabel.getText());
			tooltip.add(getLabelsColor());
			tooltip.add(dName.getText() + " ");
			tooltip.add(getColor2());
			tooltip.add(dLabel.getText());
			tooltip.add("NL");
			return tooltip;
		}

	}

	/**
	 * Always false; setStampa(true) works as a one-shot export command and stores nothing.
	 */
	public boolean isStampa() {
		return false;
	}

	public void setStampa(boolean stampa) {
		if (stampa) {
			String titolo = null;
			if (fast)
				titolo = "%D";
			else
				titolo = "SMA(%D)";

			IlvDataSet kDs = stoDS.getDataSet(0);
			IlvDataSet dDs = stoDS.getDataSet(1);
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();

			// Exports only when a chart is set and both lines exist.
			if ((chart != null) && (kDs != null) && (dDs != null)) {
				double[] valoriXDds = dDs.getData().getXValues();
				double[] valoriYDds = dDs.getData().getYValues();
				double[] valoriXKds = kDs.getData().getXValues();
				double[] valoriYKds = kDs.getData().getYValues();
				double[] high = highDataSet.getData().getYValues();
				double[] low = lowDataSet.getData().getYValues();
				double[] close = closeDataSet.getData().getYValues();
				double[] tClose = closeDataSet.getData().getXValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null)
					scala = chart.getYScale(0);
				LabelFormat formato = framedChart.getPrintFormat();
				int count = 0;
				int i = 0, j = 0, t = 0;
				// This leaves count equal to the shortest of the %D times, %K times and close
				// times; lengths 100, 100 and 120 give 100.
				while (i < valoriXDds.length && j < valoriXKds.length
						&& t < tClose.length) {
					count++;
					i++;
					j++;
					t++;
				}
				try {
					StringBuffer buffer = new StringBuffer();
					String strumento = ChartingSystem.getInstance()
							.getInstrumentResolver()
							.getSymbolFromInstrumentId(
									framedChart.instrumentId);
					double frameSelected = framedChart.getFrameSelected();
					buffer.append(strumento + "\r\n\r\n");
					buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
					buffer.append("%D period: " + this.getPeriod1() + "\r\n");
					buffer.append("%K period: " + this.getPeriod3() + "\r\n");
					if (!fast)
						buffer.append("SMA(%D) period: " + this.period2 + "\r\n");
					buffer.append("movingAverage: "
							+ this.getMovingAverageType() + "\r\n\r\n");
					buffer.append("time      \t" + titolo
							+ "      \t%K      \thigh      \tlow      \tclose"
							+ "\r\n\r\n");
					// The start offsets line up the series at their ends: with lengths 100, 100
					// and 120 and count 100, e and f start at 0 and h at 20. The time column comes
					// from the %D x values.
					int e = valoriXDds.length - count;
					int f = valoriXKds.length - count;
					int h = tClose.length - count;
					while (e < valoriXDds.length && f < valoriXKds.length
							&& h < tClose.length) {
						String valoreD = PrintDebugUtil.numberFormat
								.format(valoriYDds[e]);
						String tempoD = formato.formatValue(valoriXDds[e]);
						String valoreK = PrintDebugUtil.numberFormat
								.format(valoriYKds[f]);
						formato.formatValue(valoriXKds[f]);
						String valHigh = PrintDebugUtil.numberFormat
								.format(high[h]);
						String valLow = PrintDebugUtil.numberFormat
								.format(low[h]);
						String valClose = PrintDebugUtil.numberFormat
								.format(close[h]);
						buffer.append("" + tempoD + "\t" + valoreD
								+ "        \t" + valoreK + "        \t"
								+ valHigh + "        \t" + valLow
								+ "        \t" + valClose + "\r\n");
						e++;
						f++;
						h++;
					}
					// The file is written using the instrument symbol and the selected frame; any
					// exception inside the try is printed and swallowed.
					PrintDebugUtil.printFile(buffer, strumento, frameSelected);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Always false; setCopia(true) works as a one-shot copy command.
	 */
	public boolean isCopia() {
		return false;
	}

	public void setCopia(boolean copia) {
		if (copia) {
			String titolo = null;
			if (fast)
				titolo = "%D";
			else
				titolo = "SMA(%D)";

			IlvDataSet kDs = stoDS.getDataSet(0);
			IlvDataSet dDs = stoDS.getDataSet(1);
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();

			if ((chart != null) && (kDs != null) && (dDs != null)) {
				double[] valoriXDds = dDs.getData().getXValues();
				double[] valoriYDds = dDs.getData().getYValues();
				double[] valoriXKds = kDs.getData().getXValues();
				double[] valoriYKds = kDs.getData().getYValues();
				double[] high = highDataSet.getData().getYValues();
				double[] low = lowDataSet.getData().getYValues();
				double[] close = closeDataSet.getData().getYValues();
				double[] tClose = closeDataSet.getData().getXValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null)
					scala = chart.getYScale(0);
				LabelFormat formato = framedChart.getPrintFormat();
				int count = 0;
				int i = 0, j = 0, t = 0;
				while (i < valoriXDds.length && j < valoriXKds.length
						&& t < tClose.length) {
					count++;
					i++;
					j++;
					t++;
				}
				try {
					StringBuffer buffer = new StringBuffer();
					buffer
							.append(ChartingSystem
									.getInstance()
									.getInstrumentResolver()
									.getSymbolFromInstrumentId(
											framedChart.instrumentId)
									+ "\r\n\r\n");
					buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
					buffer.append("%D period: " + this.getPeriod1() + "\r\n");
					buffer.append("%K period: " + this.getPeriod3() + "\r\n");
					if (!fast)
						buffer.append("SMA(%D) period: " + this.period2 + "\r\n");
					buffer.append("movingAverage: "
							+ this.getMovingAverageType() + "\r\n\r\n");
					// Same table as setStampa, but with bare tab separators and no padding spaces.
					buffer.append("time\t" + titolo
							+ "\t%K\thigh\tlow\tclose\r\n\r\n");
					int e = valoriXDds.length - count;
					int f = valoriXKds.length - count;
					int h = tClose.length - count;
					while (e < valoriXDds.length && f < valoriXKds.length
							&& h < tClose.length) {
						String valoreD = PrintDebugUtil.numberFormat
								.format(valoriYDds[e]);
						String tempoD = formato.formatValue(valoriXDds[e]);
						String valoreK = PrintDebugUtil.numberFormat
								.format(valoriYKds[f]);
						formato.formatValue(valoriXKds[f]);
						String valHigh = PrintDebugUtil.numberFormat
								.format(high[h]);
						String valLow = PrintDebugUtil.numberFormat
								.format(low[h]);
						String valClose = PrintDebugUtil.numberFormat
								.format(close[h]);
						formato.formatValue(tClose[h]);
						buffer.append(tempoD + "\t" + valoreD + "\t" + valoreK
								+ "\t" + valHigh + "\t" + valLow + "\t"
								+ valClose + "\r\n");
						e++;
						f++;
						h++;
					}
					// The whole table goes to the clipboard instead of a file; any exception
					// inside the try is printed and swallowed.
					PrintDebugUtil.copyToClipBoard(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}

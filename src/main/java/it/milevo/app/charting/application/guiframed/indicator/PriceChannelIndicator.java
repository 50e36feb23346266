/*
 * Draws a price channel as two polylines, an upper line (data set 1) and a lower line (data set
 * 0), both fed by PriceChannelDataSource from the stock's high and low series. attach builds the
 * renderer and calls refresh, which hands the high/low sets to the data source and gives both
 * lines one colour; setPeriod and setPaintLineColor change settings and then signal a change.
 * dataSourceChanged moves two lazily built scale annotations to the last up and down values. The
 * inner panel shows the values at a hovered point and builds the tooltip list, and
 * setStampa/setCopia export the series as a text table to a file or the clipboard.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class PriceChannelIndicator extends TechnicalIndicator {

	IlvChartRenderer renderer;
	PriceChannelDataSource dataSource;

	private java.awt.Color priceChannelColor = PRICE_CHANNEL_COLOR;

	/**
	 * Built lazily by getLastValueAnnotations; index 0 tracks the up line and index 1 the down
	 * line.
	 */
	private IlvScaleAnnotation[] annotations;

	private FramedChart framedChart;

	private boolean showTooltip = true;

	static final String PRCUP_PREFIX = "PRCUP";

	static final String PRCDW_PREFIX = "PRCDW";

	public PriceChannelIndicator(FramedChart framedChart,
			StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		this(framedChart, stockDS, 20, labelsFont, labelsColor);
	}

	public PriceChannelIndicator(FramedChart framedChart,
			StockDataFramed stockDS, int period, Font labelsFont,
			Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		dataSource = new PriceChannelDataSource(period, this);
		this.framedChart = framedChart;
		setValuesDisplayer(new PriceChannelDisplayPanel());
	}

	public boolean isShowTooltip() {
		return showTooltip;
	}

	public void setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
	}

	/**
	 * Finds the bar at or just left of xTarget, then tests whether yTarget lies near the up line
	 * and then the down line across that bar and the next one. It returns a label such as
	 * "PRCUP(20)" or "PRCDW(20)", or "" when neither line is close.
	 */
	public String getTALabel(final double xTarget, final double yTarget) {
		final IlvDataSet dataSet = dataSource.getDataSet(0);
		int dataSmaller = 0;
		boolean found = false;
		// The scan stops at the first x beyond xTarget and never goes past count-2, so
		// dataSmaller+1 is a valid next index. For example, with x = 10,20,30,40 and xTarget 25,
		// it keeps index 1 and stops at 30.
		for (int i = 0; !found && i < dataSet.getDataCount() - 1; i++) {
			if (dataSet.getXData(i) <= xTarget)
				dataSmaller = i;
			else
				found = true;
		}

		final double[] pcup = dataSource.getDataSet(1).getData().getYValues();
		final double[] pcdw = dataSource.getDataSet(0).getData().getYValues();
		String taLabel = "";
		String prefix = "";

		prefix = PRCUP_PREFIX;
		if (pcup != null)
			taLabel = checkFor(pcup, dataSmaller, yTarget, taLabel, prefix);

		// The down line is tested only when the up line gave no match, so where the two overlap
		// the up label is returned.
		if ("".equals(taLabel)) {
			prefix = PRCDW_PREFIX;
			if (pcdw != null)
				taLabel = checkFor(pcdw, dataSmaller, yTarget, taLabel, prefix);
		}
		return taLabel;
	}

	/**
	 * Widens the values at dataSmaller and dataSmaller+1 by the DELTA fraction and accepts yTarget
	 * strictly inside the widest span. For example, with DELTA 0.01 and values 100 and 102, the
	 * span runs from 99 to 103.02.
	 */
	private String checkFor(final double[] last, final int dataSmaller,
			final double yTarget, String taLabel, String prefix) {
		final double smallerMin = last[dataSmaller] - last[dataSmaller]
				* DELTA;
		final double smallerMax = last[dataSmaller] + last[dataSmaller]
				* DELTA;
		final double greaterMin = last[dataSmaller + 1]
				- last[dataSmaller + 1] * DELTA;
		final double greaterMax = last[dataSmaller + 1]
				+ last[dataSmaller + 1] * DELTA;
		final double smallest = Math.min(smallerMin, greaterMin);
		final double greatest = Math.max(smallerMax, greaterMax);
		if (smallest < yTarget && yTarget < greatest)
			taLabel = prefix + "(" + getPeriod() + ")";
		return taLabel;
	}

	public String[] getTALabelsList() {
		final String[] ret = new String[2];
		ret[0] = PRCUP_PREFIX + "(" + getPeriod() + ")";
		ret[1] = PRCDW_PREFIX + "(" + getPeriod() + ")";
		return ret;
	}

	/**
	 * The data source is set and refresh is run before the renderer is added, so the styles are
	 * applied once the renderer holds its two child lines.
	 */
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvPolylineChartRenderer();
		renderer.setDataSource(dataSource);
		refresh();
		chart.addRenderer(renderer);
	}

	public void detach() {
		// The renderer is removed only when a chart is attached; the reference is dropped either
		// way.
		if (chart != null) {
			chart.removeRenderer(renderer);
		}
		renderer = null;
		super.detach();
	}

	public void refresh() {
		final IlvDataSet highDataSet = stockDS.getHighDataSet();
		final IlvDataSet lowDataSet = stockDS.getLowDataSet();
		IlvDataSet[] dataSets = null;
		// If either the high or the low series is missing, null is passed and the data source gets
		// no input.
		if (highDataSet != null && lowDataSet != null)
			dataSets = new IlvDataSet[] { highDataSet, lowDataSet };
		dataSource.setHighLowDataSets(dataSets);
		// Styles are set only when there are exactly two children, one per channel line. Both
		// lines share one stroke, and the down line is hidden from the legend so the legend shows
		// a single entry.
		if (renderer != null && renderer.getChildCount() == 2) {
			IlvStyle style = IlvStyle.createStroked(priceChannelColor);
			renderer.setStyles(new IlvStyle[] { style, style });
			renderer.getChild(0).setVisibleInLegend(false);
		}
	}

	public String getName() {
		return " " + "Price Channel" + "(" + getPeriod() + ")";
	}

	/**
	 * The period is written straight into the data source, and refresh passes the high/low sets
	 * again so the channel is rebuilt with it.
	 */
	public void setPeriod(int period) {
		dataSource.period = period;
		refresh();
		notifyChange();
	}

	public int getPeriod() {
		return dataSource.period;
	}

	/**
	 * Only the stored colour and the annotation backgrounds change here; the renderer's stroke
	 * keeps its old colour until the next refresh.
	 */
	public void setPaintLineColor(Color color) {
		priceChannelColor = color;
		if (annotations != null) {
			annotations[0].getLabelRenderer().setBackground(color);
			annotations[1].getLabelRenderer().setBackground(color);
		}
		notifyChange();
	}

	/**
	 * Once attached, the colour is read from the first renderer style rather than from the field.
	 */
	public java.awt.Color getPaintLineColor() {
		if (renderer == null)
			return priceChannelColor;

		return renderer.getStyle(0).getStrokeColor();
	}

	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			// Both annotations start at 0 with no text and an opaque background in the line
			// colour, until dataSourceChanged moves them.
			IlvScaleAnnotation upAnnotation = new IlvScaleAnnotation(0.0d,
					(String) null);
			IlvLabelRenderer labelRenderer = upAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			IlvScaleAnnotation downAnnotation = new IlvScaleAnnotation(0.0d,
					(String) null);
			labelRenderer = downAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { upAnnotation,
					downAnnotation };
		}
		return annotations;
	}

	public void dataSourceChanged(DataSourceEvent event) {
		final IlvDataSet downDs = dataSource.getDataSet(0);
		final IlvDataSet upDs = dataSource.getDataSet(1);
		// Nothing happens until the annotations exist and both lines have data. Each annotation is
		// then set to its line's last Y value, only when that value has changed.
		if (annotations != null && downDs != null && upDs != null
				&& downDs.getDataCount() > 0 && upDs.getDataCount() > 0) {
			final double newDownValue = downDs.getYData(downDs.getDataCount() - 1);
			if (annotations[1].getValue() != newDownValue) {
				annotations[1].setValue(newDownValue);
			}
			final double newUpValue = upDs.getYData(upDs.getDataCount() - 1);
			if (annotations[0].getValue() != newUpValue) {
				annotations[0].setValue(newUpValue);
			}
		}
	}

	/**
	 * One row of the indicator's name, then "Up:" and "Down:" with their values, laid out in a
	 * horizontal box that is shown or hidden on each displayValue.
	 */
	class PriceChannelDisplayPanel extends ValuesDisplayer {
		private final int WIDTH_HOUR = 40;
		private final int SPACE = 6;
		private final int WIDTH_PERIOD = 30;
		JLabel upLabel;
		private EnhancedNumberFormat format = new EnhancedNumberFormat(
				new DecimalFormat("##.####"));
		private JLabel interactorName;
		private FixedLabel downLabel;

		private JLabel upName;
		private JLabel downName;

		private Box box;

		public PriceChannelDisplayPanel() {
			super(new BorderLayout(), null);
			// creo il formato dei numeri senza simbolo di migliaia e milioni
			format.setUseMagnitudeSimbol(false);

			box = Box.createHorizontalBox();
			setOpaque(false);

			// add nome indicatore
			interactorName = createLabel(PriceChannelIndicator.this.getName());
			box.add(interactorName);
			box.add(box.createHorizontalStrut(SPACE));

			// label Up
			upName = createLabel("Up:");
			box.add(upName);
			box.add(box.createHorizontalStrut(SPACE));
			upLabel = new FixedLabel(WIDTH_HOUR, 2, getLabelsFont(),
					getPaintLineColor());

			box.add(upLabel);

			// label Down
			downName = createLabel("Down:");
			box.add(downName);
			box.add(box.createHorizontalStrut(SPACE));
			downLabel = new FixedLabel(WIDTH_HOUR, 2, getLabelsFont(),
					getPaintLineColor());
			box.add(downLabel);

		}

		/**
		 * A null point clears both values. An index past the end of either line returns early, so
		 * header visibility is not updated on that call.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if (dp == null) {
				upLabel.setText(" ");
				downLabel.setText("");
			} else {
				int idx = dp.getIndex();
				if (idx >= dataSource.getDataSet(0).getDataCount()
						|| idx >= dataSource.getDataSet(1).getDataCount())
					return;

				double value = dataSource.getDataSet(1).getYData(idx);
				upLabel.setText(format.formatValue(value));

				value = dataSource.getDataSet(0).getYData(idx);
				downLabel.setText(format.formatValue(value));
			}

			// The box is added or removed on every call to follow the current header setting.
			if (isShowHeader())
				add(box);
			else
				remove(box);

		}

		/**
		 * Notifica che è avvenuta una modifica nei parametri, rinfresca tutto
		 * il template
		 */
		public void notifyChange() {
			interactorName.setText(PriceChannelIndicator.this.getName());
			interactorName.setForeground(getLabelsColor());
			upLabel.setForeground(getPaintLineColor());
			downLabel.setForeground(getPaintLineColor());
			upName.setForeground(getLabelsColor());
			downName.setForeground(getLabelsColor());
		}

		public void clean() {
			upLabel.setText("");
			downLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}

		/**
		 * Entries alternate between a colour and the text drawn in it, and the list ends with an
		 * "NL" marker. The values come from the label texts, so they match the last displayValue.
		 * The list is empty when tooltips are off.
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();
			if (isShowTooltip()) {

				tooltip.add(getLabelsColor());
				tooltip.add(interactorName.getText() + " Up: ");

				tooltip.add(getPaintLineColor());
				tooltip.add(upLabel.getText());

				tooltip.add(getLabelsColor());
				tooltip.add(" Down: ");

				tooltip.add(getPaintLineColor());
				tooltip.add(downLabel.getText());

				tooltip.add("NL");
			}
			return tooltip;
		}

	}

	/**
	 * Always reads false; setting the property to true runs the file export in setStampa.
	 */
	public boolean isStampa() {
		return false;
	}

	/**
	 * Writes a header with the symbol, the name and the period, then one row per index with time,
	 * down, up, high and low. Rows run up to the shortest of the four down/up arrays, and high and
	 * low are read at the same index.
	 */
	public void setStampa(boolean stampa) {
		if (!stampa)
			return;
		final IlvDataSet downDs = dataSource.getDataSet(0);
		final IlvDataSet upDs = dataSource.getDataSet(1);

		final IlvDataSet highDataSet = stockDS.getHighDataSet();
		final IlvDataSet lowDataSet = stockDS.getLowDataSet();

		if (chart == null || downDs == null || upDs == null)
			return;
		final double[] valoriY0 = downDs.getData().getYValues();
		final double[] valoriX0 = downDs.getData().getXValues();
		final double[] valoriY1 = upDs.getData().getYValues();
		final double[] valoriX1 = upDs.getData().getXValues();
		final double[] high = highDataSet.getData().getYValues();
		final double[] low = lowDataSet.getData().getYValues();
		IlvScale scala = chart.getYScale(1);
		if (scala == null)
			scala = chart.getYScale(0);
		final LabelFormat formato = framedChart.getPrintFormat();
		// Any exception while building or writing the table is printed and nothing is written.
		try {
			final StringBuffer buffer = new StringBuffer();
			final String strumento = ChartingSystem.getInstance()
					.getInstrumentResolver().getSymbolFromInstrumentId(
							framedChart.instrumentId);
			final double frameSelected = framedChart.getFrameSelected();
			buffer.append(strumento + "\r\n\r\n");
			buffer.append("Indicator: " + getName() + "\r\n\r\n");
			buffer.append("period: " + getPeriod() + "\r\n\r\n");
			buffer.append("time      \tDown      \tUp      \thigh      \tlow\r\n\r\n");
			for (int i = 0; i < valoriX0.length && i < valoriY0.length
					&& i < valoriX1.length && i < valoriY1.length; i++) {

				final String valore0 = PrintDebugUtil.numberFormat
						.format(valoriY0[i]);
				final String tempo0 = formato.formatValue(valoriX0[i]);
				final String valore1 = PrintDebugUtil.numberFormat
						.format(valoriY1[i]);
				formato.formatValue(valoriX1[i]);
				final String valHigh = PrintDebugUtil.numberFormat
						.format(high[i]);
				final String valLow = PrintDebugUtil.numberFormat
						.format(low[i]);
				buffer.append(tempo0 + "\t" + valore0 + "        \t" + valore1
						+ "        \t" + valHigh + "        \t" + valLow
						+ "\r\n");

			}
			PrintDebugUtil.printFile(buffer, strumento, frameSelected);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reads false; setting the property to true runs the clipboard export in setCopia.
	 */
	public boolean isCopia() {
		return false;
	}

	/**
	 * Builds the same table as setStampa but with plain tab separators, and copies it to the
	 * clipboard instead of a file.
	 */
	public void setCopia(boolean copia) {
		if (!copia)
			return;
		final IlvDataSet downDs = dataSource.getDataSet(0);
		final IlvDataSet upDs = dataSource.getDataSet(1);

		final IlvDataSet highDataSet = stockDS.getHighDataSet();
		final IlvDataSet lowDataSet = stockDS.getLowDataSet();

		if (chart == null || downDs == null || upDs == null)
			return;
		final double[] valoriY0 = downDs.getData().getYValues();
		final double[] valoriX0 = downDs.getData().getXValues();
		final double[] valoriY1 = upDs.getData().getYValues();
		final double[] valoriX1 = upDs.getData().getXValues();
		final double[] high = highDataSet.getData().getYValues();
		final double[] low = lowDataSet.getData().getYValues();
		IlvScale scala = chart.getYScale(1);
		if (scala == null)
			scala = chart.getYScale(0);
		final LabelFormat formato = framedChart.getPrintFormat();
		try {
			final StringBuffer buffer = new StringBuffer();
			buffer.append(ChartingSystem
					.getInstance()
					.getInstrumentResolver()
					.getSymbolFromInstrumentId(framedChart.instrumentId)
					+ "\r\n\r\n");
			buffer.append("Indicator: " + getName() + "\r\n\r\n");
			buffer.append("period: " + getPeriod() + "\r\n\r\n");
			buffer.append("time\tDown\tUp\thigh\tlow\r\n\r\n");
			for (int i = 0; i < valoriX0.length && i < valoriY0.length
					&& i < valoriX1.length && i < valoriY1.length; i++) {

				final String valore0 = PrintDebugUtil.numberFormat
						.format(valoriY0[i]);
				final String tempo0 = formato.formatValue(valoriX0[i]);
				final String valore1 = PrintDebugUtil.numberFormat
						.format(valoriY1[i]);
				formato.formatValue(valoriX1[i]);
				final String valHigh = PrintDebugUtil.numberFormat
						.format(high[i]);
				final String valLow = PrintDebugUtil.numberFormat
						.format(low[i]);
				buffer.append(tempo0 + "\t" + valore0 + "\t" + valore1 + "\t"
						+ valHigh + "\t" + valLow + "\r\n");

			}

			PrintDebugUtil.copyToClipBoard(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Draws the Williams A/D series held by an ADDataSource as one polyline on a chart, and mirrors it
 * in a scale annotation and a values panel. The constructor builds the data source and the display
 * panel once. attach creates the renderer over that source, calls refresh to bind the stock data,
 * and then adds the renderer to the chart; detach removes it again. The line colour lives in
 * paintLineColor while no renderer exists; once attached, the renderer's first style is what
 * getColor reports. setStampa and setCopia write the series next to high, low and close as
 * tab-separated text, to a file or to the clipboard.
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
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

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
import javax.swing.SwingConstants;

public class ADIndicator extends TechnicalIndicator {

	/**
	 * Null whenever the indicator is detached; getColor, setColor and refresh all test for that.
	 */
	IlvSinglePolylineRenderer renderer;

	ADDataSource dataSource;

	private IlvStyle style;

	/**
	 * Holds the colour while detached; attach builds the new renderer's stroke from it, so a
	 * colour chosen before attaching is kept.
	 */
	Color paintLineColor = AD_COLOR;

	/**
	 * Created lazily by getLastValueAnnotations; while it is null, setColor and dataSourceChanged
	 * skip the annotation.
	 */
	private IlvScaleAnnotation[] annotations;
	private FramedChart framedChart;

	public ADIndicator() {
	}

	/**
	 * Prefers the live renderer's first stroke colour and falls back to the stored colour only
	 * when there is no renderer.
	 */
	public Color getColor() {
		if (renderer == null)
			return paintLineColor;
		return renderer.getStyle(0).getStrokeColor();
	}

	/**
	 * The colour is stored before anything else so that a later attach still picks it up, even
	 * when no annotation or renderer exists yet.
	 */
	public void setColor(Color color) {
		paintLineColor = color;
		if (annotations != null)
			annotations[0].getLabelRenderer().setBackground(color);

		if (renderer != null)
			renderer.setStyle(0, IlvStyle.createStroked(color));
		notifyChange();
	}

	public ADIndicator(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);

		// This style stays at the default colour and is not changed by setColor; refresh hands it
		// to the data source and also to the renderer when it has exactly one child.
		style = IlvStyle.createStroked(AD_COLOR);

		// The same data source is kept for the indicator's whole life and is reused across
		// repeated attach and detach calls.
		dataSource = new ADDataSource(chart, this);
		this.framedChart = framedChart;
		// framedChart must be assigned before this line, because the inner panel's constructor
		// passes ADIndicator.this.framedChart to its superclass.
		setValuesDisplayer(new ADDisplayPanel());

	}

	/**
	 * refresh runs before the renderer is added to the chart, so the data binding and the styles
	 * are in place when the chart first receives it.
	 */
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
		renderer.setDataSource(dataSource);
		refresh();
		chart.addRenderer(renderer);
	}

	/**
	 * Clearing renderer makes getColor fall back to paintLineColor; if chart is already null, the
	 * renderer is dropped without a removal call.
	 */
	public void detach() {
		if (chart != null)
			chart.removeRenderer(renderer);
		renderer = null;
		super.detach();
	}

	/**
	 * Rebinds the stock data on every call; the style override below applies only when the
	 * renderer ends up with exactly one child.
	 */
	public void refresh() {
		dataSource.setPriceDataSet(stockDS, chart, style);
		if (renderer != null && renderer.getChildCount() == 1) {
			// Set the same style for the rangeDataSet plot and the
			// priceDataSet plot.
			renderer.setStyles(new IlvStyle[] { style, style });
			// Hide the first child from the legend
			renderer.getChild(0).setVisibleInLegend(false);

		}
	}

	public String getName() {
		return " Williams A/D";
	}

	/**
	 * Keeps the annotation on the newest point, for example position 119 when there are 120
	 * points; it does nothing if no annotation was requested or data set 0 is missing or empty.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
		// Notify annotations about last value change
		if (annotations != null && dataSource.getDataSet(0) != null && dataSource.getDataSet(0).getDataCount() > 0) {
			int position = dataSource.getDataSet(0).getDataCount() - 1;
			double newValue = dataSource.getDataSet(0).getYData(position);
			// Compares with the current value first, so setValue is called only when the last
			// value has actually changed.
			if (annotations[0].getValue() != newValue) {
				annotations[0].setValue(newValue);
			}
		}
	}

	/**
	 * Return now values annotations This is used to paint rightside label of the last value for this indicator
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		// Built once and then reused; its label background takes the indicator colour at creation
		// time, and setColor repaints it later.
		if (annotations == null) {
			IlvScaleAnnotation adAnnotation = new IlvScaleAnnotation(0.0, null);

			IlvLabelRenderer labelRenderer = adAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor());
			labelRenderer.setOpaque(true);

			annotations = new IlvScaleAnnotation[] { adAnnotation };
		}
		return annotations;

	}

	/*
	 * displays the values of the indicator
	 */
	class ADDisplayPanel extends ValuesDisplayer {
		/**
		 * Width passed to FixedLabel for the value label.
		 */
		private final int WIDTH_DATA = 60;
		JLabel valueLabel;
		/**
		 * The wrapped DecimalFormat pattern keeps at most four fraction digits, so 12.345678 shows
		 * as 12.3457.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel interactorName;
		private Box box;

		// -------------------- Constructor ----------------------------------
		public ADDisplayPanel() {
			// Builds the header row in a horizontal box: icon, name, a gap, the fixed-width value
			// label, and another gap; displayValue decides whether the box is shown.
			super(new BorderLayout(0, 0), ADIndicator.this.framedChart);

			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			setOpaque(false);
			TechnicalIndicator indic = ADIndicator.this;
			createIcon(box, indic);

			interactorName = createLabel(" Williams A/D:");

			box.add(interactorName);
			box.add(Box.createHorizontalStrut(6));
			valueLabel = new FixedLabel(WIDTH_DATA, SwingConstants.LEFT, getLabelsFont(), paintLineColor);

			box.add(valueLabel);
			box.add(Box.createHorizontalStrut(6));
		}

		// -------------------- Public Methods -------------------------------
		public void displayValue(IlvDisplayPoint dp) {
			// A null point or an undefined value both show a single space, which keeps the label's
			// height.
			if (dp == null) {
				valueLabel.setText(" ");
			} else {
				int idx = dp.getIndex();
				// An index past the end of the data leaves the label as it is and returns early,
				// so the header add or remove below is skipped too.
				if (idx >= dataSource.getDataSet(0).getDataCount()) {
					return;
				}

				double value = dataSource.getDataSet(0).getYData(idx);

				if (value == IndicatorUtil.UNDEF_VALUE.doubleValue()) {
					valueLabel.setText(" ");
				} else {
					valueLabel.setText(format.formatValue(value));
				}
			}
			// Header visibility is checked again on every call, so a change to isShowHeader only
			// shows up at the next displayValue.
			if (isShowHeader())
				add(box);
			else
				remove(box);
		}

		/**
		 * The name uses the shared labels colour and the value uses the line colour, matching the
		 * tooltip pairs below.
		 */
		public void notifyChange() {
			interactorName.setForeground(getLabelsColor());
			valueLabel.setForeground(getColor());
		}

		public void clean() {
			valueLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}

		/**
		 * Entries come in colour-then-text pairs (name, then value), and the list ends with the
		 * "NL" string.
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();
			tooltip.add(getLabelsColor());
			tooltip.add(interactorName.getText() + " ");
			tooltip.add(getColor());
			tooltip.add(valueLabel.getText());
			tooltip.add("NL");
			return tooltip;
		}
	}

	/**
	 * Always false, so the property works as a one-shot trigger: setStampa(true) runs the export
	 * and false does nothing.
	 */
	public boolean isStampa() {
		return false;
	}

	/**
	 * The export runs only when a chart is set and A/D data set 0 exists. The row count comes from
	 * the shorter of its x and y arrays, and high, low and close are read at the same index.
	 */
	public void setStampa(boolean b) {
		if (b) {
			IlvDataSet adDs = dataSource.getDataSet(0);
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			if (chart != null) {
				if (adDs != null) {
					double[] valoriY = adDs.getData().getYValues();
					double[] valoriX = adDs.getData().getXValues();
					double[] high = highDataSet.getData().getYValues();
					double[] low = lowDataSet.getData().getYValues();
					double[] close = closeDataSet.getData().getYValues();
					IlvScale scala = chart.getYScale(1);
					if (scala == null) {
						scala = chart.getYScale(0);
					}
					LabelFormat formato = framedChart.getPrintFormat();
					try {
						StringBuffer buffer = new StringBuffer();
						String strumento = ChartingSystem.getInstance().getInstrumentResolver()
								.getSymbolFromInstrumentId(framedChart.instrumentId);
						double frameSelected = framedChart.getFrameSelected();
						buffer.append(strumento + "\r\n\r\n");
						buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
						buffer.append("time      \tW.A/D      \thigh      \tlow      \tclose\r\n\r\n");
						// Each row holds the time formatted with the chart's print format and the
						// four values formatted with PrintDebugUtil.numberFormat.
						for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
							String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
							String time = formato.formatValue(valoriX[i]);
							String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
							String valLow = PrintDebugUtil.numberFormat.format(low[i]);
							String valClose = PrintDebugUtil.numberFormat.format(close[i]);
							buffer.append("" + time + "\t" + valore + "        \t" + valHigh + "        \t" + valLow
									+ "        \t" + valClose + "\r\n");
						}
						// The file is written using the instrument symbol and the selected frame.
						PrintDebugUtil.printFile(buffer, strumento, frameSelected);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}
	}

	public boolean isCopia() {
		return false;
	}

	/**
	 * Builds the same rows as setStampa, but with single tabs and a spelled-out column header, and
	 * puts the text on the clipboard rather than in a file.
	 */
	public void setCopia(boolean b) {
		if (b) {
			IlvDataSet adDs = dataSource.getDataSet(0);
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			if (chart != null) {
				if (adDs != null) {
					double[] valoriY = adDs.getData().getYValues();
					double[] valoriX = adDs.getData().getXValues();
					double[] high = highDataSet.getData().getYValues();
					double[] low = lowDataSet.getData().getYValues();
					double[] close = closeDataSet.getData().getYValues();
					IlvScale scala = chart.getYScale(1);
					if (scala == null) {
						scala = chart.getYScale(0);
					}
					LabelFormat formato = framedChart.getPrintFormat();
					try {
						StringBuffer buffer = new StringBuffer();
						buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
								.getSymbolFromInstrumentId(framedChart.instrumentId)
								+ "\r\n\r\n");
						buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
						buffer.append("time\tWilliams A/D\thigh\tlow\tclose\r\n\r\n");
						for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
							String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
							String time = formato.formatValue(valoriX[i]);
							String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
							String valLow = PrintDebugUtil.numberFormat.format(low[i]);
							String valClose = PrintDebugUtil.numberFormat.format(close[i]);
							buffer.append("" + time + "\t" + valore + "\t" + valHigh + "\t" + valLow + "\t" + valClose
									+ "\r\n");
						}
						PrintDebugUtil.copyToClipBoard(buffer);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}
	}

}

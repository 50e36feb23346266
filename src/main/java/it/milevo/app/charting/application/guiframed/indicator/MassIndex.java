/*
 * Plots a Mass Index line, computed by MIDataSet from the stock source's high and low series, with
 * two dashed red reference lines, a header panel showing the value under the pointer, and a
 * last-value scale annotation. attach builds the renderer and decorations and calls refresh, which
 * feeds the high and low sets into the MI data set and that set into the renderer. detach undoes
 * this. The line color is held in paintLineColor until a renderer exists and in the renderer style
 * after that. Setting the stampa or copia bean property to true writes the series out as text to a
 * file or to the clipboard.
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
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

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

public class MassIndex extends TechnicalIndicator {

	/**
	 * Null before attach and after detach, which is why the color, refresh and highlight methods
	 * all test it before use.
	 */
	IlvChartRenderer renderer;
	IlvDataIndicator[] indicators;
	MIDataSet massIndexDataSet;
	Color paintLineColor = MI_COLOR;
	/**
	 * Created lazily by getLastValueAnnotations, so setPaintLineColor and dataSourceChanged only
	 * touch it once it exists.
	 */
	private IlvScaleAnnotation[] annotations;
	MassIndexBuilder massIndexBuilder;
	private FramedChart framedChart;

	public MassIndex(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor, MassIndexBuilder massIndexBuilder) {
		super(stockDS, labelsFont, labelsColor);

		// The data set and framedChart must be assigned before the display panel is built, because
		// the panel constructor reads framedChart and getName(), and getName() reads the period
		// from the data set.
		massIndexDataSet = new MIDataSet(period, this);
		this.framedChart = framedChart;
		setValuesDisplayer(new MassIndexDisplayPanel());
		this.massIndexBuilder = massIndexBuilder;

	}

	public ValuesDisplayer getMultiValuesDisplayer() {
		return massIndexBuilder.getMultiValuesDisplayer();
	}

	public void setPeriod(int period) {
		massIndexDataSet.setPeriod(period);
		notifyChange();
	}

	public int getPeriod() {
		return massIndexDataSet.getPeriod();
	}

	/**
	 * The color is stored as well as applied, so that a renderer created later by attach still
	 * starts with it.
	 */
	public void setPaintLineColor(Color color) {
		paintLineColor = color;
		if (annotations != null) {
			annotations[0].getLabelRenderer().setBackground(color);
		}
		if (renderer != null) {
			renderer.setStyle(0, IlvStyle.createStroked(color));
		}
		notifyChange();
	}

	/**
	 * After attach the renderer style is the authority, so this returns whatever color the
	 * renderer currently strokes with.
	 */
	public Color getPaintLineColor() {
		if (renderer == null) {
			return paintLineColor;
		}
		return renderer.getStyle(0).getStrokeColor();
	}

	/**
	 * For example, a period of 25 yields " MI(25) ", padding spaces included.
	 */
	public String getName() {
		return " MI(" + massIndexDataSet.getPeriod() + ") ";
	}

	public void attach(IlvChart chart) {
		super.attach(chart);

		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));

		// Two horizontal decorations on y axis 0, at 27 and 26.5, with no label text.
		indicators = new IlvDataIndicator[2];
		indicators[0] = new IlvDataIndicator(0, 27, null);
		indicators[1] = new IlvDataIndicator(0, 26.5, null);
		// A dash array of {4} draws 4 units on and 4 units off, so both reference lines are
		// dashed.
		BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 4 }, 0.0f);

		indicators[0].setStyle(new IlvStyle(stroke, Color.red));
		indicators[1].setStyle(new IlvStyle(stroke, Color.red));

		for (int i = 0; i < indicators.length; i++) {
			chart.addDecoration(indicators[i]);
		}
		// refresh runs before addRenderer so the renderer already holds the MI data set when it
		// joins the chart.
		refresh();
		chart.addRenderer(renderer);
	}

	public void detach() {

		// Without a chart, attach never ran, so there is no renderer or indicator array to remove.
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i = 0; i < indicators.length; i++) {
				chart.removeDecoration(indicators[i]);
			}
			renderer.getDataSource().setDataSets(null);
			renderer = null;
			indicators = null;
		}

		super.detach();
	}

	public void refresh() {

		IlvDataSet highDataSet = stockDS.getHighDataSet();
		IlvDataSet lowDataSet = stockDS.getLowDataSet();

		if (highDataSet != null && lowDataSet != null) {
			massIndexDataSet.clearLast();
			massIndexDataSet.setDataSets(new IlvDataSet[] { highDataSet, lowDataSet });
			// Adding only when the source is empty keeps repeated refresh calls from adding the MI
			// set twice.
			if (renderer != null && renderer.getDataSource().getDataSetCount() == 0) {
				renderer.getDataSource().addDataSet(massIndexDataSet);
			}
		} else {
			// When either price series is missing, the MI set and the renderer are both emptied
			// rather than left on stale data.
			massIndexDataSet.setDataSets(null);
			if (renderer != null) {
				renderer.getDataSource().setDataSets(null);
			}
		}
	}

	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		return renderer == null ? null : renderer.getDisplayPoint(massIndexDataSet, dataIdx);
	}

	public IlvDataSet getMainDataSet() {
		return massIndexDataSet;
	}

	/**
	 * Header panel: the indicator name, a gap of 6 pixels, then a fixed-width label with the MI
	 * value at the pointed bar.
	 */
	class MassIndexDisplayPanel extends ValuesDisplayer {

		private final int WIDTH_HOUR = 80;

		JLabel massIndexDisplayPanelLabel;
		/**
		 * The pattern keeps at most four fractional digits, and the magnitude symbol is turned off
		 * below.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel indicatorName;
		private Box box;

		public MassIndexDisplayPanel() {
			super(true, new BorderLayout(), MassIndex.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			setOpaque(false);
			createIcon(box, MassIndex.this);

			indicatorName = createLabel(MassIndex.this.getName() + ":");
			box.add(indicatorName);

			box.add(Box.createHorizontalStrut(6));

			massIndexDisplayPanelLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT, MassIndex.this.getLabelsFont(), MassIndex.this.paintLineColor);
			box.add(massIndexDisplayPanelLabel);

		}

		public void displayValue(IlvDisplayPoint dp) {

			if (dp == null) {
				clean();

			} else {
				int idx = dp.getIndex();
				// An index beyond the MI data returns at once, so the header box is neither added
				// nor removed on that call.
				if (idx >= massIndexDataSet.getDataCount()) {
					return;
				}

				double value = massIndexDataSet.getYData(idx);
				massIndexDisplayPanelLabel.setText(format.formatValue(value));

			}

			// The box is added or removed on every call, so toggling isShowHeader takes effect at
			// the next displayed point.
			if (MassIndex.this.isShowHeader()) {
				add(box);
			} else {
				remove(box);
			}

		}

		/**
		 * Re-reads the name, so a new period shows up in the header, and re-reads both colors.
		 */
		public void notifyChange() {
			indicatorName.setText(MassIndex.this.getName() + ":");
			massIndexDisplayPanelLabel.setForeground(MassIndex.this.getPaintLineColor());
			indicatorName.setForeground(MassIndex.this.getLabelsColor());

		}

		public void clean() {
			massIndexDisplayPanelLabel.setText("");

		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);

			label.setForeground(MassIndex.this.getLabelsColor());
			label.setFont(MassIndex.this.getLabelsFont());

			return label;
		}

		/**
		 * The list holds color and text pairs in order: the labels color and the name, then the
		 * line color and the value, closed by an "NL" marker.
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();

			tooltip.add(MassIndex.this.getLabelsColor());
			tooltip.add(indicatorName.getText());

			tooltip.add(MassIndex.this.getPaintLineColor());

			tooltip.add(massIndexDisplayPanelLabel.getText());
			tooltip.add("NL");

			return tooltip;
		}

	}

	/**
	 * A single annotation starting at value 0, opaque, with the line color as background, built
	 * once and reused.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			IlvScaleAnnotation ann0 = new IlvScaleAnnotation(0, null);
			IlvLabelRenderer r0 = ann0.getLabelRenderer();
			r0.setBackground(getPaintLineColor());
			r0.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { ann0 };
		}
		return annotations;
	}

	/**
	 * Moves the annotation to the last MI value, only once annotations exist and the set is not
	 * empty; an equal value is left unset.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
		if (annotations != null && massIndexDataSet != null && massIndexDataSet.getDataCount() > 0) {

			double newMiValue = massIndexDataSet.getYData(massIndexDataSet.getDataCount() - 1);
			if (annotations[0].getValue() != newMiValue) {
				annotations[0].setValue(newMiValue);
			}

		}

	}

	/**
	 * Always false, so the property acts as a trigger: only a set to true does anything.
	 */
	public boolean isStampa() {
		return false;
	}

	public void setStampa(boolean stampa) {

		if (stampa) {

			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();

			if (chart != null && massIndexDataSet != null) {
				double[] valoriY = massIndexDataSet.getData().getYValues();
				double[] valoriX = massIndexDataSet.getData().getXValues();
				double[] high = highDataSet.getData().getYValues();
				double[] low = lowDataSet.getData().getYValues();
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

					buffer.append("Indicator: " + getName() + "\r\n\r\n");
					buffer.append("period: " + getPeriod() + "\r\n\r\n");
					buffer.append("time      \t" + "MI" + "      \t" + "high" + "      \t" + "low" + "\r\n\r\n");
					// Rows stop at the shorter of the X and Y arrays, and the high and low series
					// are read at the same index i as the MI point.
					for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {

						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
						String valLow = PrintDebugUtil.numberFormat.format(low[i]);
						buffer.append("" + tempo + "\t" + valore + "        \t" + valHigh + "        \t" + valLow + "\r\n");
					}

					// The report is written under the instrument symbol and selected frame; any
					// exception is printed and the dump is abandoned.
					PrintDebugUtil.printFile(buffer, strumento, frameSelected);

				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	public boolean isCopia() {
		return false;
	}

	/**
	 * Same dump as setStampa, but with tab-only columns, and the text goes to the clipboard
	 * instead of a file.
	 */
	public void setCopia(boolean copia) {

		if (copia) {

			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();

			if (chart != null && massIndexDataSet != null) {
				double[] valoriY = massIndexDataSet.getData().getYValues();
				double[] valoriX = massIndexDataSet.getData().getXValues();
				double[] high = highDataSet.getData().getYValues();
				double[] low = lowDataSet.getData().getYValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}

				LabelFormat formato = framedChart.getPrintFormat();

				try {

					StringBuffer buffer = new StringBuffer();

					buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");

					buffer.append("Indicator: " + getName() + "\r\n\r\n");
					buffer.append("period: " + getPeriod() + "\r\n\r\n");
					buffer.append("time\t" + "MI" + "\t" + "high" + "\t" + "low" + "\r\n\r\n");
					for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {

						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
						String valLow = PrintDebugUtil.numberFormat.format(low[i]);
						buffer.append("" + tempo + "\t" + valore + "\t" + valHigh + "\t" + valLow + "\t" + "\r\n");
					}

					PrintDebugUtil.copyToClipBoard(buffer);

				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public TechnicalIndicatorBuilder getBuilder() {

		return massIndexBuilder;
	}
}

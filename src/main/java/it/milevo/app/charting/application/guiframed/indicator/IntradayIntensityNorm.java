/*
 * Plots a normalized intraday intensity line, computed by IntradayIntensityNormDataSet from the
 * stock's high, low, close and volume data sets, in its own chart area. attach builds a single
 * polyline renderer and a dashed red line at zero, binds the four sources through refresh, and
 * only then adds the renderer; detach undoes this and drops the renderer. The inner panel shows
 * the value under the cursor in the header and tooltip, and a scale annotation tracks the last
 * value through dataSourceChanged. The stampa and copia setters act as one-shot actions that
 * export the series as a tab-separated table to a file or to the clipboard.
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
import javax.swing.SwingConstants;

@SuppressWarnings({"rawtypes"})
public class IntradayIntensityNorm extends TechnicalIndicator {

	// Null until attach and again after detach, so the methods that use it check for null first.
	IlvChartRenderer renderer;
	// Holds one decoration, a horizontal line at y = 0 on the first axis.
	IlvDataIndicator[] indicators;
	IntradayIntensityNormDataSet intradayIntensityDataSet;
	// Color used when the renderer is built; once attached, the renderer's style 0 is what
	// getPaintLineColor reports.
	Color paintLineColor = II_LINE_COLOR;
	// Created lazily by getLastValueAnnotations and always holds a single element.
	private IlvScaleAnnotation[] annotations;
	IntradayIntensityNormBuilder intradayIntensityBuilder;
	private FramedChart framedChart;

	public IntradayIntensityNorm(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor,IntradayIntensityNormBuilder intradayIntensityBuilder) {
		super(stockDS, labelsFont, labelsColor);
		// The back reference lets the data set skip computation while this indicator has no chart.
		intradayIntensityDataSet = new IntradayIntensityNormDataSet(period, this);
		this.framedChart = framedChart;
		// framedChart must already be assigned here, because the panel's constructor passes it to
		// ValuesDisplayer.
		setValuesDisplayer(new IntradayIntensityDisplayPanel());
		this.intradayIntensityBuilder = intradayIntensityBuilder;
	}

	// Delegates to the builder, so every indicator made by one builder shares the same
	// multi-values displayer.
	@Override
	public ValuesDisplayer getMultiValuesDisplayer(){
		return intradayIntensityBuilder.getMultiValuesDisplayer();
	}

	public void setPeriod(int period) {
		// The period lives only in the data set, so getPeriod and the labels read it back from
		// there.
		intradayIntensityDataSet.setPeriod(period);
		notifyChange();
	}

	public int getPeriod() {
		return intradayIntensityDataSet.getPeriod();
	}

	// Keeps the annotation background and the renderer stroke in step with the field when they
	// exist; otherwise the color is applied the next time they are created.
	public void setPaintLineColor(Color color) {
		this.paintLineColor = color;
		if (this.annotations != null) {
			this.annotations[0].getLabelRenderer().setBackground(color);
		}
		if (renderer != null) {
			renderer.setStyle(0, IlvStyle.createStroked(color));
		}
		notifyChange();
	}

	public Color getPaintLineColor() {
		if (renderer == null) {
			return paintLineColor;
		}
		return renderer.getStyle(0).getStrokeColor();
	}

	private String getIndicatorLabel(){
		// For a period of 21 this gives "II(21)".
		String taLabel =  "II(" + getPeriod() + ")";
		return taLabel;
	}

	public String[] getTALabelsList() {
		String ret[] = new String[1];
		ret[0] = getIndicatorLabel();
		return ret;
	}

	// refresh runs after super.attach and before addRenderer, so the renderer already holds its
	// data set when it joins the chart.
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvSinglePolylineRenderer(IlvStyle
				.createStroked(paintLineColor));
		indicators = new IlvDataIndicator[1];
		indicators[0] = new IlvDataIndicator(0, 0.0d, null);
		// Width 1, butt cap, bevel join, miter limit 10, dashes of 4 on and 4 off.
		BasicStroke stroke = new java.awt.BasicStroke(1, 0,
				BasicStroke.JOIN_BEVEL, 10, new float[] { 4 }, 0);
		indicators[0].setStyle(new IlvStyle(stroke, Color.red));

		for (int i = 0; i < indicators.length; i++) {
			chart.addDecoration(indicators[i]);
		}
		refresh();
		chart.addRenderer(renderer);
	}

	// Removal happens only while a chart is set; nulling renderer makes getHighlightedPoint return
	// null afterwards.
	public void detach() {
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i = 0; i < indicators.length; i++) {
				chart.removeDecoration(indicators[i]);
			}
			this.renderer.getDataSource().setDataSets(null);
			renderer = null;
			indicators = null;
		}
		super.detach();
	}

	// If any of the four sources is missing, both the indicator and the renderer are unbound, so
	// nothing is plotted.
	public void refresh() {
		IlvDataSet highDataSet = stockDS.getHighDataSet();
		IlvDataSet lowDataSet = stockDS.getLowDataSet();
		IlvDataSet closeDataSet = stockDS.getCloseDataSet();
		IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();

		if (highDataSet == null || lowDataSet == null
				|| closeDataSet == null || volumeDataSet == null) {
			intradayIntensityDataSet.setDataSets(null);
			this.renderer.getDataSource().setDataSets(null);
		} else {

			// Cached results are cleared before the sources are rebound, so the next computation
			// does not reuse arrays from the previous sources.
			intradayIntensityDataSet.clearLastSma();
			// Order matters: computeIndicatorData reads index 0 as high, 1 as low, 2 as close and
			// 3 as volume.
			intradayIntensityDataSet
			.setDataSets(new IlvDataSet[] { highDataSet,
					lowDataSet, closeDataSet, volumeDataSet });

			// Adding only when the renderer is empty keeps repeated refresh calls from adding the
			// data set twice.
			if (renderer != null
					&& renderer.getDataSource().getDataSetCount() == 0) {
				renderer.getDataSource().addDataSet(intradayIntensityDataSet);
			}

		}
	}

	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		return renderer == null ? null : renderer.getDisplayPoint(
				intradayIntensityDataSet, dataIdx);
	}

	public String getName() {
		return " Normalized II Oscillator(" + intradayIntensityDataSet.getPeriod()
		+ ") ";
	}

	public IlvDataSet getMainDataSet() {
		return intradayIntensityDataSet;
	}

	class IntradayIntensityDisplayPanel extends ValuesDisplayer {

		/**
		 * Width passed to FixedLabel for the value field.
		 */
		private final int WIDTH_HOUR = 80;
		JLabel intradayIntensityDisplayPanelLabel;
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel indicatorName;
		private Box box;

		public IntradayIntensityDisplayPanel() {
			super(true, new BorderLayout(), IntradayIntensityNorm.this.framedChart);
			// Magnitude symbols are turned off, so values are written out as plain numbers.
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			this.setOpaque(false);

			createIcon(box, IntradayIntensityNorm.this);
			indicatorName = createLabel(IntradayIntensityNorm.this.getName() + ":");
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));
			intradayIntensityDisplayPanelLabel = new FixedLabel(WIDTH_HOUR,
					SwingConstants.LEFT, IntradayIntensityNorm.this.getLabelsFont(),
					IntradayIntensityNorm.this.paintLineColor);
			box.add(intradayIntensityDisplayPanelLabel);

		}

		/**
		 * A null point clears the value; an index at or past the data count returns early and
		 * leaves the header untouched. Otherwise the value is shown, and the box is added or
		 * removed to follow isShowHeader.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if (dp == null) {
				clean();
			} else {
				int idx = dp.getIndex();
				if (idx >= intradayIntensityDataSet.getDataCount()) {
					return;
				}
				double value = intradayIntensityDataSet.getYData(idx);
				intradayIntensityDisplayPanelLabel.setText(format
						.formatValue(value));
			}
			if(IntradayIntensityNorm.this.isShowHeader()){
				this.add(box);
			}
			else{
				this.remove(box);
			}
		}

		/**
		 * Rereads name and colors, so a new period or color shows up in the header.
		 */
		public void notifyChange(){
			indicatorName
			.setText(IntradayIntensityNorm.this.getName() + ":");
			intradayIntensityDisplayPanelLabel.setForeground(IntradayIntensityNorm.this.getPaintLineColor());
			indicatorName.setForeground(IntradayIntensityNorm.this.getLabelsColor());
		}


		public void clean() {
			intradayIntensityDisplayPanelLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(IntradayIntensityNorm.this.getLabelsColor());
			label.setFont(IntradayIntensityNorm.this.getLabelsFont());
			return label;
		}

		@Override
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();
			tooltip.add(IntradayIntensityNorm.this.getLabelsColor());
			tooltip.add(indicatorName.getText());
			tooltip.add(IntradayIntensityNorm.this.getPaintLineColor());
			tooltip.add(intradayIntensityDisplayPanelLabel.getText());
			tooltip.add("NL");
			return tooltip ;
		}
	}

	// The annotation starts at 0 with an opaque background in the line color; dataSourceChanged
	// later moves it to the last value.
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (this.annotations == null) {
			IlvScaleAnnotation iIAnnotation = new IlvScaleAnnotation(0d,
					null);
			IlvLabelRenderer labelRenderer = iIAnnotation
			.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			this.annotations = new IlvScaleAnnotation[] { iIAnnotation };
		}
		return this.annotations;
	}

	// With 30 points the annotation takes the y value at index 29; it is set only when that value
	// differs.
	public void dataSourceChanged(DataSourceEvent event) {
		if (this.annotations != null && intradayIntensityDataSet != null
				&& intradayIntensityDataSet.getDataCount() > 0) {
			double newiiValue = intradayIntensityDataSet
			.getYData(intradayIntensityDataSet.getDataCount() - 1);
			if (this.annotations[0].getValue() != newiiValue) {
				this.annotations[0].setValue(newiiValue);
			}
		}
	}

	// Always reports false, so the property reads as unset and setting it to true runs the export
	// once.
	public boolean isStampa() {
		return false;
	}

	// Writes the instrument symbol, indicator label, period and a column header, then one row per
	// point: time, II, high, low, close and volume. Any exception is only printed.
	public void setStampa(boolean stampa) {
		if (stampa) {
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			if (chart == null || intradayIntensityDataSet == null) {
				return;
			}
			double valoriY[] = intradayIntensityDataSet.getData().getYValues();
			double valoriX[] = intradayIntensityDataSet.getData().getXValues();
			double high[] = highDataSet.getData().getYValues();
			double low[] = lowDataSet.getData().getYValues();
			double close[] = closeDataSet.getData().getYValues();
			double volume[] = volumeDataSet.getData().getYValues();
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

				buffer
				.append("time      	II      	high      	low      	close      	volume\r\n\r\n");
				// Rows stop at the shorter of the x and y arrays; with 50 x values and 48 y
				// values, 48 rows are written.
				for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
					String valore = PrintDebugUtil.numberFormat
					.format(valoriY[i]);
					String tempo = formato.formatValue(valoriX[i]);

					String valHigh = PrintDebugUtil.numberFormat
					.format(high[i]);
					String valLow = PrintDebugUtil.numberFormat
					.format(low[i]);
					String valClose = PrintDebugUtil.numberFormat
					.format(close[i]);
					String valVolume = PrintDebugUtil.numberFormat
					.format(volume[i]);

					buffer.append("" + tempo + "	" + valore
							+ "        	" + valHigh + "        	" + valLow
							+ "        	" + valClose + "        	" + valVolume
							+ "\r\n");
				}

				// The file is written with the instrument symbol and the selected frame.
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public boolean isCopia() {
		return false;
	}

	// Builds the same table as setStampa with single tabs between columns and puts it on the
	// clipboard instead of writing a file.
	public void setCopia(boolean copia) {
		if (copia) {
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			if (chart == null || intradayIntensityDataSet == null) {
				return;
			}
			double valoriY[] = intradayIntensityDataSet.getData().getYValues();
			double valoriX[] = intradayIntensityDataSet.getData().getXValues();
			double high[] = highDataSet.getData().getYValues();
			double low[] = lowDataSet.getData().getYValues();
			double close[] = closeDataSet.getData().getYValues();
			double volume[] = volumeDataSet.getData().getYValues();

			IlvScale scala = chart.getYScale(1);
			if (scala == null) {
				scala = chart.getYScale(0);
			}

			LabelFormat formato = framedChart.getPrintFormat();
			try {
				StringBuffer buffer = new StringBuffer();
				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
				buffer.append(strumento + "\r\n\r\n");
				buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
				buffer.append("period: " + getPeriod() + "\r\n");
				buffer
				.append("time	II	high	low	close	volume\r\n\r\n");
				for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
					String valore = PrintDebugUtil.numberFormat
					.format(valoriY[i]);
					String tempo = formato.formatValue(valoriX[i]);

					String valHigh = PrintDebugUtil.numberFormat
					.format(high[i]);
					String valLow = PrintDebugUtil.numberFormat
					.format(low[i]);
					String valClose = PrintDebugUtil.numberFormat
					.format(close[i]);
					String valVolume = PrintDebugUtil.numberFormat
					.format(volume[i]);

					buffer.append("" + tempo + "	" + valore + "	"
							+ valHigh + "	" + valLow + "	" + valClose + "	"
							+ valVolume + "\r\n");
				}
				PrintDebugUtil.copyToClipBoard(buffer);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public TechnicalIndicatorBuilder getBuilder(){
		return intradayIntensityBuilder;
	}
}

/*
 * Draws one volume index line for a stock chart and shows its value next to the chart. The
 * constructor builds a `VolumeIndexDataSource` over the stock data and a header panel. `attach`
 * then adds a polyline renderer and a dashed decoration to a chart and fills them through
 * `refresh`; `detach` removes them again. The line colour lives in `paintLineColor` while detached
 * and in the renderer style while attached. A lazily built scale annotation tracks the last value
 * through `dataSourceChanged`. The `stampa` and `copia` setters export time, value, close and
 * volume as tab-separated text to a file or to the clipboard.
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

public abstract class VolumeIndexIndicator extends TechnicalIndicator {
	IlvSinglePolylineRenderer renderer;

	VolumeIndexDataSource dataSource;

	/**
	 * Style passed to the data source in `refresh`, and set on both renderer slots when the
	 * renderer has exactly one child; it uses `ON_BALANCE_VOLUME_COLOR`, not the line colour.
	 */
	private IlvStyle style;

	/**
	 * Line colour kept while no renderer exists, so that `attach` can build the renderer with it
	 * and `getColor` can fall back to it.
	 */
	Color paintLineColor = null;

	/**
	 * Dashed decorations created in `attach` and removed and set to null in `detach`.
	 */
	IlvDataIndicator[] indicators;

	/**
	 * Built on first call to `getLastValueAnnotations`; its single element is kept at the last
	 * data value by `dataSourceChanged`.
	 */
	private IlvScaleAnnotation[] annotations;

	//booleano che indica se l'indicatore sia positivo oppure negativo
	//serve per differenziare i due Volume Index Indicator
	protected boolean positive;

	private FramedChart framedChart;

	private static final Logger log = LoggingService.getDefaultLogger();

	/**
	 * While attached, the colour comes from the stroke of renderer style 0, so a style set
	 * elsewhere wins over `paintLineColor`.
	 */
	public Color getColor() {
		if (renderer == null)
			return paintLineColor;
		return renderer.getStyle(0).getStrokeColor();
	}

	/**
	 * Stores the colour first, so a later `attach` uses it, and updates the annotation and
	 * renderer only if they already exist.
	 */
	public void setColor(Color color) {
		paintLineColor = color;
		if (annotations != null) {
			annotations[0].getLabelRenderer().setBackground(color);
		}
		if (renderer != null) {
			renderer.setStyle(0, IlvStyle.createStroked(color));
		}
		notifyChange();
	}

	public VolumeIndexIndicator(FramedChart framedChart, StockDataFramed stockDS, boolean positive, Font labelsFont,
			Color labelsColor, Color paintColor) {
		super(stockDS, labelsFont, labelsColor);
		if (log.isLoggingInfo())
			log.logInfo(this, "************** MAKING Volume Index Indicator **********************");
		this.positive = positive;
		paintLineColor = paintColor;

		style = IlvStyle.createStroked(ON_BALANCE_VOLUME_COLOR);
		dataSource = new VolumeIndexDataSource(chart, this);

		this.framedChart = framedChart;
		// The panel constructor reads `framedChart` and `getName()`, so `framedChart` must be
		// assigned before this line.
		setValuesDisplayer(new VolumeIndexDisplayPanel());

	}

	public void attach(IlvChart chart) {

		super.attach(chart);
		// A new renderer is built on each attach from the current `paintLineColor`, because
		// `detach` discards the old one.
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
		renderer.setDataSource(dataSource);

		int nblevels = 1;
		indicators = new IlvDataIndicator[nblevels];
		for (int i = 0; i < nblevels; i++) {
			// A single decoration built with zeros and no label, drawn dashed in red.
			indicators[i] = new IlvDataIndicator(0, 0, null);
			float dash[] = { 4.0f };
			// One-pixel butt-capped stroke with a dash of 4 on and 4 off, a bevel join and a miter
			// limit of 10.
			BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, dash, 0.0f);
			indicators[i].setStyle(new IlvStyle(stroke, Color.red));

			chart.addDecoration(indicators[i]);
		}

		// `refresh` runs before `addRenderer`, so the data source is filled and the styles are set
		// when the renderer joins the chart.
		refresh();

		chart.addRenderer(renderer);
	}

	/**
	 * Chart objects are removed only while attached, but the renderer is cleared in every case, so
	 * `getColor` and `setColor` then fall back to `paintLineColor`.
	 */
	public void detach() {
		if (chart != null) {
			chart.removeRenderer(renderer);

			for (int i = 0; i < indicators.length; i++) {
				chart.removeDecoration(indicators[i]);
			}
			indicators = null;
		}

		renderer = null;
		super.detach();
	}

	public void refresh() {
		dataSource.setPriceDataSet(stockDS, chart, style);

		// Only a renderer with exactly one child gets the style pair, and that child is hidden
		// from the legend.
		if (renderer != null && renderer.getChildCount() == 1) {
			renderer.setStyles(new IlvStyle[] { style, style });
			renderer.getChild(0).setVisibleInLegend(false);
		}
	}

	public abstract String getName();

	public boolean isPositive() {
		return positive;
	}

	class VolumeIndexDisplayPanel extends ValuesDisplayer {
		private final int WIDTH_DATA = 60;

		JLabel valueLabel;

		/**
		 * Shows up to four decimals; the magnitude symbol is switched off in the constructor.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel interactorName;
		private Box box;

		/**
		 * Constructor.
		 */
		public VolumeIndexDisplayPanel() {
			super(new BorderLayout(0, 0), VolumeIndexIndicator.this.framedChart);

			format.setUseMagnitudeSimbol(false);

			box = Box.createHorizontalBox();
			setOpaque(false);

			createIcon(box, VolumeIndexIndicator.this);
			interactorName = createLabel(VolumeIndexIndicator.this.getName() + ":");

			box.add(interactorName);
			box.add(Box.createHorizontalStrut(6));
			// Fixed 60-pixel value label, coloured with the line colour at construction time;
			// `notifyChange` recolours it later.
			valueLabel = new FixedLabel(WIDTH_DATA, JLabel.LEFT, getLabelsFont(), paintLineColor);
			box.add(valueLabel);
			box.add(Box.createHorizontalStrut(6));

		}

		/** Displays the value at the given point; a blank " " is shown when
		 *  no point is given or the value is undefined.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if (dp == null) {
				valueLabel.setText(" ");
			} else {
				int idx = dp.getIndex();
				// An index past the end returns at once, leaving both the label and the header box
				// unchanged.
				if (idx >= dataSource.getDataSet(0).getDataCount())
					return;
				double value = dataSource.getDataSet(0).getYData(idx);
				if (value == IndicatorUtil.UNDEF_VALUE.doubleValue()) {
					valueLabel.setText(" ");
				} else {
					valueLabel.setText(format.formatValue(value));
				}
			}
			// The header box is added or removed on every call, following the current
			// `isShowHeader` setting.
			if (isShowHeader()) {
				add(box);
			} else {
				remove(box);
			}
		}

		/** Changes interactor name and value color when needed.
		 */
		public void notifyChange() {
			interactorName.setForeground(getLabelsColor());
			valueLabel.setForeground(getColor());
		}

		/** Clears the displayed value. */
		public void clean() {
			// Sets an empty string, while `displayValue` uses a single blank for "no value".
			valueLabel.setText("");
		}

		/** Creates a label.
		 */
		private JLabel createLabel(String name) {
			JLabel label = new JLabel(name);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}

		/**
		 * Returns an ArrayList with the following info inside:
		 *   Color element: labelsColor
		 *   String element: name
		 *   Color element: valuesColor
		 *   String element: valueLabelText
		 *   String element: "NL"
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();
			tooltip.add(getLabelsColor());
			// A trailing space separates the name from the value when the tooltip parts are
			// joined.
			tooltip.add(interactorName.getText() + " ");
			tooltip.add(getColor());
			tooltip.add(valueLabel.getText());
			tooltip.add("NL");
			return tooltip;
		}

	}

	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			IlvScaleAnnotation viAnnotation = new IlvScaleAnnotation(0, null);
			IlvLabelRenderer labelRenderer = viAnnotation.getLabelRenderer();
			// The background is read from the colour at creation time; later changes arrive
			// through `setColor`.
			labelRenderer.setBackground(getColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { viAnnotation };
		}
		return annotations;
	}

	public void dataSourceChanged(DataSourceEvent event) {
		IlvDataSet viDs = dataSource.getDataSet(0);
		// Runs only once the annotation exists and the data set has points. With 5 points, the
		// annotation takes the Y value at index 4, and it is reassigned only when that value
		// differs.
		if (annotations != null && viDs != null && viDs.getDataCount() > 0) {
			double newDiMinusValue = viDs.getYData(viDs.getDataCount() - 1);
			if (annotations[0].getValue() != newDiMinusValue) {
				annotations[0].setValue(newDiMinusValue);
			}
		}
	}

	/**
	 * Always false, so the property works as a trigger: setting it to true exports once, and
	 * setting it to false does nothing.
	 */
	public boolean isStampa() {

		return false;
	}

	public void setStampa(boolean stampa) {

		if (stampa) {

			IlvDataSet viDs = dataSource.getDataSet(0);

			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();

			// This check comes after both stock data sets are fetched, so `stockDS` is used even
			// when the method returns here.
			if (chart == null || viDs == null)
				return;

			double[] valoriY = viDs.getData().getYValues();
			double[] valoriX = viDs.getData().getXValues();
			double[] close = closeDataSet.getData().getYValues();
			double[] volume = volumeDataSet.getData().getYValues();
			IlvScale scala = null;
			scala = chart.getYScale(1);
			if (scala == null)
				scala = chart.getYScale(0);
			LabelFormat formato = null;

			// The time column is formatted with the chart's print format.
			formato = framedChart.getPrintFormat();

			try {
				StringBuffer buffer = new StringBuffer();

				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(
						framedChart.instrumentId);
				double frameSelected = framedChart.getFrameSelected();

				buffer.append(strumento + "\r\n\r\n");
				buffer.append("Indicator: " + getName() + "\r\n\r\n");
				buffer.append("time      \t" + getName() + "      \t" + "close      \t" + "volume\r\n\r\n");

				// Rows stop at the shorter of the X and Y arrays. Close and volume use the same
				// index `i`, so they must hold at least that many values, or the exception is
				// printed and no file is written.
				for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
					String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);

					String tempo = formato.formatValue(valoriX[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);
					String valVolume = PrintDebugUtil.numberFormat.format(volume[i]);
					buffer.append("" + tempo + "\t" + valore + "        \t" + valClose + "        \t" + valVolume
							+ "\r\n");
				}

				//metodo in PrintDebugUtil
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);

			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public boolean isCopia() {

		return false;
	}

	/**
	 * Same rows as `setStampa`, but separated by single tabs and sent to the clipboard instead of
	 * a file.
	 */
	public void setCopia(boolean copia) {

		if (copia) {

			IlvDataSet viDs = dataSource.getDataSet(0);

			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();

			if (chart == null || viDs == null)
				return;

			double[] valoriY = viDs.getData().getYValues();
			double[] valoriX = viDs.getData().getXValues();
			double[] close = closeDataSet.getData().getYValues();
			double[] volume = volumeDataSet.getData().getYValues();
			IlvScale scala = null;
			scala = chart.getYScale(1);
			if (scala == null)
				scala = chart.getYScale(0);
			LabelFormat formato = null;

			formato = framedChart.getPrintFormat();

			try {
				StringBuffer buffer = new StringBuffer();

				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(
						framedChart.instrumentId);

				buffer.append(strumento + "\r\n\r\n");
				buffer.append("Indicator: " + getName() + "\r\n\r\n");
				buffer.append("time\t" + getName() + "\t" + "close\t" + "volume\r\n\r\n");

				for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
					String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);

					String tempo = formato.formatValue(valoriX[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);
					String valVolume = PrintDebugUtil.numberFormat.format(volume[i]);
					buffer.append("" + tempo + "\t" + valore + "\t" + valClose + "\t" + valVolume + "\r\n");
				}

				//metodo in PrintDebugUtil
				PrintDebugUtil.copyToClipBoard(buffer);

			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}

/*
 * Chart indicator that plots Elder-Ray bull and bear power as two polylines derived from the
 * stock's high, low and close series. It also draws a dashed red line at 0.0 and offers last-value
 * scale annotations, a header panel of values at a chosen point, and debug export of the table to
 * a file or the clipboard. attach builds the renderer and decoration and calls refresh, which
 * feeds the three price sets into the shared ElderRayDataSource; detach undoes this. Period and
 * colours are kept in fields and pushed into the renderer, annotations and panel whenever those
 * exist. Bull sits at index 0 and bear at index 1 in styles, annotations and data sets.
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
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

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

public class ElderRayIndex extends TechnicalIndicator {

	/**
	 * Null before attach and after detach; while it is null the colour getters fall back to the
	 * fields.
	 */
	IlvChartRenderer renderer;
	ElderRayDataSource elderRayDS;
	/**
	 * Built in attach and walked in detach, so detach with a chart set expects attach to have run
	 * first.
	 */
	IlvDataIndicator[] indicators;

	protected int period = 13;
	protected Color colorBull = BULL_POWER_COLOR;
	protected Color colorBear = BEAR_POWER_COLOR;
	/**
	 * Created lazily by getLastValueAnnotations, with index 0 for bull and index 1 for bear. Until
	 * then the colour setters and dataSourceChanged leave annotations alone.
	 */
	private IlvScaleAnnotation[] annotations;
	private FramedChart framedChart;

	/**
	 * framedChart must be assigned before the display panel is built, because the panel
	 * constructor reads it through ElderRayIndex.this.
	 */
	public ElderRayIndex(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		this.period = period;
		elderRayDS = new ElderRayDataSource(period);
		this.framedChart = framedChart;
		setValuesDisplayer(new ElderRayDisplayPanel());
	}

	/**
	 * Once attached, the live colour of renderer style 0 takes precedence over the stored field.
	 */
	public Color getColorBull() {
		if (renderer == null)
			return colorBull;
		return renderer.getStyle(0).getStrokeColor();
	}

	/**
	 * Keeps the field, the bull annotation background and renderer style 0 in step, then calls
	 * notifyChange.
	 */
	public void setColorBull(Color colorBull2) {
		this.colorBull = colorBull2;
		if (annotations != null) {
			annotations[0].getLabelRenderer().setBackground(colorBull2);
		}
		if (renderer != null)
			renderer.setStyle(0, IlvStyle.createStroked(colorBull2));
		notifyChange();
	}
	
	
	public Color getColorBear() {
		if (renderer == null)
			return colorBear;
		return renderer.getStyle(1).getStrokeColor();
	}

	/**
	 * Same as setColorBull, but for annotation and style index 1.
	 */
	public void setColorBear(Color colorBear2) {
		this.colorBear = colorBear2;
		if (annotations != null) {
			annotations[1].getLabelRenderer().setBackground(colorBear2);
		}
		if (renderer != null)
			renderer.setStyle(1, IlvStyle.createStroked(colorBear2));
		notifyChange();
	}

	public int getPeriod() {
		return period;
	}

	/**
	 * Existing data sets keep the period they were built with, so refresh is needed to rebuild
	 * them through setHLCDataSets with the new value.
	 */
	public void setPeriod(int period) {
		this.period = period;
		if (elderRayDS != null) {
			elderRayDS.period = this.period;
		}
		notifyChange();
		refresh();
	}

	private String getIndicatorLabel(String strategy) {

		return "ElderRay : " + period;

	}

	/**
	 * Adds the zero-line decoration, then lets refresh fill the data source, and only then adds
	 * the renderer, so it joins the chart with its series already set.
	 */
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvPolylineChartRenderer();
		renderer.setDataSource(elderRayDS);
		indicators = new IlvDataIndicator[1];
		indicators[0] = new IlvDataIndicator(0, 0.0, null);
		// The single-element dash array gives 4-unit dashes separated by 4-unit gaps.
		BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 4f }, 0f);
		indicators[0].setStyle(new IlvStyle(stroke, Color.red));
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setDrawOrder(1);
			chart.addDecoration(indicators[i]);
		}
		refresh();
		chart.addRenderer(renderer);
	}

	/**
	 * Removes the renderer and decorations only if a chart is set, then clears the renderer so the
	 * getters and getHighlightedPoint fall back.
	 */
	public void detach() {
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i = 0; i < indicators.length; i++) {
				chart.removeDecoration(indicators[i]);
			}
		}
		renderer = null;
		super.detach();
	}

	/**
	 * The order high, low, close matches the bull set, which reads set 0 as high and set 2 as
	 * close. If any of the three is missing, the data source is cleared rather than half filled.
	 */
	public void refresh() {
		IlvDataSet hids = stockDS.getHighDataSet();
		IlvDataSet lods = stockDS.getLowDataSet();
		IlvDataSet closeds = stockDS.getCloseDataSet();
		IlvDataSet[] dataSets = null;
		if (hids != null && lods != null && closeds != null) {
			dataSets = new IlvDataSet[] { hids, lods, closeds };
		}
		elderRayDS.setHLCDataSets(dataSets);
		// Styles are reassigned only when the renderer holds two children, one per series, so that
		// indexes 0 and 1 both exist. Each style has width 1 and uses the stored colour.
		if (renderer != null && renderer.getChildCount() == 2) {
			renderer.setStyles(new IlvStyle[] { new IlvStyle(1f, colorBull), new IlvStyle(1f, colorBear), });

		}
	}

	/**
	 * Null when detached or empty; otherwise the point on the bull series, which serves as the
	 * main series.
	 */
	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		return (renderer == null || elderRayDS.getDataSetCount() == 0) ? null : renderer.getDisplayPoint(getMainDataSet(), dataIdx);
	}

	public IlvDataSet getMainDataSet() {
		return elderRayDS.getDataSetCount() == 0 ? null : elderRayDS.getDataSet(0);
	}

	public String getName() {
		return " ElderRay (" + period + ")";
	}

	public static ElderRayIndex createElderRayIndex(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont,Color labelsColor) {
		return new ElderRayIndex(framedChart, stockDS, 13, labelsFont, labelsColor);
	}

	/**
	 * Built once and then returned as the same array. Values start at 0.0 until dataSourceChanged
	 * moves them.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			IlvScaleAnnotation bullAnnotation = new IlvScaleAnnotation(0.0, null);
			IlvLabelRenderer labelRenderer = bullAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColorBull());
			labelRenderer.setOpaque(true);
			IlvScaleAnnotation bearAnnotation = new IlvScaleAnnotation(0.0, null); 
			labelRenderer = bearAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColorBear());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { bullAnnotation, bearAnnotation };
		}
		return annotations;
	}
	
	/**
	 * Moves each annotation to the last Y value of its series, and does nothing until annotations
	 * exist and both series have points. For example, a bull series ending at 0.8 sets annotation
	 * 0 to 0.8; an unchanged value is not set again.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
		IlvDataSet bullDs = elderRayDS.getDataSet(0);
		IlvDataSet bearDs = elderRayDS.getDataSet(1);
		if(annotations == null || bullDs == null || bearDs ==null || bullDs.getDataCount() <= 0 || bearDs.getDataCount() <= 0){
			return;
		}
		// Bull annotation set
		double newBullValue = bullDs.getYData(bullDs.getDataCount() - 1);
		if(annotations[0].getValue() != newBullValue){
			annotations[0].setValue(newBullValue);
		}
		// Bear annotation set
		double newBearValue = bearDs.getYData(bearDs.getDataCount() - 1);
		if(annotations[1].getValue() != newBearValue){
			annotations[1].setValue(newBearValue);
		}			
	}


	/**
	 * Header strip showing the indicator name plus the bull and bear values at a chosen point,
	 * each value in a fixed label of width 40 coloured like its line.
	 */
	class ElderRayDisplayPanel extends ValuesDisplayer {
		private final int WIDTH_HOUR = 40;
		JLabel bullLabel;
		private EnhancedNumberFormat format;
		private JLabel interactorName;
		private FixedLabel bearLabel;
		private JLabel bullName;
		private JLabel bearName;
		private Box box;

		public ElderRayDisplayPanel() {
			super(new BorderLayout(),ElderRayIndex.this.framedChart);
			// The pattern keeps at most four decimals; plain DecimalFormat prints 1.23456 as
			// 1.2346.
			format = new EnhancedNumberFormat(
					new DecimalFormat("##.####"));
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			setOpaque(false);
			createIcon(box, ElderRayIndex.this);
			interactorName = createLabel(ElderRayIndex.this.getName());
			box.add(interactorName);
			box.add(Box.createHorizontalStrut(6));
			bullName = createLabel(" Bull Power: ");
			box.add(bullName);
			box.add(Box.createHorizontalStrut(6));
			bullLabel = new FixedLabel((int) (WIDTH_HOUR), SwingConstants.LEFT, ElderRayIndex.this.getLabelsFont(), getColorBull());
			box.add(bullLabel);
			bearName = createLabel(" Bear Power : ");
			box.add(bearName);
			box.add(Box.createHorizontalStrut(6));
			bearLabel =new FixedLabel((int) (WIDTH_HOUR), SwingConstants.LEFT, ElderRayIndex.this.getLabelsFont(), getColorBear());
			box.add(bearLabel);
		}

		/**
		 * A null point clears both values. An index past the end of either series returns early
		 * and leaves header visibility as it was; otherwise the box is shown or removed according
		 * to isShowHeader.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if (dp == null) {
				bullLabel.setText("");
				bearLabel.setText("");
			} else {
				int idx = dp.getIndex();
				if (idx >= elderRayDS.getDataSet(0).getDataCount() || idx >= elderRayDS.getDataSet(1).getDataCount())
					return;
				double value = elderRayDS.getDataSet(0).getYData(idx);
				bullLabel.setText(format.formatValue(value));
				value = elderRayDS.getDataSet(1).getYData(idx);
				bearLabel.setText(format.formatValue(value));
			}
			if (ElderRayIndex.this.isShowHeader()) {
				add(this.box);
			} else {
				remove(this.box);
			}
		}

		/**
		 * Re-reads the name and colours, so a period or colour changed elsewhere shows up in the
		 * header.
		 */
		public void notifyChange() {
			interactorName.setText(ElderRayIndex.this.getName());
			bullLabel.setForeground(getColorBull());
			bearLabel.setForeground(getColorBear());
			interactorName.setForeground(ElderRayIndex.this.getLabelsColor());
			bullName.setForeground(ElderRayIndex.this.getLabelsColor());
			bearName.setForeground(ElderRayIndex.this.getLabelsColor());
		}

		public void clean() {
			bullLabel.setText("");
			bearLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(ElderRayIndex.this.getLabelsColor());
			label.setFont(ElderRayIndex.this.getLabelsFont());
			return label;
		}

		/**
		 * Entries come as colour-then-text pairs in header order, closed by the "NL" entry.
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();
			tooltip.add(ElderRayIndex.this.getLabelsColor());
			tooltip.add(interactorName.getText() + " ");
			tooltip.add(ElderRayIndex.this.getLabelsColor());
			tooltip.add(bullName.getText() + " ");
			tooltip.add(getColorBull());
			tooltip.add(bullLabel.getText());
			tooltip.add(ElderRayIndex.this.getLabelsColor());
			tooltip.add(bearName.getText() + " ");
			tooltip.add(getColorBear());
			tooltip.add(bearLabel.getText());
			tooltip.add("NL");

			return tooltip;
		}

	}
	
	
	
	/**
	 * Always false, so the property reads as unset and only setting it to true triggers an export.
	 */
	public boolean isStampa() {
		return false;
	}
	/**
	 * When true, writes a tab-separated table through PrintDebugUtil.printFile: instrument symbol,
	 * name, period and a header line. Then comes one row per index, using the bull X value as time
	 * followed by bull, bear, high, low and close. Nothing happens unless attached with both
	 * series present, and any exception is only printed.
	 */
	public void setStampa(boolean stampa) {
		if(stampa){
			IlvDataSet bullDs = this.elderRayDS.getDataSet(0);
			IlvDataSet bearDs = this.elderRayDS.getDataSet(1);
			IlvDataSet highDataSet = this.stockDS.getHighDataSet();
			IlvDataSet lowDataSet = this.stockDS.getLowDataSet();
			IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
			if (chart == null || bullDs == null || bearDs == null)
				return;
			double []valoriYBull = bullDs.getData().getYValues();
			double []valoriXBull = bullDs.getData().getXValues();
			double []valoriYBear = bearDs.getData().getYValues();
			double []valoriXBear = bearDs.getData().getXValues();
			double []high = highDataSet.getData().getYValues();
			double []low = lowDataSet.getData().getYValues();
			double []close = closeDataSet.getData().getYValues();
			
			IlvScale scala = chart.getYScale(1);
			if(scala==null)scala = chart.getYScale(0);
			LabelFormat formato = this.framedChart.getPrintFormat();
			
			try {
				StringBuffer buffer = new StringBuffer();
				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(this.framedChart.instrumentId); 								
				double frameSelected = this.framedChart.getFrameSelected();
				buffer.append(strumento +"\r\n\r\n");																
				buffer.append("Indicator: " +this.getName() +"\r\n\r\n");				
				buffer.append("period: " +this.getPeriod() +"\r\n\r\n");
				buffer.append("time      \tBullP.      \tBearP.      \thigh      \tlow      \tclose" +"\r\n\r\n");
				// Rows stop at the shortest of the bull and bear X and Y arrays; high, low and
				// close are read at the same index.
				for(int i=0;(i<valoriYBull.length)&&(i<valoriYBear.length)&&(i<valoriXBull.length)&&(i<valoriXBear.length);i++){
					String valoreBull = PrintDebugUtil.numberFormat.format(valoriYBull[i]);
					String tempoBull = formato.formatValue(valoriXBull[i]);
					String valoreBear = PrintDebugUtil.numberFormat.format(valoriYBear[i]);
					formato.formatValue(valoriXBear[i]);
					
					String valHigh = PrintDebugUtil.numberFormat.format(high[i]);					
					String valLow = PrintDebugUtil.numberFormat.format(low[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);					
					
					buffer.append("" + tempoBull + "\t" + valoreBull + "        \t" + valoreBear + "        \t" + valHigh + "        \t" + valLow + "        \t" + valClose + "\r\n");
					
				}
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);	
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	public boolean isCopia() {
		return false;
	}
	/**
	 * Builds the same table with single tabs instead of padded columns and copies it to the
	 * clipboard.
	 */
	public void setCopia(boolean copia) {
		if(copia){
			IlvDataSet bullDs = this.elderRayDS.getDataSet(0);
			IlvDataSet bearDs = this.elderRayDS.getDataSet(1);
			IlvDataSet highDataSet = this.stockDS.getHighDataSet();
			IlvDataSet lowDataSet = this.stockDS.getLowDataSet();
			IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
			if (chart == null || bullDs == null || bearDs == null)
				return;
			double []valoriYBull = bullDs.getData().getYValues();
			double []valoriXBull = bullDs.getData().getXValues();
			double []valoriYBear = bearDs.getData().getYValues();
			double []valoriXBear = bearDs.getData().getXValues();
			double []high = highDataSet.getData().getYValues();
			double []low = lowDataSet.getData().getYValues();
			double []close = closeDataSet.getData().getYValues();
			
			IlvScale scala = chart.getYScale(1);
			if(scala==null)scala = chart.getYScale(0);
			LabelFormat formato = this.framedChart.getPrintFormat();
			
			try {
				StringBuffer buffer = new StringBuffer();
				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(this.framedChart.instrumentId); 								
				buffer.append(strumento +"\r\n\r\n");															
				buffer.append("Indicator: " +this.getName() +"\r\n\r\n");				
				buffer.append("period: " +this.getPeriod() +"\r\n\r\n");
				buffer.append("time\tBullP.\tBearP.\thigh\tlow\tclose" +"\r\n\r\n");
				for(int i=0;(i<valoriYBull.length)&&(i<valoriYBear.length)&&(i<valoriXBull.length)&&(i<valoriXBear.length);i++){
					String valoreBull = PrintDebugUtil.numberFormat.format(valoriYBull[i]);
					String tempoBull = formato.formatValue(valoriXBull[i]);
					String valoreBear = PrintDebugUtil.numberFormat.format(valoriYBear[i]);
					formato.formatValue(valoriXBear[i]);
					
					String valHigh = PrintDebugUtil.numberFormat.format(high[i]);					
					String valLow = PrintDebugUtil.numberFormat.format(low[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);					
					
					buffer.append("" + tempoBull + "\t" + valoreBull + "\t" + valoreBear + "\t" + valHigh + "\t" + valLow + "\t" + valClose + "\r\n");
					
				}
			    PrintDebugUtil.copyToClipBoard(buffer);			
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
}

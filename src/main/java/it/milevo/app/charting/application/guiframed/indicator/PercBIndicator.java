/*
 * Draws %b, the position of the close price between Bollinger Bands, as a single polyline with
 * dashed red reference lines at 0 and 1. It also keeps a scale annotation on the last value and a
 * panel that shows the value at the displayed point. The constructor only creates the
 * PercBDataSource; attach builds the renderer and decorations, feeds close prices through refresh
 * and then adds the renderer, and detach removes them. Period and coefficient changes are copied
 * into the data source and take effect when refresh rebuilds its data sets.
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
import it.milevo.app.charting.application.guiframed.StockColors;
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

public class PercBIndicator extends TechnicalIndicator {

	/**
	 * Null before attach and after detach; getPaintLineColor and setPaintLineColor use that to
	 * choose between the stored color and the renderer style.
	 */
	IlvChartRenderer renderer;
	private int period = 20;
	private double coeff = 2;
	IlvDataIndicator[] indicators;
	/**
	 * Created once in the constructor with this indicator as owner, so the PercBDataSet it builds
	 * returns no data while getChart() is null.
	 */
	PercBDataSource dataSource;
	Color paintLineColor = TechnicalIndicator.PERC_B_COLOR;
	/**
	 * Built lazily by getLastValueAnnotations; while it is null, color changes and data updates
	 * skip the annotation.
	 */
	private IlvScaleAnnotation[] annotations;
	PercBBuilder percBBuilder;
	private FramedChart framedChart;

	/**
	 * framedChart is assigned after the delegated constructor but before the panel is built,
	 * because the panel's constructor reads PercBIndicator.this.framedChart.
	 */
	public PercBIndicator(FramedChart framedChart, StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		this(stockDS, 20, 2.0, labelsFont, labelsColor);
		this.framedChart = framedChart; 
		setValuesDisplayer(new PercBDisplayPanel());
		
	}

	public int getPeriod() {
		return period;
	}

	/**
	 * The new period reaches the moving average only when refresh builds fresh data sets, and that
	 * happens only if the stock has close data.
	 */
	public void setPeriod(int p) {
		period = p;
		dataSource.period = period;
		notifyChange();
		refresh();
	}

	public double getCoeff() {
		return coeff;
	}

	public void setCoeff(double coeff) {
		this.coeff = coeff;
		dataSource.coeff = coeff;
		notifyChange();
		refresh();
	}

	public void setPaintLineColor(Color color) {
		paintLineColor = color;
		// Before the annotation or renderer exist, the color is only stored, and it is applied
		// when they are created.
		if (annotations != null)
			annotations[0].getLabelRenderer().setBackground(color);
		if (renderer != null)
			renderer.setStyle(0, IlvStyle.createStroked(color));
		notifyChange();
	}

	public Color getPaintLineColor() {
		if (renderer == null)
			return paintLineColor;
		else
			return renderer.getStyle(0).getStrokeColor();
	}

	public PercBIndicator(StockDataFramed stockDS, int period, double coeff, Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		this.period = period;
		this.coeff = coeff;
		// The data source gets period and coeff now but no price data; refresh supplies it.
		dataSource = new PercBDataSource(period, coeff, this);
	}

	@Override
	public String getName() {
		return "%b";
	}

	@Override
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(getPaintLineColor()));
		renderer.setDataSource(dataSource);
		// dashed reference lines at 0 and 1
		indicators = new IlvDataIndicator[2];
		// The second argument is the level of the line. %b is 0 when the close equals the lower
		// band and 1 at the upper band: an average of 100, a deviation of 5 and a coeff of 2 give
		// bands 90 and 110, and a close of 105 gives (105-90)/20 = 0.75.
		indicators[0] = new IlvDataIndicator(0, 0, null);
		indicators[1] = new IlvDataIndicator(0, 1, null);
		// Width 1 with a one-element dash array of 4, giving 4-unit dashes separated by 4-unit
		// gaps.
		BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] { 4 }, 0);
		indicators[0].setStyle(new IlvStyle(stroke, Color.red));
		indicators[1].setStyle(new IlvStyle(stroke, Color.red));
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setDrawOrder(1);
			chart.addDecoration(indicators[i]);
		}
		// refresh runs before addRenderer, so when the stock has close data the data source
		// already holds its data sets as the renderer is added.
		refresh();
		chart.addRenderer(renderer);
	}

	@Override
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

	@Override
	public void refresh() {
		// Each call builds a new MovingAverageDataSet and PercBDataSet, so values are recomputed
		// from scratch with the current period and coeff.
		if (stockDS.getCloseDataSet() != null)
			dataSource.setPriceDataSet(stockDS.getCloseDataSet());
	}

	/**
	 * Panel showing the name and the value of the indicator for the displayed point.
	 */
	class PercBDisplayPanel extends ValuesDisplayer {
		
		private final int WIDTH_HOUR = 40;
		JLabel label;
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel indicatorName;
		private Box box;
		
		/**
		 * Name and value sit in one horizontal box, so displayValue can add or remove them
		 * together as the header flag changes.
		 */
		public PercBDisplayPanel() {
			super(new BorderLayout(), PercBIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			
			//box contiene nome e valore con un colore diverso. Quando è invisibile non rompe il layout.
			box = Box.createHorizontalBox();
			setOpaque(false);
			//icona
			createIcon(box, PercBIndicator.this);
			//nome dell'indidatore
			indicatorName = createLabel(PercBIndicator.this.getName() + ":");
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));
			//value dell'indicatore
			label = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, PercBIndicator.this.getLabelsFont(), StockColors.BAND_WIDTH_COLOR);
			box.add(label);
		}

		@Override
		public void displayValue(IlvDisplayPoint dp) {
			if (dp == null) {
				label.setText("");
			} else {
				int idx = dp.getIndex();
				// An index past the computed data returns early and leaves the previous text and
				// the box's presence unchanged.
				if(idx >= PercBIndicator.this.dataSource.getDataSet(0).getDataCount()) return;
				double value = PercBIndicator.this.dataSource.getDataSet(0).getYData(idx);
				label.setText(format.formatValue(value));
			}
			
			// Runs for every displayed point, including a null one, so a change of isShowHeader
			// takes effect at the next update.
			if(PercBIndicator.this.isShowHeader()){
				add(box); 
			}else{
				remove(box); 
			}
		}

		@Override
		public void notifyChange() {
			indicatorName.setText(PercBIndicator.this.getName() + ":");
			label.setForeground(PercBIndicator.this.getPaintLineColor());
			indicatorName.setForeground(PercBIndicator.this.getLabelsColor());
		}

		public void clean() {
			label.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(PercBIndicator.this.getLabelsColor());
			label.setFont(PercBIndicator.this.getLabelsFont());
			return label;
		}

		@Override
		public ArrayList getTooltipList() {

			ArrayList tooltip = new ArrayList();

			tooltip.add(PercBIndicator.this.getLabelsColor());
			tooltip.add(indicatorName.getText()+" ");
			tooltip.add(PercBIndicator.this.getPaintLineColor());
			tooltip.add(label.getText());
			tooltip.add("NL");

			return tooltip;
		}
	}
	
	@Override
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		// One annotation at value 0 is created on the first call and reused afterwards;
		// dataSourceChanged then moves it to the last %b value.
		if (annotations == null) {
			IlvScaleAnnotation bandWAnnotation = new IlvScaleAnnotation(0,null);
			IlvLabelRenderer labelRenderer = bandWAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { bandWAnnotation };
		}
		return annotations;
	}
	
	@Override
	public void dataSourceChanged(DataSourceEvent event) {
		IlvDataSet ds = dataSource.getDataSet(0);
		// Skipped until the annotation exists and the data set has points; the value is set only
		// when it differs from the current one.
		if (annotations != null && ds != null && ds.getDataCount() > 0) {
			double newValue = ds.getYData(ds.getDataCount() - 1);
			if(annotations[0].getValue() != newValue){
				annotations[0].setValue(newValue);
			}
		}
	}
	
	
	/**
	 * Always false, so the property never stays on and each setStampa(true) call runs a new
	 * export.
	 */
	public boolean isStampa() {
		return false;
	}
	
	public void setStampa(boolean stampa) {
		if(stampa) {
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			if (chart != null && dataSource.getDataSet(0) != null) {
				double[] valoriY = dataSource.getDataSet(0).getData().getYValues();
				double[] valoriX = dataSource.getDataSet(0).getData().getXValues();
				double[] close = closeDataSet.getData().getYValues();
				IlvScale scala = chart.getYScale(1);
				if(scala == null) scala = chart.getYScale(0);
				LabelFormat formato =  framedChart.getPrintFormat();
				try {
					StringBuffer buffer = new StringBuffer();
					String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected = framedChart.getFrameSelected(); 
					buffer.append(strumento+"\r\n\r\n");
		    		buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
		    		buffer.append("period: "+this.getPeriod()+"\r\n");
		    		buffer.append("standard deviation : "+this.getCoeff()+"\r\n\r\n");
		    		buffer.append("time      \tBandWidth      \tclose"+"\r\n\r\n" ); 
		    		// One row per point, stopping at the shorter of the x and y arrays; time is
		    		// formatted with the chart's print format and values with
		    		// PrintDebugUtil.numberFormat.
		    		for(int i=0; i<valoriX.length && i<valoriY.length; i++) {
		    			String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
		    			//formato.formatValue(valoriX[i]) è la stringa di tempo
		    			String tempo = formato.formatValue(valoriX[i]); 
			        	String valClose = PrintDebugUtil.numberFormat.format(close[i]);
			        	buffer.append(""+tempo+"\t"+valore+"        \t"+valClose+"\r\n");
		    		}
		    		// The report is written through PrintDebugUtil.printFile with the instrument
		    		// symbol and the selected frame; any exception while building or writing it is
		    		// printed and swallowed.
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
	 * Builds the same report as setStampa, with single tabs between columns, and places it on the
	 * clipboard instead of a file.
	 */
	public void setCopia(boolean copia) {
		if(copia) {
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			if (chart != null && dataSource.getDataSet(0) != null) {
				double[] valoriY = dataSource.getDataSet(0).getData().getYValues();
				double[] valoriX = dataSource.getDataSet(0).getData().getXValues();
				double[] close = closeDataSet.getData().getYValues();
				IlvScale scala = chart.getYScale(1);
				if(scala == null) scala = chart.getYScale(0);
				LabelFormat formato =  framedChart.getPrintFormat();
		    	try {
		    		StringBuffer buffer = new StringBuffer();
		    		buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
		    		buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
		    		buffer.append("period: "+this.getPeriod()+"\r\n");
		    		buffer.append("standard deviation : "+this.getCoeff()+"\r\n\r\n");
		    		buffer.append("time\tBandWidth\tclose"+"\r\n\r\n" ); 
		    		for(int i=0; i<valoriX.length && i<valoriY.length; i++) {
		    			String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
		    			//formato.formatValue(valoriX[i]) è la stringa di tempo
		    			String tempo = formato.formatValue(valoriX[i]); 
			        	String valClose = PrintDebugUtil.numberFormat.format(close[i]);
			        	buffer.append(""+tempo+"\t"+valore+"\t"+valClose+"\r\n");
		    		}
		    		PrintDebugUtil.copyToClipBoard(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

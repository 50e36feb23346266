/*
 * Draws a price envelope on a chart: the moving average of close prices plus lines a fixed
 * percentage above and below it, all three in one stroke style through a polyline renderer.
 * refresh rebuilds the series in EnvelopesDataSource from the close data. Setters copy the new
 * value into the data source and refresh, unless a batch update is running; in that case
 * doCommitUpdate later builds a fresh data source from the fields. An inner panel shows the band
 * values at a pointed index, scale annotations follow the last values, and setStampa and setCopia
 * export the series as a text table to a file or the clipboard.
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

public class EnvelopesIndicator extends TechnicalIndicator{
	IlvPolylineChartRenderer renderer;
	EnvelopesDataSource dataSource;
	/**
	 * Defaults are a 20-point average with bands 6 percent away from it; coeff is a percentage.
	 */
	private int period = 20;
	private double coeff = 6d;
	private IlvStyle style;
	/**
	 * Created lazily by getLastValueAnnotations. Index 0 follows the upper band, 1 the average and
	 * 2 the lower band, the reverse of the data set order.
	 */
	private IlvScaleAnnotation[] annotations;
	int movingAverageSelected=1;
	/**
	 * Only set by the constructor taking a chart; setStampa and setCopia read its print format and
	 * instrument.
	 */
	private FramedChart framedChart;
	
	private boolean showTooltip = true;


	
	public EnvelopesIndicator(FramedChart framedChart ,StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		this(stockDS, 20, 6, labelsFont, labelsColor);
		// Set after delegating, since the other constructor leaves style unset; getColor and
		// refresh read it.
		style = IlvStyle.createStroked(labelsColor);
		this.framedChart = framedChart;
	}

	@Override
	protected void doCommitUpdate() {
		// Runs when a batch update ends, after setters have only stored their fields. A new data
		// source is built from those fields and, if attached, bound to the renderer before refresh
		// fills it.
		dataSource=new EnvelopesDataSource(
			period,
			movingAverageSelected,
			coeff,
			this
		);
		if(renderer != null) renderer.setDataSource(dataSource);
		dataSource.period = period;
		dataSource.coeff = coeff;
		notifyChange();
		refresh();
	}
	
	
	
	/**
	 * Unlike the other setters this does not wait for a batch update; refresh rebuilds the series
	 * with the new type right away.
	 */
	public void setMovingAverage(int movingAverageSelected){
		this.movingAverageSelected=movingAverageSelected;
		dataSource.setMovingAverageSelected(movingAverageSelected);
		refresh();
		this.notifyChange();
	}
	public int getMovingAverage(){
		return dataSource.getMovingAverageSelected();
	}
	private String getMovingAverageType(){
		String type = "";
		
		// Codes outside 1 to 3 give an empty label in exports.
		switch(getMovingAverage()){
		case 1:
			type = "SMA";
			break;
		case 2:
			type = "EMA";
			break;
		case 3:
			type = "WMA";
			break;
		}

		return type;
	}
	
	
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
		// During a batch update only the field changes, and doCommitUpdate applies it later.
		if(isUpdateInProcess()) return;
		dataSource.period=period;
		notifyChange();
		refresh();
	}
	public boolean isShowTooltip() {
		return showTooltip;
	}
	public void setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
	}
	
	
	public double getCoeff() {
		return coeff;
	}
	
	public void setCoeff(double coeff) {
		this.coeff = coeff;
		if(isUpdateInProcess()) return; 
		// Outside an update the data source gets the value, and refresh rebuilds the bands with
		// it.
		dataSource.coeff=coeff;
		notifyChange();
		refresh();
	}
		
	
	public Color getColor(){
		return style.getStrokeColor();
	}
	public void setColor(Color color){
		style=IlvStyle.createStroked(color);
		// Annotation backgrounds follow the new color even during a batch update; the lines change
		// on the next refresh.
		if(annotations!=null){
			annotations[0].getLabelRenderer().setBackground(color);
			annotations[1].getLabelRenderer().setBackground(color);
			annotations[2].getLabelRenderer().setBackground(color);
		}
		if(isUpdateInProcess()) return; 
		refresh();
		notifyChange();
	}	
	
	
	
	
	public EnvelopesIndicator(StockDataFramed stockDS,int period,double coeff, Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		this.period = period;
		this.coeff = coeff;
		
		// The data source must exist before the display panel, whose constructor reads its period
		// and coeff. It has no price data until refresh runs.
		dataSource=new EnvelopesDataSource(
			period,
			movingAverageSelected,
			coeff,
			this
		);
		
		setValuesDisplayer(new EnvelopesDisplayPanel());
	}

	@Override
	public void attach(IlvChart chart) {
		// super.attach runs first; refresh then fills the data source before the renderer is added
		// to the chart.
		super.attach(chart);
		renderer=new IlvPolylineChartRenderer();
		renderer.setDataSource(dataSource);
		refresh();
		chart.addRenderer(renderer);
	}

	@Override
	public void detach() {
		if(chart != null){
			chart.removeRenderer(renderer);
		}
		// With no renderer, refresh skips styling and doCommitUpdate skips rebinding.
		renderer=null;
		super.detach();
	}

	public void refresh(){
		// Each call builds new series, so cached band values start over.
		dataSource.setPriceDataSet(stockDS.getCloseDataSet());
		// Styles are applied only once the renderer has all three series; child 0, the lower band,
		// is hidden from the legend.
		if (renderer != null && renderer.getChildCount() == 3) {
			renderer.setStyles(new IlvStyle[]{style, style, style});
			renderer.getChild(0).setVisibleInLegend(false);
		}
	}
	
	@Override 
	public String getName(){
		// Reads the data source, so it shows the values applied, e.g. Envelopes Indicator(20,6.0%)
		// by default.
		return "Envelopes Indicator"+"("+dataSource.period+","+dataSource.coeff+"%)";
	}
	
	
	/**
	 * Header row with the name, period and percentage followed by the Up and Down values, laid out
	 * left to right in one box that displayValue shows or hides.
	 */
	class EnvelopesDisplayPanel extends ValuesDisplayer{
		private final int WIDTH_DATA = 60;
		private final int SPACE = 6;
		
		JLabel upLabel;
		/**
		 * Formats up to four decimal places.
		 */
		private EnhancedNumberFormat format= new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private javax.swing.JLabel interactorName;
		private FixedLabel downLabel;
		private javax.swing.JLabel upName;
		private javax.swing.JLabel downName;

		private Box box;
		
		public EnvelopesDisplayPanel(){
			super(new BorderLayout(0,0), null);
			
			format.setUseMagnitudeSimbol(false);
			
			
			box=Box.createHorizontalBox();
			setOpaque(false);
			interactorName = createLabel(" Envelopes(" + dataSource.period + "," + dataSource.coeff + "%)");
			box.add(interactorName);
			box.add(Box.createHorizontalStrut(SPACE));
			upName = createLabel("Up:");
			box.add(upName);
			box.add(Box.createHorizontalStrut(SPACE));
			upLabel = new FixedLabel(WIDTH_DATA, java.awt.Label.RIGHT, getLabelsFont(), labelsColor);
			box.add(upLabel);
			box.add(Box.createHorizontalStrut(SPACE));
			downName = createLabel(" Down:");
			box.add(downName);
			box.add(Box.createHorizontalStrut(SPACE));
			downLabel = new FixedLabel(WIDTH_DATA, java.awt.Label.RIGHT, getLabelsFont(), labelsColor);
			box.add(downLabel);
			
		}
		
		
		
		/**
		 * A null point clears the values. An index beyond data sets 0 or 2 leaves the labels and
		 * header unchanged.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if(dp==null){
				upLabel.setText(" ");
				downLabel.setText("");
			}else{
				int idx = dp.getIndex();
				// The upper value comes from data set 2 and the lower from data set 0; the bound
				// check keeps both getYData calls in range.
				if(idx >= dataSource.getDataSet(0).getDataCount() || idx >= dataSource.getDataSet(2).getDataCount()) return;
				double value;
				value=dataSource.getDataSet(2).getYData(idx);
				this.upLabel.setText(this.format.formatValue(value));
				
				value=dataSource.getDataSet(0).getYData(idx);
				this.downLabel.setText(this.format.formatValue(value));
			}
			
			// The header box is added or removed on every call, following isShowHeader.
			if(isShowHeader()){
				add(box);
			} else {
				remove(box);
			}


			
			
		}
		public void notifyChange(){
			// Uses the indicator's own fields, which may be ahead of the data source during a
			// batch update. Value labels take the line color and names take the labels color.
			interactorName.setText(" Envelopes(" +  period + "," + coeff + ")");
			downLabel.setForeground(getColor());
			upLabel.setForeground(getColor());
			interactorName.setForeground(getLabelsColor());
			upName.setForeground(getLabelsColor());
			downName.setForeground(getLabelsColor());
		}
		/**
		 * Clears both values and leaves the header.
		 */
		public void clean(){
			upLabel.setText("");
			downLabel.setText("");
		}
				
		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		} 
		
		public ArrayList getTooltipList() {
			// Items alternate a color and the text drawn in it, and NL ends the line. Values are
			// the label texts last shown by displayValue. The list is empty when tooltips are off.
			ArrayList tooltip = new ArrayList ();
			if(isShowTooltip()){
				tooltip.add(getLabelsColor());
				tooltip.add("Envelopes("+dataSource.period+","+dataSource.coeff+") Up: ");
				tooltip.add(getColor());
				tooltip.add(upLabel.getText());
				tooltip.add(getLabelsColor());
				tooltip.add(" Down: ");
				tooltip.add(getColor());
				tooltip.add(downLabel.getText());
				tooltip.add("NL");
			}
			return tooltip;
		}

		
	}

	public IlvScaleAnnotation[] getLastValueAnnotations(){
		// Built once: three opaque labels in the line color at value 0, updated later by
		// dataSourceChanged and setColor.
		if(annotations==null){
			IlvScaleAnnotation upAnnotation=new IlvScaleAnnotation(0,null);
			IlvLabelRenderer labelRenderer=upAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor());
			labelRenderer.setOpaque(true);
			
			IlvScaleAnnotation avgAnnotation=new IlvScaleAnnotation(0,null);
			labelRenderer=avgAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor());
			labelRenderer.setOpaque(true);
			
			IlvScaleAnnotation downAnnotation=new IlvScaleAnnotation(0,null);
			labelRenderer=downAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor());
			labelRenderer.setOpaque(true);
			
			annotations=new IlvScaleAnnotation[]{upAnnotation,avgAnnotation,downAnnotation};
		}
				
		return annotations;
	}
	
	public void dataSourceChanged(DataSourceEvent event) {
		IlvDataSet downDs = dataSource.getDataSet(0);
		IlvDataSet avgDs = dataSource.getDataSet(1);
		IlvDataSet upDs = dataSource.getDataSet(2);
		// Nothing happens until the annotations exist, and all three series need at least one
		// point.
		if (annotations == null || downDs == null || upDs == null || avgDs == null) return;
		if (downDs.getDataCount()>0 && upDs.getDataCount()>0 && avgDs.getDataCount()>0) {
			double newDownValue = downDs.getYData(downDs.getDataCount()-1);
			// Each annotation takes its series' last y value and is set only when that value
			// differs.
			if(annotations[2].getValue() != newDownValue){
				annotations[2].setValue(newDownValue);
			}
			
			double newAvgValue = avgDs.getYData(avgDs.getDataCount()-1);
			if(annotations[1].getValue() != newAvgValue){
				annotations[1].setValue(newAvgValue);
			}
			
			double newUpValue = upDs.getYData(upDs.getDataCount()-1);
			if(annotations[0].getValue() != newUpValue){
				annotations[0].setValue(newUpValue);
			}
			
		}
	}
	
	
	public boolean isStampa() {
		// Always false, so the flag is never kept; setStampa(true) only triggers an export.
		return false;
	}
	
	public void setStampa(boolean stampa) {
		// Writes a table of time, lower band, average, upper band and close through
		// PrintDebugUtil.printFile. It needs an attached chart and all three series; false does
		// nothing.
		if(stampa){
			IlvDataSet downDs = dataSource.getDataSet(0);
			IlvDataSet avgDs = dataSource.getDataSet(1);
			IlvDataSet upDs = dataSource.getDataSet(2);
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			
			if (chart == null || downDs == null || upDs == null || avgDs == null) return;
			
			double[] valoriY0 = downDs.getData().getYValues();
			double[] valoriX0 = downDs.getData().getXValues();
			double[] valoriY1 = avgDs.getData().getYValues();
			double[] valoriX1 = avgDs.getData().getXValues();
			double[] valoriY2 = upDs.getData().getYValues();
			double[] valoriX2 = upDs.getData().getXValues();
			double[] close = closeDataSet.getData().getYValues();
			
			IlvScale scala;
			scala = chart.getYScale(1);
			if(scala == null) scala = chart.getYScale(0);

			LabelFormat formato = framedChart.getPrintFormat();

			try{
							
				StringBuffer buffer = new StringBuffer();
				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
				double frameSelected = framedChart.getFrameSelected();
								
				buffer.append(strumento+"\r\n\r\n");
				buffer.append("Indicator: "+getName()+"\r\n\r\n");
				buffer.append("period: "+getPeriod()+"\r\n");
				buffer.append("coeff: "+getCoeff()+"%\r\n");
				buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
				buffer.append("time      \tEnv.Down      \tEnv.Avg      \tEnv.Up      \tclose\r\n\r\n");
								
				// Rows are bounded by the lower band and average arrays; the time column comes
				// from the lower band's x values.
				for (int i = 0; i < valoriX0.length && i < valoriY0.length && i < valoriX1.length && i < valoriY1.length;++i) {
					String valore0 = PrintDebugUtil.numberFormat.format(valoriY0[i]);
					String tempo0 = formato.formatValue(valoriX0[i]);
					String valore1 = PrintDebugUtil.numberFormat.format(valoriY1[i]);
					String tempo1 = formato.formatValue(valoriX1[i]);
					String valore2 = PrintDebugUtil.numberFormat.format(valoriY2[i]);
					String tempo2 = formato.formatValue(valoriX2[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);

					buffer.append(tempo0+"\t"+valore0+"        \t"+valore1+"        \t"+valore2+"        \t"+valClose+"\r\n");
					
				}
				
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);
		
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	public boolean isCopia() {
		return false;
	}
	
	public void setCopia(boolean copia) {
		// Builds the same table as setStampa, with single tabs instead of padded columns, and
		// copies it to the clipboard.
		if(copia){
			IlvDataSet downDs = dataSource.getDataSet(0);
			IlvDataSet avgDs = dataSource.getDataSet(1);
			IlvDataSet upDs = dataSource.getDataSet(2);
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			
			if (chart == null || downDs == null || upDs == null || avgDs == null) return;
			
			double[] valoriY0 = downDs.getData().getYValues();
			double[] valoriX0 = downDs.getData().getXValues();
			double[] valoriY1 = avgDs.getData().getYValues();
			double[] valoriX1 = avgDs.getData().getXValues();
			double[] valoriY2 = upDs.getData().getYValues();
			double[] valoriX2 = upDs.getData().getXValues();
			double[] close = closeDataSet.getData().getYValues();

			IlvScale scala;
			scala = chart.getYScale(1);
			if(scala == null) scala = chart.getYScale(0);

			LabelFormat formato = framedChart.getPrintFormat();
			

			try{
							
				StringBuffer buffer = new StringBuffer();
				buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) +"\r\n\r\n");
				buffer.append("Indicator: "+getName()+"\r\n\r\n");
				buffer.append("period: "+getPeriod()+"\r\n");
				buffer.append("coeff: "+getCoeff()+"%\r\n");
				buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
				buffer.append("time\tEnv.Down\tEnv.Avg\tEnv.Up\tclose\r\n\r\n");
								
				for (int i = 0; i < valoriX0.length && i < valoriY0.length && i < valoriX1.length && i < valoriY1.length;++i) {
					String valore0 = PrintDebugUtil.numberFormat.format(valoriY0[i]);
					String tempo0 = formato.formatValue(valoriX0[i]);
					String valore1 = PrintDebugUtil.numberFormat.format(valoriY1[i]);
					String tempo1 = formato.formatValue(valoriX1[i]);
					String valore2 = PrintDebugUtil.numberFormat.format(valoriY2[i]);
					String tempo2 = formato.formatValue(valoriX2[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);

					buffer.append(tempo0+"\t"+valore0+"\t"+valore1+"\t"+valore2+"\t"+valClose+"\r\n");
					
				}
				PrintDebugUtil.copyToClipBoard(buffer);
		
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}

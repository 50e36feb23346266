/*
 * Draws a momentum line over a stock chart's close prices and shows its values in a header panel.
 * The constructor builds a MomentumDataSet that reads from the close data set of stockDS. attach
 * creates a polyline renderer and a dashed red data indicator, and refresh links the close series
 * to the momentum data set and that data set to the renderer. The period and color setters update
 * the data and renderer, then call notifyChange so the panel refreshes its text and colors.
 * dataSourceChanged keeps a scale annotation at the latest momentum value, and the stampa and
 * copia properties dump time, momentum and close rows to a file or the clipboard.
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

public class MomentumIndicator extends TechnicalIndicator {

	/**
	 * Created in attach and set to null in detach; several methods check for null before using it,
	 * because it is absent while detached.
	 */
	IlvChartRenderer renderer;
	/**
	 * One-element array of chart decorations, added in attach and removed in detach.
	 */
	IlvDataIndicator[] indicators;
	MomentumDataSet momentumDataSet;


	/**
	 * Color used before a renderer exists; once attached, getPaintLineColor reads the renderer
	 * style instead.
	 */
	Color paintLineColor= MOMENTUM_COLOR;
	/**
	 * Created lazily by getLastValueAnnotations; element 0 tracks the last momentum value.
	 */
	private IlvScaleAnnotation[] annotations;
	MomentumBuilder momentumBuilder;
	private FramedChart framedChart;



	public MomentumIndicator(FramedChart framedChart,StockDataFramed stockDS,
			int period, 
			Font labelsFont,
			Color labelsColor,MomentumBuilder momentumBuilder){

		super(stockDS,labelsFont,labelsColor);
		// Must be built before the display panel, because the panel's constructor calls getName,
		// which reads the period from momentumDataSet; framedChart is set first for the same
		// reason, since the panel's superclass constructor receives it.
		momentumDataSet = new MomentumDataSet(period,this);
		this.framedChart=framedChart;
		this.setValuesDisplayer(new MomentumDisplayPanel());
		this.momentumBuilder=momentumBuilder;
	}
	
	@Override
	public ValuesDisplayer getMultiValuesDisplayer() {
		// Comes from the builder, not from this indicator's own MomentumDisplayPanel.
		return momentumBuilder.getMultiValuesDisplayer();
	}
	


	/**
	 * Set per il property editor 
	 * @param period the period
	 */
	public void setPeriod(int period){

		// refresh reloads the close series with the new period; notifyChange then lets the panel
		// show the new name.
		momentumDataSet.setPeriod(period);
		refresh();
		this.notifyChange();
	}


	public int getPeriod(){

		return momentumDataSet.getPeriod();
	}




	public void setPaintLineColor(Color color){

		paintLineColor=color;
		// Keeps the last-value annotation's background matched to the line color once that
		// annotation exists.
		if (annotations!=null) annotations[0].getLabelRenderer().setBackground(color);
		if (renderer!=null) renderer.setStyle(0,IlvStyle.createStroked(color));
		this.notifyChange();
	}
	

	public Color getPaintLineColor(){

		// While detached the stored field is returned; when attached, the stroke color of renderer
		// series 0 takes precedence.
		if (renderer==null) return paintLineColor;
		else return renderer.getStyle(0).getStrokeColor();
	}

	
	/**
	 * Returns the MMTM label when yTarget lies close to the momentum values around xTarget,
	 * otherwise an empty string.
	 */
	public String getTALabel(double xTarget,double yTarget){

		IlvDataSet dataSet = momentumDataSet.getDataSet(0);
		int dataSmaller=0;
		boolean found=false;
		// Finds the last index whose X is at or below xTarget, stopping at the first larger X; the
		// bound count minus 1 keeps dataSmaller at most count minus 2, and it stays 0 if xTarget
		// precedes every point.
		for (int i=0;!found && i<dataSet.getDataCount()-1;i++){//cerco i 2 estremi avvicinanti dell insiemeX

			if (dataSet.getXData(i)<=xTarget) dataSmaller=i;
			else found=true;
		}
		String taLabel="";
		double[] last=momentumDataSet.getLastDouble();
		// Each of the two neighbouring values gets a band of plus or minus DELTA times its
		// magnitude; for instance a value of 10 with a DELTA of 0.1 gives 9 to 11.
		double smallerMin=last[dataSmaller] -Math.abs(last[dataSmaller])*DELTA;
		double smallerMax=last[dataSmaller] +Math.abs(last[dataSmaller])*DELTA;
		double greaterMin=last[dataSmaller+1]-Math.abs(last[dataSmaller+1])*DELTA;
		double greaterMax=last[dataSmaller+1]+Math.abs(last[dataSmaller+1])*DELTA;

		// The label matches when yTarget falls strictly inside the span from the lower of both
		// minima to the higher of both maxima.
		double smallest=Math.min(smallerMin,greaterMin);
		double greatest=Math.max(smallerMax,greaterMax);

		if(smallest<yTarget && yTarget<greatest)
			taLabel="MMTM("+getPeriod()+")";
		return taLabel;
	}

	public String[] getTALabelsList(){
		
		String[] ret=new String[1];
		// Same text getTALabel returns on a match.
		ret[0]="MMTM("+getPeriod()+")";
		return ret;
	}
	
	



	public void attach(IlvChart chart){
		super.attach(chart);
		// The renderer starts with the current paintLineColor; refresh adds the momentum data set
		// to it before the renderer is added to the chart.
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));

		indicators = new IlvDataIndicator[1];
		indicators[0]=new IlvDataIndicator(0,0,null);

		// 1-pixel butt-capped line with 4-pixel dashes and 4-pixel gaps, drawn in red for the data
		// indicator.
		BasicStroke stroke =new BasicStroke(1F,
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 
				10.0f,
				new float[]{4f}, 
				0f);



		indicators[0].setStyle(new IlvStyle(stroke,Color.red));
		for (int i=0;i<indicators.length;i++) chart.addDecoration(indicators[i]);

		this.refresh();
		chart.addRenderer(renderer);

	}

	public void detach(){
		// Unhooks only when attached; clearing the renderer's data sets releases the momentum data
		// set before the renderer is dropped.
		if (chart!=null){
			chart.removeRenderer(renderer);
			for (int i=0;i<indicators.length;i++) chart.removeDecoration(indicators[i]);
			renderer.getDataSource().setDataSets(null);
			renderer = null;
			indicators = null;
		}
		super.detach();
	}

	public void refresh(){
		IlvDataSet priceDataSet=stockDS.getCloseDataSet();
		// With no close data, both the momentum set and the renderer are emptied.
		if (priceDataSet==null){
			momentumDataSet.setDataSets(null);
			if (renderer!=null)
				renderer.getDataSource().setDataSets(null);
		}
		else{

			// Recomputes the momentum values, then binds the close series as their source.
			momentumDataSet.refresh();
			momentumDataSet.setDataSets(new IlvDataSet[]{priceDataSet});

			// Adds the momentum set only when the renderer holds no data set, so repeated
			// refreshes do not add it twice.
			if(renderer!=null && renderer.getDataSource().getDataSetCount()==0)
				renderer.getDataSource().addDataSet(momentumDataSet);
		}
	}


	public IlvDisplayPoint getHighlightedPoint(int dataIdx){
		// Null while detached; otherwise the screen point of momentum index dataIdx.
		return (renderer==null)?null:renderer.getDisplayPoint(momentumDataSet,dataIdx);


	}

	public String getName(){

		return " MOMENTUM("+momentumDataSet.getPeriod()+") ";
	}

	public IlvDataSet getMainDataSet(){

		return momentumDataSet;
	} 



	/**
	 * Header panel showing the indicator name and the momentum value at a given display point,
	 * laid out in a horizontal box.
	 */
	class MomentumDisplayPanel extends ValuesDisplayer{

		/**
		 * Width passed to FixedLabel for the value label.
		 */
		private final int WIDTH_HOUR=80;
		JLabel momentumLabel;
		/**
		 * Up to four decimal places; the magnitude symbol is switched off in the constructor.
		 */
		private EnhancedNumberFormat format= new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel indicatorName;
		private Box box;

		public MomentumDisplayPanel(){
			super(true,new BorderLayout(),MomentumIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			
			box = Box.createHorizontalBox();
			this.setOpaque(false);
			createIcon(box,MomentumIndicator.this);

			indicatorName=createLabel(MomentumIndicator.this.getName()+":");

			box.add(indicatorName);

			box.add(Box.createHorizontalStrut(6));
			momentumLabel = new FixedLabel(
					WIDTH_HOUR,JLabel.LEFT,MomentumIndicator.this.getLabelsFont(),paintLineColor);

			box.add(momentumLabel);
			
		}

		public void displayValue(IlvDisplayPoint dp){

			if (dp==null)
				clean();
			else
			{
				int idx = dp.getIndex();
				// An index past the end of the momentum data returns early, leaving both the label
				// and the header untouched.
				if (idx>= momentumDataSet.getDataCount())
					return;
				double value= momentumDataSet.getYData(idx);

				momentumLabel.setText(format.formatValue(value));


			}
			// The box is added or removed on every call, so a change to isShowHeader takes effect
			// at the next displayed value.
			if(MomentumIndicator.this.isShowHeader())
				add(box);
			else
			{
				remove(box);
			}
		}


		/**
		 * Brings the name text and both label colors up to date after a property change.
		 */
		public void notifyChange(){

			indicatorName.setText(MomentumIndicator.this.getName()+":");
			momentumLabel.setForeground(MomentumIndicator.this.getPaintLineColor());
			indicatorName.setForeground(MomentumIndicator.this.getLabelsColor());

		}

		public void clean(){
			momentumLabel.setText("");
		}

		private JLabel createLabel(String text){

			JLabel label = new JLabel(text);
			label.setForeground(MomentumIndicator.this.getLabelsColor());
			label.setFont(MomentumIndicator.this.getLabelsFont());

			return label;
		}

		public ArrayList getTooltipList(){
			// Color-then-text pairs for the name and the value, followed by an NL entry.
			ArrayList tooltip=new ArrayList();
			tooltip.add(MomentumIndicator.this.getLabelsColor());
			tooltip.add(indicatorName.getText()+" ");
			tooltip.add(MomentumIndicator.this.getPaintLineColor());
			tooltip.add(momentumLabel.getText());
			tooltip.add("NL");

			return tooltip;  
		}
	}


	public IlvScaleAnnotation[] getLastValueAnnotations() {

		// Built on the first call with the current line color as background, then reused; its
		// value changes only in dataSourceChanged.
		if (annotations==null){
			IlvScaleAnnotation momentumAnnotation = new IlvScaleAnnotation(0, null);
			IlvLabelRenderer labelRenderer = momentumAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations= new IlvScaleAnnotation[] {momentumAnnotation};
		}
		return annotations;
	}



	public void dataSourceChanged(DataSourceEvent event) {

		// Skips when no annotation exists yet or the momentum data is empty.
		if(annotations!=null && momentumDataSet!=null && momentumDataSet.getDataCount()>0){

			// The last Y of the momentum data is the latest value; setValue is called only when
			// that value differs.
			double newMomentumValue = momentumDataSet.getYData(momentumDataSet.getDataCount()-1);
			if(annotations[0].getValue()!=newMomentumValue)
				annotations[0].setValue(newMomentumValue);
		}
	}
	


	/**
	 * Always reads false; setStampa acts as a one-shot trigger.
	 */
	public boolean  isStampa(){
			return false;
		}
		
	public void setStampa(boolean stampa) {
    // Writing true dumps a header with symbol, name and period, then one tab-separated row per
    // point: formatted time, momentum and the close at the same index.
    if(stampa ){
    
			
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			
			if(chart!=null && momentumDataSet!=null){
				double[] valoriY = momentumDataSet.getData().getYValues();
				double[] valoriX = momentumDataSet.getData().getXValues();
				double[] close = closeDataSet.getData().getYValues();
				IlvScale scala=chart.getYScale(1);
				if(scala==null)scala=chart.getYScale(0);
				
				LabelFormat formato=framedChart.getPrintFormat();
		   
		    
		    try {
      
		      StringBuffer buffer = new StringBuffer();
		     	String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
		      double frameSelected=framedChart.getFrameSelected();
		      buffer.append(strumento+"\r\n\r\n");
		      buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
		      buffer.append("period: "+this.getPeriod()+"\r\n\r\n");
		      buffer.append("time      \tMomentum\tclose\r\n\r\n");
		      
		      // Stops at the shorter of the X and Y arrays.
		      for(int i=0; i<valoriX.length && i<valoriY.length;i++){
		      	String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
		        String tempo=formato.formatValue(valoriX[i]);
		        String valClose=PrintDebugUtil.numberFormat.format(close[i]);
		        buffer.append(""+tempo+"\t"+valore+"        \t"+valClose+"\r\n");
		      }
		      
		      // PrintDebugUtil writes the file using the instrument symbol and the selected frame.
		      PrintDebugUtil.printFile(buffer,strumento,frameSelected);
          
          
        }
        catch (Exception e) {
          // Any failure while building or writing is only printed.
          e.printStackTrace();
        }
			}
    }
    
    
    
	}
	


	public boolean  isCopia(){
		return false;
	}
	
	
	/**
	 * Same dump as setStampa with plain tab spacing, copied to the clipboard instead of a file.
	 */
	public void setCopia(boolean copia) {

		if(copia){
			
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			
			if(chart!=null && momentumDataSet!=null){
				double[] valoriY = momentumDataSet.getData().getYValues();
				double[] valoriX = momentumDataSet.getData().getXValues();
				double[] close = closeDataSet.getData().getYValues();
				IlvScale scala=chart.getYScale(1);
				if(scala==null)scala=chart.getYScale(0);
				
				LabelFormat formato=framedChart.getPrintFormat();
		   
		    
		    try {
      
		      StringBuffer buffer = new StringBuffer();
		     	buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
		      buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
		      buffer.append("period: "+this.getPeriod()+"\r\n\r\n");
		      buffer.append("time\tMomentum\tclose\r\n\r\n");
		      
		      for(int i=0; i<valoriX.length && i<valoriY.length;i++){
		      	String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
		        String tempo=formato.formatValue(valoriX[i]);
		        String valClose=PrintDebugUtil.numberFormat.format(close[i]);
		        buffer.append(""+tempo+"\t"+valore+"\t"+valClose+"\r\n");
		      }
		      
		      PrintDebugUtil.copyToClipBoard(buffer);
          
          
        }
        catch (Exception e) {
          e.printStackTrace();
        }
			}
    }
    
	}
	


	public TechnicalIndicatorBuilder getBuilder() {
		return momentumBuilder;
	}
	
	

}

/*
 * Draws the bandwidth as one polyline on a chart, feeding the renderer from a BandWidthDataSource
 * that is rebuilt from the close prices on each refresh. The inner panel shows the value under the
 * cursor in the chart header. A scale annotation, once requested, follows the last value through
 * dataSourceChanged. The stampa and copia setters dump the series as a text table. The
 * four-argument constructor is the one that sets up the value panel.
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

/**
 * Bollinger BandWidth indicator.
 */
public class BandWidthIndicator extends TechnicalIndicator {
  IlvChartRenderer renderer;

  private int period = 20;
  private double coeff = 2;
  IlvDataIndicator[] indicators;
  BandWidthDataSource dataSource;
  /**
   * Used before attach; after attach, getPaintLineColor reads the renderer instead.
   */
  Color paintLineColor = BAND_WIDTH_COLOR;
  private IlvScaleAnnotation[] annotations;

  BandWidthBuilder bandWidthBuilder;
  private FramedChart framedChart;

  public BandWidthIndicator() {
  }
  public BandWidthIndicator( FramedChart framedChart, StockDataFramed stockDS,Font labelsFont,Color labelsColor){
	  this(stockDS, 20,2,labelsFont,labelsColor);
	  this.framedChart = framedChart;
	  // framedChart is set before the panel is built, because the panel's constructor passes it to
	  // its superclass.
	  setValuesDisplayer(new BandWidthDisplayPanel());
  }

  public int getPeriod(){
    return period;
  }
  public void setPeriod(int p){
    period = p;
    // The data source keeps its own copy, and refresh rebuilds its data set so the new period
    // takes effect.
    dataSource.period = period;
    notifyChange();
    refresh();
  }
  public double getCoeff(){
    return coeff;
  }
  public void setCoeff(double coeff){
      this.coeff = coeff;
      // As in setPeriod, the data source copy must change before refresh rebuilds the series.
      dataSource.coeff = coeff;
      notifyChange();
      refresh();
    }

  public void setPaintLineColor(Color color){
    paintLineColor = color;
    // The annotation label and the drawn line follow the new colour only once they exist; before
    // attach, only the field is set.
    if(annotations!=null){
       annotations[0].getLabelRenderer().setBackground(paintLineColor);
    }
    if(renderer!=null){
      renderer.setStyle(0, IlvStyle.createStroked(color));
    }

    notifyChange();
  }

  public Color getPaintLineColor(){
     if(renderer==null){
        return paintLineColor;
     }
     // Reads the stroke of style 0, so a style changed directly on the renderer is reported too.
     return renderer.getStyle(0).getStrokeColor();
  }

  public BandWidthIndicator( StockDataFramed stockDS,int period, double coeff,Font labelsFont,Color labelsColor) {
	super( stockDS,labelsFont,labelsColor);
    this.period = period;
    this.coeff = coeff;
    // The data source gets this indicator so that its data set can stop computing once the chart
    // is gone.
    dataSource = new BandWidthDataSource(period,coeff, this);
  }

  /**
   * Returns the name of the indicator.
   * @return String
   */
  public String getName() {
      return " BandWidth";
  }

  /**
   * Attaches this indicator to a specified chart.
   * @param chart The chart to attach this indicator to.
   */
  public void attach(IlvChart chart) {
    super.attach(chart);
    // A new renderer is made on each attach, stroked with the current line colour.
    renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(getPaintLineColor()));
    renderer.setDataSource(dataSource);
    indicators = new IlvDataIndicator[1];
    indicators[0] = new IlvDataIndicator(0, 0.0, null);
    // The dash array {4} draws four pixels and skips four, for a dashed red line at value 0.0 with
    // draw order 1.
    BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
                                         BasicStroke.JOIN_BEVEL, 10,
                                         new float[] {4}, 0);
    indicators[0].setStyle(new IlvStyle(stroke, Color.red));
    for (int i = 0; i < indicators.length; i++) {
      indicators[i].setDrawOrder(1);
      chart.addDecoration(indicators[i]);
    }
    // refresh installs the data set before the renderer joins the chart.
    refresh();
    chart.addRenderer(renderer);
  }

  /**
   * Detaches this indicator from a previously attached chart.
   */
  public void detach() {
    if(chart!=null){
    // The renderer and decorations are removed only while a chart is set. The renderer is dropped
    // either way, so the colour falls back to the field.
    chart.removeRenderer(renderer);
    for (int i = 0; i < indicators.length; i++)
      chart.removeDecoration(indicators[i]);
    }
    renderer = null;
    super.detach();
  }

  /**
   * Refreshes the indicator.
   */
  public void refresh() {
      // With no close data, the current data set is left in place.
      if(stockDS.getCloseDataSet()!=null){
    	  dataSource.setPriceDataSet(stockDS.getCloseDataSet());
    }
      
  }
  
  
  class BandWidthDisplayPanel extends ValuesDisplayer {

      private final int WIDTH_HOUR = 40;
      JLabel label;
      
      /**
       * The pattern allows up to four decimal digits.
       */
      private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
      private JLabel indicatorName;
      private Box box;

      public BandWidthDisplayPanel() {
    	  super(new BorderLayout(),BandWidthIndicator.this.framedChart);
          format.setUseMagnitudeSimbol(false);
          
          box =  Box.createHorizontalBox();
          
          setOpaque(false);
          
          createIcon(box, BandWidthIndicator.this);
          

          indicatorName = createLabel(BandWidthIndicator.this.getName() + ":");
          box.add( indicatorName);
          
          // Six-pixel gap between the name and the value; the value label is 40 pixels wide.
          box.add(Box.createHorizontalStrut( 6));
          
          label = new FixedLabel(WIDTH_HOUR,SwingConstants.LEFT,getLabelsFont(),StockColors.BAND_WIDTH_COLOR);
          box.add( label);

      }

      

      public void displayValue(IlvDisplayPoint dp) {
          if (dp==null) {
        	  label.setText("");
          } else {
        	  int idx = dp.getIndex();
        	  // Points past the end of the series are ignored, and the header's shown or hidden
        	  // state is then left unchanged as well.
        	  if (idx>=dataSource.getDataSet(0).getDataCount())
                  return;
              
              double value = dataSource.getDataSet(0).getYData(idx);
              label.setText(format.formatValue(value));
          }
          
          // The header box is added or removed on every call, following isShowHeader.
          if (BandWidthIndicator.this.isShowHeader()) {
      		add(box);
      	} else {
      		remove(box);
      	}
    }

      public void notifyChange() {
    	 indicatorName.setText( BandWidthIndicator.this.getName() + ":");
    	 label.setForeground(getPaintLineColor()); 
    	 indicatorName.setForeground(getLabelsColor());
      }

      public void clean() {
    	  label.setText("");
      }

      private JLabel  createLabel(String text) {
    	  JLabel label = new JLabel( text);
    	  label.setForeground( getLabelsColor());
    	  label.setFont(getLabelsFont());
          return label;
      }
      
      /**
       * Entries come as a colour followed by a text, first for the name and then for the value,
       * and end with an "NL" string.
       */
      public ArrayList getTooltipList(){
 	 		ArrayList tooltip= new ArrayList();
 	 		tooltip.add(getLabelsColor());
 	 		tooltip.add(indicatorName.getText()+" ");
 	 		tooltip.add(getPaintLineColor());
 	 		tooltip.add(label.getText());
 	    	tooltip.add("NL");
 	    	return tooltip;
 	 	}
    }
  
  

public IlvScaleAnnotation[] getLastValueAnnotations() {
    // Created once, lazily, with the line colour as its opaque background; later calls return the
    // same array.
    if(annotations== null){
      IlvScaleAnnotation bandWAnnotation = new IlvScaleAnnotation(0.0,null);
      IlvLabelRenderer labelRenderer = bandWAnnotation.getLabelRenderer();
      labelRenderer.setBackground(getPaintLineColor());
      labelRenderer.setOpaque(true);
      annotations = new IlvScaleAnnotation[]{bandWAnnotation};
  }
  return annotations;
}

 public void dataSourceChanged(DataSourceEvent event) {
     
	 IlvDataSet ds =dataSource.getDataSet(0);
    if(annotations!=null && 
  		  ds!= null &&
		  ds.getDataCount()>0){

    	  // The annotation tracks the last Y value and is set only when that value has changed.
    	  double newValue = ds.getYData(ds.getDataCount()-1);
    	  if(annotations[0].getValue()!=newValue){
    		  annotations[0].setValue(newValue);
    	  }
    }
}
 
public boolean isStampa() {
	// Always false, so the property works as a trigger: setting it true writes the data, and
	// setting it false does nothing.
	return false;
}
public void setStampa(boolean stampa) {
	 
	   if (stampa){
	      IlvDataSet closeDataSet = stockDS.getCloseDataSet();
	      if (chart != null && dataSource.getDataSet(0) != null) {
	    	  // The columns are the time of each point in the chart's print format, the bandwidth,
	    	  // and the close price at the same index.
	    	  double[] valoriY = dataSource.getDataSet(0).getData().getYValues();
			  double[] valoriX = dataSource.getDataSet(0).getData().getXValues();
			  double[] close = closeDataSet.getData().getYValues();
			  IlvScale scala = chart.getYScale(1);
			  if(scala==null){
				  scala = chart.getYScale(0);
			  }
			  LabelFormat formato =framedChart.getPrintFormat();
			  try{
					 StringBuffer buffer = new StringBuffer();
					 String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					 double frameSelected =framedChart.getFrameSelected();
					 
					 buffer.append(strumento+"\r\n\r\n");
					 buffer.append("Indicator: "+getName()+"\r\n\r\n");
					 buffer.append(		"period: "+getPeriod()+ "\r\n" );
					 buffer.append(  	"standard deviation : "+getCoeff()+"\r\n\r\n");
					 buffer.append(		"time      \tBandWidth      \tclose\r\n\r\n");
					 
					 // Rows stop at the shorter of the X and Y arrays, and close is read at the
					 // same index. Any exception, such as one from a shorter close array, is
					 // printed and nothing is written.
					 for(int i = 0;i<valoriX.length&&i<valoriY.length; i++){
						  String valore =PrintDebugUtil.numberFormat.format(valoriY[i]);
						  String tempo  = formato.formatValue((valoriX[i]));
						  String valClose = PrintDebugUtil.numberFormat.format(close[i]);
						  buffer.append("" +tempo +"\t"+valore+"        \t"+valClose+"\r\n");
					 }
					 // The table goes to a file keyed by the instrument symbol and the selected
					 // frame.
					 PrintDebugUtil.printFile(buffer,strumento,frameSelected);
				 }catch(Exception e){
					 e.printStackTrace();
				 }	    	  
	      }
	   }
}
public boolean isCopia() {
	// Same trigger pattern as isStampa.
	return false;
}
public void setCopia(boolean copia) {
	// Builds the same table as setStampa, but with single tabs and no padding, and copies it to
	// the clipboard instead of a file.
	if (copia){
	      IlvDataSet closeDataSet = stockDS.getCloseDataSet();
	      if (chart != null && dataSource.getDataSet(0) != null) {
	    	  double[] valoriY = dataSource.getDataSet(0).getData().getYValues();
			  double[] valoriX = dataSource.getDataSet(0).getData().getXValues();
			  double[] close = closeDataSet.getData().getYValues();
			  IlvScale scala = chart.getYScale(1);
			  if(scala==null){
				  scala = chart.getYScale(0);
			  }
			  LabelFormat formato =framedChart.getPrintFormat();
			  try{
					 StringBuffer buffer = new StringBuffer();
					 buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
					 buffer.append("Indicator: "+getName()+"\r\n\r\n");
					 buffer.append(		"period: "+getPeriod()+ "\r\n" );
					 buffer.append(  	"standard deviation : "+getCoeff()+"\r\n\r\n");
					 buffer.append(		"time\tBandWidth\tclose\r\n\r\n");
					 
					 for(int i = 0;i<valoriX.length&&i<valoriY.length; i++){
						  String valore =PrintDebugUtil.numberFormat.format(valoriY[i]);
						  String tempo  = formato.formatValue((valoriX[i]));
						  String valClose = PrintDebugUtil.numberFormat.format(close[i]);
						  buffer.append("" +tempo +"\t"+valore+"\t"+valClose+"\r\n");
					 }
					 PrintDebugUtil.copyToClipBoard(buffer);
				 }catch(Exception e){
					 e.printStackTrace();
				 }
	      }
	   }
}
    
  

}

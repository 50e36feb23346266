/*
 * Draws an on-balance-volume line on a chart from the stock data and shows its value under the
 * pointer in a header panel. The constructor builds the data source and the display panel. attach
 * creates the polyline renderer and a dashed red data indicator, calls refresh to load the stock
 * data into the data source, and only then adds the renderer; detach removes both again. The line
 * colour lives in paintLineColor while there is no renderer and in the renderer's first style once
 * there is one. The last-value scale annotation is built on first request and kept in step with
 * the last OBV point by dataSourceChanged, while setStampa and setCopia dump the series as text.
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

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class OnBalanceVolumeIndicator extends TechnicalIndicator {

	/**
	 * Null until attach and again after detach; getColor and setColor test it to decide where the
	 * colour is read and written.
	 */
	IlvSinglePolylineRenderer renderer;
	OnBalanceVolumeDataSource dataSource;

	private IlvStyle style;

	/**
	 * Colour given to the renderer when attach creates it, and returned by getColor while no
	 * renderer exists.
	 */
	Color paintLineColor = ON_BALANCE_VOLUME_COLOR;
	IlvDataIndicator[] indicators;
	
	/**
	 * Single-element array built on the first getLastValueAnnotations call; while it is null,
	 * setColor and dataSourceChanged leave it alone.
	 */
	private IlvScaleAnnotation[] annotations;
	
	private FramedChart framedChart;

	public OnBalanceVolumeIndicator() {
		super();
	}
	
	 /**
	  * Once attached, reports the stroke colour of renderer style 0 rather than the stored field,
	  * so a style changed directly on the renderer is also seen.
	  */
	 public Color getColor() 
		{
		 if (renderer==null)
			 return paintLineColor;
		 else
	        return renderer.getStyle(0).getStrokeColor(); 
			}
	    
	    /**
	     * Stores the colour first so that a later attach uses it, then recolours the annotation
	     * background and renderer style 0 where those exist, and finally calls notifyChange.
	     */
	    public void setColor(Color color) 
		{
	    	paintLineColor=color;
	    	if(annotations!=null) {
		    	annotations[0].getLabelRenderer().setBackground(color);
	    		
	    	}
	    	if (renderer != null)
	    	{	
	    		renderer.setStyle(0, IlvStyle.createStroked(color));
	    	}	
	    	notifyChange();
		}
	    
	
	public OnBalanceVolumeIndicator(FramedChart framedChart,StockDataFramed stockDS,
			Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		style = IlvStyle.createStroked(ON_BALANCE_VOLUME_COLOR);

		// Built before the values displayer, because the panel reads data set 0 of this data
		// source in displayValue.
		dataSource=new OnBalanceVolumeDataSource(chart, this);
		this.framedChart=framedChart;
		setValuesDisplayer(new OnBalanceVolumeDisplayPanel());
	}

	@Override
	public void attach(IlvChart chart) {
		super.attach(chart);

		// The renderer starts with paintLineColor, so a colour set before attaching carries over.
		renderer = new IlvSinglePolylineRenderer(
				IlvStyle.createStroked(paintLineColor));
		renderer.setDataSource(dataSource);
		
	    	indicators = new IlvDataIndicator[1];
	    	indicators[0] = new IlvDataIndicator(0, 0, null);
	        // Width 1 with a dash array of {4} and phase 0 draws 4-pixel dashes separated by
	        // 4-pixel gaps; 10 is the miter limit.
	        java.awt.BasicStroke stroke = new java.awt.BasicStroke(
	                1, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_BEVEL, 10, new float[] {4}, 0);

	    	indicators[0].setStyle(new IlvStyle(stroke, java.awt.Color.red));
	    
	    	for (int i = 0; i < indicators.length; i++) {
				chart.addDecoration(indicators[i]);}
	    	
		// refresh runs after the renderer is created, so its legend branch can see the renderer,
		// and before addRenderer, so the data source is loaded when the renderer joins the chart.
		refresh();
		chart.addRenderer(renderer);

		

	}

	@Override
	public void detach() 	{
		// Decorations and the renderer are removed only while a chart is set, but renderer is
		// cleared either way, so getColor falls back to paintLineColor.
		if (chart!=null) 
			{
			  chart.removeRenderer(renderer);
				for (int i = 0; i < indicators.length; i++) {
					chart.removeDecoration(indicators[i]);}
				indicators=null;
			}
		  renderer=null;
		super.detach();
	}

	@Override
	public void refresh() {
		// Reloads the stock data into the data source on every call, whether or not the indicator
		// is attached.
		dataSource.setPriceDataSet(stockDS, chart, style);
		if (renderer != null && (renderer.getChildCount() == 1) ){
			// Aggiunge una entry al legend solo la prima volta
			renderer.setStyles(new IlvStyle[] { style, style }); //il primo pero non e' visibile by default
			renderer.getChild(0).setVisibleInLegend(false); // Per far si che il primo non ci compaia
	        
		}
	}

	@Override
	public String getName() {
		return " OBV";
	}

	/**
	 * Header row made of the indicator icon, the " OBV:" caption and a value label, all in one
	 * horizontal box.
	 */
	class OnBalanceVolumeDisplayPanel extends ValuesDisplayer {

		private final int WIDTH_DATA = 60;

		JLabel valueLabel;

		/**
		 * The "##.####" pattern shows up to four decimals; the constructor turns off the magnitude
		 * symbol so values print in full.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(
				new DecimalFormat("##.####"));

		private JLabel interactorName;
		private Box box;

		public OnBalanceVolumeDisplayPanel() {

			super(new BorderLayout(), OnBalanceVolumeIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			this.box = Box.createHorizontalBox();
			this.setOpaque(false);
			this.createIcon(box, OnBalanceVolumeIndicator.this);

			this.interactorName = this.createLabel(" OBV:");
			box.add(interactorName);
			box.add(Box.createHorizontalStrut(6));
			valueLabel = new it.milevo.app.charting.application.util.FixedLabel(
					WIDTH_DATA,
					SwingConstants.LEFT, OnBalanceVolumeIndicator.this.getLabelsFont(),
					paintLineColor);
			box.add(valueLabel);
			box.add(Box.createHorizontalStrut(6));

		}

		@Override
		public void displayValue(IlvDisplayPoint dp) {
			// A null point blanks the value; for example, with 100 OBV points an index of 100
			// returns early, keeping the old text and skipping the header update below.
			if (dp == null) {
				valueLabel.setText(" ");
			} else {
				
				int idx = dp.getIndex();
				if (idx >= dataSource.getDataSet(0).getDataCount())
					return;
				double value = dataSource.getDataSet(0).getYData(idx);
				// Points holding IndicatorUtil.UNDEF_VALUE show a blank instead of a number.
				if (value == IndicatorUtil.UNDEF_VALUE.doubleValue()) {
					valueLabel.setText(" ");
				} else {
					valueLabel.setText(format.formatValue(value));
				}
			}
			// Adds or removes the box on each call, following isShowHeader.
			if (OnBalanceVolumeIndicator.this.isShowHeader())
				this.add(box);
			else
				this.remove(box);

		}

		@Override
		public void notifyChange() {
			interactorName.setForeground(OnBalanceVolumeIndicator.this.getLabelsColor());
			valueLabel.setForeground(OnBalanceVolumeIndicator.this.getColor());
			
		}

		public void clean() {
			valueLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(OnBalanceVolumeIndicator.this.getLabelsColor());
			label.setFont(OnBalanceVolumeIndicator.this.getLabelsFont());
			return label;
		}

		@Override
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();
			tooltip.add(OnBalanceVolumeIndicator.this.getLabelsColor());
			tooltip.add(interactorName.getText() + " ");
			tooltip.add(OnBalanceVolumeIndicator.this.getColor());
			tooltip.add(valueLabel.getText());
			tooltip.add("NL");
			return tooltip;
		}

	}

	@Override
	public IlvScaleAnnotation[] getLastValueAnnotations() {

		// Created once with value 0 and an opaque background in the current colour; later calls
		// return the same array, which setColor and dataSourceChanged then update.
		if (annotations == null) {
			IlvScaleAnnotation obvAnnotation=new IlvScaleAnnotation(0, null);
			IlvLabelRenderer labelRenderer = obvAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] {obvAnnotation};
		}
		return annotations;

	}
	
	@Override
	public void dataSourceChanged(DataSourceEvent event) {
		IlvDataSet obvDs = dataSource.getDataSet(0);
		// Copies the last OBV value into the annotation; with 5 points it reads index 4, and an
		// empty or missing data set leaves the annotation unchanged.
		if (annotations != null && obvDs != null && obvDs.getDataCount() > 0) {

			double newDiMinusValue = obvDs.getYData(obvDs
					.getDataCount() - 1);
			if (annotations[0].getValue() != newDiMinusValue)
				annotations[0].setValue(newDiMinusValue);
		}
	}
    /**
     * Always reports false, so setting the property to true works as a one-shot trigger for the
     * dump in setStampa.
     */
    public boolean isStampa() { return false; }
    /**
     * Writes the instrument symbol, the indicator name and a column header, then one tab-separated
     * row of time, OBV, volume and close per point; any exception is printed and the dump stops.
     */
    public void setStampa(boolean stampa) { 
    	
    	if (stampa)
    	{
    		
    		IlvDataSet obvDs = dataSource.getDataSet(0);
    		IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
    		IlvDataSet closeDataSet = stockDS.getCloseDataSet();
    	    if(chart!=null && obvDs !=null)
    	    {
    	    	double[] valoriY = obvDs.getData().getYValues();
    	    	double[] valoriX = obvDs.getData().getXValues();
    	    	double[] volume = volumeDataSet.getData().getYValues();
    	    	double[] close = closeDataSet.getData().getYValues();
    	        IlvScale scala=chart.getYScale(1);
    	        if (scala==null)
    	            scala=chart.getYScale(0);
    	        LabelFormat formato= framedChart.getPrintFormat();
    	        try{
    	            StringBuffer buffer=new StringBuffer();
    	            String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId( framedChart.instrumentId);
    	            
    	            double frameSelected = framedChart.getFrameSelected();
    	            buffer.append(strumento+"\r\n\r\n");
    	            buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
    	            buffer.append("time      \tOBV      \tvolume      \tclose"+"\r\n\r\n");

    	            
    	            // Stops at the shorter of the x and y arrays; volume and close use the same
    	            // index, so they need at least that many entries.
    	            for(int i=0; (i<valoriX.length) && ( i<valoriY.length);i++) {
    	                String valore= PrintDebugUtil.numberFormat.format(valoriY[i]);
    	                String tempo=formato.formatValue(valoriX[i]);
    	                String valVolume= PrintDebugUtil.numberFormat.format(volume[i]);
    	                String valClose= PrintDebugUtil.numberFormat.format(close[i]);
    	                buffer.append(""+tempo +"\t"+ valore+"        \t"+ valVolume+"        \t"+ valClose+"\r\n");

    	            }

    	            // The file is identified by the instrument symbol and the selected frame.
    	            PrintDebugUtil.printFile(buffer, strumento,frameSelected);

    	        }catch(Exception e) {e.printStackTrace(); } 
    	    }
    	    
    	    
    	    
    	    
    	}
    }
    
    public boolean isCopia() { return false; }
    /**
     * Same dump as setStampa, but with single tabs between columns, and the text goes to the
     * clipboard instead of a file.
     */
    public void setCopia(boolean copia) { 
    	
    	if (copia)
    	{
    		
    		IlvDataSet obvDs = dataSource.getDataSet(0);
    		IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
    		IlvDataSet closeDataSet = stockDS.getCloseDataSet();
    	    if(chart!=null && obvDs !=null)
    	    {
    	    	double[] valoriY = obvDs.getData().getYValues();
    	    	double[] valoriX = obvDs.getData().getXValues();
    	    	double[] volume = volumeDataSet.getData().getYValues();
    	    	double[] close = closeDataSet.getData().getYValues();
    	        IlvScale scala=chart.getYScale(1);
    	        if (scala==null)
    	            scala=chart.getYScale(0);
    	        LabelFormat formato= framedChart.getPrintFormat();
    	        try{
    	            StringBuffer buffer=new StringBuffer();
    	            buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId( framedChart.instrumentId)+"\r\n\r\n");
    	            buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
    	            buffer.append("time\tOBV\tvolume\tclose"+"\r\n\r\n");
   	              
    	            for(int i=0; (i<valoriX.length) && ( i<valoriY.length);i++) {
    	                String valore= PrintDebugUtil.numberFormat.format(valoriY[i]);
    	                String tempo=formato.formatValue(valoriX[i]);
    	                String valVolume= PrintDebugUtil.numberFormat.format(volume[i]);
    	                String valClose= PrintDebugUtil.numberFormat.format(close[i]);
    	                buffer.append(""+tempo +"\t"+ valore+"\t"+ valVolume+"\t"+ valClose+"\r\n");
    	            }
    	            PrintDebugUtil.copyToClipBoard(buffer);

    	        }catch(Exception e) {e.printStackTrace(); } 
    	    }
    	}
	}	
    }

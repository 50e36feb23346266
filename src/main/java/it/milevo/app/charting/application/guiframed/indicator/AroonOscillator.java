/*
 * Draws an Aroon oscillator as a single polyline over two shaded bands, one from the iper-sell
 * threshold up to 100 and one from -100 up to the iper-buy threshold, plus a dashed line at zero.
 * attach creates the renderer and the three decorations, then refresh feeds the stock's high and
 * low data sets into an AroonOscillatorDataSet that the renderer draws; detach undoes both.
 * Property setters update the live renderer or decorations when attached and then call
 * notifyChange so the header panel follows. A lazily built scale annotation tracks the last value
 * through dataSourceChanged, and the debug properties stampa and copia dump the series to a file
 * or the clipboard.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;
import ilog.views.util.java2d.IlvPattern;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class AroonOscillator extends TechnicalIndicator
{

	IlvChartRenderer renderer;
	AroonOscillatorDataSet aroonDataSet;
	IlvDataIndicator indicators[];
	/**
	 * Upper threshold; the top band spans from it to 100.
	 */
	int iperSellPeriod=70;
	/**
	 * Lower threshold; the bottom band spans from -100 to it.
	 */
	int iperBuyPeriod=-70;
	Color paintLineColor = AROON_OSCILLATOR_COLOR;
	protected Color intervalColor = RSI_PATTERN_COLOR;;
    /**
     * Fill pattern shared by both bands; setIntervalColor replaces it with one of the same pattern
     * style in the new color.
     */
    private IlvPattern ilvPattern = new IlvPattern(3, RSI_PATTERN_COLOR, null);
	/**
	 * Stays null until getLastValueAnnotations first runs, and setPaintLineColor and
	 * dataSourceChanged skip it while null.
	 */
	private IlvScaleAnnotation annotations[];
	private FramedChart framedChart;
	AroonOscillatorBuilder aroonOscillatorBuilder;
	
	public AroonOscillator(FramedChart framedChart,StockDataFramed stockDS, int period,Font labelsFont, Color labelsColor,AroonOscillatorBuilder aroonOscillatorBuilder)
	{
		super(stockDS,labelsFont,labelsColor);
		// The data set starts with no inputs; refresh supplies high and low once the indicator is
		// attached.
		aroonDataSet = new AroonOscillatorDataSet(null,period,this);
		this.framedChart = framedChart;
		// Must come after aroonDataSet and framedChart are set, because the panel constructor
		// reads both: it calls getName(), which asks the data set for the period, and it passes
		// framedChart to its superclass.
		setValuesDisplayer(new AroonOscillatorDisplayPanel());
		this.aroonOscillatorBuilder = aroonOscillatorBuilder;
	}
	
	/**
	 * Delegates to the builder given at construction; the panel created in the constructor is a
	 * separate displayer.
	 */
	public ValuesDisplayer getMultiValuesDisplayer(){
		return aroonOscillatorBuilder.getMultiValuesDisplayer();
	}
	
	
	public void attach(IlvChart chart)
	{
		super.attach(chart);
		IlvStyle style1 = IlvStyle.createStroked(paintLineColor);
		renderer = new IlvSinglePolylineRenderer(style1);
		// Decoration slots: 0 is the upper band, 1 the dashed zero line, 2 the lower band; the
		// threshold and color setters address them by these indexes.
		indicators = new IlvDataIndicator[3];
		indicators[0] = new IlvDataIndicator(0, new IlvDataInterval(iperSellPeriod, 100), null);
		Paint p = ilvPattern;
		indicators[0].setStyle(new IlvStyle(p));
		indicators[1] = new IlvDataIndicator(0, 0.0, null);
		BasicStroke stroke = new BasicStroke(1.f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL, 10.f, new float[] {4.0f}, 0.0f);
		indicators[1].setStyle(new IlvStyle(stroke, Color.red));
		indicators[2] = new IlvDataIndicator(0, new IlvDataInterval(-100, iperBuyPeriod), null);
		indicators[2].setStyle(new IlvStyle(p));
		for(int i=0;i<indicators.length;i++) 
		{
			chart.addDecoration(indicators[i]);
		}
		// renderer is already set here, so refresh does not return early, and the data set is
		// wired into the renderer before the renderer joins the chart.
		refresh();
		chart.addRenderer(renderer);
	}

	public void detach() 
	{
		// Renderer and decorations are removed only from a chart still present. renderer is
		// cleared either way, so afterwards refresh returns early and getHighlightedPoint returns
		// null until the next attach.
		if (chart != null) 
		{
			chart.removeRenderer(renderer);
			for(int i=0;i<indicators.length;i++) 
			{
				chart.removeDecoration(indicators[i]);
			}
		}
		renderer = null;
		super.detach();
	}

	public void refresh()
	{
		// Before attach or after detach there is no renderer to feed.
		if (renderer == null)
			return;
		IlvDataSet hids = stockDS.getHighDataSet();
		IlvDataSet lods = stockDS.getLowDataSet();
		IlvDataSet[] dataSets = null;
		// The oscillator needs both series; if either is missing, the inputs become null and the
		// renderer's data source is emptied.
		if ((hids != null) && (lods != null))
			dataSets = new IlvDataSet[]{hids, lods};
		
		aroonDataSet.refresh();
		aroonDataSet.setDataSets(dataSets);
		// The containsDataSet check keeps repeated refreshes from adding the same data set to the
		// renderer twice.
		if (dataSets == null)
			renderer.getDataSource().setDataSets(null);
		else if (!renderer.getDataSource().containsDataSet(aroonDataSet))
			renderer.getDataSource().addDataSet(aroonDataSet);
	}

	public String getName()
	{
		return " Aroon Oscillator("+getPeriod()+")";
	}

	public IlvDisplayPoint getHighlightedPoint(int dataIdx)
	{
		// Returns null while detached or while the data set has no input sets, so callers must
		// handle a missing point.
		return renderer != null && aroonDataSet.getDataSetCount() != 0 ? renderer.getDisplayPoint(aroonDataSet, dataIdx) : null;
	}
	
	public IlvDataSet getMainDataSet()
	{
		return aroonDataSet;
	}
	
	public void setPaintLineColor(Color color)
	{
		this.paintLineColor = color;
		if (annotations != null)
		{
			annotations[0].getLabelRenderer().setBackground(color);
		}
		if (renderer != null)
		{
			renderer.setStyle(0, IlvStyle.createStroked(color));
		}
		notifyChange();
	}

	/**
	 * When attached, the color is read back from the renderer's first style, so it reflects the
	 * drawn line rather than the stored field.
	 */
	public Color getPaintLineColor()
	{
		if (renderer == null)
			return paintLineColor;
		else
			return renderer.getStyle(0).getStrokeColor();
	}
	
	public void setPeriod(int p)
	{
		// The period lives in the data set; refresh reapplies the inputs, and notifyChange updates
		// the header name, which includes the period.
		aroonDataSet.setPeriod(p);
		refresh();
		notifyChange();
	}
	
	public int getPeriod()
	{
		return aroonDataSet.getPeriod();
	}

	public int getIperSellPeriod()
	{
		return iperSellPeriod;
	}

	public void setIperSellPeriod(int p)
	{
		this.iperSellPeriod = p;
		// Moves the top band live: with p = 80 the shaded area becomes 80 to 100. Before attach
		// only the field changes, and attach uses it later.
		if(indicators != null && indicators.length>0 && indicators[0] != null)
		{
			indicators[0].setRange(new IlvDataInterval(p, 100));
		}
		refresh();
		notifyChange();
	}

	public int getIperBuyPeriod()
	{
		return iperBuyPeriod;
	}

	public void setIperBuyPeriod(int p)
	{
		this.iperBuyPeriod = p;
		// Likewise for the bottom band: with p = -80 it spans -100 to -80.
		if(indicators != null && indicators.length>0 && indicators[2] != null)
		{
			indicators[2].setRange(new IlvDataInterval(-100, p));
		}
		refresh();
		notifyChange();
	}
	
	public Color getIntervalColor()
	{
		return intervalColor;	
	}
	
	public void setIntervalColor(Color color)
	{
		this.intervalColor=color;
        // Both bands get the new pattern; the dashed zero line keeps its own red stroke.
        this.ilvPattern = new IlvPattern(3, color, null);
		if (indicators != null) 
		{
			indicators[0].setStyle(new IlvStyle(ilvPattern));
			indicators[2].setStyle(new IlvStyle(ilvPattern));
		}
		notifyChange();
	}
	
	/**
	 * Built once, at value 0, with an opaque background in the current line color, and the same
	 * array is returned afterwards; dataSourceChanged moves its value.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations()
	{
		if (annotations == null)
		{
			IlvScaleAnnotation aAnnotation = new IlvScaleAnnotation(0, null);
			IlvLabelRenderer labelRenderer = aAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { aAnnotation };
		}
		return annotations;
	}
	
    /**
     * Moves the annotation to the latest oscillator value: with 5 points it reads index 4. Does
     * nothing before the annotations exist or while the data set is empty, and an equal value is
     * not set again.
     */
    public void dataSourceChanged (DataSourceEvent event)
    {
		if (this.annotations != null)
		{
			if (aroonDataSet != null)
			{	
				final int count = aroonDataSet.getDataCount();
				if (count > 0)
				{
					final int position = count -1;
					final double newValue = aroonDataSet.getYData(position);
					if (annotations[0].getValue() != newValue)
						annotations[0].setValue(newValue);
				}
			}
		}
    }
    
	/**
	 * Header panel showing the indicator's icon, its name with period, and the oscillator value at
	 * the highlighted point.
	 */
	class AroonOscillatorDisplayPanel extends ValuesDisplayer{
		private final int WIDTH_HOUR = 60;
		
		JLabel aroonOscillatorLabel;
		/**
		 * Up to three decimals, without magnitude symbols.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.###"));
		private JLabel indicatorName;
		private Box box;
		
    	public AroonOscillatorDisplayPanel(){
    		super(true,new GridLayout(0,1,0,0),AroonOscillator.this.framedChart);	
			format.setUseMagnitudeSimbol(false);
    		box = Box.createHorizontalBox(); 
			
			setOpaque(false);
    		
        	createIcon(box,AroonOscillator.this);    
        	indicatorName = createLabel(getName()+":");
        	box.add(indicatorName);
        	box.add(Box.createHorizontalStrut(6));
        	aroonOscillatorLabel = new FixedLabel(WIDTH_HOUR, FixedLabel.LEFT, getLabelsFont(), paintLineColor);
        	box.add(aroonOscillatorLabel);
    	}
    	
    	/**
    	 * A null point clears the value. An index past the end of the data returns at once and
    	 * leaves the header box as it was; otherwise the box is added or removed on every call
    	 * according to isShowHeader().
    	 */
    	public void displayValue(IlvDisplayPoint dp) {
    		if (dp == null)
    			clean();
    		else{
                int idx = dp.getIndex();
                if (idx >= aroonDataSet.getDataCount())
                	return;
                
    			double value = aroonDataSet.getYData(idx);
    			aroonOscillatorLabel.setText(format.formatValue(value));
    		}
    		
    		if (isShowHeader()) 
    			add(box);
    		else
    			remove(box);
    		
    	}
    	

    	/**
    	 * Resets the name text, since the period may have changed, and recolors the value with the
    	 * current line color and the name with the label color.
    	 */
    	public void notifyChange() { 
    		indicatorName.setText(getName()+":");

    		aroonOscillatorLabel.setForeground(getPaintLineColor());
  
			indicatorName.setForeground(getLabelsColor());


        }

    	public void clean(){
    		aroonOscillatorLabel.setText("");
    	}
    	
		private JLabel createLabel(String text) {
        	JLabel label = new JLabel(text);
        	label.setForeground(getLabelsColor());
            label.setFont(getLabelsFont());
            return label;
        }
    	
		/**
		 * Entries alternate a color and the text drawn in it, first the name and then the value,
		 * and the list ends with an "NL" string.
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip = new ArrayList();

			tooltip.add(getLabelsColor());
			tooltip.add(indicatorName.getText()+" ");


			tooltip.add(getPaintLineColor());
			tooltip.add(aroonOscillatorLabel.getText());
			tooltip.add("NL");

			return tooltip;
		}
    	
    }
    
    //START DEBUG 
    public boolean isStampa() {
    	// Always false; only setStampa(true) does anything.
    	return false;
    }
    /**
     * Builds a tab-separated table, headed by symbol, indicator name and period, with one row per
     * point giving time, oscillator value, high and low. It then passes the table to
     * PrintDebugUtil.printFile with the symbol and selected frame. Does nothing unless a chart is
     * present, and any exception is printed and swallowed.
     */
    public void setStampa(boolean stampa){
    	if (stampa) {
    		IlvDataSet highDataSet = stockDS.getHighDataSet();
    		IlvDataSet lowDataSet = stockDS.getLowDataSet();
			if(chart!=null && aroonDataSet != null)
	    	{
				double[] valoriY = aroonDataSet.getData().getYValues();
				double[] valoriX = aroonDataSet.getData().getXValues();
				double[] high = highDataSet.getData().getYValues();
				double[] low = lowDataSet.getData().getYValues();
	    		IlvScale scala = chart.getYScale(1);
	    		if (scala == null) scala = chart.getYScale(0);
	    		LabelFormat formato = framedChart.getPrintFormat();
	    		
	    		try {
	    			StringBuffer buffer = new StringBuffer();
	        		String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
	        		double frameSelected = framedChart.getFrameSelected();
					buffer.append(strumento+"\r\n\r\n");
					buffer.append("Indicator: "+ getName()+"\r\n\r\n");
					buffer.append("period: "+getPeriod()+"\r\n\r\n");
	    			buffer.append("time      \tAroon O.      \thigh      \tlow\r\n\r\n");
	    			// Rows stop at the shorter of the oscillator's X and Y arrays; high and low
	    			// are read at the same index i.
	    			for (int i=0; i< valoriX.length && i < valoriY.length; i ++) {
						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
						String valLow = PrintDebugUtil.numberFormat.format(low[i]);
						buffer.append(""+tempo+"\t"+valore+"        \t"+valHigh + "        \t"+valLow+"\r\n");
					}
	    			PrintDebugUtil.printFile(buffer,strumento,frameSelected);
	    		}catch (Exception e) {
					e.printStackTrace();
				}
	    	}
    	}
    }
    
    public boolean isCopia() {
    	return false;
    }
    
    /**
     * Builds the same table as setStampa, with plain tab-separated header and columns, and copies
     * it to the clipboard instead of writing a file.
     */
    public void setCopia(boolean copia){
    	if (copia) {
    		IlvDataSet highDataSet = stockDS.getHighDataSet();
    		IlvDataSet lowDataSet = stockDS.getLowDataSet();
			if(chart!=null && aroonDataSet != null)
	    	{
				double[] valoriY = aroonDataSet.getData().getYValues();
				double[] valoriX = aroonDataSet.getData().getXValues();
				double[] high = highDataSet.getData().getYValues();
				double[] low = lowDataSet.getData().getYValues();
	    		IlvScale scala = chart.getYScale(1);
	    		if (scala == null) scala = chart.getYScale(0);
	    		LabelFormat formato = framedChart.getPrintFormat();
	    		
	    		try {
	    			StringBuffer buffer = new StringBuffer();
	        		String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					buffer.append(strumento+"\r\n\r\n");
					buffer.append("Indicator: "+ getName()+"\r\n\r\n");
					buffer.append("period: "+getPeriod()+"\r\n\r\n");
	    			buffer.append("time\tAroon Oscillator\thigh\tlow\r\n\r\n");
	    			for (int i=0; i< valoriX.length && i < valoriY.length; i ++) {
						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
						String valLow = PrintDebugUtil.numberFormat.format(low[i]);
						buffer.append(""+tempo+"\t"+valore+"\t"+valHigh + "\t"+valLow+"\r\n");
					}
	    			PrintDebugUtil.copyToClipBoard(buffer);    			
	    		}catch (Exception e) {
					e.printStackTrace();
				}
	    	}
    	}
    }

	//END DEBUG
	
	public TechnicalIndicatorBuilder getBuilder() {
		// Returns the builder passed to the constructor.
		return aroonOscillatorBuilder;
	}	
}

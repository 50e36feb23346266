/*
 * Draws the accumulation/distribution line as a single polyline, with a dashed marker at zero, a
 * header panel showing the value under the cursor and a scale annotation that follows the last
 * value. The constructor builds the data source and the panel; attach creates the renderer and
 * marker and fills them through refresh, and detach removes them again. Color changes flow from
 * setColor to the renderer, the annotation and listeners. Two trigger properties export the
 * indicator and price values as tab-separated text, to a file or to the clipboard.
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

public class AccumulationDistibutionIndicator extends TechnicalIndicator
{

    IlvSinglePolylineRenderer                   renderer;
    
    //The datasource containing the indicator data
    AccumulationDistibutionDataSource      dataSource;
        
    private IlvStyle                            style;

    /**
     * Current line color; attach builds the renderer with it, and getColor returns it while the
     * indicator is detached.
     */
    Color paintLineColor = AD_LINE_COLOR;

    IlvDataIndicator[]                          indicators; 
    
    private IlvScaleAnnotation[]                annotations;

    private FramedChart                         framedChart;
    

    
    /**
     * Leaves the data source, style and panel unset; refresh dereferences dataSource, which only
     * the four-argument constructor creates.
     */
    public AccumulationDistibutionIndicator()
    {	
    }	
    
    /**
     * Once attached, the color is read back from the renderer's first style, so it matches what is
     * drawn.
     */
    public Color getColor() {
        if (renderer == null)
            return paintLineColor;
        return renderer.getStyle(0).getStrokeColor();
    }
    /**
     * Stores the color first so a later attach uses it, then recolors the annotation label
     * background and the renderer stroke when they exist, and finally calls notifyChange.
     */
    public void setColor(Color color) {
        paintLineColor = color;
        if (annotations != null )
     	   annotations[0].getLabelRenderer().setBackground(color);
        if (renderer != null)
        	renderer.setStyle(0, IlvStyle.createStroked(color));
        
        notifyChange();       
    }
    
    public AccumulationDistibutionIndicator(FramedChart frame, StockDataFramed stockDS,Font labelsFont,Color labelsColor)
    {
    	super(stockDS,labelsFont,labelsColor);
    	
        this.style = IlvStyle.createStroked(AD_LINE_COLOR);
        this.dataSource = new AccumulationDistibutionDataSource(chart, this);
        
        this.framedChart = frame;
        // The panel is an inner class, so it reads the frame, the labels font and the colors from
        // this indicator.
        setValuesDisplayer(new AccumulationDistibutionDisplayPanel());
    }
    
    public void attach(IlvChart chart)
    {	
        super.attach(chart);
        
        // The renderer takes the current line color, so a color set before attaching is kept.
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
        renderer.setDataSource(dataSource);

        
        indicators = new IlvDataIndicator[1];
        // Marker at value 0.0 on axis index 0, drawn with the dashed red stroke below: width 1 and
        // a dash array of {4}, so 4-unit dashes alternate with 4-unit gaps.
        indicators[0] = new IlvDataIndicator(0, 0.0, null);
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10,new float[]{4}, 0);
        indicators[0].setStyle(new IlvStyle(stroke, Color.red));

        for (int i = 0; i < indicators.length; i++)
        	chart.addDecoration(indicators[i]);

        // refresh must follow setDataSource: it fills the data source, and its style step runs
        // only once the renderer has exactly one child.
        refresh();
        chart.addRenderer(renderer);
    }
    
    
    public void detach()
    {
        // The renderer and decorations are removed only from a chart that is still set; the
        // renderer reference is dropped either way.
        if (chart != null)
        {
            chart.removeRenderer(renderer);
            for (int i = 0; i < indicators.length; i++)
                chart.removeDecoration(indicators[i]);
            indicators = null;
        }
            
       
        renderer = null;
        super.detach();
    }
    
    /**
     * Rebuilds the data set from the current stock source on every call. When the renderer has one
     * child, it applies the constructor's style field, the default line color, as a two-entry
     * style array and hides that child from the legend.
     */
    public void refresh()
    {
        dataSource.setPriceDataSet(stockDS, chart, style);
        if (renderer != null && renderer.getChildCount() == 1)
        {
            renderer.setStyles(new IlvStyle[]{style, style});
            renderer.getChild(0).setVisibleInLegend(false);
        }
    }

    public String getName()
    {
        return " ADL";
    }

    /**
     * Header panel for the chart frame: an icon, the " ADL:" label and a fixed-width value label
     * in one horizontal box, which displayValue adds or removes according to isShowHeader.
     */
    class AccumulationDistibutionDisplayPanel extends ValuesDisplayer
    {
        private final int WIDTH_DATA = 60;
        JLabel 								valueLabel;

        /**
         * The pattern prints at most four decimal places; the magnitude-symbol option is switched
         * on in the constructor.
         */
        private EnhancedNumberFormat        format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel                      interactorName;

        private Box box ;
        
        public AccumulationDistibutionDisplayPanel()
        {
        	super(new BorderLayout(0, 0),AccumulationDistibutionIndicator.this.framedChart);
        	format.setUseMagnitudeSimbol(true);
            box = Box.createHorizontalBox();
            setOpaque(false);
            createIcon(box,AccumulationDistibutionIndicator.this);
            
            interactorName = createLabel(" ADL:");
            box.add(interactorName);
            box.add(Box.createHorizontalStrut(6));
            
            valueLabel = new FixedLabel(WIDTH_DATA, SwingConstants.LEFT, getLabelsFont(), paintLineColor);
            box.add(valueLabel);
            box.add(Box.createHorizontalStrut(6));


        }
        
        /**
         * A null point blanks the value; otherwise the Y value at the point's index is shown, and
         * UNDEF_VALUE is shown as blank too. For example, index 10 with a data count of 10 is out
         * of range and returns before the header is added or removed.
         */
        public void displayValue(IlvDisplayPoint dp) {

            if (dp == null) {  
            	valueLabel.setText(" ");                
 
            }
            else {            
                int idx = dp.getIndex();
                if (idx >= dataSource.getDataSet(0).getDataCount())
                    return;
                double value = dataSource.getDataSet(0).getYData(idx);       
                
                	if( value == IndicatorUtil.UNDEF_VALUE )
                		valueLabel.setText(" ");
                	else
                		valueLabel.setText(format.formatValue(value));               

            }
            if (isShowHeader()) {
            	add(box);
            } else {
            	remove(box);
            }
        }

        
        public void notifyChange()
        {
            interactorName.setForeground(getLabelsColor());
            valueLabel.setForeground(getColor());
        }
        
        public void clean() {
            valueLabel.setText("");
        }
        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(getLabelsColor());
            label.setFont(getLabelsFont());
            return label;
        }
        
        /**
         * Returns alternating color and text entries: label color, label text, line color, value
         * text, then the "NL" marker string.
         */
        public ArrayList getTooltipList(){
        	ArrayList tooltip = new ArrayList();
        	tooltip.add(getLabelsColor());
        	tooltip.add(interactorName.getText() + " ");
        	tooltip.add(getColor());
           	tooltip.add(valueLabel.getText());
           	tooltip.add("NL");
            return tooltip;
        }

  
    } 
    
    /**
     * Built on the first call with one annotation whose opaque label background takes the current
     * line color; later calls return the same array.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations()
    {
        if (annotations == null)
        {
            IlvScaleAnnotation anno = new IlvScaleAnnotation(0, null);
            IlvLabelRenderer lrenderer = anno.getLabelRenderer();
     	   lrenderer.setBackground(getColor());
     	   lrenderer.setOpaque(true);
     	   annotations = new IlvScaleAnnotation[]{anno};
        }
        return annotations;
    }
    
    /**
     * Moves the annotation to the last Y value of the data set, but only when annotations exist,
     * the set is not empty and the value differs. For example, with 250 points the annotation
     * takes the value at index 249.
     */
    public void dataSourceChanged(DataSourceEvent ev)
    {
        IlvDataSet set = dataSource.getDataSet(0);

        if (annotations != null && set != null && set.getDataCount() > 0) {

            double obtain = set.getYData(set.getDataCount() - 1);
            if (annotations[0].getValue() != obtain)
            	annotations[0].setValue(obtain);
        }   
    }
    
    /**
     * Always reports false, so the property works as a trigger: only setting it to true has any
     * effect.
     */
    public boolean isStampa() { 
       return false; 
    } 
    /**
     * Setting true builds a text report and writes it through PrintDebugUtil.printFile with the
     * instrument symbol and the selected frame; setting false does nothing.
     */
    public void setStampa(boolean stampa) {
    	if( stampa )
    	{   
     	   IlvDataSet set = dataSource.getDataSet(0);
     	   IlvDataSet volumeDataSet = this.stockDS.getVolumeDataSet();        
     	   IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
     	   IlvDataSet highDataSet = this.stockDS.getHighDataSet();
     	   IlvDataSet lowDataSet = this.stockDS.getLowDataSet(); 
     	   
    		if( chart != null && set != null )
    		{
    			// The same index i is used for the ADL series and the price series, so each row
    			// pairs the indicator value with the volume, close, high and low at that index.
    			double valoriY[] = set.getData().getYValues();
    			double valoriX [] = set.getData().getXValues();
    			
        		double volume[] = volumeDataSet.getData().getYValues();
        		double close[] = closeDataSet.getData().getYValues();
        		double max[] = highDataSet.getData().getYValues();
        		double min[] = lowDataSet.getData().getYValues();
        		
        		IlvScale scala = chart.getYScale(1);
    			if( scala == null )
    				scala = chart.getYScale(0);
    			
    			LabelFormat formato = framedChart.getPrintFormat();
    			try
    			{
    				StringBuffer buffer = new StringBuffer();
    				String strumento = null;
    				strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
    				double frameSelected = framedChart.getFrameSelected();
     				// The report starts with the instrument symbol, then the indicator name, then
     				// the column headings, each followed by a blank line.
     				buffer.append(strumento +"\r\n" + "\r\n");
    				buffer.append("Indicator: " + getName() + "\r\n" + "\r\n");
    				buffer.append("time      " + "\t" +  "ADL"  + "      " + "\t"  + "volume      " + "\t"  + "close      " + "\t"  + "high" + "      " + "\t"  + "low"+ "\r\n" + "\r\n");
					// Rows stop at the shorter of the X and Y arrays of the ADL data set.
					for( int i = 0 ; i < valoriX.length && i < valoriY.length ; ++i )
					{ 
  				  		String valore = PrintDebugUtil.numberFormat.format( valoriY[i] );
   				  		String tempo = formato.formatValue(valoriX[i]);
   				  		
   				  		String valVolume = PrintDebugUtil.numberFormat.format( volume[i] );
   				  		String valClose = PrintDebugUtil.numberFormat.format( close[i] );
   				  		String valMax = PrintDebugUtil.numberFormat.format( max[i] );
   				  		String valMin = PrintDebugUtil.numberFormat.format( min[i] );
   				  		
   				  		buffer.append( ""+tempo+ "\t" +  valore + "        " + "\t" +  valVolume + "        " + "\t" +  valClose + "        " + "\t" + valMax+ "        " + "\t" + valMin + "\r\n");
					}
    				PrintDebugUtil.printFile( buffer , strumento ,  frameSelected );
    			}
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    			}
    		}
    	}   
    }
    
    
    
    
    
    /**
     * Same trigger pattern as stampa: the getter always returns false.
     */
    public boolean isCopia() { 
       return false; 
    } 
    /**
     * Builds the same rows as setStampa, with single tabs and no padding, and puts the text on the
     * clipboard instead of in a file.
     */
    public void setCopia(boolean copia) {
    	if( copia )
    	{   
     	   IlvDataSet set = dataSource.getDataSet(0);
     	   IlvDataSet volumeDataSet = this.stockDS.getVolumeDataSet();        
     	   IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
     	   IlvDataSet highDataSet = this.stockDS.getHighDataSet();
     	   IlvDataSet lowDataSet = this.stockDS.getLowDataSet(); 
     	   
    		if( chart != null && set != null )
    		{
    			double valoriY[] = set.getData().getYValues();
    			double valoriX [] = set.getData().getXValues();
    			
        		double volume[] = volumeDataSet.getData().getYValues();
        		double close[] = closeDataSet.getData().getYValues();
        		double max[] = highDataSet.getData().getYValues();
        		double min[] = lowDataSet.getData().getYValues();
        		
        		IlvScale scala = chart.getYScale(1);
    			if( scala == null )
    				scala = chart.getYScale(0);
    			
    			LabelFormat formato = framedChart.getPrintFormat();
    			try
    			{
    				StringBuffer buffer = new StringBuffer();
   				
    				buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n" + "\r\n");

    				buffer.append("Indicator: " + getName() + "\r\n" + "\r\n");
    				buffer.append("time" + "\t" +  "ADL"  + "\t" + "volume" + "\t" + "close" + "\t"  + "high" + "\t" + "low" + "\r\n" + "\r\n");
					for( int i = 0 ; i < valoriX.length && i < valoriY.length ; ++i )
					{ 
  				  		String valore = PrintDebugUtil.numberFormat.format( valoriY[i] );
   				  		String tempo = formato.formatValue(valoriX[i]);
   				  		
   				  		String valVolume = PrintDebugUtil.numberFormat.format( volume[i] );
   				  		String valClose = PrintDebugUtil.numberFormat.format( close[i] );
   				  		String valMax = PrintDebugUtil.numberFormat.format( max[i] );
   				  		String valMin = PrintDebugUtil.numberFormat.format( min[i] );		
   				  		
   				  		buffer.append( ""+tempo+"\t"+valore+ "\t" + valVolume + "\t" + valClose + "\t" + valMax + "\t" + valMin + "\r\n");
					}
						PrintDebugUtil.copyToClipBoard(buffer);
    			}
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    			}
    		}
    	}   
    }
}

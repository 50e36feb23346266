/*
 * Draws a Chande Trendscore line that a ChandeTrendscoreDataSet computes from the stock's close
 * data set, using one polyline renderer and one dashed data-indicator decoration that attach adds
 * to the chart and detach removes. refresh rebinds the computed data set to the current close
 * series and, while a renderer exists, hands it to the renderer once. The colour and period
 * setters update the renderer and annotation, refresh, then notify. An inner panel shows the value
 * at a highlighted point, and a lazily built scale annotation follows the last value on each
 * data-source change. setStampa and setCopia export rows of time, value and close to a file or to
 * the clipboard.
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

/**
 * Chande Trendscore Indicator.
 *  
 */
public class ChandeTrendscoreIndicator extends TechnicalIndicator {

    /**
     * Null before attach and after detach; getHighlightedPoint, setPaintLineColor,
     * getPaintLineColor and refresh all check for this.
     */
    IlvChartRenderer renderer;
    
    /**
     * Holds the one dashed red decoration that attach adds to the chart and detach removes.
     */
    IlvDataIndicator[] indicators;

    ChandeTrendscoreDataSet chandeTrendscoreDataSet;
   
    /**
     * Colour used while no renderer exists and to style the renderer when attach creates it.
     */
    Color paintLineColor = CHANDE_TRENDSCORE_COLOR;
    
    /**
     * Built on the first call to getLastValueAnnotations; until then setPaintLineColor and
     * dataSourceChanged leave it alone.
     */
    private IlvScaleAnnotation[] annotations;

	ChandeTrendscoreBuilder chandeTrendscoreBuilder;
    
    private FramedChart framedChart;
    
	/**
     * Costruisce un'istanza dell'indicatore Chande Trendscore, calcolato
     * sui prezzi di chiusura.
     * @param stockDS un {@link StockDataFramed} dataset contenente i dati di mercato
     * @param period periodo di riferimento per il calcolo
     *
     */
	public ChandeTrendscoreIndicator(FramedChart framedChart,
    		StockDataFramed stockDS, 
    		int period, Font labelsFont, Color labelsColor, ChandeTrendscoreBuilder chandeTrendscoreBuilder) {
        super(stockDS,labelsFont,labelsColor);        
        // Must exist before the values displayer, because the panel's constructor calls getName,
        // which reads this data set's period. Passing this lets the data set return null while the
        // indicator has no chart.
        chandeTrendscoreDataSet = new ChandeTrendscoreDataSet(period,this);
        // Must be set before the panel is built, since the panel constructor passes this field to
        // its superclass.
        this.framedChart=framedChart;
        setValuesDisplayer(new ChandeTrendscoreDisplayPanel());
        this.chandeTrendscoreBuilder=chandeTrendscoreBuilder;
    }
    
    /**
	 * @return il displayer condiviso del builder
	 */
	public ValuesDisplayer getMultiValuesDisplayer() {
		return chandeTrendscoreBuilder.getMultiValuesDisplayer();
	}

    /**
     * Imposta il colore della linea dell'indicatore.
     *
     * @param color il colore scelto per la linea
     */
    public void setPaintLineColor(Color color) {
        
    	// Stored even without a renderer, so the colour survives until attach builds one.
    	paintLineColor = color;
        if (annotations!=null)
        	annotations[0].getLabelRenderer().setBackground(color);
        	
        if (renderer != null) {
            // Style index 0 is the renderer's single polyline; getPaintLineColor reads it back
            // from here once attached.
            renderer.setStyle(0, IlvStyle.createStroked(color));
        }
        // refresh rebinds the data before the displayers are notified.
        refresh();
        notifyChange();
    }

    /**
     * Restituisce il colore della linea dell'indicatore.
     *
     * @return il colore della linea
     */
    public Color getPaintLineColor() {
        if (renderer == null) {
            return paintLineColor;
        }        
                
        // Once attached, the renderer's stroke colour is the source of truth; setPaintLineColor
        // keeps it in step with the field.
        return renderer.getStyle(0).getStrokeColor();
    }
    
	/**
	 * Imposta il periodo di calcolo in termini di quantità
	 * di sottoperiodi passati.
	 * 
	 * @param period
	 *            periodo di calcolo
	 */
    public void setPeriod(int period) {
        // A new period also defeats the data set's cached result, which compares the last period,
        // and refresh clears that cache outright.
        chandeTrendscoreDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }

    /**
     * Restituisce il periodo di calcolo in termini di quantità
     * di sottoperiodi passati.
     * 
     * @return il periodo di calcolo
     */
    public int getPeriod() {
        return chandeTrendscoreDataSet.getPeriod();
    }

    public void attach(IlvChart chart) {
        super.attach(chart);
        // The renderer is created with the current line colour, so a colour chosen before attach
        // is kept.
        renderer = new IlvSinglePolylineRenderer(
            IlvStyle.createStroked(paintLineColor)
            );
        indicators = new IlvDataIndicator[1];
        
        indicators[0] = new IlvDataIndicator(0 , 0 , null);
        
        // One-pixel dashed stroke with dashes and gaps of length 4, butt caps, bevel joins and a
        // miter limit of 10.
        final BasicStroke stroke =
        		new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
        		10, new float[] {4}, 0);
        
        indicators[0].setStyle(new IlvStyle(stroke, Color.red));
        
        for (int i = 0; i < indicators.length; i++) {
        	chart.addDecoration(indicators[i]);
        }
  
        // refresh runs while the renderer's data source is still empty, so it adds the computed
        // data set exactly once, unless there is no close data.
        refresh();
        
        chart.addRenderer(renderer);
    }

    public void detach() {
        // Does nothing before attach, and super.detach is still called at the end.
        if (chart != null) {
            chart.removeRenderer(renderer);
         
            for (int i = 0; i < indicators.length; i++) {
            	chart.removeDecoration(indicators[i]);
            }
            
            // Clearing the data source releases the computed data set before the renderer
            // reference is dropped.
            renderer.getDataSource().setDataSets (null);
            renderer = null;    
            // With both null, later colour changes and highlight queries skip the renderer.
            indicators = null;
        }
        super.detach();
    }

    public void refresh() {
        // With no close data, both the computed set and the renderer are emptied, so nothing is
        // drawn.
        final IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        if (closeDataSet == null) {
        	chandeTrendscoreDataSet.setDataSets(null);
            if (renderer != null) {
                renderer.getDataSource().setDataSets(null);
            }
        } else {
        	// Clears the data set's cached result and inputs before the close series is installed
        	// again.
        	chandeTrendscoreDataSet.refresh();
            chandeTrendscoreDataSet.setDataSets(new IlvDataSet[] { closeDataSet });
            if (renderer != null && 
            	renderer.getDataSource().getDataSetCount() == 0) {
            	renderer.getDataSource().addDataSet(chandeTrendscoreDataSet);
            }                
        }
    }
    
    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Returns null until attach has built a renderer.
        return renderer == null ? null : renderer.getDisplayPoint(chandeTrendscoreDataSet,dataIdx);
    }
  
    public String getName() {
        // For period 10 this gives " Chande Trendscore(10) " with spaces at both ends; the panel
        // appends a colon.
        return " Chande Trendscore(" + chandeTrendscoreDataSet.getPeriod() + ") ";
    }

    public IlvDataSet getMainDataSet() {
        return chandeTrendscoreDataSet;
    }    
       
    /**
     * Lays out a horizontal box holding an icon, the indicator name, a 6-pixel gap and a
     * fixed-width value label.
     */
    class ChandeTrendscoreDisplayPanel extends ValuesDisplayer {
        private final int WIDTH_HOUR=80;
        JLabel chandeTrendscoreLabel;
    	/**
    	 * The pattern allows at most four fraction digits.
    	 */
    	private EnhancedNumberFormat format = new EnhancedNumberFormat (new DecimalFormat("##.####"));
    	private JLabel indicatorName;
        private Box box;

        public ChandeTrendscoreDisplayPanel() {
    		super(true,new BorderLayout(),ChandeTrendscoreIndicator.this.framedChart);
    		format.setUseMagnitudeSimbol(false);
    		box=Box.createHorizontalBox();
    		setOpaque(false);
    		createIcon(box, ChandeTrendscoreIndicator.this);// icona per mostrare l'etichetta dell'indicatore
    		indicatorName=createLabel(ChandeTrendscoreIndicator.this.getName()+":");
    		box.add(indicatorName);
    		box.add(Box.createHorizontalStrut(6));
    		// The value label starts in the line colour read at construction time; notifyChange
    		// later resyncs it with getPaintLineColor.
    		chandeTrendscoreLabel = new FixedLabel(WIDTH_HOUR,SwingConstants.LEFT,ChandeTrendscoreIndicator.this.getLabelsFont(),ChandeTrendscoreIndicator.this.paintLineColor);
    		box.add(chandeTrendscoreLabel);
    	}

       /**
        * A null point blanks the value, and the header box is then added or removed to match
        * isShowHeader.
        */
       public void displayValue (IlvDisplayPoint dp) {
    		if (dp == null) {
    			clean();
    		} else {
    			int idx = dp.getIndex();        				
    		
    			// An index past the computed data leaves the label unchanged and returns before
    			// the header visibility is updated.
    			if (idx >= chandeTrendscoreDataSet.getDataCount()) {        					
    				return;					
    			}
    		
    			double value = chandeTrendscoreDataSet.getYData(idx);
    			chandeTrendscoreLabel.setText(format.formatValue(value));
    		}
    		if (ChandeTrendscoreIndicator.this.isShowHeader())
    			add(box);
    		else
    			remove(box);
        }

    	public void notifyChange () {
    		// The name is reset because setPeriod changes the text getName returns.
    		indicatorName.setText(ChandeTrendscoreIndicator.this.getName()+":");
    		chandeTrendscoreLabel.setForeground(ChandeTrendscoreIndicator.this.getPaintLineColor());
    	    indicatorName.setForeground(ChandeTrendscoreIndicator.this.getLabelsColor());
    	}
    	public void clean () {
    		chandeTrendscoreLabel.setText("");
    	}
    	private JLabel createLabel (String text) {
    		JLabel label = new JLabel (text);
    		label.setForeground(ChandeTrendscoreIndicator.this.getLabelsColor());
    		label.setFont(ChandeTrendscoreIndicator.this.getLabelsFont());
    		return label;
    	}

		@Override
		public ArrayList getTooltipList() {
			
	        ArrayList tooltip = new ArrayList();
	        tooltip.add(ChandeTrendscoreIndicator.this.getLabelsColor());
			tooltip.add(indicatorName.getText());
	        tooltip.add(ChandeTrendscoreIndicator.this.getPaintLineColor());
			tooltip.add(chandeTrendscoreLabel.getText());	          
	        tooltip.add("NL");
	        return tooltip;	         
			
		}
    
    }

	public IlvScaleAnnotation[] getLastValueAnnotations() {
		// Created once with value 0 and an opaque background in the line colour; later calls
		// return the same array.
		if (annotations==null){
			final IlvScaleAnnotation chandeTrendscoreAnnotation =  new IlvScaleAnnotation(0,null);
			final IlvLabelRenderer labelRenderer = chandeTrendscoreAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
		
			annotations = new IlvScaleAnnotation[]{
					chandeTrendscoreAnnotation
			};
		}
		
		return annotations ;

	}

	public void dataSourceChanged(DataSourceEvent event) {
		// Moves the annotation to the newest computed value, for example the last of 50 points at
		// index 49, and skips this when there is no annotation or no data.
		if (annotations != null &&
				chandeTrendscoreDataSet != null &&
				chandeTrendscoreDataSet.getDataCount() > 0) {
			final double lastValue = chandeTrendscoreDataSet.getYData(chandeTrendscoreDataSet.getDataCount() - 1);
			if (annotations[0].getValue() != lastValue) {
				annotations[0].setValue(lastValue);
			}
		}
	}
	
	/**
	 * Always false, so the property works as an action: setting it to true runs one export.
	 */
	public boolean isStampa() {
		
		return false;
	}
/**
 * Exports one row per point, up to the shorter of the X and Y arrays, each with the formatted
 * time, indicator value and close at the same index. The rows follow the symbol, name and period,
 * use tab separators and CRLF line ends, and are written through PrintDebugUtil.
 */
public void setStampa(final boolean stampa) {
		
		if (stampa) {
			
	        final IlvDataSet closeDataSet = stockDS.getCloseDataSet();


			// Does nothing before attach.
			if (chart == null ||
					chandeTrendscoreDataSet== null) {
				return;
			}
			
			final double valoriY[] = chandeTrendscoreDataSet.getData().getYValues();			
			final double valoriX[] = chandeTrendscoreDataSet.getData().getXValues();		
			final double close[]= closeDataSet.getData().getYValues();

			IlvScale scala = chart.getYScale(1);

			
			if (scala==null) scala=chart.getYScale(0);
			LabelFormat formato=framedChart.getPrintFormat();
			
			try {				
				
				final StringBuffer buffer = new StringBuffer();
				// The instrument symbol titles the output and is passed with the selected frame
				// when the file is written.
				final String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
				final double frameSelected=framedChart.getFrameSelected();
			
				buffer.append(strumento+"\r\n\r\n");
				buffer.append("Indicator: "+getName()+"\r\n\r\n");
				buffer.append("period: "+this.getPeriod()+"\r\n\r\n");	
				
				buffer.append("time      "+"\tChande Tr."+"\tclose"+"\r\n\r\n");
				for (int i=0; i<valoriX.length && i<valoriY.length; i++) {	
						
					final String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
				    final String tempo=formato.formatValue(valoriX[i]);
				    final String valClose=PrintDebugUtil.numberFormat.format(close[i]);
				    
				 	buffer.append(""+tempo+"\t"+valore+"        \t"+valClose+"\r\n");

			    }
				
				PrintDebugUtil.printFile(buffer,strumento,frameSelected);

			}
			catch (final Exception e) {
				
				e.printStackTrace();
			}
		
		}
	}

	/**
	 * Always false; setting true triggers one clipboard export.
	 */
	public boolean isCopia() {

		return false;
	}
	
	/**
	 * Builds the same rows as setStampa, with a longer column title and no padding after the
	 * value, and copies them to the clipboard.
	 */
	public void setCopia(final boolean copia) {
		if (copia) {
            final IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			if (chart == null ||
					chandeTrendscoreDataSet== null) {
				return;
			}
			final double valoriY[] = chandeTrendscoreDataSet.getData().getYValues();		
			final double valoriX[] = chandeTrendscoreDataSet.getData().getXValues();						
			final double close[]= closeDataSet.getData().getYValues();
			IlvScale scala = chart.getYScale(1);
			
			if (scala==null) scala=chart.getYScale(0);
			LabelFormat formato=framedChart.getPrintFormat();

			try {
				
				final StringBuffer buffer = new StringBuffer();
				final String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
				buffer.append(""+strumento+"\r\n\r\n");
				buffer.append("Indicator: "+getName()+"\r\n\r\n");
				buffer.append("period: "+this.getPeriod()+"\r\n\r\n");
				buffer.append("time"+"\tChande Trendscore"+"\tclose"+"\r\n\r\n");
				for (int i=0; i<valoriX.length && i<valoriY.length; i++) {
					
					final String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
				    final String tempo=formato.formatValue(valoriX[i]);
				    final String valClose=PrintDebugUtil.numberFormat.format(close[i]);
				    
				 	buffer.append(""+tempo+"\t"+valore+"\t"+valClose+"\r\n");				 	
			    }				
				PrintDebugUtil.copyToClipBoard(buffer);
			}
			
			catch (final Exception e) {
				
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public TechnicalIndicatorBuilder getBuilder() {
		return chandeTrendscoreBuilder;
	}


}

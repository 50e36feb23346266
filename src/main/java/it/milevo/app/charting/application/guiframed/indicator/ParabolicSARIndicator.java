/*
 * Plots the Parabolic SAR as diamond markers on a stock chart, with a value readout, a tooltip, a
 * last-value scale annotation and a text export. The indicator owns a ParabolicSARDataSource; each
 * refresh has it build a new ParabolicSARDataSet from stockDS with the current Max AF and Step.
 * attach binds a scatter renderer to that data source and gives a StyleManagerParabolic both
 * colors and the current data set. Because refresh swaps in a new data set, the style manager is
 * pointed at it again after each refresh. Parameter setters forward to the data source, then call
 * notifyChange and refresh.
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
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.renderer.IlvSingleScatterRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.StyleManagerParabolic;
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

public class ParabolicSARIndicator extends TechnicalIndicator {
    IlvSingleScatterRenderer renderer;
    public ParabolicSARDataSource dataSource;
    private IlvStyle style;
    /**
     * The rise color is used for the marker stroke, the annotation background, the value label and
     * the style manager; the fall color reaches the chart only through the style manager.
     */
    Color riseColor = PARABOLIC_SAR_RISE_COLOR;
    Color fallColor = PARABOLIC_SAR_FALL_COLOR;
    /**
     * Holds one annotation once getLastValueAnnotations has run; until then color changes and data
     * updates skip it.
     */
    private IlvScaleAnnotation[] annotations;
    private FramedChart framedChart;
    private boolean showTooltip=true;

	StyleManagerParabolic styleManagerParabolic;
    
   
    public ParabolicSARIndicator() {
    	
	}
    public ParabolicSARIndicator(FramedChart framedChart,StockDataFramed stockDS,final Font labelsFont,final Color labelsColor) {
        
        super(stockDS, labelsFont, labelsColor);
        this.style = IlvStyle.createStroked(riseColor);
        // The data source holds no data set yet; one is created only when refresh calls
        // setPriceDataSet.
        dataSource = new ParabolicSARDataSource(chart,this);
        setValuesDisplayer(new ParabolicSARDisplayPanel());

        this.framedChart=framedChart;
    }

    /**
     * Modifies the <code>params.MaxAF</code> parameter.
     * 
     * @param maxAF
     *            New <code>params.MaxAF</code> parameter.
     */
    public void setMaxAF(double maxAF) {
        // The data source clears the old set's stored series, and refresh then replaces that set
        // with one built from the new value, so every bar is recomputed.
        dataSource.setMaxAF(maxAF);
        notifyChange();
        refresh();
    }

    /**
     * Returns the value of the <code>params.MaxAF</code> parameter.
     * 
     * @return The <code>params.MaxAF</code> parameter.
     */
    public double getMaxAF() {
        return dataSource.getMaxAF();
    }

	/**
     * Modifies the <code>params.step</code> parameter.
     * 
     * @param step
     *            New <code>params.step</code> parameter.
     */
    public void setStep(double step) {
        // Same sequence as setMaxAF: forward, notify, then rebuild the data set through refresh.
        dataSource.setStep(step);
        notifyChange();
        refresh();
    }
    
    
    /**
     * Returns the value of the <code>params.step</code> parameter.
     * 
     * @return The <code>params.step</code> parameter.
     */
    public double getStep() {
        return dataSource.getStep();
    }

    public boolean isShowTooltip() {
		return showTooltip;
	}
    
    public void setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
	}
    

     
    /**
     * Applies the color to each part that already exists; parts created later pick up the stored
     * field instead.
     */
    public void setRiseColor(Color riseColor) {
        this.riseColor = riseColor;
        if (annotations != null){
        	annotations[0].getLabelRenderer().setBackground(riseColor);
        }
        if (renderer != null){
        	renderer.setStyle(0, IlvStyle.createStroked(riseColor));
        }
        if(styleManagerParabolic != null){
        	styleManagerParabolic.setRiseColor(riseColor);
        }
        notifyChange();
    }
    public Color getRiseColor() {
        return riseColor;
    }   
    
    /**
     * Only the style manager uses the fall color, so there is no renderer or annotation to update
     * here.
     */
    public void setFallColor(Color fallColor) {
        this.fallColor = fallColor;
        if(styleManagerParabolic != null){
        	styleManagerParabolic.setFallColor(fallColor);
        }
        notifyChange();
    }
    public Color getFallColor() {
        return fallColor;
    }
    
    

    /**
     * Order matters: super.attach comes first, and ParabolicSARDataSet yields no values while this
     * indicator's getChart() is null. The refresh after it then builds a data set that can
     * compute.
     */
    public void attach(IlvChart chart) {
        super.attach(chart);
        this.style = IlvStyle.createStroked(riseColor);
        renderer = new IlvSingleScatterRenderer(IlvMarkerFactory
                .getDiamondMarker(), 2, style);
        renderer.setDataSource(dataSource);
		// This may receive a null or soon-replaced data set; the refresh below hands it the one
		// just built.
		styleManagerParabolic = new StyleManagerParabolic(fallColor, riseColor, dataSource.getParabolicSARDataSet());
        renderer.setRenderingHint( styleManagerParabolic );
    	refresh();
        // The renderer is added only after refresh has filled the data source.
        chart.addRenderer(renderer);
    }

    public void detach() {
        if (chart != null)
            chart.removeRenderer(renderer);

        // Dropping the renderer makes setRiseColor and refresh skip it until the next attach.
        renderer = null;
        super.detach();
    }

    public void refresh() {
        // Each call builds a fresh ParabolicSARDataSet, so all cached arrays from the previous set
        // are discarded. A null stockDS leaves the data source with no data sets.
        dataSource.setPriceDataSet(stockDS, chart, style);
        if (renderer != null && renderer.getChildCount() == 1) {
            renderer.setStyles(new IlvStyle[] { style, style });
            renderer.getChild(0).setVisibleInLegend(false);
        }
    	if(styleManagerParabolic != null){
    		styleManagerParabolic.setParabolicSARDataSet(dataSource.getParabolicSARDataSet());
    	}
    }

    public String getName() {
        // With the data source defaults, the name reads " Parabolic SAR(0.2,0.02) ".
        return " Parabolic SAR(" + dataSource.getMaxAF() + "," + dataSource.getStep() + ") ";
    }

    class ParabolicSARDisplayPanel extends ValuesDisplayer {
    	private final int WIDTH_DATA = 60;
        private final int SPACE = 6;
        JLabel valueLabel;
        /**
         * The pattern keeps at most four decimals, so 12.345678 is shown as 12.3457.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));

		private JLabel interactorName;
    	private Box box;
    	
        public ParabolicSARDisplayPanel() {
            super(new BorderLayout(0, 0),null);
            
            format.setUseMagnitudeSimbol(false);
            this.box = Box.createHorizontalBox();
            setOpaque(false);
            interactorName = createLabel("Parabolic SAR:" );
            this.box.add(interactorName); this.box.add(Box.createHorizontalStrut(SPACE));
            valueLabel = new FixedLabel(WIDTH_DATA, 2, getLabelsFont(), riseColor);
            this.box.add(valueLabel); this.box.add(Box.createHorizontalStrut(SPACE));
        }

        /**
         * A null point blanks the value. Otherwise the SAR at the point's bar index is shown.
         */
        public void displayValue(IlvDisplayPoint dp) {
            if (dp == null) {
                valueLabel.setText(" ");
            } else {
                int idx = dp.getIndex();
                // An index past the SAR data returns before the header box is added or removed.
                if (idx >= dataSource.getDataSet(0).getDataCount())
                    return;

                double value = dataSource.getDataSet(0).getYData(idx);
                // A value equal to IndicatorUtil.UNDEF_VALUE shows as a blank instead of a number.
                if( value == IndicatorUtil.UNDEF_VALUE.doubleValue()) {
                	valueLabel.setText(" ");
                }else {
                	valueLabel.setText(format.formatValue(value));
                }
            }
            // The box is attached or detached on every call, so the header setting takes effect at
            // the next display update.
            if ( isShowHeader() )
            	add(box);
            else remove(box);
        }

        public void notifyChange() {
        	interactorName.setForeground(getLabelsColor());
        	valueLabel.setForeground(getRiseColor());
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
         * Entries come in pairs of a Color followed by the text drawn in it, and end with an "NL"
         * marker. When tooltips are off, the list is empty.
         */
        public ArrayList getTooltipList() {
            ArrayList tooltip = new ArrayList();
            if ( isShowTooltip() ) {
                tooltip.add( getLabelsColor() );
                tooltip.add( interactorName.getText() + " " );
                tooltip.add( getRiseColor() );
                tooltip.add( valueLabel.getText() );
                tooltip.add( "NL" );
            }
            return tooltip;
        }
    }

    public IlvScaleAnnotation[] getLastValueAnnotations() {
    	// Built lazily with a value of 0. It takes the real last SAR value only at the next
    	// dataSourceChanged.
    	if (annotations == null) {
    		IlvScaleAnnotation parabolicSARAnnotation = new IlvScaleAnnotation(0, null);
            IlvLabelRenderer labelRenderer = parabolicSARAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getRiseColor());
            labelRenderer.setOpaque(true);

            annotations = new IlvScaleAnnotation[] {parabolicSARAnnotation};
	    }
	    return annotations;
    }
	   
    public void dataSourceChanged(DataSourceEvent event) {
    	IlvDataSet parabolicSARDs = dataSource.getDataSet(0); 
    	if (annotations != null && parabolicSARDs != null && parabolicSARDs.getDataCount() > 0) {
	    	double newParabolicSARValue = parabolicSARDs.getYData(parabolicSARDs.getDataCount()-1);
	    	// The value is set only when it differs from the current one, so unchanged updates
	    	// leave the annotation untouched.
	    	if (annotations[0].getValue() != newParabolicSARValue) {
	    		annotations[0].setValue(newParabolicSARValue);
			}
    	}
    }
    
    
    /**
     * questa parte si occuperà di stampare in un file i valori dell'indicatore
     */
	public boolean isStampa() {
		return false;
	}
	/**
	 * isStampa always reports false, so this works as a trigger: passing true writes one export
	 * file, and false does nothing.
	 */
	public void setStampa(boolean stampa) {
		if (stampa){
			IlvDataSet dataSet=dataSource.getParabolicSARDataSet();
			//ricavo i dati per la stampa;
			IlvDataSet highDataSet=stockDS.getHighDataSet();
			IlvDataSet lowDataSet=stockDS.getLowDataSet();
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			IlvDataSet openDataSet=stockDS.getOpenDataSet();
			// Without a chart or a computed data set, nothing is written.
			if (chart!=null && dataSet!=null){
				double[] valoriY =dataSource.getParabolicSARDataSet().getData().getYValues();
				double[] valoriX =dataSource.getParabolicSARDataSet().getData().getXValues();
				
				double[] high=highDataSet.getData().getYValues();
				double[] low=lowDataSet.getData().getYValues();
				double[] close=closeDataSet.getData().getYValues();
				double[] open=openDataSet.getData().getYValues();
				
				IlvScale scala = chart.getYScale(1);
	    		if (scala==null){
	    			scala=chart.getYScale(0);
				}
	    		
	    		LabelFormat formato=framedChart.getPrintFormat();
				try{
					StringBuffer buffer= new StringBuffer();
		    		//ottengo lo strumento
					String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId); 
		    		//ottengo l'intervallo	
		    		double frameSelected=framedChart.getFrameSelected();
		    		
		    		buffer.append(strumento+"\r\n\r\n");
		    		buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
		    		buffer.append("Max AF: "+this.getMaxAF()+"\r\n");
		    		buffer.append("Step: "+this.getStep()+"\r\n\r\n");
		    		buffer.append("time      \tPar.SAR      \thigh      \tlow      \tclose      \topen\r\n\r\n");
		    		// One row per SAR point, limited by the shorter of the X and Y arrays. The
		    		// price columns are read at the same index.
		    		for(int i=0;(i<valoriX.length)&&(i<valoriY.length);i++){
		    			String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
		    			String tempo=formato.formatValue(valoriX[i]);
		    			String valHigh=PrintDebugUtil.numberFormat.format(high[i]);
		    			String valLow=PrintDebugUtil.numberFormat.format(low[i]);
		    			String valClose= PrintDebugUtil.numberFormat.format(close[i]);
		    			String valOpen=PrintDebugUtil.numberFormat.format(open[i]);
		    			// Each row holds the formatted time, the SAR, then high, low, close and
		    			// open, padded with spaces before the tabs for file layout.
		    			buffer.append(""+ tempo + "\t" + valore +
		    				"        \t" + valHigh +
							"        \t" + valLow +
							"        \t" + valClose+
							"        \t" + valOpen+ "\r\n");
		    		}
		    		
		    		// The file is keyed by the instrument symbol and the selected frame. Any
		    		// exception while building or writing is printed and not rethrown.
		    		PrintDebugUtil.printFile(buffer, strumento, frameSelected);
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
	 * Same trigger pattern and table as setStampa. The columns are separated by bare tabs, and the
	 * text goes to the clipboard instead of a file.
	 */
	public void setCopia(boolean copia) {
		if (copia){
			IlvDataSet dataSet=dataSource.getParabolicSARDataSet();
			//ricavo i dati per la stampa;
			IlvDataSet highDataSet=stockDS.getHighDataSet();
			IlvDataSet lowDataSet=stockDS.getLowDataSet();
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			IlvDataSet openDataSet=stockDS.getOpenDataSet();
			if (chart!=null && dataSet!=null){
				double[] valoriY =dataSource.getParabolicSARDataSet().getData().getYValues();
				double[] valoriX =dataSource.getParabolicSARDataSet().getData().getXValues();
				
				double[] high=highDataSet.getData().getYValues();
				double[] low=lowDataSet.getData().getYValues();
				double[] close=closeDataSet.getData().getYValues();
				double[] open=openDataSet.getData().getYValues();
				
				IlvScale scala = chart.getYScale(1);
	    		if (scala==null){
	    			scala=chart.getYScale(0);
				}
	    		
	    		LabelFormat formato=framedChart.getPrintFormat();
				try{
					StringBuffer buffer= new StringBuffer();
		    		//ottengo lo strumento
		    		buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
		    		buffer.append("Indicator: "+this.getName()+"\r\n\r\n");
		    		buffer.append("Max AF: "+this.getMaxAF()+"\r\n");
		    		buffer.append("Step: "+this.getStep()+"\r\n\r\n");
		    		// The header uses single tabs to match the unpadded rows below.
		    		buffer.append("time\tParabolic SAR\thigh\tlow\tclose\topen\r\n\r\n");
		    		for(int i=0;(i<valoriX.length)&&(i<valoriY.length);i++){
		    			String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
		    			String tempo=formato.formatValue(valoriX[i]);
		    			String valHigh=PrintDebugUtil.numberFormat.format(high[i]);
		    			String valLow=PrintDebugUtil.numberFormat.format(low[i]);
		    			String valClose= PrintDebugUtil.numberFormat.format(close[i]);
		    			String valOpen=PrintDebugUtil.numberFormat.format(open[i]);
		    			buffer.append(""+ tempo + "\t" + valore +
			    				"\t" + valHigh +
								"\t" + valLow +
								"\t" + valClose+
								"\t" + valOpen+ "\r\n");
		    		}
		    		
		    		PrintDebugUtil.copyToClipBoard(buffer);
				}catch (Exception e) {
				  e.printStackTrace();
				}
			}
		}
	}
}

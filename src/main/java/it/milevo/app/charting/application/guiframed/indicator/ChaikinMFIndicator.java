/*
 * Draws the ChaikinMF indicator as a single bar series on its own chart. The data set is built
 * with no inputs, and refresh later binds it to the stock's close, high, low, open and volume data
 * sets. attach creates the bar renderer and puts that data set into the renderer's data source.
 * dataSourceChanged moves the last-value annotation and lowers the Y axis minimum to the smallest
 * value. The colour and period setters update the renderer and annotation, then call notifyChange
 * so the inner panel restyles its labels.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvSingleBarRenderer;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

/** 
 * Indicatore ChaikinMF - Finestra del grafico.
 */
public class ChaikinMFIndicator extends TechnicalIndicator				 {
    
    IlvSingleBarRenderer renderer;
    IlvDataIndicator[] indicators;
    ChaikinMFIndicatorDataSet chaikinMFIndicatorDataSet;
    Color paintLineColor = Color.red;    
    double candleWidth;
    /**
     * Created lazily by getLastValueAnnotations and always holds exactly one annotation. Until
     * then it is null, so setPaintLineColor and dataSourceChanged skip it.
     */
    private IlvScaleAnnotation[] annotations;
    ChaikinMFIndicatorBuilder chaikinMFIndicatorBuilder;

    
    public ChaikinMFIndicator(StockDataFramed stockDS, int period,
                                  Font labelsFont, Color labelsColor, double candleWidth, ChaikinMFIndicatorBuilder chaikinMFIndicatorBuilder) {
        super(stockDS, labelsFont, labelsColor);
        // The stock source is null here, so the data set has no inputs until refresh binds them.
        // Its computeIndicatorData also returns null while this indicator has no chart.
        this.chaikinMFIndicatorDataSet = new ChaikinMFIndicatorDataSet(null, period, this);        
        setValuesDisplayer(new ChaikinMFIndicatorDisplayPanel());
        this.chaikinMFIndicatorBuilder = chaikinMFIndicatorBuilder;
        this.candleWidth = candleWidth;
    }

    @Override
	public ValuesDisplayer getMultiValuesDisplayer()
    {
		// Delegates to the builder, so every indicator made by the same builder returns the same
		// shared displayer.
		return this.chaikinMFIndicatorBuilder.getMultiValuesDisplayer();
    }


    /**
     * Imposta il periodo di calcolo.
     * @param period il nuovo periodo di calcolo;
     */
    public void setPeriod(int period) {        
        // A period of zero or less throws IllegalArgumentException before refresh runs. Otherwise
        // the data set recomputes and fires a contents event, and refresh then clears its cached
        // result and rebinds the inputs.
        chaikinMFIndicatorDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }
    
    
    /**
     * Ritorna il periodo di calcolo.
     * @return il periodo di calcolo;
     */
    public int getPeriod() {
        return chaikinMFIndicatorDataSet.getPeriod();
    }

    /**
     * Imposta il colore della linea dell'indicatore.
     * @param color il colore della linea;
     */
    public void setPaintLineColor(Color color) {
        this.paintLineColor = color;

        if (annotations != null) {
            annotations[0].getLabelRenderer().setBackground(color);
        }
        
        if (renderer != null) {
            // Index 0 is the renderer's only series.
            renderer.setStyle(0, IlvStyle.createStroked(color));
        }

        notifyChange();
    }
    
    /**
     * Ritorna il colore della linea dell'indicatore.
     * @return il colore della linea.
     */
    public Color getPaintLineColor() {
        // Once attached, the renderer's stroke colour is read instead of the field.
        return (renderer == null) ? paintLineColor :
            renderer.getStyle(0).getStrokeColor();
    }


    private String getIndicatorLabel()
    {
        String taLabel = "ChaikinMF(" + getPeriod() + ")";
        return taLabel;
    }


    public void setCandleWidth(double candleWidth)
    {
        this.candleWidth = candleWidth;
        refresh();
    }
    

    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     *
     * @param chart il grafico a cui lo sistema associa l'indicatore.
     */
    public void attach(IlvChart chart){
        super.attach(chart);

        // Both the stroke and the fill use the line colour.
        IlvStyle style = new IlvStyle(paintLineColor, paintLineColor);
        renderer = new IlvSingleBarRenderer(style, 10);
        renderer.setName(" ChaikinMF ");

        chart.addRenderer(renderer);

        // si assicura che l'asse Y includa lo zero.
        chart.getYAxis(0).setDataMin(0);
        chart.getYScale(0).setSkipLabelMode(2);
        chart.getYScale(0).setLabelFormat(new EnhancedNumberFormat());

        // refresh must run after the renderer exists, or the data set would not be added to its
        // data source. dataSourceChanged(null) then sets the annotation and axis minimum for the
        // data already present.
        refresh();
        dataSourceChanged(null);
    }
   
    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     */
    public void detach() {
        // Only an attached indicator has a renderer to remove, so a detach before attach just
        // reaches super.detach.
        if (chart != null) {
            chart.removeRenderer(renderer);
            // disconnette i dati.
            renderer.getDataSource().setDataSets(null);

            // aiuta il GC
            renderer = null;
            indicators = null;
        }
        super.detach();
    }

    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     */
    public void refresh() {
    	IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        if (closeDataSet == null) {
            chaikinMFIndicatorDataSet.setDataSets(null);
            if (renderer != null) {
                renderer.getDataSource().setDataSets(null);
            }
        } else {
            // Drops the cached previous result so the computation starts again on the new inputs.
            chaikinMFIndicatorDataSet.clear();
            // This order (close, high, low, open, volume) must match the indexes 0 to 4 that
            // computeIndicatorData reads.
            chaikinMFIndicatorDataSet.setDataSets(
            new IlvDataSet[] {
            		closeDataSet,stockDS.getHighDataSet(),stockDS.getLowDataSet(),
            		stockDS.getOpenDataSet(),stockDS.getVolumeDataSet()});
            // The data set is added only to an empty data source, so repeated refresh calls never
            // add it twice.
            if (renderer != null && renderer.getDataSource().getDataSetCount() == 0) {
                renderer.getDataSource().addDataSet(chaikinMFIndicatorDataSet);
            }
        }
    }


    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     */
    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Returns null while the indicator is not attached.
        return renderer == null ? null :
                renderer.getDisplayPoint(chaikinMFIndicatorDataSet, dataIdx);
    }

    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     */
    public String getName() {
        return "ChaikinMF";
    }


    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     */
    public IlvDataSet getMainDataSet() {
        return chaikinMFIndicatorDataSet;
    }

   
	public IlvScaleAnnotation[] getLastValueAnnotations() {

	        if (annotations == null) {

	        	// The annotation sits on Y axis 0. Its value is set later by dataSourceChanged.
	        	IlvScaleAnnotation chaikinMFIndicatorAnnotation = new IlvScaleAnnotation(0, null);
	        	IlvLabelRenderer labelRenderer = chaikinMFIndicatorAnnotation.getLabelRenderer();

	        	labelRenderer.setBackground(getPaintLineColor());
	            labelRenderer.setOpaque(true);

	            annotations = new IlvScaleAnnotation[] { chaikinMFIndicatorAnnotation };
	        }

	        return annotations;

	}

    /**
     * Implementazione del metodo omonimo di <CODE>TechnicalIndicator</CODE>.
     */
    public void dataSourceChanged(DataSourceEvent event) {

        if(annotations != null){
        	// The annotation follows the last point. For example, with 30 values it takes the Y
        	// value at index 29.
        	if( chaikinMFIndicatorDataSet != null && chaikinMFIndicatorDataSet.getDataCount()>0){
	            int position = chaikinMFIndicatorDataSet.getDataCount() - 1;
	            double newValue = chaikinMFIndicatorDataSet.getYData(position);
	            if (annotations[0].getValue() != newValue) {
	                annotations[0].setValue(newValue);
	            }
            }
        }

        // The Y axis minimum stays at zero unless a value goes below it.
        if (chart != null && chaikinMFIndicatorDataSet != null) {
            // The scan starts at 0, so the minimum never rises above zero. For example, values
            // 0.2, -0.35 and 0.1 give -0.35, while all-positive values give 0.
            double min = 0;
            for (int i = 0; i < chaikinMFIndicatorDataSet.getDataCount(); i++) {
                double v = chaikinMFIndicatorDataSet.getYData(i);
                if (v < min) {
                    min = v;
                }
            }
            chart.getYAxis(0).setDataMin(min);
        }

    }

    /**
     * Panel showing the indicator name followed by its value at the hovered point, in the line
     * colour.
     */
    class ChaikinMFIndicatorDisplayPanel extends ValuesDisplayer				   {
		/**
		 * Fixed width passed to the FixedLabel that holds the value.
		 */
		private final int WIDTH_HOUR = 80;
		private final int SPACE      = 6;

		JLabel chaikinMFIndicatorLabel;
		private EnhancedNumberFormat format = 
			new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel indicatorName;

		public ChaikinMFIndicatorDisplayPanel() {
			super(true, new BorderLayout(), null);
			// With magnitude symbols on, large values are shown in a shortened form by
			// EnhancedNumberFormat.
			format.setUseMagnitudeSimbol(true);
			Box box = Box.createHorizontalBox();
			setOpaque(false);
			indicatorName = createLabel(ChaikinMFIndicator.this.getName() + ":");
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(SPACE));
			chaikinMFIndicatorLabel = new FixedLabel(WIDTH_HOUR, 2,
											   getLabelsFont(), paintLineColor);
			box.add(chaikinMFIndicatorLabel);
			add(box);     
		}

		/**
		 * Mostra il valore dell'indicatore alla posizione richiesta. 
		 * @param dp the DisplayPoint
		 */
		@Override
		public void displayValue(IlvDisplayPoint dp) {
			if(dp==null)
				clean();
			else
			{
				int idx = dp.getIndex();
				// An index past the end of the data leaves the previous text on screen.
				if( idx>= chaikinMFIndicatorDataSet.getDataCount())
					return;
				double value = chaikinMFIndicatorDataSet.getYData(idx);
				chaikinMFIndicatorLabel.setText(format.formatValue(value));
			}
		}

		/**
		 * Notifica il cambiamento delle proprieta.
		 */
		@Override
		public void notifyChange()
		{
			// Re-reads the name, line colour and label colour, so changes made through the
			// indicator's setters show up here.
			indicatorName.setText(ChaikinMFIndicator.this.getName() + ":");
			chaikinMFIndicatorLabel.setForeground(getPaintLineColor());
			indicatorName.setForeground(getLabelsColor());
		}

		/**
		 * Cleans the lables of the items.
		 */
		public void clean() {
			chaikinMFIndicatorLabel.setText("");
		}
		private  JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}
		
		@Override
		public ArrayList getTooltipList()
		{
			// Entries come in colour/text pairs: the label colour with the name, then the line
			// colour with the value. The list closes with the "NL" entry.
			ArrayList tooltip = new ArrayList();
			tooltip.add(getLabelsColor());
			tooltip.add(indicatorName.getText() + " ");
			tooltip.add(getPaintLineColor());
			tooltip.add(chaikinMFIndicatorLabel.getText());
			tooltip.add("NL");	
			return tooltip;
		}
    }


    
}

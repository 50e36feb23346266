/*
 * Draws the Ease of Movement line on a chart and reports its values in a header panel, a tooltip
 * and a last-value scale annotation. The indicator owns an EaseOfMovementDataSet fed from the
 * stock data's high, low and volume sets, and refresh() rewires those sources. attach() builds the
 * polyline renderer and a dashed data-indicator decoration before adding the renderer, while
 * detach() removes both and empties the data source. The line colour lives in paintLineColor until
 * a renderer exists and in the renderer's style afterwards. Two debug setters export the computed
 * series with its inputs to a file or the clipboard.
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

public class EaseOfMovementIndicator extends TechnicalIndicator {
	IlvChartRenderer renderer;
	IlvDataIndicator[] indicators;
	EaseOfMovementDataSet eOMDataSet;	
	Color paintLineColor = EASE_OF_MOVEMENT_COLOR;
	/**
	 * Created lazily by getLastValueAnnotations and kept in step by dataSourceChanged; it stays
	 * null until first requested.
	 */
	private IlvScaleAnnotation[] annotations;
    EaseOfMovementBuilder eOMBuilder;
    private FramedChart framedChart;

	public EaseOfMovementIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor, EaseOfMovementBuilder eOMBuilder) {
		super(stockDS, labelsFont, labelsColor);
		// The data set and framedChart must be set before the values panel is built, because the
		// panel's constructor reads framedChart and getName(), which reads the data set's period.
		eOMDataSet = new EaseOfMovementDataSet(period, this);
        this.framedChart = framedChart;
		setValuesDisplayer(new EaseOfMovementDisplayPanel());
		this.eOMBuilder = eOMBuilder;
	}
	public ValuesDisplayer getMultiValuesDisplayer() {
		return eOMBuilder.getMultiValuesDisplayer();
	}
		
    public void setPeriod(int period) {
        eOMDataSet.setPeriod(period);
        // refresh() clears the cached intermediate results and re-sets the sources, so the series
        // starts over with the new period.
        refresh();
        notifyChange();
    }
    
    public int getPeriod() {
        return eOMDataSet.getPeriod();
    }

    public void setPaintLineColor(Color color) {
        this.paintLineColor = color;
        // Before attach, or before the annotation is first requested, only the field changes;
        // attach() reads it when it builds the renderer.
        if(annotations != null) {
            this.annotations[0].getLabelRenderer().setBackground(color);
        }
        if(renderer != null) {
            renderer.setStyle(0, IlvStyle.createStroked(color));
        }
        notifyChange();
    }
    
    public Color getPaintLineColor() {
    	if(renderer == null) {
    		return paintLineColor;
    	}
        // Once attached, the renderer's stroke colour is the value reported.
        return renderer.getStyle(0).getStrokeColor();
    }
    
    public void attach(IlvChart chart) {
    	super.attach(chart);
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
		indicators = new IlvDataIndicator[1];
		indicators[0] = new IlvDataIndicator(0, 0, null);
		// A 1-pixel butt-capped stroke with the single dash length 4 alternates 4 on and 4 off,
		// giving the red data indicator a dashed line.
		BasicStroke stroke = new BasicStroke(1,
																						 BasicStroke.CAP_BUTT,
																						 BasicStroke.JOIN_BEVEL,
																						 10,
																						 new float[] { 4 },
																						 0);
 		indicators[0].setStyle(new IlvStyle(stroke, Color.red));
		for (int i = 0; i < indicators.length; i++) {
			chart.addDecoration(indicators[i]);
		}
		// Labels on Y scale 1 show up to eight decimal places.
		chart.getYScale(1).setLabelFormat(new EnhancedNumberFormat(new DecimalFormat("##.########")));
		// refresh() runs before addRenderer, so the renderer's data source already holds the data
		// set when the renderer joins the chart.
		refresh();
		chart.addRenderer(renderer);
	}

	public void detach() {
		// The chart check means a detach on an indicator that was never attached goes straight to
		// the superclass.
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i = 0; i < indicators.length; i++) {
				chart.removeDecoration(indicators[i]);
			}
			// Emptying the renderer's data source unhooks the indicator data set before the
			// renderer is dropped.
			renderer.getDataSource().setDataSets(null);
			renderer = null;
			indicators = null;
		}
		super.detach();
	}
	
	public void refresh() {
		IlvDataSet highDs = stockDS.getHighDataSet();
		IlvDataSet lowDs = stockDS.getLowDataSet();
		IlvDataSet volumeDs = stockDS.getVolumeDataSet();
		IlvDataSet[] dataSets = null;
		// If any one of the three sources is missing, both the data set and the renderer are
		// emptied, so nothing is drawn.
		if (highDs == null || lowDs == null || volumeDs == null) {
			eOMDataSet.setDataSets(null);
			if (renderer != null) {
				renderer.getDataSource().setDataSets(null);
			}
		} else {
			// Cached results are cleared before the new sources are set, so arrays from earlier
			// data or an earlier period are not passed to the next computation.
			eOMDataSet.clear();
			eOMDataSet.setDataSets(new IlvDataSet[] { highDs, lowDs, volumeDs });
			// The data set is added only while the data source is empty, so repeated refreshes
			// never add it twice.
			if (renderer != null && renderer.getDataSource().getDataSetCount() == 0) {
				renderer.getDataSource().addDataSet(eOMDataSet);
			}
		}
	}
	
	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		// Returns null before attach and after detach.
		return renderer == null ? null : renderer.getDisplayPoint(eOMDataSet, dataIdx);
	}
	
	public String getName() {
		return " " + "Ease of Movement" + "(" + eOMDataSet.getPeriod() + ") ";
	}
	
	public IlvDataSet getMainDataSet() {
		return eOMDataSet;
	}
	
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		// Built once and then reused; its background comes from the line colour at the time of
		// that first request.
		if(annotations == null) {
			IlvScaleAnnotation eOMAnnotation = new IlvScaleAnnotation(0, null);
			IlvLabelRenderer labelRenderer = eOMAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			
			annotations = new IlvScaleAnnotation[] {eOMAnnotation};
		}
		
		return annotations;
	}
	
	public void dataSourceChanged(DataSourceEvent event) {
		// Only the last point counts: with 120 points the annotation takes the Y value at index
		// 119, and it is set only when that value differs.
		if(annotations != null && eOMDataSet != null && eOMDataSet.getDataCount() > 0) {
			double neweOMValue = eOMDataSet.getYData(eOMDataSet.getDataCount() - 1);
			if(annotations[0].getValue() != neweOMValue) {
				annotations[0].setValue(neweOMValue);
			}
       }
	}
	
	/**
	 * Header panel that shows the indicator icon, its name and the value at the highlighted point.
	 * Each displayValue call adds or removes the box according to the show-header flag.
	 */
	class EaseOfMovementDisplayPanel extends ValuesDisplayer {
		
		private final int WIDTH_HOUR = 80;
		JLabel eOMLabel;
		private EnhancedNumberFormat format;
		private JLabel indicatorName;
		private Box box;

		public EaseOfMovementDisplayPanel() {
			super(true, new BorderLayout(),EaseOfMovementIndicator.this.framedChart);
			format = new EnhancedNumberFormat(new DecimalFormat("##.########"));
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			
			setOpaque(false);
			createIcon(box, EaseOfMovementIndicator.this);
			indicatorName = createLabel(EaseOfMovementIndicator.this.getName() + ":");
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));
			// The value label is a FixedLabel 80 wide and left-aligned, coloured with the line
			// colour at construction; notifyChange later re-applies that colour.
			eOMLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, EaseOfMovementIndicator.this.getLabelsFont(), paintLineColor);
			box.add(eOMLabel);
		}
		
		public void displayValue(IlvDisplayPoint dp) {
			// A null point blanks the value but still updates the header visibility below.
			if(dp == null) {
				clean();
			} else {
				int idx = dp.getIndex();
				// An index past the end of the data returns at once, leaving both the previous
				// text and the header visibility unchanged.
				if(idx >= eOMDataSet.getDataCount()) {
					return ;
				}
				double value = eOMDataSet.getYData(idx);
				eOMLabel.setText(format.formatValue(value));	
			}

			if(EaseOfMovementIndicator.this.isShowHeader()) {
				this.add(box);
			} else {
				this.remove(box);
			}
		}
		
		public void notifyChange() {
			// Re-reads the name, so a period change shows up, and re-applies both colours.
			indicatorName.setText(EaseOfMovementIndicator.this.getName() + ":");
			eOMLabel.setForeground(EaseOfMovementIndicator.this.getPaintLineColor());
			indicatorName.setForeground(EaseOfMovementIndicator.this.getLabelsColor());
		}
		
		public void clean() {
			eOMLabel.setText("");	
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(EaseOfMovementIndicator.this.getLabelsColor());
			label.setFont(EaseOfMovementIndicator.this.getLabelsFont());
			return label;
		}
		
		public ArrayList getTooltipList() {
			// Entries come in colour/text pairs (name colour and name, then line colour and
			// value), followed by the "NL" marker.
			ArrayList tooltip = new ArrayList();
			tooltip.add(EaseOfMovementIndicator.this.getLabelsColor());
			tooltip.add(indicatorName.getText()+" ");
			tooltip.add(EaseOfMovementIndicator.this.getPaintLineColor());
			tooltip.add(eOMLabel.getText());
			tooltip.add("NL");
			return tooltip;
		}
		
	}
	
	
    // **********************************************
    // Per stampare o copiare in clipboard i dati dell' indicatore, a scopo di debug!
    // **********************************************
    
    public boolean isStampa() { return false;}
    /**
     * Writes time, Ease of Movement, high, low and volume for each point to a file through
     * PrintDebugUtil, headed by the instrument symbol. A false argument does nothing, and isStampa
     * always returns false.
     */
    public void setStampa( boolean stampa) {
        
        if(stampa == false)
             return;

        
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();

        if(chart == null || eOMDataSet == null )
             return;
        
        
        double[] valoriY = eOMDataSet.getData().getYValues();
        double[] valoriX = eOMDataSet.getData().getXValues();
        double[] high = highDataSet.getData().getYValues();
        double[] low = lowDataSet.getData().getYValues();
        double[] volume = volumeDataSet.getData().getYValues();
        
        
        
        IlvScale scala = chart.getYScale(1);
        if(scala == null)
              scala = chart.getYScale(0);
        
        

        LabelFormat formato = framedChart.getPrintFormat();
        
        try {
        	StringBuffer buffer = new StringBuffer();
        	String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
        	double frameSelected = framedChart.getFrameSelected();
        	buffer.append(strumento+"\r\n\r\n");
        	buffer.append("Indicator: "+getName()+"\r\n\r\n");
            buffer.append("period: "+getPeriod()+"\r\n");	
            buffer.append("time      \tEOM      \thigh      \tlow      \tvolume\r\n\r\n");
        
            String valore;
            String tempo;
            String valHigh;
            String valLow;
            String valVolume;
        	// Rows stop at the shorter of the indicator's X and Y arrays, and high, low and volume
        	// are read at the same index.
        	for(int i=0; (i<valoriX.length && i<valoriY.length); i++) {
        		valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
        		tempo = formato.formatValue(valoriX[i]);
        		valHigh = PrintDebugUtil.numberFormat.format(high[i]);
        		valLow = PrintDebugUtil.numberFormat.format(low[i]);
        		valVolume = PrintDebugUtil.numberFormat.format(volume[i]);
        		buffer.append(""+tempo+"\t"+valore+"        \t"+valHigh+"        \t"+valLow+"        \t"+valVolume+"\r\n");
        		
        	}
        	
        	// Any exception while building or writing the report is printed and swallowed.
        	PrintDebugUtil.printFile(buffer, strumento, frameSelected);
            
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
    }
    
    public boolean isCopia() { return false;}
    /**
     * Builds the same report as setStampa, tab-separated without padding, and copies it to the
     * clipboard instead of a file.
     */
    public void setCopia( boolean copia) {
        
        if(copia == false)
             return;

        
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();

        if(chart == null || eOMDataSet == null )
             return;
        
        
        double[] valoriY = eOMDataSet.getData().getYValues();
        double[] valoriX = eOMDataSet.getData().getXValues();
        double[] high = highDataSet.getData().getYValues();
        double[] low = lowDataSet.getData().getYValues();
        double[] volume = volumeDataSet.getData().getYValues();
        
        
        
        IlvScale scala = chart.getYScale(1);
        if(scala == null)
              scala = chart.getYScale(0);
        
        

        LabelFormat formato = framedChart.getPrintFormat();
        
        try {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
        	buffer.append("Indicator: "+getName()+"\r\n\r\n");
        	buffer.append("period: "+getPeriod()+"\r\n");	
        	buffer.append("time\tEOM\thigh\tlow\tvolume\r\n\r\n");
        
            String valore;
            String tempo;
            String valHigh;
            String valLow;
            String valVolume;
        	for(int i=0; (i<valoriX.length && i<valoriY.length); i++) {
        		valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
        		tempo = formato.formatValue(valoriX[i]);
        		valHigh = PrintDebugUtil.numberFormat.format(high[i]);
        		valLow = PrintDebugUtil.numberFormat.format(low[i]);
        		valVolume = PrintDebugUtil.numberFormat.format(volume[i]);
        		buffer.append(""+tempo+"\t"+valore+"\t"+valHigh+"\t"+valLow+"\t"+valVolume+"\r\n");
        	}
        	
        	PrintDebugUtil.copyToClipBoard(buffer);
        	
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
    }
    
}

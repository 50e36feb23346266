/*
 * Draws an intraday intensity line on a chart, computed by an IntradayIntensityDataSet from the
 * high, low, close and volume series of a stock data source over a set period. attach creates a
 * polyline renderer and a dashed red data indicator decoration, then refresh feeds the four input
 * series to the data set and hands the data set to the renderer; detach removes both and clears
 * the renderer's source. An inner panel shows the value under a hovered point in a header row. A
 * scale annotation follows the last computed value as data-source events arrive. setStampa and
 * setCopia export the computed series with its inputs as tab-separated text, to a file or to the
 * clipboard.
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

public class IntradayIntensityIndicator extends TechnicalIndicator {

    /**
     * Null before attach and after detach; getPaintLineColor, setPaintLineColor and
     * getHighlightedPoint check for that.
     */
    IlvChartRenderer renderer;

    /**
     * One-element array built in attach, its entries added to the chart as decorations and removed
     * again in detach.
     */
    IlvDataIndicator[] indicators;
    
    /**
     * Holds the period and computes the plotted values; built in the constructor with a reference
     * back to this indicator.
     */
    IntradayIntensityDataSet intradayIntensityDataSet;

    /**
     * Stroke color used when attach creates the renderer; once attached, the renderer's style is
     * what getPaintLineColor reports.
     */
    Color paintLineColor = II_LINE_COLOR;

    /**
     * Built lazily by getLastValueAnnotations; until then null, so color changes and data events
     * skip it.
     */
    private IlvScaleAnnotation[] annotations;

    IntradayIntensityBuilder intradayIntensityBuilder;
    
    private FramedChart framedChart;

    public IntradayIntensityIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor,
    		IntradayIntensityBuilder intradayIntensityBuilder) {
        super(stockDS, labelsFont, labelsColor);
        // Order matters: the panel's constructor reads framedChart and calls getName, which reads
        // the data set's period, so both must be assigned before setValuesDisplayer.
        intradayIntensityDataSet = new IntradayIntensityDataSet(period, this);
        this.framedChart = framedChart;
        setValuesDisplayer(new IntradayIntensityDisplayPanel());
        this.intradayIntensityBuilder=intradayIntensityBuilder;
    }
    
    public ValuesDisplayer getMultiValuesDisplayer(){
    	return intradayIntensityBuilder.getMultiValuesDisplayer();
    }

    /**
     * The period lives only in the data set; this class keeps no copy of its own.
     */
    public void setPeriod(int period) {
    	intradayIntensityDataSet.setPeriod(period);
        notifyChange();
    }
    
    public int getPeriod(){
    	return intradayIntensityDataSet.getPeriod();
    }

    /**
     * Before attach only the field changes; afterwards the annotation background and the renderer
     * stroke are recolored too.
     */
    public void setPaintLineColor(Color color) {
        this.paintLineColor = color;
        if (annotations != null) {
            annotations[0].getLabelRenderer().setBackground(color);
        }
        if (renderer != null) {
            renderer.setStyle(0, IlvStyle.createStroked(color));
        }
        notifyChange();
    }
    
    public Color getPaintLineColor() {
        if (renderer == null) {
            return paintLineColor;
        }
        return renderer.getStyle(0).getStrokeColor();
    }
    
    /**
     * For example, a period of 14 gives "II(14)".
     */
    private String getIndicatorLabel() {
        String taLabel="II("+getPeriod()+")";
        return taLabel;
    }

    public String[] getTALabelsList() {
        String[] ret = new String[1];
        ret[0] = getIndicatorLabel();
        return ret;
    }

    /**
     * The renderer must exist before refresh runs, because refresh only adds the data set to a
     * non-null renderer's data source.
     */
    public void attach(IlvChart chart) {
        super.attach(chart);
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
        indicators = new IlvDataIndicator[1];
        indicators[0] = new IlvDataIndicator(0, 0, null);
        // A 1-pixel butt-capped stroke whose single dash length of 4 gives 4 pixels drawn and 4
        // skipped, repeating.
        BasicStroke stroke = new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                10.0f, new float[]{4.0f}, 0.0f);
        indicators[0].setStyle(new IlvStyle(stroke, Color.red));

        for (int i = 0; i < indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }
        refresh();
        chart.addRenderer(renderer);
    }

    /**
     * Emptying the renderer's data source drops its link to the data set; nulling the fields makes
     * getHighlightedPoint return null afterwards.
     */
    public void detach() {
        if (chart != null) {
            chart.removeRenderer(renderer);
            for (int i = 0; i < indicators.length; i++) {
                chart.removeDecoration(indicators[i]);
            }
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        super.detach();
    }

    /**
     * All four input series must be present; if any is missing the data set loses its inputs and
     * the renderer's source is cleared.
     */
    public void refresh() {
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
        if (highDataSet != null && lowDataSet != null && closeDataSet != null && volumeDataSet != null) {
        	intradayIntensityDataSet.clearLastSma();
        	intradayIntensityDataSet.setDataSets(new IlvDataSet[]{highDataSet, lowDataSet, closeDataSet, volumeDataSet});
            if (renderer != null) {
                // The data set is added only to an empty source, so repeated refresh calls do not
                // plot it twice.
                if (renderer.getDataSource().getDataSetCount() == 0) {
                    renderer.getDataSource().addDataSet(intradayIntensityDataSet);
                }
            }
        } else {
        	intradayIntensityDataSet.setDataSets(null);
            renderer.getDataSource().setDataSets(null);
        }
    }

    /**
     * Maps a data index to its screen point; null when no renderer is attached.
     */
    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        return renderer == null ? null : renderer.getDisplayPoint(intradayIntensityDataSet, dataIdx);
    }

    /**
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getName()
     */
    public String getName() {
    	// The surrounding spaces are kept; the panel appends ":", giving for example " Intraday
    	// Intensity(14) :".
    	return " Intraday Intensity(" + intradayIntensityDataSet.getPeriod() + ") ";
    }

    public IlvDataSet getMainDataSet(){
    	return intradayIntensityDataSet;
    }
    
    
    /**
     * Header row with the indicator icon, the name label and a value label colored with the line
     * color.
     */
    class IntradayIntensityDisplayPanel extends ValuesDisplayer {
        
    	private final int WIDTH_HOUR = 80;
        JLabel intradayIntensityDisplayPanelLabel;

        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));

        private JLabel indicatorName;
        private Box box;

        public IntradayIntensityDisplayPanel() {
            super(true, new BorderLayout(), IntradayIntensityIndicator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            box = Box.createHorizontalBox();
            setOpaque(false);
            createIcon(box, IntradayIntensityIndicator.this);
            indicatorName = createLabel(IntradayIntensityIndicator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));
	        intradayIntensityDisplayPanelLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT,
	        		getLabelsFont(), paintLineColor);
            box.add(intradayIntensityDisplayPanelLabel);
        }

        /**
         * A null point blanks the value; the header box is then added or removed to match
         * isShowHeader on each call that gets past the index check.
         */
        public void displayValue(IlvDisplayPoint dp) {
            if (dp == null) {
                clean();
            } else {
                int idx = dp.getIndex();
                // An index past the computed data returns at once, also skipping the header
                // update: with 50 values, index 50 changes nothing.
                if (idx >= intradayIntensityDataSet.getDataCount()) {
                    return;
                }
                double value = intradayIntensityDataSet.getYData(idx);
                intradayIntensityDisplayPanelLabel.setText(format.formatValue(value));
            }
            if (IntradayIntensityIndicator.this.isShowHeader()) {
                add(box);
            }
            else {
                remove(box);
            }
        }

        /**
         * Rebuilds the name so a new period shows up, and reapplies the current line and label
         * colors.
         */
        public void notifyChange() {
            indicatorName.setText(IntradayIntensityIndicator.this.getName() + ":");
            intradayIntensityDisplayPanelLabel.setForeground(getPaintLineColor());
            indicatorName.setForeground(getLabelsColor());
        }

        public void clean() {
            intradayIntensityDisplayPanelLabel.setText("");
        }

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(getLabelsColor());
            label.setFont(getLabelsFont());
            return label;
        }

        @Override
        public ArrayList getTooltipList() {
        	// Entries alternate color then text: label color and name, line color and value, then
        	// the "NL" marker ending the row.
        	ArrayList tooltip = new ArrayList();
            tooltip.add(getLabelsColor());
            tooltip.add(indicatorName.getText());
            tooltip.add(getPaintLineColor());
            tooltip.add(intradayIntensityDisplayPanelLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }
    }

    /**
     * Created once with value 0 and the current line color as opaque background; later color
     * changes reach it through setPaintLineColor.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if (annotations == null) {
            IlvScaleAnnotation iIAnnotation = new IlvScaleAnnotation(0, null);
            IlvLabelRenderer labelRenderer = iIAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[]{iIAnnotation};
        }
        return annotations;
    }

    /**
     * Moves the annotation to the newest value; with 30 values it reads index 29. Nothing happens
     * before the annotation exists or while the data set is empty.
     */
    public void dataSourceChanged(DataSourceEvent event) {
        if (annotations != null) {
            if (intradayIntensityDataSet != null && intradayIntensityDataSet.getDataCount() > 0) {
                double newiiValue = intradayIntensityDataSet.getYData(intradayIntensityDataSet.getDataCount() - 1);
                if (annotations[0].getValue() != (newiiValue)) {
                    annotations[0].setValue(newiiValue);
                }
            }
        }
    }

	/**
	 * Reads as false on every call, so the property works as a trigger: only setting it to true
	 * does anything.
	 */
	public boolean isStampa() {
		return false;
	}

	/**
	 * Runs only when set to true with a chart attached; the input series are indexed with the same
	 * i as the computed values.
	 */
	public void setStampa(boolean stampa) {
		if (stampa){
	    	IlvDataSet highDataSet = stockDS.getHighDataSet();
	        IlvDataSet lowDataSet = stockDS.getLowDataSet();
	        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
	        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
	        if (chart!=null&&intradayIntensityDataSet!=null){
        		double[] valoriY=intradayIntensityDataSet.getData().getYValues();
        		double[] valoriX=intradayIntensityDataSet.getData().getXValues();
        		double[] high = highDataSet.getData().getYValues();
        		double[] low = lowDataSet.getData().getYValues();
        		double[] close = closeDataSet.getData().getYValues();
        		double[] volume = volumeDataSet.getData().getYValues();
        		IlvScale scala=chart.getYScale(1);
        		if (scala==null)
        			scala=chart.getYScale(0);
        		// Times are formatted with the chart's print format; every number goes through
        		// PrintDebugUtil.numberFormat.
        		LabelFormat formato=framedChart.getPrintFormat();
        		try {
    				StringBuffer buffer = new StringBuffer();
    				String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
    				double frameSelected=framedChart.getFrameSelected();
    				buffer.append(strumento+"\r\n\r\n");
    				buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
    				buffer.append("period: " + getPeriod() + "\r\n");
    				buffer.append("time      \tII      \thigh      \tlow      \tclose      \tvolume\r\n\r\n");
    				// Rows stop at the shorter of the computed X and Y arrays.
    				for (int i=0;i<valoriX.length&&i<valoriY.length;i++){
    					String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
    					String tempo = formato.formatValue(valoriX[i]);
    	                String valHigh=PrintDebugUtil.numberFormat.format(high[i]);
    	                String valLow=PrintDebugUtil.numberFormat.format(low[i]);
    	                String valClose=PrintDebugUtil.numberFormat.format(close[i]);
    	                String valVolume=PrintDebugUtil.numberFormat.format(volume[i]);
    					buffer.append(""+tempo+"\t"+valore+"        \t"+valHigh+"        \t"+valLow+"        \t"+valClose+"        \t"+valVolume+"\r\n");					}
    				// The buffer goes to printFile together with the instrument symbol and the
    				// selected frame.
    				PrintDebugUtil.printFile(buffer,strumento,frameSelected);
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    			}
	        }
		}
	}

	public boolean isCopia() {
		return false;
	}

	/**
	 * Same export as setStampa but with tab-only separators, sent to the clipboard.
	 */
	public void setCopia(boolean copia) {
		if (copia){
	    	IlvDataSet highDataSet = stockDS.getHighDataSet();
	        IlvDataSet lowDataSet = stockDS.getLowDataSet();
	        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
	        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
	        if (chart!=null&&intradayIntensityDataSet!=null){
        		double[] valoriY=intradayIntensityDataSet.getData().getYValues();
        		double[] valoriX=intradayIntensityDataSet.getData().getXValues();
        		double[] high = highDataSet.getData().getYValues();
        		double[] low = lowDataSet.getData().getYValues();
        		double[] close = closeDataSet.getData().getYValues();
        		double[] volume = volumeDataSet.getData().getYValues();
        		IlvScale scala=chart.getYScale(1);
        		if (scala==null)
        			scala=chart.getYScale(0);
        		LabelFormat formato=framedChart.getPrintFormat();
        		try {
    				StringBuffer buffer = new StringBuffer();
    				buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
    				buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
    				buffer.append("period: " + getPeriod() + "\r\n");
    				buffer.append("time\tATR\thigh\tlow\tclose\tvolume\r\n\r\n");
    				for (int i=0;i<valoriX.length&&i<valoriY.length;i++){
    					String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
    					String tempo = formato.formatValue(valoriX[i]);
    	                String valHigh=PrintDebugUtil.numberFormat.format(high[i]);
    	                String valLow=PrintDebugUtil.numberFormat.format(low[i]);
    	                String valClose=PrintDebugUtil.numberFormat.format(close[i]);
    	                String valVolume=PrintDebugUtil.numberFormat.format(volume[i]);
    					buffer.append(""+tempo+"\t"+valore+"\t"+valHigh+"\t"+valLow+"\t"+valClose+"\t"+valVolume+"\r\n");					}
    				PrintDebugUtil.copyToClipBoard(buffer);
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    			}
	        }
		}
	}

	/**
	 * Returns the builder passed to the constructor.
	 */
	@Override
	public TechnicalIndicatorBuilder getBuilder() {
		return intradayIntensityBuilder;
	}
    
	
    
}

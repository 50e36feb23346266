/*
 * Draws a standard deviation line of closing prices through its own renderer, with a header panel
 * showing the value at the hovered point and an optional last-value scale annotation. The
 * deviation data set takes the close series as input in refresh(). attach() builds the polyline
 * renderer and calls refresh() so the renderer receives that data set, and detach() unhooks it
 * again. Setters change the data set settings, then call refresh() and notifyChange() so the chart
 * and the panel follow. Setting the stampa or copia property to true exports time, deviation and
 * close columns to a file or to the clipboard.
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
 * Standard Deviation Indicator
 */
public class StandardDeviationIndicator
    extends TechnicalIndicator
{
    /**
     * Computed deviation series, built in the constructor from period and multiplier; refresh()
     * gives it the close prices.
     */
    StandardDeviationDataSet standardDeviationDataSet;
    
    /** the line color */
    Color paintLineColor = STANDARD_DEVIATION_COLOR;
    
    /** the line renderer */
    IlvChartRenderer renderer;
    
    /** the last value annotation */
    private IlvScaleAnnotation[] annotations;
    
    /**
     * Builder that created this indicator; getBuilder() and the shared multi-values displayer come
     * from it.
     */
    StandardDeviationBuilder standardDeviationBuilder;
    /**
     * Owning chart, used by the display panel and, in exports, for the time format, the selected
     * frame and the instrument id.
     */
    private FramedChart framedChart;
    
    public StandardDeviationIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, int molt, Font labelsFont, Color labelsColor, StandardDeviationBuilder standardDeviationBuilder)
    {
        super(stockDS, labelsFont, labelsColor);
        // The data set must exist before the display panel is built, because the panel's
        // constructor calls getName(), which reads the period from it.
        standardDeviationDataSet = new StandardDeviationDataSet(period, molt, this);
        this.framedChart = framedChart;
        // Must follow the framedChart assignment, since the panel's constructor passes that field
        // to its superclass.
        setValuesDisplayer(new StandardDeviationDisplayPanel());
        this.standardDeviationBuilder = standardDeviationBuilder;
    }
    
    /**
     * @return Returns the multi values displayer of the builder.
     */
    public ValuesDisplayer getMultiValuesDisplayer()
    {
        return standardDeviationBuilder.getMultiValuesDisplayer();
    }
    
    /**
     * settings accesss methods
     */
    public void setPeriod(int period)
    {
        // refresh() recomputes the series with the new period before notifyChange() is sent, so
        // anything reacting to the change reads the new values.
        standardDeviationDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }
    
    public int getPeriod()
    {
        return standardDeviationDataSet.getPeriod();
    }
    
    public void setMoltiplicatore(int m)
    {
        System.out.println("setMoltiplicatore=" + m);
        // Same sequence as setPeriod: update the data set, recompute, then notify.
        standardDeviationDataSet.setMoltiplicatore(m);
        refresh();
        notifyChange();
    }
    
    public int getMoltiplicatore()
    {
        return standardDeviationDataSet.getMoltiplicatore();
    }
    
    public void setPaintLineColor(Color color)
    {
        paintLineColor = color;
        
        // use the line color as the annotation label background
        if (annotations != null)
        {
            // Only element 0 is touched; getLastValueAnnotations() creates an array of exactly
            // one.
            annotations[0].getLabelRenderer().setBackground(
                    color);
        }
        if (renderer != null)
        {
            // Style index 0 is the single polyline's style. Before attach() there is no renderer,
            // so only the field keeps the color, and attach() reads it later.
            renderer.setStyle(0, IlvStyle
                    .createStroked(color));
        }
        notifyChange();
    }
    
    public Color getPaintLineColor()
    {
        // Before attach() and after detach() the renderer is null, so the stored field answers;
        // otherwise the stroke color actually in use is returned.
        if (renderer == null)
        {
            return paintLineColor;
        }
        
        return renderer.getStyle(0).getStrokeColor();
    }
    
    /**
     * Returns the label when (xTarget, yTarget) falls inside a relative DELTA band around the
     * series at the two samples that bracket xTarget, and an empty string otherwise.
     */
    public String getTALabel(double xTarget, double yTarget)
    {
        IlvDataSet dataSet = standardDeviationDataSet.getDataSet(0);
        
        int dataSmaller = 0;
        boolean found = false;
        
        // Finds the last index whose x is <= xTarget, stopping at the first greater x; the count -
        // 1 bound keeps dataSmaller at most count - 2 because the next sample is read too. For
        // example, with x = 10, 20, 30 and xTarget 25, dataSmaller ends at 1, so samples 1 and 2
        // are used. If no x is <= xTarget, it stays 0.
        for (int i = 0; !found
                && i < dataSet.getDataCount() - 1; i++)
        {
            if (dataSet.getXData(i) <= xTarget)
                dataSmaller = i;
            else
                found = true;
        }
        String taLabel = "";
        
        double last[] = standardDeviationDataSet.getLastResDouble();
        // Each bound is value ± value × DELTA; with a value of 2.0 and DELTA at 0.1, say, the band
        // runs from 1.8 to 2.2. The two samples' bands are then merged into one range.
        double smallerMin = (last[dataSmaller] - last[dataSmaller] * DELTA);
        double smallerMax = (last[dataSmaller] + last[dataSmaller] * DELTA);
        double greaterMin = (last[dataSmaller + 1] - last[dataSmaller + 1] * DELTA);
        double greaterMax = (last[dataSmaller + 1] + last[dataSmaller + 1] * DELTA);
        double smallest = Math
                .min(smallerMin, greaterMin);
        double greatest = Math
                .max(smallerMax, greaterMax);
        // The test is strict, so a y exactly on an edge yields no label.
        if ((smallest < yTarget)
                && (yTarget < greatest))
        {
            taLabel = "STDV(" + getPeriod() + ")";
        }
        
        return taLabel;
    }
    
    public String[] getTALabelsList()
    {
        // One entry, since the indicator draws a single line.
        String[] ret = new String[1];
        ret[0] = "STDV(" + getPeriod() + ")";
        return ret;
    }
    
    public void attach(IlvChart chart)
    {
        super.attach(chart);
        // A new renderer is made on each attach, using the current paintLineColor.
        renderer = new IlvSinglePolylineRenderer(IlvStyle
                        .createStroked(paintLineColor));
        float dash[] = { 4.0f };
        BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                10.0f, dash, 0.0f);
        // refresh() runs while the new renderer's source is still empty, so it adds the deviation
        // data set before the renderer reaches the chart.
        refresh();
        chart.addRenderer(renderer);
        
    }
    
    public void detach()
    {
        if (chart != null)
        {
            chart.removeRenderer(
                    renderer);
            
            // Emptying the renderer's data sets lets a later attach() add the deviation data set
            // to a fresh renderer.
            renderer.getDataSource().setDataSets(
                    null);
            renderer = null;
        }
        super.detach();
    }

    /**
     * Rebuilds the series from the current close prices. It is called from attach() and after each
     * setting change.
     */
    @Override
    public void refresh()
    {
        IlvDataSet priceDataSet = stockDS.getCloseDataSet();
        
        // With no close data, both the deviation data set and the renderer are emptied, so nothing
        // stale is drawn.
        if (priceDataSet == null)
        {
            standardDeviationDataSet.setDataSets(
                    null);
            if (renderer != null)
            {
                renderer.getDataSource().setDataSets(
                        null);
            }
        }
        else
        {
            // The data set is refreshed, then given the close series as its only input.
            standardDeviationDataSet.refresh();
            standardDeviationDataSet.setDataSets(new IlvDataSet[] { priceDataSet });
            // The count check adds the deviation data set to the renderer only once, so repeated
            // refreshes do not stack duplicates.
            if (renderer != null && renderer.getDataSource().getDataSetCount() == 0)
            {
                renderer.getDataSource().addDataSet(standardDeviationDataSet);
            }
        }
    }
    
    public IlvDisplayPoint getHighlightedPoint(int dataIdx)
    {
        // Null before attach(); otherwise, the screen point of sample dataIdx on the deviation
        // line.
        return renderer == null ? null : renderer
                .getDisplayPoint(standardDeviationDataSet,
                        dataIdx);
    }
    
    public String getName()
    {
        return " Standard Deviation(" + standardDeviationDataSet.getPeriod() + ") ";
    }
    
    public IlvDataSet getMainDataSet()
    {
        return standardDeviationDataSet;
    }
    
    /**
     * Header panel with the indicator name and the deviation value at the hovered point, the value
     * shown in the line color.
     */
    class StandardDeviationDisplayPanel
        extends ValuesDisplayer
    {
        
        /**
         * Fixed width given to the value label, so the header keeps its size as the values change.
         */
        private final int WIDTH_HOUR = 80;
        JLabel standardDeviationLabel;
        /**
         * Up to four decimals; magnitude symbols are switched off in the constructor.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel indicatorName;
        private Box box;
        
        public StandardDeviationDisplayPanel()
        {
            super(true, new BorderLayout(), StandardDeviationIndicator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            box = Box.createHorizontalBox();
            setOpaque(false);
            createIcon(box, StandardDeviationIndicator.this);
            
            indicatorName = createLabel(StandardDeviationIndicator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));
            
            // Starts with the color held at construction; notifyChange() later resets it from
            // getPaintLineColor().
            standardDeviationLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT,
                    StandardDeviationIndicator.this.getLabelsFont(), StandardDeviationIndicator.this.paintLineColor);
            box.add(standardDeviationLabel);
        }
        
        /**
         * A null point clears the value. An index past the series end leaves the old text and
         * returns before the header is added or removed.
         */
        public void displayValue(IlvDisplayPoint dp)
        {
            if (dp == null)
            {
                clean();
            }
            else
            {
                int idx = dp.getIndex();
                if (idx >= standardDeviationDataSet.getDataCount())
                    return;
                
                double value = standardDeviationDataSet.getYData(idx);
                standardDeviationLabel.setText(format.formatValue(value));
            }
            
            // The box is added or removed on every call, so a change in header visibility shows on
            // the next displayed point.
            if (StandardDeviationIndicator.this.isShowHeader())
                add(box);
            else
                remove(box);
        }
        
        /**
         * Re-reads the name, which carries the period, as well as the line color and the labels
         * color.
         */
        public void notifyChange()
        {
            indicatorName.setText(StandardDeviationIndicator.this.getName() + ":");
            standardDeviationLabel.setForeground(StandardDeviationIndicator.this.getPaintLineColor());
            indicatorName.setForeground(StandardDeviationIndicator.this.getLabelsColor());
        }
        
        public void clean()
        {
            standardDeviationLabel.setText("");
        }
        
        private JLabel createLabel(String text)
        {
            JLabel label = new JLabel(text);
            label.setForeground(StandardDeviationIndicator.this.getLabelsColor());
            label.setFont(StandardDeviationIndicator.this.getLabelsFont());
            return label;
        }
        
        /**
         * Holds a color followed by the text shown in that color, twice, then an "NL" marker.
         */
        public ArrayList getTooltipList()
        {
            ArrayList tooltip = new ArrayList();
            tooltip.add(StandardDeviationIndicator.this.getLabelsColor());
            tooltip.add(indicatorName.getText() + " ");
            tooltip.add(StandardDeviationIndicator.this.getPaintLineColor());
            tooltip.add(standardDeviationLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }
    }
    
    /**
     * Return the annotation showing the last value of the indicator,
     * creating it on first use.
     * 
     * @return an array containing the last value annotation.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations()
    {
        if (annotations == null)
        {
            // Starts at 0.0; dataSourceChanged() moves it to the last value once the series has
            // data.
            IlvScaleAnnotation standardDeviationAnnotation = new IlvScaleAnnotation(0.0d, null);
            IlvLabelRenderer labelRenderer = standardDeviationAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[] { standardDeviationAnnotation };
        }
        return annotations;
    }
    
    /**
     * Listener called whenever the data source changes. We use it to refresh
     * the annotation points
     */
    public void dataSourceChanged(DataSourceEvent evt)
    {
        // Acts only after the annotation exists and the series is not empty. The value is written
        // only when it differs from the current one.
        if (annotations != null && standardDeviationDataSet != null
                && standardDeviationDataSet.getDataCount() > 0)
        {
            double newDiMinusValue = standardDeviationDataSet
                    .getYData(standardDeviationDataSet.getDataCount() - 1);
            if (annotations[0].getValue() != newDiMinusValue)
            {
                annotations[0].setValue(newDiMinusValue);
            }
        }
    }
    
    /**
     * Always false, so the property never reads as set, and each assignment of true runs the
     * export again.
     */
    public boolean isStampa()
    {
        return false;
    }
    
    public void setStampa(boolean stampa)
    {
        // Only true triggers the export; false does nothing.
        if(stampa == true)
        {
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            
            if (chart != null && standardDeviationDataSet != null)
            {
                double[] valoriY = standardDeviationDataSet.getData().getYValues();
                double[] valoriX = standardDeviationDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                
                if (scala == null)
                {
                    scala = chart.getYScale(0);
                }
                
                LabelFormat formato = framedChart.getPrintFormat();
                
                try
                {
                    // The text is the symbol, the name, the period and a tab-separated header,
                    // then one CRLF-ended row per sample, pairing time and deviation at index i
                    // with close value i. Rows stop at the shorter of the x and y arrays.
                    StringBuffer buffer = new StringBuffer();
                    String strumento = ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId(framedChart.instrumentId);
                    double frameSelected = framedChart.getFrameSelected();
                    buffer.append(strumento + "\r\n\r\n");
                    buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
                    buffer.append("period: " + this.getPeriod() + "\r\n\r\n");
                    buffer.append("time      \tSt.D      \tclose" + "\r\n\r\n");
                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++)
                    {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo = formato.formatValue(valoriX[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        buffer.append("" + tempo + "\t" + valore + "        \t" + valClose + "\r\n");
                    }
                    // The file is written under the instrument symbol and the selected frame.
                    PrintDebugUtil.printFile(buffer, strumento, frameSelected);
                }
                catch (Exception e)
                {
                    // Any exception raised while building or writing the text is printed and not
                    // rethrown.
                    e.printStackTrace();
                }
            }
        }
    }
    
    public boolean isCopia()
    {
        return false;
    }
    
    /**
     * Same export as setStampa, but with a "Standard Deviation" header and single-tab rows, copied
     * to the clipboard instead of a file.
     */
    public void setCopia(boolean copia)
    {
        if(copia == true)
        {
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            
            if (chart != null && standardDeviationDataSet != null)
            {
                double[] valoriY = standardDeviationDataSet.getData().getYValues();
                double[] valoriX = standardDeviationDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                
                if (scala == null)
                {
                    scala = chart.getYScale(0);
                }
                
                LabelFormat formato = framedChart.getPrintFormat();
                
                try
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
                    buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
                    buffer.append("period: " + this.getPeriod() + "\r\n\r\n");
                    buffer.append("time\tStandard Deviation\tclose" + "\r\n\r\n");
                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++)
                    {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo = formato.formatValue(valoriX[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        buffer.append("" + tempo + "\t" + valore + "\t" + valClose + "\r\n");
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
    
    /* (non-Javadoc)
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getBuilder()
     */
    public TechnicalIndicatorBuilder getBuilder()
    {
        // Returns the builder passed to the constructor.
        return standardDeviationBuilder;
    }
    
}

/*
 * Draws an RSI line in a chart from an RSIDataSet fed by the stock data's close series, through a
 * polyline renderer. Around the line it adds three decorations: a patterned band from 0 to
 * iperSellPeriod, a dashed red line at 50 and a patterned band from iperBuyPeriod to 100, with
 * every Y axis fixed to 0–100. attach creates the renderer and decorations and detach removes
 * them, so the setters touch those objects only while they exist and otherwise just store the
 * value used at the next attach. Most setters then call refresh and notifyChange. A nested panel
 * shows the value under the cursor, a lazily made scale annotation follows the last RSI value, and
 * two write-only properties dump the RSI and close table to a file or the clipboard.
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
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class RSIIndicator extends TechnicalIndicator {
    IlvChartRenderer renderer;
    IlvDataIndicator[] indicators;
    RSIDataSet rsiDataSet;
    /**
     * Upper edge of the lower band, indicators[0]; the band spans 0 to this value.
     */
    int iperSellPeriod = 30;
    /**
     * Lower edge of the upper band, indicators[2]; the band spans this value to 100.
     */
    int iperBuyPeriod = 70;
    Color iperSell_Color = Color.white;
    Color iperBuy_Color = Color.white;
    Color paintLineColor = RSI_COLOR;
    Color intervalColor = RSI_PATTERN_COLOR;
    
    /**
     * One pattern object is shared by both bands; type 3 is also what setIntervalColor rebuilds
     * with.
     */
    private IlvPattern ilvPattern = new IlvPattern(3, RSI_PATTERN_COLOR, null);

    /**
     * Built on first call to getLastValueAnnotations and holds a single element.
     */
    private IlvScaleAnnotation[] annotations;
    RSIBuilder rsiBuilder;
    private FramedChart framedChart;
    
    public RSIIndicator(FramedChart framedChart, StockDataFramed ds, int period, Font labelsFont, Color labelsColor, RSIBuilder rsiBuilder) {
        super(ds, labelsFont, labelsColor);
        // The data set starts without a source; refresh later hands it the close series.
        rsiDataSet = new RSIDataSet(period, this);
        this.framedChart = framedChart;
        setValuesDisplayer(new RSIDisplayPanel());
        this.rsiBuilder = rsiBuilder;
    }

    public ValuesDisplayer getMultiValuesDisplayer() {
        return rsiBuilder.getMultiValuesDisplayer();
    }

    public void setPeriod(int period) {
        rsiDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }
    
    public int getPeriod() {
        return rsiDataSet.getPeriod();
    }
    
    public void setPaintLineColor(Color color) {
        paintLineColor = color;
        // Index 0 is the only annotation, so the last-value label keeps the line's color.
        if(annotations != null)
            annotations[0].getLabelRenderer().setBackground(color);
        if(renderer != null)
            renderer.setStyle(0, IlvStyle.createStroked(color));
        notifyChange();
    }
    
    public Color getPaintLineColor() {
        // Once attached, the answer comes from the renderer's stroke style rather than from the
        // field.
        return renderer == null ? paintLineColor : renderer.getStyle(0).getStrokeColor();
    }
    
    public int getIperSellPeriod() {
        return iperSellPeriod;
    }
    
    public void setIperSellPeriod(int p) {
        iperSellPeriod = p;
        // Only band 0 is reshaped; before attach the array is null and the new value takes effect
        // when attach builds the band.
        if(indicators != null && indicators.length > 0 && indicators[0] != null)
            indicators[0].setRange(new IlvDataInterval(0, p));
        refresh();
        notifyChange();
    }
    
    public int getIperBuyPeriod() {
        return iperBuyPeriod;
    }
    
    public void setIperBuyPeriod(int p) {
        iperBuyPeriod = p;
        // Index 2 is the upper band, for example p = 70 gives an interval of 70 to 100.
        if(indicators != null && indicators.length > 0 && indicators[2] != null)
            indicators[2].setRange(new IlvDataInterval(p, 100));
        refresh();
        notifyChange();
    }

    /**
     * @return Returns the intervalColor.
     */
    public Color getIntervalColor() {
        return intervalColor;
    }
    
    /**
     * @param color
     *            The intervalColor to set.
     */
    public void setIntervalColor(Color color) {
        intervalColor = color;
        // The new pattern is built with type 3 and the new color, and both bands receive it.
        ilvPattern = new IlvPattern(3, color, null);
        if(indicators!=null) {
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
        notifyChange();
    }
    
    public void setPatterns(int pattern) {
        // Keeps the current interval color and changes only the pattern type, again on both bands.
        ilvPattern = new IlvPattern(pattern, intervalColor, null);
        if(indicators!=null) {
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
    }

    public int getPatterns() {
        return ilvPattern.getType();
    }
    
    
    public void setMovingAverage(int movingAverageSelected){
        rsiDataSet.setMovingAverageSelected(movingAverageSelected);
        refresh();
        notifyChange();
    }
    
    public int getMovingAverage(){
        return rsiDataSet.getMovingAverageSelected();
    }
    
    /**
     * Codes 1, 2 and 3 map to SMA, EMA and WMA; any other code yields an empty string.
     */
    private String getMovingAverageType() {
        String movingAverageType = "";
        switch(getMovingAverage()){
        case 1:
            movingAverageType = "SMA"; break;
        case 2:
            movingAverageType = "EMA"; break;
        case 3:
            movingAverageType = "WMA"; break;
        }
        
        return movingAverageType;
    }    
    
    private String getIndicatorLabel() {
        String movingAverageType = "";
        switch(getMovingAverage()){
        case 1:
            movingAverageType = "SMA"; break;
        case 2:
            movingAverageType = "EMA"; break;
        case 3:
            movingAverageType = "WMA"; break;
        }
        // For moving average 2 and period 14 this gives "RSI(EMA" + SEPARATOR + "14)".
        String taLabel = "RSI(" + movingAverageType + SEPARATOR + getPeriod() + ")";
        return taLabel;
    }

    /**
     * super.attach runs first, then the renderer and the three decorations are built from the
     * current field values. refresh runs before addRenderer, so the renderer already has
     * rsiDataSet as its source when it joins the chart.
     */
    public void attach(IlvChart chart) {
        super.attach(chart);
        IlvStyle style = IlvStyle.createStroked(paintLineColor);
        renderer = new IlvSinglePolylineRenderer(style);
        indicators = new IlvDataIndicator[3];
        indicators[0] = new IlvDataIndicator(0, new IlvDataInterval(0, iperSellPeriod), null);
        Paint p = ilvPattern;
        indicators[0].setStyle(new IlvStyle(p));
        // A single value rather than an interval, so this decoration marks the level 50 only.
        indicators[1] = new IlvDataIndicator(0, (double)50, null);
        // BasicStroke(float width, int cap, int join, float miterlimit, float[] dash, float dash_phase)
        BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[]{4}, 0);
        // With a dash array of {4}, the midline is drawn red, 4 units on and 4 off.
        indicators[1].setStyle(new IlvStyle(stroke, Color.red));
        indicators[2] = new IlvDataIndicator(0, new IlvDataInterval(iperBuyPeriod, 100), null);
        indicators[2].setStyle(new IlvStyle(p));
        // Decorations go in as lower band, midline, upper band; detach removes the same array.
        for(int i = 0; i < indicators.length; i++)
            chart.addDecoration(indicators[i]);
        refresh();
        chart.addRenderer(renderer);
        // RSI lies within 0 to 100, so every Y axis is given that data range.
        for(int i = 0; i < chart.getYAxisCount(); i++){
            chart.getYAxis(i).setDataMax(100);
            chart.getYAxis(i).setDataMin(0);
        }
    }

    /**
     * Runs only while attached. Clearing the renderer's sources and nulling renderer and
     * indicators makes the setters and getHighlightedPoint skip them until the next attach.
     */
    public void detach() {
        if(chart != null){
            chart.removeRenderer(renderer);
            for(int i = 0; i < indicators.length; i++)
                chart.removeDecoration(indicators[i]);
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        super.detach();
    }
    
    /**
     * Re-links the data chain whenever inputs change. Without close data both the RSI set and the
     * renderer lose their sources. Otherwise the stored RSI result is cleared so computation
     * restarts, and the close series is reattached. The RSI set is added to the renderer only when
     * the renderer has no source, so repeated refreshes do not add it twice.
     */
    public void refresh() {
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        if(closeDataSet == null){
            rsiDataSet.setDataSets(null);
            if(renderer != null)
                renderer.getDataSource().setDataSets(null);
        }else{
        	rsiDataSet.clear();
        	rsiDataSet.setDataSets(new IlvDataSet[]{closeDataSet});           
            if(renderer != null)
                if(renderer.getDataSource().getDataSetCount() == 0)
                    renderer.getDataSource().addDataSet(rsiDataSet);
        }
    }

    public IlvDisplayPoint getHighlightedPoint(int pos) {
        // Returns null before attach.
        return renderer == null ? null : renderer.getDisplayPoint(rsiDataSet, pos);
    }

    public String getName() {
        return " RSI("+rsiDataSet.getPeriod()+") ";
    }

    public IlvDataSet getMainDataSet() {
        return rsiDataSet;
    }

    /**
     * Created once with value 0.0 and a background in the line color; dataSourceChanged then moves
     * it to the last RSI value.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if(annotations == null){
            IlvScaleAnnotation annotation = new IlvScaleAnnotation(0.0, null);
            IlvLabelRenderer lrenderer = annotation.getLabelRenderer();
            lrenderer.setBackground(getPaintLineColor());
            lrenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[]{annotation};
        }
        return annotations;
    }

    public void dataSourceChanged(DataSourceEvent event) {
        // With 20 RSI points pos is 19, and the annotation is updated only when that value differs
        // from the one it shows.
        if(annotations != null && rsiDataSet != null && rsiDataSet.getDataCount() > 0){
            int pos = rsiDataSet.getDataCount() - 1;
            double newY = rsiDataSet.getYData(pos);
            if(annotations[0].getValue() != newY)
                annotations[0].setValue(newY);
        }
    }

    /**
     * A header row made of the indicator icon, the name label followed by a colon, a 6-pixel strut
     * and a fixed-width label for the RSI value.
     */
    class RSIDisplayPanel extends ValuesDisplayer {

        private final int WIDTH_HOUR = 80;
        
        JLabel rsiLabel;

        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));

        private JLabel indicatorName;

        private Box box;

        public RSIDisplayPanel()
        {
            super(true, new BorderLayout(), RSIIndicator.this.framedChart);
            this.format.setUseMagnitudeSimbol(false);            
            
            this.box = Box.createHorizontalBox();
            this.setOpaque(false);
            createIcon(this.box, RSIIndicator.this);
            indicatorName = createLabel(RSIIndicator.this.getName() + ":");
            this.box.add(indicatorName);
            this.box.add(Box.createHorizontalStrut(6));
            
            rsiLabel = new FixedLabel(80, JLabel.LEFT,RSIIndicator.this.getLabelsFont(), RSIIndicator.this.paintLineColor);                      
            this.box.add(rsiLabel);
             
        }
        
        /**
         * A null point clears the value. An index past the data count returns at once, so the
         * header is neither added nor removed on that call. Otherwise the header box is added or
         * removed on each call according to isShowHeader.
         */
        public void displayValue(IlvDisplayPoint dp){
            if(dp == null)
                clean();
            else{
                int pos = dp.getIndex();
                if(pos >= rsiDataSet.getDataCount())
                    return;
                
                double rsiDataValue = rsiDataSet.getYData(pos);
                rsiLabel.setText(format.formatValue(rsiDataValue));
            }
            
            if(RSIIndicator.this.isShowHeader())                
                this.add(box);                 
            else
                this.remove(box);              
        }
        
        /**
         * Refreshes the name, since the period may have changed, and reapplies the line and label
         * colors.
         */
        public void notifyChange(){
            indicatorName.setText(RSIIndicator.this.getName() + ":");
            rsiLabel.setForeground(RSIIndicator.this.getPaintLineColor());
            indicatorName.setForeground(RSIIndicator.this.getLabelsColor());
        }
        
        public void clean(){
            rsiLabel.setText("");            
        }
        
        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(RSIIndicator.this.getLabelsColor());                
            label.setFont(RSIIndicator.this.getLabelsFont());
            return label;
        }

        /**
         * Items come in color and text pairs, name then value, and end with an "NL" entry.
         */
        public ArrayList getTooltipList() {
            ArrayList tooltip = new ArrayList();
            tooltip.add(RSIIndicator.this.getLabelsColor());
            tooltip.add(indicatorName.getText() + " ");
            tooltip.add(RSIIndicator.this.getPaintLineColor());
            tooltip.add(rsiLabel.getText());
            tooltip.add("NL");
            return tooltip;                     
        }        
    } 
    
    /**
     * Always reports false, so the property acts as a one-shot command and never stays set.
     */
    public boolean isStampa() 
    {
        return false;
    }
    
    /**
     * Setting true writes a text table of time, RSI and close to a file through
     * PrintDebugUtil.printFile, named with the instrument symbol and selected frame. Nothing
     * happens unless attached, and any exception is printed, not thrown.
     */
    public void setStampa(boolean b) 
    {
        if(b)
        {
            //stampa la tabella RSI 
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            if(chart != null && rsiDataSet != null)
            {
                double[] valoriY= rsiDataSet.getData().getYValues();
                double[] valoriX=rsiDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                if(scala == null)
                    scala = chart.getYScale(0);
                LabelFormat formato=framedChart.getPrintFormat();
                try{
                    StringBuffer buffer=new StringBuffer();
                    
                    String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
                    double frameSelected = framedChart.getFrameSelected();
                    
                    buffer.append(strumento+"\r\n\r\n");
                    
                    buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
                    buffer.append("period: "+getPeriod()+"\r\n");
                    buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
                    
                    
                    buffer.append("time      \tRSI      \tclose\r\n\r\n");
                    
                    // Rows stop at the shorter of the RSI X and Y arrays, and the close value is
                    // read at the same index i.
                    for(int i=0; i<valoriX.length && i<valoriY.length; i++)
                    {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo= formato.formatValue(valoriX[i]);
                        String valClose=PrintDebugUtil.numberFormat.format(close[i]);
                        buffer.append("" + tempo + "\t"+valore+"        \t"+valClose+"\r\n");
                    }
                    PrintDebugUtil.printFile(buffer, strumento, frameSelected);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            } 
        } 
    }


 
    
    /**
     * Always false for the same reason as isStampa.
     */
    public boolean isCopia() 
    {
        return false;
    }
    
    /**
     * Same table as setStampa, but with plain tab-separated columns, copied to the clipboard
     * instead of a file.
     */
    public void setCopia(boolean b) 
    {
        if(b)
        { 
            //copia la tabella RSI negli appunti
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            if(chart != null && rsiDataSet != null)
            {
                double[] valoriY= rsiDataSet.getData().getYValues();
                double[] valoriX=rsiDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                if(scala == null)
                    scala = chart.getYScale(0);
                LabelFormat formato=framedChart.getPrintFormat();
                try{
                    StringBuffer buffer=new StringBuffer();
                    buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
                    
                    
                    buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
                    
                    buffer.append("period: "+getPeriod()+"\r\n");
                    buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
                    
                    buffer.append("time"+"\t"+"RSI"+"\t"+"close"+"\r\n\r\n");
                    
                    for(int i=0; i<valoriX.length && i<valoriY.length; i++)
                    {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo= formato.formatValue(valoriX[i]);
                        String valClose=PrintDebugUtil.numberFormat.format(close[i]);
                        buffer.append("" + tempo + "\t"+valore+"\t"+valClose+"\r\n");
                    }

                    PrintDebugUtil.copyToClipBoard(buffer);
                    
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            } 
        } 
    }

    public TechnicalIndicatorBuilder getBuilder() {
        return rsiBuilder;
    }    
}

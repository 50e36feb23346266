/*
 * Draws the CCI line on a chart together with three horizontal decorations: a patterned band from
 * -10000 up to the sell level, a dashed red zero line, and a patterned band from the buy level up
 * to 10000. CCIDataSet computes the values from the stock source's close, high, low and volume
 * data sets, and refresh rebinds those inputs and clears cached results. attach creates the
 * renderer and decorations and detach drops them, so the setters store values in fields and apply
 * them to the chart only while those objects exist. A last-value scale annotation follows the data
 * through dataSourceChanged, and the inner CCIDisplayPanel shows the value at a given display
 * point. setStampa and setCopia export the series as tab-separated text to a file or to the
 * clipboard.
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
import javax.swing.SwingConstants;

/**
 * CCI technical indicator.
 * 
 */
public class CCIIndicator extends TechnicalIndicator {
    /**
     * Rendere to display the CCI line.
     */
    IlvChartRenderer renderer;

    /**
     * the 3 horizontal decorations (sell interval, zero line, buy interval).
     */
    IlvDataIndicator[] indicators;

    /**
     * The CCI data set.
     */
    CCIDataSet cciDataSet;

    /**
     * Iper sell value.
     */
    int iperSellPeriod = -100;

    /**
     * iper buy value.
     */
    int iperBuyPeriod = 100;

    /**
     * iper sell color.
     */
    Color iperSell_Color = Color.white;

    /**
     * iper buy color.
     */
    Color iperBuy_Color = Color.white;

    /**
     * Line and last value color.
     */
    Color paintLineColor = CCI_COLOR;

    /**
     * Horizontal intervals color.
     */
    Color intervalColor = CCI_PATTERN_COLOR;

    /**
     * Horizontal intervals pattern.
     */
    private IlvPattern ilvPattern = new IlvPattern(3, CCI_PATTERN_COLOR,
            null);

    /**
     * CCI last value annotation.
     */
    private IlvScaleAnnotation[] annotations;

    /**
     * Builder of this indicator.
     */
    CCIBuilder cciBuilder;
    
    /**
     * Owner chart, used by the display panel, for the print time format and for the instrument id
     * in exports.
     */
    private FramedChart framedChart;

    /**
     * 
     * Constructor.
     * 
     * @param framedChart
     *            the owner chart.
     * @param stockDS
     *            the {@link StockDataFramed StockDataFramed} that contains data.
     * @param period
     *            the period.
     * @param labelsFont
     *            the labels font.
     * @param labelsColor
     *            the labels color.
     * @param cciBuilder
     *            the builder of this indicator.
     */
    public CCIIndicator(FramedChart framedChart, StockDataFramed stockDS, int period,
            Font labelsFont, Color labelsColor, CCIBuilder cciBuilder) {
        super(stockDS, labelsFont, labelsColor);
        // The data set and the chart must both be assigned before the panel is built, because the
        // panel's constructor reads getName (which reads the data set's period) and the chart.
        this.cciDataSet = new CCIDataSet(period, this);
        this.framedChart = framedChart;
        
        this.setValuesDisplayer(new CCIDisplayPanel());
        this.cciBuilder = cciBuilder;
    }

    /* (non-Javadoc)
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getMultiValuesDisplayer()
     */
    public ValuesDisplayer getMultiValuesDisplayer() {
        // Delegates to the builder, so all indicators from one builder report the same shared
        // displayer.
        return this.cciBuilder.getMultiValuesDisplayer();
    }
    
    /**
     * Set the period of the CCI data set.
     * 
     * @param period
     *            the period.
     */
    public void setPeriod(int period) {
        // refresh clears the cached CCI results so the next computation uses the new period
        // instead of reusing old arrays.
        this.cciDataSet.setPeriod(period);
        this.refresh();
        notifyChange();
    }

    /**
     * get the period of the CCI data set.
     * 
     * @return period.
     */
    public int getPeriod() {
        return this.cciDataSet.getPeriod();
    }

    /**
     * Set line and last value color.
     * 
     * @param color
     *            Color.
     */
    public void setPaintLineColor(Color color) {
        this.paintLineColor = color;
        // The annotation is created lazily by getLastValueAnnotations, so its background is only
        // updated once it exists.
        if (annotations != null) {
            this
                    .getLastValueAnnotations()[0].getLabelRenderer().setBackground(
                            this.paintLineColor);
        }

        // The renderer exists only between attach and detach; before attach the field alone is
        // kept and used when attach builds the renderer.
        if (renderer != null)
            this.renderer.setStyle(0, IlvStyle.createStroked(this.paintLineColor));
        this.notifyChange();
    }

    /**
     * Returns line and last value color.
     * 
     * @return Color
     */
    public Color getPaintLineColor() {
        // While attached, the colour is read back from the renderer's style, so it reflects the
        // style actually drawn.
        if (renderer == null)
            return paintLineColor;
        else
            return renderer.getStyle(0).getStrokeColor();
    }

    /**
     * Returns iperSell value.
     * 
     * @return int
     */
    public int getIperSellPeriod() {
        return iperSellPeriod;
    }

    /**
     * Set iperSell value.
     * 
     * @param t
     *            int.
     */
    public void setIperSellPeriod(int t) {
        iperSellPeriod = t;
        // Decoration 0 is the lower band; with the default of -100 it covers the data interval
        // from -10000 to -100.
        if (indicators != null && indicators.length > 0 && indicators[0] != null) {
            indicators[0].setRange(new IlvDataInterval(-10000.0, iperSellPeriod));
        }
        this.refresh();
        this.notifyChange();
    }

    /**
     * Returns iperBuy value.
     * 
     * @return int
     */
    public int getIperBuyPeriod() {
        return iperBuyPeriod;
    }

    /**
     * Set iperBuy value.
     * 
     * @param t
     *            int.
     */
    public void setIperBuyPeriod(int t) {
        iperBuyPeriod = t;
        // The array built in attach always has three entries, so index 2 (the upper band) exists
        // whenever the array is non-null; with the default of 100 the band covers 100 to 10000.
        if (indicators != null && indicators.length > 0 && indicators[2] != null) {
            indicators[2].setRange(new IlvDataInterval(iperBuyPeriod, 10000.0));
        }
        this.refresh();
        this.notifyChange();
    }

    /**
     * Returns horizontal intervals color.
     * 
     * @return Color
     */
    public Color getIntervalColor() {
        return this.intervalColor;
    }

    /**
     * Set horizontal intervals color.
     * 
     * @param c
     *            Color.
     */
    public void setIntervalColor(Color c) {
        intervalColor = c;
        // The pattern is rebuilt with type 3, so a pattern type chosen earlier through setPatterns
        // is replaced by type 3.
        this.ilvPattern = new IlvPattern(3, c, null);
        if (indicators != null) {
            // Only the two bands take the pattern; decoration 1, the zero line, keeps its dashed
            // red stroke.
            indicators[0].setStyle(new IlvStyle(this.ilvPattern));
            indicators[2].setStyle(new IlvStyle(this.ilvPattern));
        }
        this.notifyChange();
    }

    /**
     * Set the intervals pattern.
     * 
     * @param pattern
     *            int.
     */
    public void setPatterns(final int pattern) {
        // Keeps the current interval colour and changes only the pattern type.
        this.ilvPattern = new IlvPattern(pattern, this.intervalColor, null);
        if (indicators != null) {
            indicators[0].setStyle(new IlvStyle(this.ilvPattern));
            indicators[2].setStyle(new IlvStyle(this.ilvPattern));
        }
    }

    /**
     * Returns the intervals pattern.
     * 
     * @return int
     */
    public int getPatterns() {
        return this.ilvPattern.getType();
    }

    /**
     * set selected moving average type.
     * 
     * @param movingAverageSelected
     *            int.
     */
    public void setMovingAverage(int movingAverageSelected) {
        // The value is read by CCIDataSet and passed to IndicatorUtil.computeCCI, so the refresh
        // that follows recomputes with the new average type.
        cciDataSet.setMovingAverageSelected(movingAverageSelected);
        this.refresh();
        this.notifyChange();
    }

    /**
     * return selected moving average type.
     * 
     * @return movingAverageSelected int.
     */
    public int getMovingAverage() {
        return cciDataSet.getMovingAverageSelected();
    }
    
    /**
     * Return the indicatore label.
     * @return indicatoreLabel
     */
    private String getIndicatorLabel(){
        String movingAverageType ="";
        // Maps 1 to SMA, 2 to EMA and 3 to WMA; any other value leaves the type empty, so period
        // 20 with type 4 yields "CCI(" + SEPARATOR + "20)".
        switch(getMovingAverage()){
            case 1:
                movingAverageType = "SMA";
                  break;
            case 2:
                movingAverageType = "EMA";
                break;
            case 3:
                movingAverageType = "WMA";
                break;
            default:
            break;
        }
      String taLabel = "CCI(" + movingAverageType + SEPARATOR + getPeriod() + ")";
      return taLabel;  
    }
    
    /**
     * Return the moving average type name.
     * @return movingAverageType
     */
    private String getMovingAverageType(){
        // Same mapping as the label, used for the movingAverage line of the exports.
        String movingAverageType ="";
        switch(getMovingAverage()){
            case 1:
                movingAverageType = "SMA";
                  break;
            case 2:
                movingAverageType = "EMA";
                break;
            case 3:
                movingAverageType = "WMA";
                break;
            default:
            break;
        }
      return movingAverageType;  
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.chart.graphic.IlvGraphic#attach(ilog.views.chart.IlvChart)
     */
    public void attach(IlvChart chart) {
        super.attach(chart);
        // A new renderer is built on each attach with the current line colour, so a colour set
        // before attach is applied here.
        this.renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
        this.indicators = new IlvDataIndicator[3];
        // The lower band from -10000 to the sell level; the upper band is built the same way from
        // the buy level to 10000.
        this.indicators[0] = new IlvDataIndicator(0, new IlvDataInterval(
                -10000.0, iperSellPeriod), null);
        Paint p = ilvPattern;
        indicators[0].setStyle(new IlvStyle(p));
        // Zero line at value 0 on axis 0, drawn as a 1-pixel dashed red stroke (dash array {4}: 4
        // units on, 4 off).
        indicators[1] = new IlvDataIndicator(0, 0.0, null);
        BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                10f, new float[] { 4 }, 0);
        indicators[1].setStyle(new IlvStyle(stroke, Color.red));
        indicators[2] = new IlvDataIndicator(0, new IlvDataInterval(
                iperBuyPeriod, 10000.0), null);
        indicators[2].setStyle(new IlvStyle(p));
        int i = 0;
        for (i = 0; i < this.indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }
        // refresh runs before the renderer is added so the CCI data set is already bound to the
        // renderer's data source when the chart first draws it.
        refresh();
        chart.addRenderer(this.renderer);

        // Every y axis of the chart gets its data range set to 0 through 100.
        for (i = 0; i < chart.getYAxisCount(); i++) {
            chart.getYAxis(i).setDataMax(100.0);
            chart.getYAxis(i).setDataMin(0.0);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.chart.graphic.IlvGraphic#detach()
     */
    public void detach() {
        // Only when attached: removes the renderer and all three decorations and unbinds the data,
        // then nulls renderer and indicators so the setters skip them until the next attach.
        if (this.chart != null) {
            chart.removeRenderer(renderer);
            for (int i = 0; i < this.indicators.length; i++)
                chart.removeDecoration(indicators[i]);
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        super.detach();
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#refresh()
     */
    public void refresh() {
        // Reads the four inputs that CCIDataSet needs, in the order close, high, low, volume,
        // which matches the indices computeIndicatorData reads.
        IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
        IlvDataSet highDataSet = this.stockDS.getHighDataSet();
        IlvDataSet lowDataSet = this.stockDS.getLowDataSet();
        IlvDataSet volumeDataSet = this.stockDS.getVolumeDataSet();
        // If any input is missing the CCI data set and the renderer are left without data, and the
        // cached results are not cleared.
        if ((closeDataSet == null) || (highDataSet == null) || (lowDataSet == null)
                || (volumeDataSet == null)) {
            this.cciDataSet.setDataSets(null);
            if (this.renderer != null) {
                this.renderer.getDataSource().setDataSets(null);
            }
            return;
        }
        // Clearing the cached CCIData makes the next computation start from scratch with the
        // current period and average type.
        this.cciDataSet.clear();
        this.cciDataSet.setDataSets(new IlvDataSet[] { closeDataSet, highDataSet, lowDataSet,
                volumeDataSet });
        if (this.renderer != null) {
            // The data set is added only when the source is empty, so repeated refresh calls do
            // not add it a second time.
            if (this.renderer.getDataSource().getDataSetCount() == 0) {
                this.renderer.getDataSource().addDataSet(this.cciDataSet);
            }
        }
    }

    /**
     * get the hightlighted point.
     * 
     * @param dataIdx
     *            {@link int int}.
     * @return {@link IlvDisplayPoint IlvDisplayPoint}.
     */
    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Returns null when not attached, since the renderer is the only way to map a data index
        // to a display point.
        return (this.renderer == null) ? null : this.renderer.getDisplayPoint(this.cciDataSet,
                dataIdx);
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getName()
     */
    public String getName() {
        // Includes the period with surrounding spaces, e.g. " CCI(20) "; the display panel appends
        // ":" to it.
        return " CCI(" + this.cciDataSet.getPeriod() + ") ";
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getMainDataSet()
     */
    public IlvDataSet getMainDataSet() {
        return this.cciDataSet;
    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getLastValueAnnotations()
     */
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        // A single annotation is created on first request at value 0.0, with an opaque background
        // in the current line colour.
        if (this.annotations == null) {
            IlvScaleAnnotation cciAnnotation = new IlvScaleAnnotation(0.0, null);
            IlvLabelRenderer labelRenderer = cciAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);
            this.annotations = new IlvScaleAnnotation[] { cciAnnotation };
        }
        return this.annotations;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.chart.event.DataSourceListener#dataSourceChanged(ilog.views.chart.event.DataSourceEvent)
     */
    public void dataSourceChanged(DataSourceEvent event) {
        // Nothing is updated until getLastValueAnnotations has created the annotation.
        if (this.annotations == null)
            return;
        if ((this.cciDataSet == null) || (this.cciDataSet.getDataCount() <= 0)) {
            return;
        }
        // The annotation tracks the newest point: with 50 points it takes the y value at index 49.
        int position = this.cciDataSet.getDataCount() - 1;
        double newValue = this.cciDataSet.getYData(position);
        // setValue is skipped when the value has not changed.
        if (this.annotations[0].getValue() != newValue)
            this.annotations[0].setValue(newValue);
    }

    /**
     * 
     * Display panel for the CCI indicator.
     * 
     */
    class CCIDisplayPanel extends ValuesDisplayer {

        /**
         * Fixed width given to the value label.
         */
        private final int WIDTH_HOUR = 80;

        JLabel cciLabel;

        /**
         * Shows at most four decimal places.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(
                new DecimalFormat("##.####"));

        private  JLabel indicatorName;

        private Box box;
        
        public CCIDisplayPanel() {
            super(true, new BorderLayout(), CCIIndicator.this.framedChart);
            this.format.setUseMagnitudeSimbol(false);

            box = Box.createHorizontalBox();
            this.setOpaque(false);

            // Icon
            createIcon(box, CCIIndicator.this);

            // Nome
            indicatorName = createLabel(CCIIndicator.this.getName() + ":");
            box.add(indicatorName);

            // Strut
            box.add(Box.createHorizontalStrut(6));

            // CCI
            cciLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT,
                    CCIIndicator.this.getLabelsFont(), CCIIndicator.this.paintLineColor);
            box.add(cciLabel);

        }

        /**
         * A null point clears the value; an index past the data count returns early, leaving both
         * the label and the header box as they were.
         */
        public void displayValue(IlvDisplayPoint dp) {
            if (dp == null) {
                clean();
            } else {
                int idx = dp.getIndex();
                if (idx >= cciDataSet.getDataCount())
                    return;
                double value = cciDataSet.getYData(idx);
                cciLabel.setText(this.format.formatValue(value));
            }

            // The header box is added or removed on every display call, following the indicator's
            // current isShowHeader setting.
            if (CCIIndicator.this.isShowHeader()) {
                add(box);
            } else {
                remove(box);
            }
        }

        /**
         * Reapplies the name, so a new period shows, and the line and label colours.
         */
        public void notifyChange() {
            indicatorName.setText(CCIIndicator.this.getName() + ":");
            cciLabel.setForeground(CCIIndicator.this.getPaintLineColor());
            indicatorName.setForeground(CCIIndicator.this.getLabelsColor());
        }

        public void clean() {
            cciLabel.setText("");
        }
        
        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(CCIIndicator.this.getLabelsColor());
            label.setFont(CCIIndicator.this.getLabelsFont());
            return label;
        }

        /**
         * The list holds colour and text pairs, the name first and then the value, followed by the
         * "NL" marker.
         */
        @Override
        public ArrayList getTooltipList() {
            ArrayList tooltip = new ArrayList();
            tooltip.add(CCIIndicator.this.getLabelsColor());
            tooltip.add(indicatorName.getText());
            tooltip.add(CCIIndicator.this.getPaintLineColor());
            tooltip.add(cciLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }

    }

    /**
     * Always reports false; setStampa acts only at the moment it is called with true.
     */
    public boolean isStampa() {
        return false;
    }

    /**
     * When called with true on an attached indicator, writes the series as a text table to a file
     * through PrintDebugUtil.
     */
    public void setStampa(boolean stampa) {
        if (stampa) {

            IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
            IlvDataSet highDataSet = this.stockDS.getHighDataSet();
            IlvDataSet lowDataSet = this.stockDS.getLowDataSet();
            IlvDataSet volumeDataSet = this.stockDS.getVolumeDataSet();

            if (this.chart != null && this.cciDataSet != null) {

                // The loop indexes the close, high, low and volume arrays with the CCI index, so
                // they must be at least as long as the CCI series.
                double[] valoriY = cciDataSet.getData().getYValues();
                double[] valoriX = cciDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                double[] high = highDataSet.getData().getYValues();
                double[] low = lowDataSet.getData().getYValues();
                double[] volume = volumeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                if (scala == null)
                    scala = chart.getYScale(0);
                // The chart's print format turns each x value into the time column.
                LabelFormat formato = framedChart.getPrintFormat();

                String valore;
                String tempo;
                String valClose;
                String valHigh;
                String valLow;
                String valVolume;
                try {
                    StringBuffer buffer = new StringBuffer();
                    // The instrument symbol is used both as the first line of the text and as an
                    // argument to the file writer.
                    String strumento = ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId(framedChart.instrumentId);
                    double frameSelected = framedChart.getFrameSelected();
                    buffer.append(strumento + "\r\n\r\n");
                    buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
                    buffer.append("period: " + getPeriod() + "\r\n");
                    buffer.append("movingAverage: " + getMovingAverageType() + "\r\n\r\n");

                    // Headers are padded with spaces and rows add spaces before each tab, a wider
                    // layout than the clipboard version.
                    buffer.append("time      \t" + "CCI      \t" + "close      \t" + "high      \t"
                            + "low      \t" + "volume" + "\r\n\r\n");

                    int i;

                    // Stops at the shorter of the CCI x and y arrays.
                    for (i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        tempo = formato.formatValue(valoriX[i]);
                        valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        valVolume = PrintDebugUtil.numberFormat.format(volume[i]);

                        buffer.append("" + tempo + "\t" + valore + "        \t" + valClose
                                + "        \t" + valHigh + "        \t" + valLow + "        \t"
                                + valVolume + "\r\n");
                    }

                    PrintDebugUtil.printFile(buffer, strumento, frameSelected);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Always reports false; setCopia acts only at the moment it is called with true.
     */
    public boolean isCopia() {
        return false;
    }

    /**
     * Same export as setStampa, but with single tabs between columns, and the text goes to the
     * clipboard instead of a file.
     */
    public void setCopia(boolean copia) {
        if (copia) {

            IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();
            IlvDataSet highDataSet = this.stockDS.getHighDataSet();
            IlvDataSet lowDataSet = this.stockDS.getLowDataSet();
            IlvDataSet volumeDataSet = this.stockDS.getVolumeDataSet();

            if (this.chart != null && this.cciDataSet != null) {

                double[] valoriY = this.cciDataSet.getData().getYValues();
                double[] valoriX = this.cciDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                double[] high = highDataSet.getData().getYValues();
                double[] low = lowDataSet.getData().getYValues();
                double[] volume = volumeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                if (scala == null)
                    scala = chart.getYScale(0);
                LabelFormat formato = framedChart.getPrintFormat();

                String valore;
                String tempo;
                String valClose;
                String valHigh;
                String valLow;
                String valVolume;
                try {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId(framedChart.instrumentId)
                            + "\r\n\r\n");
                    buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");

                    buffer.append("period: " + getPeriod() + "\r\n");
                    buffer.append("movingAverage: " + getMovingAverageType() + "\r\n\r\n");

                    buffer.append("time" + "\t" + "CCI" + "\t" + "close" + "\t" + "high" + "\t"
                            + "low" + "\t" + "volume" + "\r\n\r\n");
                    int i;

                    for (i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        tempo = formato.formatValue(valoriX[i]);
                        valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        valVolume = PrintDebugUtil.numberFormat.format(volume[i]);

                        buffer.append("" + tempo + "\t" + valore + "\t" + valClose + "\t"
                                + valHigh + "\t" + valLow + "\t" + valVolume + "\r\n");
                    }

                    // The whole table is built in the buffer before the single clipboard copy.
                    PrintDebugUtil.copyToClipBoard(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator#getBuilder()
     */
    public TechnicalIndicatorBuilder getBuilder() {
        // Returns the builder passed to the constructor, the one that created this indicator.
        return cciBuilder;
    }

}

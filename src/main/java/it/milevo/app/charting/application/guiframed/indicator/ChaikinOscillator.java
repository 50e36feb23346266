/*
 * Plots a Chaikin Oscillator on a chart. A ChaikinOscillatorDataSet is fed from the stock source's
 * close, high, low and volume data sets and drawn by a single polyline renderer. Three decorations
 * are added: a shaded band from 0 to iperSellPeriod, a dashed line at 50, and a shaded band from
 * iperBuyPeriod to 100. The renderer and decorations exist only between attach and detach, so
 * setters check for null and store values that attach picks up later, while refresh re-wires the
 * data sets. An inner panel shows the value under a display point, a scale annotation tracks the
 * last value, and setStampa and setCopia export the data as tab-separated text.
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

public class ChaikinOscillator extends TechnicalIndicator {

    /**
     * Null until attach and again after detach; getHighlightedPoint and getPaintLineColor test it
     * to decide whether the chart is live.
     */
    IlvChartRenderer renderer;
    /**
     * Three decorations set up in attach: index 0 is the lower band, 1 the dashed line at 50, and
     * 2 the upper band.
     */
    IlvDataIndicator[] indicators;
    ChaikinOscillatorDataSet chaikinOscillatorDataSet;
    /**
     * Upper bound of the lower shaded band, on the 0 to 100 Y range that attach fixes on every Y
     * axis.
     */
    int iperSellPeriod = 30;

    /**
     * Lower bound of the upper shaded band, which runs from this value to 100.
     */
    int iperBuyPeriod = 70;

    Color iperSell_Color = Color.white;
    Color iperBuy_Color = Color.white;
    Color paintLineColor = Color.red;

    /**
     * Colour of the band pattern, kept separately so that setPatterns can change the pattern type
     * without losing the colour.
     */
    Color intervalColor = RSI_PATTERN_COLOR;
    /**
     * Fill shared by both bands; it is rebuilt as a new object whenever the colour or the pattern
     * type changes.
     */
    private IlvPattern ilvPattern = new IlvPattern(3, RSI_PATTERN_COLOR, null);
    /**
     * Created lazily by getLastValueAnnotations and holding one element, which dataSourceChanged
     * moves to the latest value.
     */
    private IlvScaleAnnotation[] annotations;

    private FramedChart framedChart;

    ChaikinOscillatorBuilder chaikinOscillatorBuilder;

    /**
     *
     * @param framedChart
     *            the chart hosting the indicator
     * @param stockDS
     *            Stock data source used to compute the Chaikin Oscillator data
     * @param ema1Period
     *            the period of the first EMA
     * @param ema2Period
     *            the period of the second EMA
     * @param labelsFont
     *            The font of the labels
     * @param labelsColor
     *            The color of the labels
     * @param chaikinOscillatorBuilder
     *            the builder that created this indicator
     */
    public ChaikinOscillator(FramedChart framedChart, StockDataFramed stockDS, int ema1Period, int ema2Period,
        Font labelsFont, Color labelsColor, ChaikinOscillatorBuilder chaikinOscillatorBuilder) {
        super(stockDS, labelsFont, labelsColor);

        // The data set starts with no source; refresh supplies the four stock data sets later.
        chaikinOscillatorDataSet = new ChaikinOscillatorDataSet(null, ema1Period, ema2Period, this);

        // framedChart and the data set must be set before the panel is built, because the panel's
        // constructor passes framedChart to its superclass and calls getName, which reads the EMA
        // periods from the data set.
        this.framedChart = framedChart;
        setValuesDisplayer(new ChaikinOscillatorDisplayPanel());
        this.chaikinOscillatorBuilder = chaikinOscillatorBuilder;
    }

    /**
     * Delegates to the builder, so every oscillator made by one builder shares the same
     * multi-value displayer.
     */
    public ValuesDisplayer getMultiValuesDisplayer() {

        return chaikinOscillatorBuilder.getMultiValuesDisplayer();

    }

    /**
     * Change the period of the first EMA
     */
    public void setEma1Period(int period) {
        // The data set throws IllegalArgumentException for a period of 0 or less before anything
        // changes; otherwise it recomputes, and refresh then restarts the calculation from its
        // partial results.
        chaikinOscillatorDataSet.setEma1Period(period);
        refresh();
        notifyChange();

    }

    public int getEma1Period() {
        return chaikinOscillatorDataSet.getEma1Period();
    }

    /**
     * Change the period of the second EMA
     */
    public void setEma2Period(int period) {
        chaikinOscillatorDataSet.setEma2Period(period);
        refresh();
        notifyChange();

    }

    public int getEma2Period() {
        return chaikinOscillatorDataSet.getEma2Period();
    }

    /**
     * Change the paint line color
     */
    public void setPaintLineColor(Color color) {
        // Stored so that attach uses it when it creates the renderer; the annotation and renderer
        // are updated only if they already exist.
        paintLineColor = color;

        if (annotations != null) {
            annotations[0].getLabelRenderer().setBackground(color);
        }
        if (renderer != null) {
            renderer.setStyle(0, IlvStyle.createStroked(color));

        }
        notifyChange();
    }
    public Color getPaintLineColor() {
        // Before attach the stored field is the answer; afterwards the renderer's stroke is read,
        // so a style set straight on the renderer wins.
        if (renderer == null) {
            return paintLineColor;
        } else {
            return renderer.getStyle(0).getStrokeColor();
        }
    }

    public int getIperSellPeriod() {
        return iperSellPeriod;
    }

    public void setIperSellPeriod(int p) {
        iperSellPeriod = p;
        if (indicators != null && indicators.length > 0 && indicators[0] != null) {
            // The lower band spans 0 to p, so for example p = 30 shades 0 to 30.
            indicators[0].setRange(new IlvDataInterval(0, p));
        }
        refresh();
        notifyChange();

    }
    public int getIperBuyPeriod() {
        return iperBuyPeriod;
    }

    public void setIperBuyPeriod(int p) {
        iperBuyPeriod = p;
        if (indicators != null && indicators.length > 0 && indicators[2] != null) {
            // The upper band spans p to 100, so for example p = 70 shades 70 to 100.
            indicators[2].setRange(new IlvDataInterval(p, 100));
        }
        refresh();
        notifyChange();

    }
    public Color getIntervalColor() {
        return intervalColor;
    }

    public void setIntervalColor(Color color) {
        intervalColor = color;
        ilvPattern = new IlvPattern(3, color, null);
        // After attach, indicators holds all three entries, so bands 0 and 2 both exist here; the
        // midline at index 1 keeps its dashed stroke.
        if (indicators != null) {
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
        notifyChange();

    }

    public void setPatterns(int pattern) {
        // Keeps the current interval colour and changes only the pattern type, which getPatterns
        // reads back.
        ilvPattern = new IlvPattern(pattern, intervalColor, null);
        if (indicators != null) {
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
    }
    public int getPatterns() {
        return ilvPattern.getType();
    }

    private String getIndicatorLabel() {
        // For periods 3 and 10 this gives "Chaikin(3", then SEPARATOR, then "10)".
        String taLabel = "Chaikin(" + getEma1Period() + SEPARATOR + getEma2Period() + ")";
        return taLabel;

    }

    /**
     * Indicator attachment: adds the renderer and the interval/line
     * decorations to the chart.
     */
    public void attach(IlvChart chart) {
        super.attach(chart);

        // A fresh renderer is made on each attach using the colour stored so far.
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));

        // Add an interval marker on the low signal area
        indicators = new IlvDataIndicator[3];
        indicators[0] = new IlvDataIndicator(0, new IlvDataInterval(0, iperSellPeriod), null);
        Paint p = ilvPattern;
        indicators[0].setStyle(new IlvStyle(p));
        // A dashed red line at 50, the midpoint of the 0 to 100 axis range.
        indicators[1] = new IlvDataIndicator(0, 50.0, null);
        // The single dash entry of 4 makes dashes and gaps both 4 units long.
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 4.0f },
            0.0f);
        indicators[1].setStyle(new IlvStyle(stroke, Color.red));

        // Add an interval marker on the high signal area
        indicators[2] = new IlvDataIndicator(0, new IlvDataInterval(iperBuyPeriod, 100), null);
        indicators[2].setStyle(new IlvStyle(p));

        for (int i = 0; i < indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }
        // refresh runs before the renderer is added, so the renderer's data source already holds
        // the oscillator data set when the chart first sees it.
        refresh();

        chart.addRenderer(renderer);
        // Pins every Y axis to 0 to 100 so that the bands and the midline fall on fixed positions.
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            chart.getYAxis(i).setDataMax(100);
            chart.getYAxis(i).setDataMin(0d);
        }

    }

    public void detach() {
        // If attach was never called, chart is null and only the base detach runs.
        if (chart != null) {
            chart.removeRenderer(renderer);
            for (int i = 0; i < indicators.length; i++) {
                chart.removeDecoration(indicators[i]);
            }
            // Free all resources taken when attached.
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;

        }
        super.detach();
    }

    public void refresh() {
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        // With no close data, both the oscillator and the renderer's source are emptied, leaving
        // nothing on screen.
        if (closeDataSet == null) {
            chaikinOscillatorDataSet.setDataSets(null);
            if (renderer != null) {
                renderer.getDataSource().setDataSets(null);
            }
        } else {

            // Clears the partial results kept from the previous computation, so the next
            // computation starts from the beginning.
            chaikinOscillatorDataSet.clear();
            // The order close, high, low, volume must match the indexes 0 to 3 that
            // computeIndicatorData reads.
            chaikinOscillatorDataSet.setDataSets(new IlvDataSet[] { closeDataSet, stockDS.getHighDataSet(), stockDS.getLowDataSet(),
                stockDS.getVolumeDataSet() });

            if (renderer != null) {
                // The data set is added only when the source is empty, so repeated refreshes do
                // not add duplicates.
                if (renderer.getDataSource().getDataSetCount() == 0) {
                    renderer.getDataSource().addDataSet(chaikinOscillatorDataSet);

                }
            }
        }
    }

    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Returns null before attach, when there is no renderer to map the index.
        return renderer == null ? null : renderer.getDisplayPoint(chaikinOscillatorDataSet, dataIdx);
    }

    /**
     * Get the name of the indicator
     */
    public String getName() {

        // Leading and trailing spaces pad the name where it is shown beside other text.
        return " Chaikin" + "(" + getEma1Period() + SEPARATOR + getEma2Period() + ") ";
    }

    public IlvDataSet getMainDataSet() {
        return chaikinOscillatorDataSet;
    }

    public IlvScaleAnnotation[] getLastValueAnnotations() {

        // Built once and then cached; the value starts at 0.0 until dataSourceChanged moves it.
        if (annotations == null) {
            // Create a scale annotation showing the last value
            IlvScaleAnnotation chaikinOscillatorAnnotation = new IlvScaleAnnotation(0.0d, null);
            IlvLabelRenderer labelRenderer = chaikinOscillatorAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[] { chaikinOscillatorAnnotation };
        }
        return annotations;
    }

    public void dataSourceChanged(DataSourceEvent event) {
        // Does nothing until annotations exist or while the data set is empty.
        if (annotations != null) {
            if (chaikinOscillatorDataSet != null && chaikinOscillatorDataSet.getDataCount() > 0) {
                // Takes the last point: with 120 points, position is 119.
                int position = chaikinOscillatorDataSet.getDataCount() - 1;
                double newValue = chaikinOscillatorDataSet.getYData(position);
                // setValue is called only when the value differs from the current one.
                if (annotations[0].getValue() != newValue) {
                    annotations[0].setValue(newValue);
                }
            }
        }
    }

    //
    // INNER CLASSES
    //
    class ChaikinOscillatorDisplayPanel extends ValuesDisplayer {
        /**
         * Width passed to the FixedLabel that shows the value.
         */
        private final int WIDTH_HOUR = 80;

        JLabel chaikinOscillatorLabel;
        /**
         * Shows up to four decimal places; the constructor turns magnitude symbols off.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel indicatorName;

        /**
         *
         * Constructor of the ChaikinOscillatorDisplayPanel.
         */
        public ChaikinOscillatorDisplayPanel() {
            super(true, new BorderLayout(), ChaikinOscillator.this.framedChart);

            format.setUseMagnitudeSimbol(false);
            Box box = Box.createHorizontalBox();
            setOpaque(false);
            createIcon(box, ChaikinOscillator.this);

            indicatorName = createLabel(ChaikinOscillator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));

            // Create the displayed fields.
            chaikinOscillatorLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT, getLabelsFont(), paintLineColor);
            box.add(chaikinOscillatorLabel);

            add(box);

        }

        public void displayValue(IlvDisplayPoint dp) {
            // A null point clears the shown value.
            if (dp == null) {
                clean();

            } else {
                int idx = dp.getIndex();

                // Prevents wrong index
                if (idx >= chaikinOscillatorDataSet.getDataCount()) {
                    return;
                }

                // Get the current value
                double value = chaikinOscillatorDataSet.getYData(idx);
                chaikinOscillatorLabel.setText(format.formatValue(value));
            }
        }

        // When the color or font of the labels is changed:
        public void notifyChange() {
            // The name is rebuilt because the EMA periods it shows may have changed.
            indicatorName.setText(ChaikinOscillator.this.getName() + ":");
            chaikinOscillatorLabel.setForeground(getPaintLineColor());
            indicatorName.setForeground(getLabelsColor());

        }

        public void clean() {
            chaikinOscillatorLabel.setText("");
        }

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(getLabelsColor());
            label.setFont(getLabelsFont());
            return label;
        }

        @Override
        public ArrayList getTooltipList() {
            // Entries alternate between a colour and the text to draw in it, and the list ends
            // with the marker "NL".
            ArrayList tooltip = new ArrayList();

            tooltip.add(getLabelsColor());
            tooltip.add(indicatorName.getText() + " ");
            tooltip.add(getPaintLineColor());
            tooltip.add(chaikinOscillatorLabel.getText());
            tooltip.add("NL");

            return tooltip;
        }

    }

    /**
     * Always false, so the property reads as unset; setStampa(true) is used only as an action.
     */
    public boolean isStampa() {
        return false;
    }

    /**
     * Stampa i dati dell'indicatore.
     */
    public void setStampa(boolean stampa2) {
        // Only a value of true triggers the export.
        if (stampa2 != true) {
            return;
        }
        // costruisce il data set Chaikin
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();

        // Exports only while attached to a chart.
        if (chart != null && chaikinOscillatorDataSet != null) {

            double[] valoriY = chaikinOscillatorDataSet.getData().getYValues();
            double[] valoriX = chaikinOscillatorDataSet.getData().getXValues();
            // Price and volume arrays are read at the same index i as the oscillator values, so
            // the loop expects them to be aligned with it.
            double[] close = closeDataSet.getData().getYValues();
            double[] high = highDataSet.getData().getYValues();
            double[] low = lowDataSet.getData().getYValues();
            double[] volume = volumeDataSet.getData().getYValues();

            IlvScale scala = chart.getYScale(1);
            if (scala == null) {
                scala = chart.getYScale(0);
            }

            LabelFormat formato = framedChart.getPrintFormat();

            try {
                StringBuffer buffer = new StringBuffer();
                // The instrument symbol heads the output and also names the printed file.
                String strumento = ChartingSystem.getInstance().getInstrumentResolver()
                    .getSymbolFromInstrumentId(framedChart.instrumentId);
                double frameSelected = framedChart.getFrameSelected();

                buffer.append(strumento + "\r\n\r\n");
                buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
                buffer.append("Ema1Period: " + getEma1Period() + "\r\n");
                buffer.append("Ema2Period: " + getEma2Period() + "\r\n\r\n");
                // Column headers are padded with spaces for a readable fixed layout.
                buffer.append("time      \tChaikin      " + "\tclose      \thigh      "
                    + "\tlow      \tvolume\r\n\r\n");

                // Stops at the shorter of the X and Y value arrays.
                for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {

                    String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                    String tempo = formato.formatValue(valoriX[i]);
                    String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                    String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                    String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                    String valVolume = PrintDebugUtil.numberFormat.format(volume[i]);

                    buffer.append("" + tempo + "\t" + valore + "        " + "\t" + valClose + "        " + "\t"
                        + valHigh + "        " + "\t" + valLow + "        " + "\t" + valVolume + "\r\n");

                }
                PrintDebugUtil.printFile(buffer, strumento, frameSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Always false, so setCopia(true) works only as an action.
     */
    public boolean isCopia() {
        return false;
    }

    /**
     * Copia i dati dell'indicatore.
     */
    public void setCopia(boolean copia2) {

        // Only a value of true triggers the copy.
        if (copia2 != true) {
            return;
        }
        // costruisce il data set Chaikin
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
        if (chart != null && chaikinOscillatorDataSet != null) {

            double[] valoriY = chaikinOscillatorDataSet.getData().getYValues();
            double[] valoriX = chaikinOscillatorDataSet.getData().getXValues();
            double[] close = closeDataSet.getData().getYValues();
            double[] high = highDataSet.getData().getYValues();
            double[] low = lowDataSet.getData().getYValues();
            double[] volume = volumeDataSet.getData().getYValues();

            IlvScale scala = chart.getYScale(1);
            if (scala == null) {
                scala = chart.getYScale(0);
            }

            LabelFormat formato = framedChart.getPrintFormat();
            try {
                StringBuffer buffer = new StringBuffer();

                buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
                    .getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
                buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");

                buffer.append("Ema1Period: " + getEma1Period() + "\r\n");
                buffer.append("Ema2Period: " + getEma2Period() + "\r\n\r\n");
                // Plain tab-separated columns with no padding, so the text pastes cleanly into a
                // spreadsheet.
                buffer.append("time\tChaikin" + "\tclose" + "\thigh" + "\tlow" + "\tvolume" + "\r\n\r\n");

                for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {

                    String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                    String tempo = formato.formatValue(valoriX[i]);
                    String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                    String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                    String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                    String valVolume = PrintDebugUtil.numberFormat.format(volume[i]);
                    buffer.append("" + tempo + "\t" + valore + "\t" + valClose + "\t" + valHigh + "\t" + valLow + "\t"
                        + valVolume + "\r\n");
                }
                // Puts the finished text on the clipboard instead of writing a file.
                PrintDebugUtil.copyToClipBoard(buffer);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public TechnicalIndicatorBuilder getBuilder() {
        return chaikinOscillatorBuilder;

    }
}

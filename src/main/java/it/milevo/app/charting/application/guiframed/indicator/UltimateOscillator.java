/*
 * Draws one indicator line whose values come from an UltimateOscillatorDataSet built from the
 * stock's high, low and close data sets and three periods. The constructor creates that data set
 * and the hover panel before the period setters run. attach builds the line renderer and a dashed
 * decoration, wires the data through refresh, then adds the renderer, and detach undoes these
 * steps. The inner panel shows the value under the cursor, while getLastValueAnnotations and
 * dataSourceChanged keep one scale annotation at the newest value. setStampa and setCopia export a
 * tab-separated table of time, oscillator, high, low and close to a file or the clipboard.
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
import it.milevo.app.charting.application.guiframed.StockColors;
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

public class UltimateOscillator extends TechnicalIndicator {
    /**
     * Null until attach and set back to null by detach, which is why getters and setters check it
     * before use.
     */
    IlvChartRenderer renderer;
    /**
     * Created in attach with one element and dropped in detach.
     */
    IlvDataIndicator[] indicators;

    UltimateOscillatorDataSet ultimateOscillatorDataSet;
    /**
     * Color used while no renderer exists; once attached, getPaintLineColor reads the renderer's
     * style instead.
     */
    Color paintLineColor = StockColors.ULTIMATE_OSCILLATOR_COLOR;

    /**
     * Created lazily by getLastValueAnnotations with a single element; null until then.
     */
    private IlvScaleAnnotation[] annotations;
    private FramedChart framedChart;

    UltimateOscillatorBuilder ultimateOscillatorBuilder;

    public UltimateOscillator(FramedChart framedChart, StockDataFramed stockDS, int period1, int period2, int period3, Font labelsFont, Color labelsColor, UltimateOscillatorBuilder ultimateOscillatorBuilder) {
        super(stockDS, labelsFont, labelsColor);

        // Must exist before the period setters below, since they delegate to it; it also receives
        // this indicator.
        ultimateOscillatorDataSet = new UltimateOscillatorDataSet(period1, period2, period3, this);
        this.framedChart = framedChart;
        // The panel's constructor reads framedChart, so the assignment above has to come first.
        setValuesDisplayer(new UltimateOscillatorDisplayPanel());

        this.ultimateOscillatorBuilder = ultimateOscillatorBuilder;

        // The periods already passed to the data set are applied again through the setters so that
        // each also triggers notifyChange.
        setPeriod1(period1);
        setPeriod2(period2);
        setPeriod3(period3);
    }

    /**
     * Returns the builder's displayer, so every indicator from the same builder shows its values
     * in one shared panel.
     */
    public ValuesDisplayer getMultiValuesDisplayer() {
        return ultimateOscillatorBuilder.getMultiValuesDisplayer();
    }

    public void setPeriod1(int period) {
        ultimateOscillatorDataSet.setPeriod1(period);
        notifyChange();
    }

    public int getPeriod1() {
        return ultimateOscillatorDataSet.getPeriod1();
    }

    public void setPeriod2(int period) {
        ultimateOscillatorDataSet.setPeriod2(period);
        notifyChange();
    }

    public int getPeriod2() {
        return ultimateOscillatorDataSet.getPeriod2();
    }

    public void setPeriod3(int period) {
        ultimateOscillatorDataSet.setPeriod3(period);
        notifyChange();
    }

    public int getPeriod3() {
        return ultimateOscillatorDataSet.getPeriod3();
    }

    public void setPaintLineColor(Color color) {
        paintLineColor = color;
        // The annotation follows the new color only if it already exists; otherwise
        // getLastValueAnnotations takes the color when it creates it.
        if (annotations != null) annotations[0].getLabelRenderer().setBackground(color);
        // Style index 0 belongs to the renderer's only data set.
        if (renderer != null) renderer.setStyle(0, IlvStyle.createStroked(color));
        notifyChange();
    }

    public Color getPaintLineColor() {
        // Before attach the field is the source; after attach the renderer's stroke color wins.
        if (renderer == null) return paintLineColor;
        return renderer.getStyle(0).getStrokeColor();
    }

    public String getTALabel(double xTarget, double yTarget) {
        return "";
    }

    private String getIndicatorLabel() {
        // With periods 7, 14 and 28 this gives "ULT Oscil(7", the inherited SEPARATOR, "14",
        // SEPARATOR, "28)".
        String taLabel = "ULT Oscil" + "(" + getPeriod1() + SEPARATOR + getPeriod2() + SEPARATOR + getPeriod3() + ")";
        return taLabel;
    }

    /**
     * One entry, because the indicator draws a single line.
     */
    public String[] getTALabelsList() {
        String[] ret = new String[1];
        ret[0] = getIndicatorLabel();
        return ret;
    }

    public void attach(IlvChart chart) {
        super.attach(chart);

        // Built from the current field, so a color set before attach carries over to the line.
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));

        indicators = new IlvDataIndicator[1];
        // Indicator at value 0 on axis 0 with no label; the stroke below is 1 pixel wide with a
        // dash pattern of 4 units drawn and 4 skipped, in red.
        indicators[0] = new IlvDataIndicator(0, 0, null);
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL,
                10.0f, new float[]{4.0f}, 0.0f);
        indicators[0].setStyle(new IlvStyle(stroke, Color.red));

        for (int i = 0; i < indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }

        // refresh runs before addRenderer so the renderer's data source already holds the
        // oscillator data set when the chart receives it.
        refresh();

        chart.addRenderer(renderer);
    }

    /**
     * Acts only while attached. After it, renderer is null, so getHighlightedPoint returns null
     * and setPaintLineColor skips the renderer.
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
     * Rebinds the oscillator data set to the stock's current high, low and close sets. If any of
     * the three is missing, both the data set and the renderer source are left with no inputs.
     */
    public void refresh() {
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();

        if (highDataSet == null || lowDataSet == null || closeDataSet == null) {
            ultimateOscillatorDataSet.setDataSets(null);
            renderer.getDataSource().setDataSets(null);
        } else {
            ultimateOscillatorDataSet.clear();
            // The inputs are always handed over in the order high, low, close.
            ultimateOscillatorDataSet.setDataSets(new IlvDataSet[]{highDataSet, lowDataSet, closeDataSet});
            System.out.println("ultimateOscillatorDataSet: " + ultimateOscillatorDataSet.getDataSets().toString());

            // Added only when the source is empty, so repeated refreshes do not add the same data
            // set twice.
            if (renderer != null && renderer.getDataSource().getDataSetCount() == 0)
                renderer.getDataSource().addDataSet(ultimateOscillatorDataSet);
        }
    }

    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Null before attach and after detach.
        return (renderer == null) ? null : renderer.getDisplayPoint(ultimateOscillatorDataSet, dataIdx);
    }

    public String getName() {
        return "ULT Oscil";
    }

    public IlvDataSet getMainDataSet() {
        return ultimateOscillatorDataSet;
    }

    class UltimateOscillatorDisplayPanel extends ValuesDisplayer {
        private final int WIDTH_HOUR = 80;

        JLabel ultimateOscillatorDisplayPanelLabel;
        private EnhancedNumberFormat format;

        private JLabel indicatorName;
        private Box box;

        public UltimateOscillatorDisplayPanel() {
            super(true, new BorderLayout(), UltimateOscillator.this.framedChart);
            // The DecimalFormat pattern keeps at most four fraction digits, so 45.678912 becomes
            // 45.6789.
            format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
            format.setUseMagnitudeSimbol(false);

            box = Box.createHorizontalBox();
            this.setOpaque(false);

            // Left to right the header holds icon, name, a 6-pixel gap and the value label.
            createIcon(box, UltimateOscillator.this);

            indicatorName = createLabel(UltimateOscillator.this.getName() + ":");

            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));

            // Colored with the line color at construction; notifyChange updates it when the color
            // changes later.
            ultimateOscillatorDisplayPanelLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT, UltimateOscillator.this.getLabelsFont(),
                    UltimateOscillator.this.paintLineColor);

            box.add(ultimateOscillatorDisplayPanelLabel);
        }

        public void displayValue(IlvDisplayPoint dp) {
            // A null point blanks the value but keeps the header.
            if (dp == null) {
                clean();
            } else {
                int idx = dp.getIndex();

                // An index past the end of the oscillator data returns early, leaving the old text
                // and skipping the header toggle below.
                if (idx >= ultimateOscillatorDataSet.getDataCount()) return;

                double value = ultimateOscillatorDataSet.getYData(idx);
                ultimateOscillatorDisplayPanelLabel.setText(format.formatValue(value));
            }

            // Every call adds or removes the header box to match isShowHeader.
            if (UltimateOscillator.this.isShowHeader()) add(box);
            else remove(box);
        }

        /**
         * Reapplies name and colors so the panel follows color changes made through the indicator
         * or builder.
         */
        public void notifyChange() {
            indicatorName.setText(UltimateOscillator.this.getName() + ":");
            ultimateOscillatorDisplayPanelLabel.setForeground(UltimateOscillator.this.getPaintLineColor());
            indicatorName.setForeground(UltimateOscillator.this.getLabelsColor());
        }

        public void clean() {
            ultimateOscillatorDisplayPanelLabel.setText("");
        }

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(UltimateOscillator.this.getLabelsColor());
            label.setFont(UltimateOscillator.this.getLabelsFont());
            return label;
        }

        /**
         * Entries come in color and text pairs, first for the name and then for the value,
         * followed by the "NL" marker.
         */
        public ArrayList getTooltipList() {
            ArrayList tooltip = new ArrayList();
            tooltip.add(UltimateOscillator.this.getLabelsColor());
            tooltip.add(indicatorName.getText());

            tooltip.add(UltimateOscillator.this.getPaintLineColor());
            tooltip.add(ultimateOscillatorDisplayPanelLabel.getText());

            tooltip.add("NL");  //go to next line
            return tooltip;
        }
    }

    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if (annotations == null) {
            // Starts at value 0 with no text; dataSourceChanged moves it to the newest oscillator
            // value.
            IlvScaleAnnotation uoAnnotation = new IlvScaleAnnotation(0, null);

            IlvLabelRenderer labelRenderer = uoAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);

            annotations = new IlvScaleAnnotation[]{uoAnnotation};

        }
        return annotations;
    }


    /**
     * Acts only once the annotation exists and the data set has points; with 120 points it reads
     * index 119.
     */
    public void dataSourceChanged(DataSourceEvent event) {
        if (annotations != null && ultimateOscillatorDataSet != null && ultimateOscillatorDataSet.getDataCount() > 0) {
            double newUoValue = ultimateOscillatorDataSet.getYData(ultimateOscillatorDataSet.getDataCount() - 1);
            // setValue is called only when the value actually differs.
            if (annotations[0].getValue() != newUoValue) annotations[0].setValue(newUoValue);
        }
    }

    /**
     * Always false, so the property works as a trigger: setting it to true exports once and
     * nothing is stored.
     */
    public boolean isStampa() {
        return false;
    }

    /**
     * Writes a header with symbol, indicator label and periods, then one row per point. The loop
     * stops at the shorter of the X and Y arrays, and high, low and close are read at the same
     * index i.
     */
    public void setStampa(boolean stampa) {

        if (stampa) {
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            if (chart != null && ultimateOscillatorDataSet != null) {
                double[] valoriY = ultimateOscillatorDataSet.getData().getYValues();
                double[] valoriX = ultimateOscillatorDataSet.getData().getXValues();
                double[] high = highDataSet.getData().getYValues();
                double[] low = lowDataSet.getData().getYValues();
                double[] close = closeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                if (scala == null) {
                    scala = chart.getYScale(0);
                }
                LabelFormat formato = framedChart.getPrintFormat();
                try {
                    StringBuffer buffer = new StringBuffer();
                    String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
                    double frameSelected = framedChart.getFrameSelected();
                    buffer.append(strumento + "\r\n\r\n");
                    buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
                    buffer.append("period1: " + getPeriod1() + "\r\n");
                    buffer.append("period2: " + getPeriod2() + "\r\n");
                    buffer.append("period3: " + getPeriod3() + "\r\n\r\n");
                    // Spaces after each column name pad the file layout; setCopia uses bare tabs
                    // instead.
                    buffer.append("time      \tULT Oscil      \thigh      \tlow      \tclose\r\n\r\n");

                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo = formato.formatValue(valoriX[i]);
                        String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        buffer.append("" + tempo + "\t" + valore + "        \t" + valHigh + "        \t" + valLow + "        \t" + valClose + "\r\n");
                    }
                    // Any exception while building or writing is printed, not rethrown.
                    PrintDebugUtil.printFile(buffer, strumento, frameSelected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always false for the same trigger reason as isStampa.
     */
    public boolean isCopia() {
        return false;
    }

    /**
     * Builds the same table as setStampa with bare tab separators and sends it to the clipboard
     * instead of a file.
     */
    public void setCopia(boolean copia) {
        if (copia) {
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            if (chart != null && ultimateOscillatorDataSet != null) {
                double[] valoriY = ultimateOscillatorDataSet.getData().getYValues();
                double[] valoriX = ultimateOscillatorDataSet.getData().getXValues();
                double[] high = highDataSet.getData().getYValues();
                double[] low = lowDataSet.getData().getYValues();
                double[] close = closeDataSet.getData().getYValues();
                IlvScale scala = chart.getYScale(1);
                if (scala == null) {
                    scala = chart.getYScale(0);
                }
                LabelFormat formato = framedChart.getPrintFormat();
                try {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
                    buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
                    buffer.append("period1: " + getPeriod1() + "\r\n");
                    buffer.append("period2: " + getPeriod2() + "\r\n");
                    buffer.append("period3: " + getPeriod3() + "\r\n\r\n");
                    buffer.append("time\tULT Oscil\thigh\tlow\tclose\r\n\r\n");

                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo = formato.formatValue(valoriX[i]);
                        String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        buffer.append("" + tempo + "\t" + valore + "\t" + valHigh + "\t" + valLow + "\t" + valClose + "\r\n");
                    }
                    PrintDebugUtil.copyToClipBoard(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the builder passed to the constructor.
     */
    public TechnicalIndicatorBuilder getBuilder() {
        return ultimateOscillatorBuilder;
    }

}

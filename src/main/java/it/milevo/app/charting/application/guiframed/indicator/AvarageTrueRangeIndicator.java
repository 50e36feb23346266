/*
 * Plots Average True Range as one polyline. attach creates the renderer and a dashed decoration.
 * refresh binds the stock's high, low and close series to an AvarageTrueRangeDataSet, and the
 * renderer draws that data set. The renderer is null before attach and after detach, so color and
 * point getters fall back in that state. Setters store into the data set or the renderer, then
 * call notifyChange, which makes the inner display panel re-read the name and colors. A scale
 * annotation follows the last ATR value. setStampa and setCopia export a table of time, ATR, high,
 * low and close.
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
 * Average True Range indicator computed from the high, low and close data,
 * smoothed with a selectable moving average (SMA, EMA or WMA).
 */
public class AvarageTrueRangeIndicator extends TechnicalIndicator {

    /**
     * Null outside attach/detach; every use checks for null first.
     */
    IlvChartRenderer renderer;
    IlvDataIndicator[] indicators;
    AvarageTrueRangeDataSet avarageTrueRangeDataSet;
    /**
     * Holds the color while detached; attach builds the stroke from it.
     */
    Color paintLineColor = AVARAGE_TRUE_RANGE_COLOR;
    /**
     * Created lazily by getLastValueAnnotations and holds a single element.
     */
    private IlvScaleAnnotation[] annotations;
    AvarageTrueRangeBuilder avarageTrueRangeBuilder;
    private FramedChart framedChart;


    public AvarageTrueRangeIndicator(FramedChart framedChart, StockDataFramed stockDS, int period,
                                     Font labelsFont, Color labelsColor, AvarageTrueRangeBuilder avarageTrueRangeBuilder) {
        super(stockDS, labelsFont, labelsColor);
        // The period lives only in the data set; getPeriod and setPeriod delegate to it.
        avarageTrueRangeDataSet = new AvarageTrueRangeDataSet(period,this);
        this.framedChart = framedChart;
        // Must come after the data set and framedChart are assigned, because the panel constructor
        // reads both through getName and the super call.
        setValuesDisplayer(new AvarageTrueRangeDisplayPanel());
        this.avarageTrueRangeBuilder = avarageTrueRangeBuilder;
    }

    public ValuesDisplayer getMultiValuesDisplayer() {
        // Every indicator from the same builder shares this one displayer.
        return avarageTrueRangeBuilder.getMultiValuesDisplayer();
    }



    public void setPeriod(int period) {
        avarageTrueRangeDataSet.setPeriod(period);
        // The header text includes the period, so the panel is refreshed through notifyChange.
        notifyChange();
    }

    public int getPeriod() {
        return avarageTrueRangeDataSet.getPeriod();
    }

    public void setPaintLineColor(Color color) {
        paintLineColor = color;
        // Keeps the annotation background matching the line, if the annotation already exists.
        if (annotations != null)
            annotations[0].getLabelRenderer().setBackground(color);

        if (renderer != null)
            renderer.setStyle(0, IlvStyle.createStroked(color));
        notifyChange();
    }

    public Color getPaintLineColor() {
        if (renderer == null)
            return paintLineColor;
        // While attached, the renderer's stroke color is the value reported.
        return renderer.getStyle(0).getStrokeColor();
    }

    public void setMovingAverage(int movingAverage)  {
        avarageTrueRangeDataSet.setMovingAverageSelected(movingAverage);
        // refresh clears the smoothed state and rebinds the inputs, so values are recomputed with
        // the new moving average.
        refresh();
        notifyChange();
    }

    public int getMovingAverage() {
        return avarageTrueRangeDataSet.getMovingAverageSelected();
    }

    public String getTALabel(double xTarget, double yTarget) {
        IlvDataSet dataSet = avarageTrueRangeDataSet.getDataSet(0);
        int dataSmaller = 0;
        boolean found = false;
        // Finds the last index whose x is at most xTarget, stopping at the first larger x. The
        // loop ends at count-2, so dataSmaller+1 stays a valid index of the x data.
        for (int i = 0; !found && i < dataSet.getDataCount() - 1; i++) {
            if (dataSet.getXData(i) <= xTarget) dataSmaller = i;
            else found = true;
        }
        String taLabel = "";
        double[] last = avarageTrueRangeDataSet.getLastSmaDouble();

        // Builds a band around the two neighbouring smoothed values, widened by DELTA times each
        // value. With values 2.0 and 3.0 and a DELTA of 0.1, the band runs from 1.8 to 3.3.
        double smallerMin = last[dataSmaller] - last[dataSmaller] * DELTA;
        double smallerMax = last[dataSmaller] + last[dataSmaller] * DELTA;
        double greaterMin = last[dataSmaller + 1] - last[dataSmaller + 1] * DELTA;
        double greaterMax = last[dataSmaller + 1] + last[dataSmaller + 1] * DELTA;

        double smallest = java.lang.Math.min(smallerMin, greaterMin);
        double greatest = java.lang.Math.max(smallerMax, greaterMax);

        // The bounds are strict, so a y exactly on an edge returns the empty string.
        if (smallest < yTarget && yTarget < greatest) {
            taLabel = this.getIndicatorLabel();
        }
        return taLabel;
    }

    private String getIndicatorLabel() {
        String movingAverageType = "";
        // Codes 1, 2 and 3 give SMA, EMA and WMA; any other code leaves the type empty. With EMA
        // and period 14, the label is "ATR(EMA" + SEPARATOR + "14)".
        switch (getMovingAverage()) {
            case 1:
                movingAverageType = "SMA";
                break;
            case 2:
                movingAverageType = "EMA";
                break;
            case 3:
                movingAverageType = "WMA";
                break;
        }

        String taLabel = "ATR(" + movingAverageType + SEPARATOR + getPeriod() + ")";
        return taLabel;
    }

    /**
     * Same mapping as getIndicatorLabel, but returns only the type, for the export header.
     */
    private String getMovingAverageType() {
        String movingAverageType = "";
        switch (getMovingAverage()) {
            case 1:
                movingAverageType = "SMA";
                break;
            case 2:
                movingAverageType = "EMA";
                break;
            case 3:
                movingAverageType = "WMA";
                break;
        }
        return movingAverageType;
    }


    public String[] getTALabelsList() {
        String[] ret = {this.getIndicatorLabel()};
        return ret;
    }

    public void attach(IlvChart chart) {
        super.attach(chart);
        // Uses the stored color, so a color set before attach carries over to the line.
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
        indicators = new IlvDataIndicator[1];

        int i = 0;
        indicators[0] = new IlvDataIndicator(i++, 0, null);

        // One-pixel stroke dashed 4 on, 4 off, with butt caps and bevel joins.
        BasicStroke stroke =
                new BasicStroke(1,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL, 10,
                        new float[]{4}, 0);
        indicators[0].setStyle(new IlvStyle(stroke, Color.red));

        for (i = 0; i < indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }

        // refresh runs while the renderer is still empty, so it adds the data set once; the
        // renderer is then put on the chart.
        refresh();
        chart.addRenderer(renderer);
    }

    public void detach() {
        // Does nothing chart-related if never attached; super.detach still runs.
        if (chart != null) {
            chart.removeRenderer(renderer);

            for (int i = 0; i < indicators.length; i++) {
                chart.removeDecoration(indicators[i]);
            }

            // Unbinds the data set from the renderer before dropping it. getPaintLineColor then
            // falls back to the stored field.
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        super.detach();
    }

    public void refresh() {
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();

        // If any input series is missing, both the data set inputs and the plotted data are
        // cleared, so nothing is drawn.
        if (highDataSet == null || lowDataSet == null || closeDataSet == null) {
            avarageTrueRangeDataSet.setDataSets(null);
            if (renderer != null) {
                renderer.getDataSource().setDataSets(null);
            }
            return;
        }

        // Resets the running smoothing state before rebinding, so the computation starts from the
        // first point.
        avarageTrueRangeDataSet.clearLastSma();
        avarageTrueRangeDataSet.setDataSets(new IlvDataSet[]{highDataSet, lowDataSet, closeDataSet});

        // The count check stops repeated refresh calls from adding the data set to the renderer
        // twice.
        if (renderer != null && renderer.getDataSource().getDataSetCount() == 0) {
            renderer.getDataSource().addDataSet(avarageTrueRangeDataSet);
        }
    }

    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Null before attach or after detach.
        return renderer == null ? null : renderer.getDisplayPoint(avarageTrueRangeDataSet, dataIdx);
    }

    public String getName() {
        return " ATR(" + avarageTrueRangeDataSet.getPeriod() + ") ";
    }

    public IlvDataSet getMainDataSet() {
        return avarageTrueRangeDataSet;
    }

    /**
     * Header panel showing the icon, the name and the value at the hovered point in a horizontal
     * box. Each displayValue call adds or removes the box according to isShowHeader.
     */
    class AvarageTrueRangeDisplayPanel extends ValuesDisplayer {
        private final int WIDTH_HOUR = 80;
        JLabel avarageTrueRangeDisplayPanelLabel;
        /**
         * The DecimalFormat pattern keeps at most four fraction digits, and the magnitude symbol
         * is turned off below.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel indicatorName;
        private Box box;

        public AvarageTrueRangeDisplayPanel() {
            super(true, new BorderLayout(), AvarageTrueRangeIndicator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            box = Box.createHorizontalBox();
            setOpaque(false);

            createIcon(box, AvarageTrueRangeIndicator.this);
            indicatorName = createLabel(AvarageTrueRangeIndicator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));
            avarageTrueRangeDisplayPanelLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, AvarageTrueRangeIndicator.this.getLabelsFont(), AvarageTrueRangeIndicator.this.paintLineColor);
            box.add(avarageTrueRangeDisplayPanelLabel);
        }

        public void displayValue(IlvDisplayPoint dp) {
            if (dp == null)
                clean();
            else {
                int idx = dp.getIndex();
                // Indexes past the end of the ATR data are ignored, and the previous text stays.
                if (idx >= AvarageTrueRangeIndicator.this.avarageTrueRangeDataSet.getDataCount())
                    return;
                double value = AvarageTrueRangeIndicator.this.avarageTrueRangeDataSet.getYData(idx);
                avarageTrueRangeDisplayPanelLabel.setText(format.formatValue(value));
            }
            if (AvarageTrueRangeIndicator.this.isShowHeader()) add(box);
            else remove(box);
        }

        public void notifyChange() {
            // Re-reads the name (the period may have changed), the line color and the label color.
            indicatorName.setText(AvarageTrueRangeIndicator.this.getName() + ":");
            avarageTrueRangeDisplayPanelLabel.setForeground(AvarageTrueRangeIndicator.this.getPaintLineColor());
            indicatorName.setForeground(AvarageTrueRangeIndicator.this.getLabelsColor());
        }

        public void clean() {
            avarageTrueRangeDisplayPanelLabel.setText("");
        }

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(AvarageTrueRangeIndicator.this.getLabelsColor());
            label.setFont(AvarageTrueRangeIndicator.this.getLabelsFont());
            return label;
        }


        public ArrayList getTooltipList() {
            // Entries come in color/text pairs: label color then name, line color then value,
            // ending with an "NL" entry.
            ArrayList tooltip = new ArrayList();
            tooltip.add(AvarageTrueRangeIndicator.this.getLabelsColor());
            tooltip.add(indicatorName.getText());
            tooltip.add(AvarageTrueRangeIndicator.this.getPaintLineColor());
            tooltip.add(avarageTrueRangeDisplayPanelLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }
    }

    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if (annotations == null) {
            // Created once, starting at value 0 with the current line color; dataSourceChanged
            // moves it and setPaintLineColor recolors it.
            IlvScaleAnnotation atrAnnotation = new IlvScaleAnnotation(0, null);
            IlvLabelRenderer labelRenderer = atrAnnotation.getLabelRenderer();

            labelRenderer.setBackground(getPaintLineColor());

            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[]{atrAnnotation};

        }
        return annotations;
    }

    public void dataSourceChanged(DataSourceEvent event) {
        if (annotations != null) {
            // Moves the annotation to the newest ATR value. It is skipped when there is no
            // annotation or no data, and setValue is skipped when the value is unchanged.
            if (avarageTrueRangeDataSet != null && avarageTrueRangeDataSet.getDataCount() > 0) {
                double newAtrValue = avarageTrueRangeDataSet.getYData(avarageTrueRangeDataSet.getDataCount() - 1);
                if (annotations[0].getValue() != newAtrValue)
                    annotations[0].setValue(newAtrValue);
            }
        }
    }


    // Avarage True Range print data
    public boolean isStampa() {
        // Always false, so setting true acts as a one-shot export trigger and nothing is stored.
        return false;
    }

    public void setStampa(boolean stampa) {
        // Writes a header (symbol, label, period, moving average type), then one row per ATR
        // point. Row i pairs the i-th ATR value with the i-th high, low and close. Exceptions are
        // printed and swallowed.
        if (stampa) {
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            if (chart != null && avarageTrueRangeDataSet != null) {
                double[] valoriY = avarageTrueRangeDataSet.getData().getYValues();
                double[] valoriX = avarageTrueRangeDataSet.getData().getXValues();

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
                    // The symbol is resolved from the chart's instrument id through the
                    // ChartingSystem singleton.
                    String strumento = it.milevo.app.charting.application.ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
                    double frameSelected = framedChart.getFrameSelected();

                    buffer.append(strumento + "\r\n\r\n");
                    buffer.append("Indicator: " + this.getIndicatorLabel() + "\r\n\r\n");

                    buffer.append("period: " + getPeriod() + "\r\n");
                    buffer.append("movingAverage: " + getMovingAverageType() + "\r\n\r\n");

                    // Padded columns for the file output; the clipboard version uses bare tabs.
                    buffer.append("time      \tATR      \thigh      \tlow      \tclose" + "\r\n\r\n");
                    // Rows stop at the shorter of the x and y arrays.
                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        String tempo = formato.formatValue(valoriX[i]);

                        String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);

                        buffer.append("" + tempo + "\t" + valore + "        \t" + valHigh + "        \t" + valLow + "        \t" + valClose + "\r\n");
                    }

                    PrintDebugUtil.printFile(buffer, strumento, frameSelected);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Avarage True Range copy data
    public boolean isCopia() {
        // Always false; setting true copies once and stores nothing.
        return false;
    }

    public void setCopia(boolean copia) {
        // Builds the same table as setStampa with plain tab separators and puts it on the
        // clipboard. Exceptions are printed and swallowed.
        if (copia) {
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();

            if (chart != null && avarageTrueRangeDataSet != null) {
                double[] valoriY = avarageTrueRangeDataSet.getData().getYValues();
                double[] valoriX = avarageTrueRangeDataSet.getData().getXValues();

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
                    buffer.append("Indicator: " + this.getIndicatorLabel() + "\r\n\r\n");

                    buffer.append("period: " + getPeriod() + "\r\n");
                    buffer.append("movingAverage: " + getMovingAverageType() + "\r\n\r\n");

                    buffer.append("time\tATR\thigh\tlow\tclose" + "\r\n\r\n");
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

    public TechnicalIndicatorBuilder getBuilder() {
        return avarageTrueRangeBuilder;
    }
}

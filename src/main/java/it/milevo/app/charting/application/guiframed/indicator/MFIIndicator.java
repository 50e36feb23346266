/*
 * Draws an MFI-labelled line on a chart whose Y axes are fixed to 0 to 100, with two patterned
 * bands (0 to iperSellPeriod and iperBuyPeriod to 100) and a dashed red line at 50. MFIDataSet
 * computes the line from the stock's close, high, low and volume series. attach builds the
 * renderer and decorations and calls refresh, which feeds the four series into the data set and
 * binds it to the renderer; detach undoes this. When attached, the setters update the live chart
 * objects; otherwise they only change the fields that attach reads later, and most then call
 * notifyChange. An inner panel shows the value under the cursor, and setStampa and setCopia export
 * the series as a text table to a file or to the clipboard.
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
import ilog.views.chart.data.IlvDataSource;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MFIIndicator extends TechnicalIndicator {

    // graphic object
    IlvChartRenderer        renderer;
    /**
     * Three decorations built in attach: index 0 is the lower band, 1 the dashed line at 50, and 2
     * the upper band; null while detached, which the setters test before touching them.
     */
    IlvDataIndicator[]      indicators;

    // data object
    MFIDataSet              mfiDataSet;

    // interval bounds and used colors
    int                     iperSellPeriod  = 20;
    /**
     * The upper band runs from this value to 100, and the lower band from 0 to iperSellPeriod,
     * both on the 0 to 100 axis range that attach fixes.
     */
    int                     iperBuyPeriod   = 80;
    Color                   iperSell_Color  = Color.white;
    Color                   iperBuy_Color   = Color.white;
    Color                   paintLineColor  = MFI_COLOR;
    Color                   intervalColor   = MFI_PATTERN_COLOR;

    // used pattern
    private IlvPattern      ilvPattern      = new IlvPattern(3, MFI_PATTERN_COLOR, null);
    /**
     * Single-element array built lazily by getLastValueAnnotations; while it is null,
     * setPaintLineColor and dataSourceChanged skip it.
     */
    private IlvScaleAnnotation[] annotations;
    MFIBuilder              mfiBuilder;

    private FramedChart     framedChart;

    /**
     * Constructor.
     * @param stockDS, the StockDataFramed object, parent data sets.
     * @param period, the period to use.
     * @param labelsFont the labels font
     * @param labelsColor the labels color
     */
    public MFIIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor,
            MFIBuilder mfiBuilder) {
        super(stockDS, labelsFont, labelsColor);
        // Must exist before the display panel is built, because the panel constructor calls
        // getName, which reads this data set's period.
        this.mfiDataSet = new MFIDataSet(period, this);
        this.framedChart = framedChart;
        // Must follow the framedChart assignment, because the panel constructor passes
        // MFIIndicator.this.framedChart to its superclass and also reads paintLineColor.
        setValuesDisplayer(new MFIDisplayPanel());
        this.mfiBuilder = mfiBuilder;
    }

    @Override
    public ValuesDisplayer getMultiValuesDisplayer() {
        // Delegated to the builder rather than to the displayer set in the constructor.
        return mfiBuilder.getMultiValuesDisplayer();
    }

    /**
     * Specifies the MFI period to use.
     * @param period the period to use.
     */
    public void setPeriod(int period) {
        // refresh rebuilds the data set from the stock series with the new period, and
        // notifyChange lets the panel show the new period in its name.
        mfiDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }

    /**
     * @return the period to use.
     */
    public int getPeriod() {
        return mfiDataSet.getPeriod();
    }

    /**
     * Specifies the MFI line color.
     * @param color the new <code>Color</code> to use.
     * @see #getPaintLineColor
     */
    public void setPaintLineColor(Color color) {
        // The field lets an unattached indicator keep the color for attach; the annotation
        // background and renderer style 0 are kept in step only when they already exist.
        paintLineColor = color;
        if (annotations != null)
            annotations[0].getLabelRenderer().setBackground(color);
        if (renderer != null) {
            renderer.setStyle(0, IlvStyle.createStroked(color));
        }
        notifyChange();
    }

    /**
     * @return the MFI line color.
     * @see #setPaintLineColor
     */
    public Color getPaintLineColor() {
        // When attached, the renderer's stroke color is what gets reported, so a style changed
        // directly on the renderer is seen here.
        if (renderer == null)
            return paintLineColor;
        else
            return renderer.getStyle(0).getStrokeColor();
    }

    public int getIperSellPeriod() {
        return iperSellPeriod;
    }

    public void setIperSellPeriod(int period) {
        // The lower band decoration is re-ranged to 0..period; before attach only the field
        // changes, and attach reads it later.
        iperSellPeriod = period;
        if (indicators != null && indicators.length > 0 && indicators[0] != null)
            indicators[0].setRange(new IlvDataInterval(0, period));
        refresh();
        notifyChange();
    }

    public int getIperBuyPeriod() {
        return iperBuyPeriod;
    }

    public void setIperBuyPeriod(int period) {
        // The upper band decoration is re-ranged to period..100, for example 80..100 with the
        // default value.
        iperBuyPeriod = period;
        if (indicators != null && indicators.length > 0 && indicators[2] != null)
            indicators[2].setRange(new IlvDataInterval(period, 100));
        refresh();
        notifyChange();
    }

    /**
     * Specifies the color which the interval has to be painted with.
     * @param color the pattern color.
     * @see #getIntervalColor
     */
    public void setIntervalColor(Color color) {
        // The new pattern is built with type 3, so a type chosen earlier through setPatterns is
        // replaced; both bands share this one pattern.
        intervalColor = color;
        // Create a pattern with the new color.
        ilvPattern = new IlvPattern(3, color, null);
        if (indicators != null) {
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
        notifyChange();
    }

    /**
     * Obtains the pattern color which is used to paint the pattern area.
     * @return the pattern color
     * @see #setIntervalColor
     */
    public Color getIntervalColor() {
        return intervalColor;
    }

    /**
     * Sets the pattern style related to the interval areas.
     */
    public void setPatterns(int pattern) {
        // Keeps the current intervalColor and changes only the pattern type, restyling both bands
        // when attached.
        ilvPattern = new IlvPattern(pattern, intervalColor, null);
        if (indicators != null) {
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
    }

    /**
     * Obtains the pattern style of the interval area.
     * @see #setPatterns
     */
    public int getPatterns() {
        // The type is read back from the shared pattern, so it reflects whichever of setPatterns
        // or setIntervalColor ran last.
        return ilvPattern.getType();
    }

    /**
     * Redefinition.
     */
    public String getTALabel(double xTarget, double yTarget) {
        // Returns the MFI label only when yTarget lies near the line between the two points that
        // bracket xTarget, and an empty string otherwise.
        IlvDataSet dataSet = mfiDataSet.getDataSet(0);
        int dataSmaller = 0;
        boolean found = false;
        // Finds the last index, among all but the final point, whose X is at or before xTarget,
        // and stops at the first larger X; for X = 1, 2, 3, 4 and xTarget 2.5 this gives
        // dataSmaller 1.
        for (int i = 0; !found && i < dataSet.getDataCount() - 1; i++) {
            if (dataSet.getXData(i) <= xTarget) {
                dataSmaller = i;
            } else
                found = true;
        }
        String taLabel = "";
        double value;
        double valueDMin, valueDMax;
        double minEst, maxEst;
        // The values come from the data set's last result array, indexed like its X data, and both
        // neighbours are widened by the fraction DELTA.
        final double[] last = mfiDataSet.getLastResDouble();
        valueDMin = last[dataSmaller] - last[dataSmaller] * DELTA;
        valueDMax = last[dataSmaller] + last[dataSmaller] * DELTA;
        minEst = last[dataSmaller + 1] - last[dataSmaller + 1] * DELTA;
        maxEst = last[dataSmaller + 1] + last[dataSmaller + 1] * DELTA;
        // value becomes the lower bound and minEst is reused as the upper bound: for neighbours 40
        // and 60, the label matches any y strictly between 40*(1-DELTA) and 60*(1+DELTA).
        value = Math.min(valueDMin, minEst);
        minEst = Math.max(valueDMax, maxEst);
        if (value < yTarget && yTarget < minEst) {
            taLabel = "MFI(" + getPeriod() + ")";
        }
        return taLabel;
    }

    /**
     * Redefinition.
     */
    public String[] getTALabelsList() {
        // A single entry, with the same text that getTALabel returns on a hit.
        String[] ret = new String[1];
        ret[0] = "MFI(" + getPeriod() + ")";
        return ret;
    }

    /**
     * Redefinition.
     */
    public void attach(IlvChart chart) {
        super.attach(chart);
        // Built from paintLineColor, so a color set before attach takes effect here.
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
        indicators = new IlvDataIndicator[3];
        // The lower band uses the current iperSellPeriod and the shared pattern; the upper band is
        // built the same way from iperBuyPeriod.
        indicators[0] = new IlvDataIndicator(0, new IlvDataInterval(0, iperSellPeriod), null);
        indicators[0].setStyle(new IlvStyle(ilvPattern));
        indicators[1] = new IlvDataIndicator(0, 50.0, null);
        // Dashed stroke with 4-unit dashes and gaps for the midline at 50.
        final BasicStroke stroke =
                new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
                        new float[] { 4.0f }, 0.0f);
        indicators[1].setStyle(new IlvStyle(stroke, Color.red));
        indicators[2] = new IlvDataIndicator(0, new IlvDataInterval(iperBuyPeriod, 100), null);
        indicators[2].setStyle(new IlvStyle(ilvPattern));
        for (int i = 0; i < indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }
        // refresh runs after the renderer exists so that it can add mfiDataSet to the renderer's
        // still empty data source; only then is the renderer added to the chart.
        refresh();
        chart.addRenderer(renderer);
        // Every Y axis is pinned to 0..100 so that the bands and the midline keep fixed positions.
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            chart.getYAxis(i).setDataMax(100.0);
            chart.getYAxis(i).setDataMin(0.0);
        }
    }

    /**
     * Redefinition.
     */
    public void detach() {
        if (chart != null) {
            // Remove the renderer and the interval decorations
            chart.removeRenderer(renderer);
            for (int i = 0; i < indicators.length; i++) {
                chart.removeDecoration(indicators[i]);
            }
            // Empties the renderer's data source so mfiDataSet is no longer bound; the nulled
            // fields make the setters skip chart updates until the next attach.
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        // Runs whether or not the indicator was attached.
        super.detach();
    }

    /**
     * Redefinition.
     */
    public void refresh() {
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
        // All four stock series are needed; if any is missing, the else branch unbinds everything.
        if (closeDataSet != null && highDataSet != null && lowDataSet != null && volumeDataSet != null) {
            // Cleared first, so earlier results are not mixed with those from the new sources.
            mfiDataSet.clear();
            mfiDataSet
                    .setDataSets(new IlvDataSet[] { closeDataSet, highDataSet, lowDataSet, volumeDataSet });
            if (renderer != null) {
                IlvDataSource ds = renderer.getDataSource();
                // Added only when the source is empty, so repeated refresh calls do not bind the
                // data set twice.
                if (ds.getDataSetCount() == 0)
                    ds.addDataSet(mfiDataSet);
            }
        } else {
            mfiDataSet.setDataSets(null);
            if (renderer != null)
                renderer.getDataSource().setDataSets(null);
        }
    }

    /**
     * Redefinition.
     */
    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        // Returns null while detached.
        return renderer == null ? null : renderer.getDisplayPoint(mfiDataSet, dataIdx);
    }

    /**
     * Redefinition.
     */
    public String getName() {
        // The padding spaces are part of the name; the panel appends ":" to it.
        return " MFI(" + mfiDataSet.getPeriod() + ") ";
    }

    /**
     * Redefinition.
     */
    public IlvDataSet getMainDataSet() {
        return mfiDataSet;
    }

    /**
     * Redefinition.
     */
    public void dataSourceChanged(DataSourceEvent event) {
        // if last value changed update annotation
        if (annotations != null && mfiDataSet != null && mfiDataSet.getDataCount() > 0) {
            // The annotation tracks the Y value of the last point and is set only when that value
            // has changed.
            final int position = mfiDataSet.getDataCount() - 1;
            final double newValue = mfiDataSet.getYData(position);
            if (annotations[0].getValue() != newValue)
                annotations[0].setValue(newValue);
        }
    }

    /**
     * Redefinition.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if (annotations == null) {
            // Created once with value 0 until the first dataSourceChanged; the background copies
            // the line color, and opaque makes that fill visible.
            IlvScaleAnnotation mfiAnnotation = new IlvScaleAnnotation(0d, null);
            final IlvLabelRenderer labelRenderer = mfiAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[] { mfiAnnotation };
        }
        return annotations;
    }

    /**
     * This class describes the panel where displaying MFI indicator values.
     */
    class MFIDisplayPanel extends ValuesDisplayer {

        private final int      WIDTH_HOUR  = 80;
        JLabel                 mfiLabel;
        /**
         * DecimalFormat pattern with at most four fraction digits; the constructor turns off the
         * magnitude symbol.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel         indicatorName;
        private Box            box;

        /**
         * Constructor.
         */
        public MFIDisplayPanel() {
            // Reads framedChart from the outer instance, which is why the outer constructor
            // assigns it before building this panel.
            super(true, new BorderLayout(), MFIIndicator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            box = Box.createHorizontalBox();
            setOpaque(false);

            // The header row is icon, indicator name, a 6-pixel gap, then the fixed-width value
            // label.
            createIcon(box, MFIIndicator.this);

            indicatorName = createLabel(MFIIndicator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));

            // Colored with the line color at construction; notifyChange recolors it later.
            mfiLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, MFIIndicator.this.getLabelsFont(),
                    MFIIndicator.this.paintLineColor);
            box.add(mfiLabel);
        }

        /**
         * Display the MFI values on the provided
         * <code>IlvDisplayPoint</code>.
         * @param dp the <code>IlvDisplayPoint</code>
         *            containing the values to display
         */
        public void displayValue(IlvDisplayPoint dp) {
            // A null point clears the value, but header visibility is still updated below.
            if (dp == null) {
                clean();
            } else {
                int idx = dp.getIndex();
                // An index past the MFI data returns early, leaving the previous text and the
                // header unchanged.
                if (idx >= MFIIndicator.this.mfiDataSet.getDataCount())
                    return;
                double value;
                value = MFIIndicator.this.mfiDataSet.getYData(idx);
                mfiLabel.setText(format.formatValue(value));
            }
            // The box is added or removed on every call, so the header follows isShowHeader.
            if (MFIIndicator.this.isShowHeader())
                add(box);
            else
                remove(box);
        }

        /**
         * React to attribute changes.
         * @see it.milevo.app.charting.application.guiframed.ValuesDisplayer#notifyChange()
         */
        public void notifyChange() {
            // The name is rebuilt because the period inside it may have changed.
            indicatorName.setText(MFIIndicator.this.getName() + ":");
            mfiLabel.setForeground(MFIIndicator.this.getPaintLineColor());
            indicatorName.setForeground(MFIIndicator.this.getLabelsColor());
        }

        /**
         * Cleans the information of this panel.
         */
        public void clean() {
            mfiLabel.setText("");
        }

        // ------------------- Private methods -------------------

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(MFIIndicator.this.getLabelsColor());
            label.setFont(MFIIndicator.this.getLabelsFont());
            return label;
        }

        /* (non-Javadoc)
         * @see it.milevo.app.charting.application.guiframed.ValuesDisplayer#getTooltipList()
         */
        public ArrayList getTooltipList() {
            // Entries alternate color then text, first for the name and then for the value, and
            // the list ends with the string "NL".
            ArrayList tooltip = new ArrayList();
            tooltip.add(MFIIndicator.this.getLabelsColor());
            tooltip.add(indicatorName.getText() + " ");
            tooltip.add(MFIIndicator.this.getPaintLineColor());
            tooltip.add(mfiLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }

    }

    /**
     * Always false, so the property works as a trigger: each setStampa(true) exports again.
     */
    public boolean isStampa() {
        return false;
    }

    public void setStampa(boolean stampa) {
        if (stampa) {
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();
            IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();

            if (chart != null && mfiDataSet != null) {

                // Rows are bounded by the MFI X and Y counts; close, high, low and volume are read
                // with the same index i.
                double[] valoriY = mfiDataSet.getData().getYValues();
                double[] valoriX = mfiDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                double[] high = highDataSet.getData().getYValues();
                double[] low = lowDataSet.getData().getYValues();
                double[] volume = volumeDataSet.getData().getYValues();
                String tempo;
                IlvScale scala = chart.getYScale(1);
                if (scala == null) {
                    scala = chart.getYScale(0);
                }

                // The time column uses the chart's print format.
                LabelFormat formato = framedChart.getPrintFormat();
                try {
                    StringBuffer buffer = new StringBuffer();
                    String strumento = ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId(framedChart.instrumentId);

                    double frameSelected = framedChart.getFrameSelected();

                    // The header holds the symbol, name and period, followed by column titles
                    // padded with spaces before each tab.
                    buffer.append(strumento + "\r\n\r\n");
                    buffer.append("Indicator: " + getName() + "\r\n\r\n");
                    buffer.append("period: " + getPeriod() + "\r\n\r\n");
                    buffer.append("time      \t");
                    buffer.append("MFI      \t");
                    buffer.append("close      \t");
                    buffer.append("high      \t");
                    buffer.append("low      \t");
                    buffer.append("volume\r\n\r\n");

                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        tempo = formato.formatValue(valoriX[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        String valVolume = PrintDebugUtil.numberFormat.format(volume[i]);

                        buffer.append("" + tempo + "\t" + valore + "        \t" + valClose + "        \t" + valHigh
                                + "        \t" + valLow + "        \t" + valVolume + "\r\n");

                    }
                    // The table goes to a file named from the symbol and the selected frame.
                    PrintDebugUtil.printFile(buffer, strumento, frameSelected);

                } catch (Exception e) {
                    // Any exception is printed and swallowed, so nothing is written if it happens
                    // before printFile.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always false, so each setCopia(true) copies again.
     */
    public boolean isCopia() {
        return false;
    }

    public void setCopia(boolean copia) {
        if (copia) {
            IlvDataSet closeDataSet = stockDS.getCloseDataSet();
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();
            IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
            if (chart != null && mfiDataSet != null) {

                double[] valoriY = mfiDataSet.getData().getYValues();
                double[] valoriX = mfiDataSet.getData().getXValues();
                double[] close = closeDataSet.getData().getYValues();
                double[] high = highDataSet.getData().getYValues();
                double[] low = lowDataSet.getData().getYValues();
                double[] volume = volumeDataSet.getData().getYValues();
                String tempo;
                IlvScale scala = chart.getYScale(1);
                if (scala == null) {
                    scala = chart.getYScale(0);
                }

                LabelFormat formato = framedChart.getPrintFormat();

                try {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId(framedChart.instrumentId)
                            + "\r\n\r\n");
                    buffer.append("Indicator: " + getName() + "\r\n\r\n");
                    buffer.append("period: " + getPeriod() + "\r\n\r\n");
                    buffer.append("time");
                    buffer.append("\t");
                    buffer.append("MFI");
                    buffer.append("\t");
                    buffer.append("close");
                    buffer.append("\t");
                    buffer.append("high");
                    buffer.append("\t");
                    buffer.append("low");
                    buffer.append("\t");
                    buffer.append("volume\r\n\r\n");

                    for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
                        String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
                        tempo = formato.formatValue(valoriX[i]);
                        String valClose = PrintDebugUtil.numberFormat.format(close[i]);
                        String valHigh = PrintDebugUtil.numberFormat.format(high[i]);
                        String valLow = PrintDebugUtil.numberFormat.format(low[i]);
                        String valVolume = PrintDebugUtil.numberFormat.format(volume[i]);

                        // Same table as setStampa but with bare tabs and no padding, so each value
                        // sits in its own tab-separated column.
                        buffer.append("" + tempo + "\t" + valore + "\t" + valClose + "\t" + valHigh + "\t" + valLow
                                + "\t" + valVolume + "\r\n");

                    }
                    // The table is placed on the system clipboard instead of a file.
                    PrintDebugUtil.copyToClipBoard(buffer);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }

    @Override
    public TechnicalIndicatorBuilder getBuilder() {
        // The same builder passed to the constructor.
        return mfiBuilder;
    }

}

/*
 * Shows Williams %R as a line in its own chart, with shaded bands for the two extreme zones, a
 * dashed midline, a last-value label on the scale and a header row of values. A WilliamsRDataSet
 * computes %R from the stock's high, low and close. refresh feeds it these series and hands it to
 * the renderer; attach builds the renderer and the zone decorations, and detach removes and drops
 * them. The zone and colour setters change the live decorations only while attached; otherwise
 * they just keep the value that attach will use. setStampa and setCopia act as buttons that export
 * the values as a text table.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Draws Williams %R on a -100..0 scale from the high, low and close prices. Shaded zones cover
 * -100..iperSell and iperBuy..0, with a dashed red line at -50.
 */
public class WilliamsRIndicator extends TechnicalIndicator {
    IlvChartRenderer renderer;
    IlvDataIndicator[] indicators;
    WilliamsRDataSet williamsRDataSet;
    /**
     * These are levels on the -100..0 scale, not periods. The lower zone runs from -100 up to
     * iperSellPeriod, and the upper zone runs from iperBuyPeriod up to 0.
     */
    int iperSellPeriod = -80;
    int iperBuyPeriod = -20;
    Color paintLineColor = RSI_COLOR;
    Color intervalColor = RSI_PATTERN_COLOR;

    /**
     * Fill pattern shared by both zones. setIntervalColor replaces it, so a later attach uses the
     * new colour.
     */
    private IlvPattern ilvPattern = new IlvPattern(3, RSI_PATTERN_COLOR, null);

    /**
     * Created on the first call of getLastValueAnnotations and then kept; index 0 follows the last
     * %R value.
     */
    private IlvScaleAnnotation[] annotations;
    WilliamsRBuilder williamsRBuilder;
    private FramedChart framedChart;

    public WilliamsRIndicator(FramedChart framedChart, StockDataFramed ds, int period, Font labelsFont, Color labelsColor, WilliamsRBuilder williamsRBuilder) {
        super(ds, labelsFont, labelsColor);
        // The data set exists before any chart and has no inputs until refresh.
        williamsRDataSet = new WilliamsRDataSet(null, period, this);
        this.framedChart = framedChart;
        setValuesDisplayer(new WilliamsRDisplayPanel());
        this.williamsRBuilder = williamsRBuilder;
    }

    public ValuesDisplayer getMultiValuesDisplayer() {
        return williamsRBuilder.getMultiValuesDisplayer();
    }

    public void setPeriod(int period) {
        williamsRDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }

    public int getPeriod() {
        return williamsRDataSet.getPeriod();
    }

    public void setPaintLineColor(Color color) {
        paintLineColor = color;
        // The annotation and the renderer may not exist yet. The field keeps the colour for attach
        // and for getLastValueAnnotations.
        if (annotations != null)
            annotations[0].getLabelRenderer().setBackground(color);
        if (renderer != null)
            renderer.setStyle(0, IlvStyle.createStroked(color));
        notifyChange();
    }

    public Color getPaintLineColor() {
        // While attached, the colour is read from the renderer's stroke; before attach it comes
        // from the field.
        return renderer == null ? paintLineColor : renderer.getStyle(0).getStrokeColor();
    }

    public int getIperSellPeriod() {
        return iperSellPeriod;
    }

    /**
     * indicators[0] is the lower zone, -100..p.
     */
    public void setIperSellPeriod(int p) {
        iperSellPeriod = p;
        // For example, p = -70 shades -100..-70; refresh then sets the inputs again.
        if (indicators != null && indicators[0] != null)
            indicators[0].setRange(new IlvDataInterval(-100, p));
        refresh();
        notifyChange();
    }

    public int getIperBuyPeriod() {
        return iperBuyPeriod;
    }

    /**
     * indicators[2] is the upper zone, p..0.
     */
    public void setIperBuyPeriod(int p) {
        iperBuyPeriod = p;
        if (indicators != null && indicators[2] != null)
            indicators[2].setRange(new IlvDataInterval(p, 0));
        refresh();
        notifyChange();
    }

    public Color getIntervalColor() {
        return intervalColor;
    }

    public void setIntervalColor(Color color) {
        intervalColor = color;
        ilvPattern = new IlvPattern(3, color, null);
        if (indicators != null) {
            // Both zones get new style objects, while the midline keeps its red.
            indicators[0].setStyle(new IlvStyle(ilvPattern));
            indicators[2].setStyle(new IlvStyle(ilvPattern));
        }
        notifyChange();
    }

    private String getIndicatorLabel() {
        return "WILLR(" + getPeriod() + ")";
    }

    public void attach(IlvChart chart) {
        super.attach(chart);
        // A new renderer starts with an empty data source, so the refresh below adds the %R set to
        // it.
        renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
        // 0 is the lower zone, 1 the midline and 2 the upper zone; the setters address them by
        // index.
        indicators = new IlvDataIndicator[3];
        indicators[0] = new IlvDataIndicator(0, new IlvDataInterval(-100, iperSellPeriod), null);
        indicators[0].setStyle(new IlvStyle(ilvPattern));
        indicators[1] = new IlvDataIndicator(0, -50, null);
        // A one-element dash array uses the same length for dashes and gaps, giving 4 on and 4
        // off.
        BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] { 4 }, 0);
        indicators[1].setStyle(new IlvStyle(stroke, Color.red));
        indicators[2] = new IlvDataIndicator(0, new IlvDataInterval(iperBuyPeriod, 0), null);
        indicators[2].setStyle(new IlvStyle(ilvPattern));
        for (int i = 0; i < indicators.length; i++)
            chart.addDecoration(indicators[i]);
        // refresh runs before the renderer joins the chart, so the renderer arrives already
        // holding the %R set.
        refresh();
        chart.addRenderer(renderer);
        // Every y axis is pinned to the fixed %R range -100..0 instead of following the data.
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            chart.getYAxis(i).setDataMax(0);
            chart.getYAxis(i).setDataMin(-100);
        }
    }

    public void detach() {
        // Acts only when attached. Renderer and indicators are set to null so the next attach
        // builds fresh ones, and getHighlightedPoint returns null meanwhile.
        if (chart != null) {
            chart.removeRenderer(renderer);
            for (int i = 0; i < indicators.length; i++)
                chart.removeDecoration(indicators[i]);
            // Empties the renderer's source so it no longer holds the %R set.
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        super.detach();
    }

    /**
     * Sets high, low and close of the stock as inputs, or none when one of them is missing.
     */
    public void refresh() {
        IlvDataSet hids = stockDS.getHighDataSet();
        IlvDataSet lods = stockDS.getLowDataSet();
        IlvDataSet closeds = stockDS.getCloseDataSet();
        // If any of the three series is missing, both the %R set and the renderer's source are
        // emptied.
        if (hids == null || lods == null || closeds == null) {
            williamsRDataSet.setDataSets(null);
            if (renderer != null)
                renderer.getDataSource().setDataSets(null);
        } else {
            williamsRDataSet.refresh();
            williamsRDataSet.setDataSets(new IlvDataSet[] { hids, lods, closeds });
            // The set is added only when the source is empty, so repeated refreshes do not add it
            // twice.
            if (renderer != null && renderer.getDataSource().getDataSetCount() == 0)
                renderer.getDataSource().addDataSet(williamsRDataSet);
        }
    }

    public IlvDisplayPoint getHighlightedPoint(int pos) {
        // Returns null before attach and after detach.
        return renderer == null ? null : renderer.getDisplayPoint(williamsRDataSet, pos);
    }

    public String getName() {
        return " Williams %R(" + williamsRDataSet.getPeriod() + ") ";
    }

    public IlvDataSet getMainDataSet() {
        return williamsRDataSet;
    }

    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if (annotations == null) {
            // The value starts at 0.0 and is moved by dataSourceChanged.
            IlvScaleAnnotation annotation = new IlvScaleAnnotation(0.0, null);
            IlvLabelRenderer lrenderer = annotation.getLabelRenderer();
            lrenderer.setBackground(getPaintLineColor());
            lrenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[] { annotation };
        }
        return annotations;
    }

    public void dataSourceChanged(DataSourceEvent event) {
        // Needs the annotation to exist and at least one point. The label then moves to the last
        // point; with 50 points that is the value at index 49.
        if (annotations != null && williamsRDataSet != null && williamsRDataSet.getDataCount() > 0) {
            double newY = williamsRDataSet.getYData(williamsRDataSet.getDataCount() - 1);
            if (annotations[0].getValue() != newY)
                annotations[0].setValue(newY);
        }
    }

    /**
     * Header row showing the indicator name and the %R value at the highlighted point.
     */
    class WilliamsRDisplayPanel extends ValuesDisplayer {

        JLabel valueLabel;

        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));

        private JLabel indicatorName;

        private Box box;

        public WilliamsRDisplayPanel() {
            super(true, new BorderLayout(), WilliamsRIndicator.this.framedChart);
            this.format.setUseMagnitudeSimbol(false);
            this.box = Box.createHorizontalBox();
            this.setOpaque(false);
            createIcon(this.box, WilliamsRIndicator.this);
            indicatorName = createLabel(WilliamsRIndicator.this.getName() + ":");
            this.box.add(indicatorName);
            this.box.add(Box.createHorizontalStrut(6));
            valueLabel = new FixedLabel(80, JLabel.LEFT, WilliamsRIndicator.this.getLabelsFont(), WilliamsRIndicator.this.paintLineColor);
            this.box.add(valueLabel);
        }

        public void displayValue(IlvDisplayPoint dp) {
            if (dp == null)
                clean();
            else {
                int pos = dp.getIndex();
                // Positions past the end of the data are ignored and leave the header as it was.
                if (pos >= williamsRDataSet.getDataCount())
                    return;
                valueLabel.setText(format.formatValue(williamsRDataSet.getYData(pos)));
            }
            // The header box is added or removed on every call, following isShowHeader.
            if (WilliamsRIndicator.this.isShowHeader())
                this.add(box);
            else
                this.remove(box);
        }

        public void notifyChange() {
            // Picks up a new period or new colours after the indicator changes.
            indicatorName.setText(WilliamsRIndicator.this.getName() + ":");
            valueLabel.setForeground(WilliamsRIndicator.this.getPaintLineColor());
            indicatorName.setForeground(WilliamsRIndicator.this.getLabelsColor());
        }

        public void clean() {
            valueLabel.setText("");
        }

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(WilliamsRIndicator.this.getLabelsColor());
            label.setFont(WilliamsRIndicator.this.getLabelsFont());
            return label;
        }

        public ArrayList getTooltipList() {
            // Built as colour and text pairs: first the label colour with the name, then the line
            // colour with the value, ending with the "NL" entry.
            ArrayList tooltip = new ArrayList();
            tooltip.add(WilliamsRIndicator.this.getLabelsColor());
            tooltip.add(indicatorName.getText() + " ");
            tooltip.add(WilliamsRIndicator.this.getPaintLineColor());
            tooltip.add(valueLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }
    }

    /**
     * Always false, so the property works as a one-shot action.
     */
    public boolean isStampa() {
        return false;
    }

    public void setStampa(boolean b) {
        if (b) {
            // The separator goes between the %R and close columns. The print file gets spaces plus
            // a tab, the clipboard only a tab.
            StringBuffer buffer = createTable("        \t");
            if (buffer != null) {
                try {
                    String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
                    PrintDebugUtil.printFile(buffer, strumento, framedChart.getFrameSelected());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isCopia() {
        return false;
    }

    public void setCopia(boolean b) {
        // Works one-shot like setStampa: only true copies the table, and isCopia always reports
        // false.
        if (b) {
            StringBuffer buffer = createTable("\t");
            if (buffer != null)
                PrintDebugUtil.copyToClipBoard(buffer);
        }
    }

    /**
     * The %R table with the close of each point, as setStampa and setCopia export it; null when not
     * attached.
     */
    private StringBuffer createTable(String separator) {
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();
        // Returns null when not attached, when the data set is missing or when there is no close
        // series.
        if (chart == null || williamsRDataSet == null || closeDataSet == null)
            return null;
        try {
            double[] valoriY = williamsRDataSet.getData().getYValues();
            double[] valoriX = williamsRDataSet.getData().getXValues();
            double[] close = closeDataSet.getData().getYValues();
            LabelFormat formato = framedChart.getPrintFormat();
            StringBuffer buffer = new StringBuffer();
            buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
            buffer.append("Indicator: " + getIndicatorLabel() + "\r\n\r\n");
            buffer.append("period: " + getPeriod() + "\r\n\r\n");
            buffer.append("time\tWilliams %R\tclose\r\n\r\n");
            // Rows stop at the shortest of the three arrays, so a shorter close series cuts the
            // table short instead of failing.
            for (int i = 0; i < valoriX.length && i < valoriY.length && i < close.length; i++) {
                // Each row holds the time in the chart's print format, a tab, the %R value, the
                // separator, the close and a CRLF.
                buffer.append("" + formato.formatValue(valoriX[i]) + "\t" + PrintDebugUtil.numberFormat.format(valoriY[i]) + separator
                        + PrintDebugUtil.numberFormat.format(close[i]) + "\r\n");
            }
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public TechnicalIndicatorBuilder getBuilder() {
        // The builder passed to the constructor, which also supplies getMultiValuesDisplayer.
        return williamsRBuilder;
    }
}

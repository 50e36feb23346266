/*
 * Draws pivot levels on a chart as seven polylines and shows the first-level values in a small
 * read-out panel. The constructor builds the styles and a PivotDataSource. attach wraps that
 * source in a polyline renderer, and refresh pushes the current price data and styles into it;
 * detach undoes both. refresh and dataSourceChanged both rely on the data source's seven data sets
 * keeping a fixed order: low, medium, high, low2, low3, high2, high3. getTALabel matches a price
 * against the levels from the top one down.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.JLabel;

public class PivotIndicator extends TechnicalIndicator {

    /**
     * Created in attach and cleared in detach; refresh applies styles to it only while it exists.
     */
    IlvPolylineChartRenderer renderer;
    /**
     * Computes and holds the level values; shared by the renderer, the display panel, the label
     * lookup and dataSourceChanged.
     */
    PivotDataSource dataSource;

    /**
     * Style that refresh gives to children 2, 5 and 6, which dataSourceChanged reads as the high
     * data sets; getColor reports its stroke color.
     */
    private IlvStyle styleHigh;
    /**
     * Style for children 0, 3 and 4, the low data sets; refresh also hands it to the data source.
     */
    private IlvStyle styleLow;

    /**
     * Dashed variant of the main color, used for the medium data set at child 1.
     */
    private IlvStyle styleMedium;
    private IlvScaleAnnotation[] annotations;


    /**
     * Line-count constants; setLinesCardinality passes whatever int it receives straight to the
     * data source.
     */
    public static final int THREE_LINES = 3;
    public static final int FIVE_LINES = 5;
    public static final int SEVEN_LINES = 7;

    /**
     * Labels returned by getTALabel and getTALabelsList, listed from PVTR3 down to PVTS3.
     */
    static final String PVTR3_PREFIX = "PVTR3";
    static final String PVTR2_PREFIX = "PVTR2";
    static final String PVTR1_PREFIX = "PVTR1";
    static final String PVT_PREFIX = "PVT";
    static final String PVTS1_PREFIX = "PVTS1";
    static final String PVTS2_PREFIX = "PVTS2";
    static final String PVTS3_PREFIX = "PVTS3";

    /**
     * Runs only the superclass constructor, so the styles and the data source stay null; getColor,
     * refresh and the label lookup all dereference them.
     */
    public PivotIndicator(){
        super();
    }

    /**
     * The stroke field initializer has already run when this body starts, so styleMedium gets the
     * dashed stroke. The data source receives the inherited chart field as it stands now, before
     * any attach.
     */
    public PivotIndicator(StockDataFramed stockDS, Font labelsFont, Color labelsColor, FramedChart framedChart) {
        super(stockDS, labelsFont, labelsColor);
        styleHigh = IlvStyle.createStroked(PIVOT_COLOR);
        styleLow = IlvStyle.createStroked(PIVOT_COLOR_LOW);
        styleMedium = new IlvStyle(stroke, PIVOT_COLOR);
        dataSource = new PivotDataSource(chart, framedChart, styleMedium, styleLow, this);
    }

    public Color getColor() {
        return styleHigh.getStrokeColor();
    }

    /**
     * Replaces both the high style and the dashed medium style. The renderer and data source only
     * see them on the next refresh. While isUpdateInProcess is true, the method stops after
     * storing the styles and skips both refresh and notifyChange.
     */
    public void setColor(Color color) {
        styleHigh = IlvStyle.createStroked(color);
        styleMedium = new IlvStyle(stroke, color);
        if (annotations != null) {
            annotations[0].getLabelRenderer().setBackground(color);
        }
        if (isUpdateInProcess()) return;
        refresh();
        notifyChange();
    }

    public Color getColorLow() {
        return styleLow.getStrokeColor();
    }

    /**
     * Only the low style changes; it uses the same early return as setColor while an update is in
     * process.
     */
    public void setColorLow(Color color) {
        styleLow = IlvStyle.createStroked(color);
        if (isUpdateInProcess()) return;
        refresh();
        notifyChange();
    }

    /**
     * Tests the levels from PVTR3 down to PVTS3 and returns the prefix of the first level whose
     * band contains yTarget, or an empty string if none does. Each later test runs only while the
     * label is still empty, so where the bands of nearby levels overlap, the higher level wins.
     */
    public String getTALabel(double xTarget, double yTarget){
        String taLabel ="";

        // find the right pivot to show the label

        String prefix = "";

        prefix = PivotIndicator.PVTR3_PREFIX;
        taLabel= checkFor(dataSource.getPivotHigh3().
                getYValue(), yTarget, taLabel, prefix);
        if ("".equals(taLabel)) {
            prefix = PivotIndicator.PVTR2_PREFIX;
            taLabel= checkFor(dataSource.getPivotHigh2().
                    getYValue(), yTarget, taLabel, prefix);
            if ("".equals(taLabel)) {
                prefix = PivotIndicator.PVTR1_PREFIX;
                taLabel= checkFor(dataSource.getPivotHigh().
                    getYValue(), yTarget, taLabel, prefix);
                if ("".equals(taLabel)) {
                    prefix = PivotIndicator.PVT_PREFIX;
                    taLabel= checkFor(dataSource.getPivotMedium().
                    getYValue(), yTarget, taLabel, prefix);
                    if ("".equals(taLabel)) {
                        prefix = PivotIndicator.PVTS1_PREFIX;
                        taLabel= checkFor(dataSource.getPivotLow().
                        getYValue(), yTarget, taLabel, prefix);
                        if ("".equals(taLabel)) {
                            prefix = PivotIndicator.PVTS2_PREFIX;
                            taLabel= checkFor(dataSource.getPivotLow2().
                            getYValue(), yTarget, taLabel, prefix);
                            if ("".equals(taLabel)) {
                                prefix = PivotIndicator.PVTS3_PREFIX;
                                taLabel= checkFor(dataSource.getPivotLow3().
                                getYValue(), yTarget, taLabel, prefix);
                            }
                        }
                    }
                }
            }
        }
        return taLabel;
    }

    private String checkFor(double pivotValue, double yTarget, String taLabel, String prefix) {
        // The band runs from pivotValue times (1 - DELTA) to pivotValue times (1 + DELTA), with
        // both ends excluded. With pivotValue 100 and a DELTA of 0.01 the band is (99, 101), so
        // 99.5 matches and 101 does not. With a positive DELTA, a zero or negative pivotValue
        // gives a lower end that is not below the upper end, so nothing matches.
        double smallest = pivotValue - pivotValue * DELTA;
        double greatest = pivotValue + pivotValue * DELTA;
        if (smallest < yTarget && yTarget < greatest) {
            taLabel = prefix;
        }
        // When yTarget falls outside the band, the incoming label is returned unchanged.
        return taLabel;
    }

    /**
     * Holds the same seven prefixes in the same top-down order that getTALabel tries them.
     */
    public String[] getTALabelsList() {
        String[] ret = new String[7];
        ret[0] = PivotIndicator.PVTR3_PREFIX;
        ret[1] = PivotIndicator.PVTR2_PREFIX;
        ret[2] = PivotIndicator.PVTR1_PREFIX;
        ret[3] = PivotIndicator.PVT_PREFIX;
        ret[4] = PivotIndicator.PVTS1_PREFIX;
        ret[5] = PivotIndicator.PVTS2_PREFIX;
        ret[6] = PivotIndicator.PVTS3_PREFIX;
        return ret;
    }

    @Override
    public void attach(IlvChart chart) {

        super.attach(chart);

        // A new renderer is made on each attach and linked to the data source before refresh runs.
        // That lets refresh already see its children and style them; the renderer is added to the
        // chart only after that.
        renderer = new IlvPolylineChartRenderer();
        renderer.setDataSource(dataSource);
        refresh();
        chart.addRenderer(renderer);
    }

    @Override
    public void detach() {
        // The renderer is removed from the chart only when a chart is set, but it is dropped
        // either way, so a later refresh skips the styling step.
        if (chart != null) {
            chart.removeRenderer(renderer);
        }
        renderer = null;
        dataSource.detach();
        super.detach();
    }

    @Override
    public void refresh() {
        // The data source is updated with the current price data and the medium and low styles
        // every time, even when no renderer exists.
        dataSource.setPriceDataSet(stockDS, chart, styleMedium, styleLow);
                // Styles are applied only when the renderer has exactly seven children, one per
                // data set. The array order must match the data set order used in
                // dataSourceChanged: 0 low, 1 medium, 2 high, 3 and 4 low, 5 and 6 high.
                if (renderer != null && renderer.getChildCount() == 7) {
                    renderer.setStyles(new IlvStyle[]{styleLow, styleMedium,
                                styleHigh, styleLow, styleLow, styleHigh, styleHigh});
                    // The first low line is kept out of the legend.
                    renderer.getChild(0).setVisibleInLegend(false);
                }
    }

    @Override
    public String getName() {
        return " Pivot";
    }

    @Override
    public void setChartBackground(Color color) {
        dataSource.setChartBackground(color);
    }

    @Override
    public void setShowLastValue(boolean showLastValue) {
        dataSource.setShowLastValue(showLastValue);
        super.setShowLastValue(showLastValue);
    }

    /**
     * Passes the count to the data source without checking it against THREE_LINES, FIVE_LINES or
     * SEVEN_LINES, then refreshes so the renderer picks up the change.
     */
    public void setLinesCardinality(int linesCardinality) {
        dataSource.setLinesCardinality(linesCardinality);
        refresh();
    }

    public int getLinesCardinality() {
        return dataSource.getLinesCardinality();
    }

    /**
     * Read-out panel for the levels at a given display point: the indicator name, then the Up,
     * Medium and Down values, laid out left to right in one horizontal box.
     */
    class PivotDisplayPanel extends ValuesDisplayer {

        /**
         * WIDTH_DATA is the fixed width given to each value label; SPACE is the strut width placed
         * between items.
         */
        private final int WIDTH_DATA = 60;
        private final int SPACE = 6;

        JLabel upLabel;
        JLabel upLabel2;
        JLabel upLabel3;
        /**
         * The wrapped DecimalFormat pattern allows up to four fractional digits and forces none,
         * so 1.5 prints as 1.5 and 1.23456 prints as 1.2346.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel interactorName;
        private FixedLabel downLabel;
        private FixedLabel downLabel2;
        private FixedLabel downLabel3;
        private FixedLabel mediumLabel;
        private JLabel upName;
        private JLabel downName;
        private JLabel mediumName;

        public PivotDisplayPanel() {
            super(new BorderLayout(0, 0), null);
            format.setUseMagnitudeSimbol(false);
            Box box = Box.createHorizontalBox();
            setOpaque(false);
            interactorName = createLabel(" Pivot");
            box.add(interactorName);
            box.add(Box.createHorizontalStrut(SPACE));

            upName = createLabel("Up:");
            box.add(upName);
            box.add(Box.createHorizontalStrut(SPACE));

            // Value labels start in the fixed pivot color; notifyChange later switches them to the
            // indicator's current color.
            upLabel = new FixedLabel(WIDTH_DATA, 2, PivotIndicator.this.getLabelsFont(), StockColors.PIVOT_COLOR);
            box.add(upLabel);
            box.add(Box.createHorizontalStrut(SPACE));

            mediumName = createLabel(" Medium:");
            box.add(mediumName);
            box.add(Box.createHorizontalStrut(SPACE));

            mediumLabel = new FixedLabel(WIDTH_DATA, 2, PivotIndicator.this.getLabelsFont(), StockColors.PIVOT_COLOR);
            box.add(mediumLabel);
            box.add(Box.createHorizontalStrut(SPACE));


            downName = createLabel(" Down:");
            box.add(downName);
            box.add(Box.createHorizontalStrut(SPACE));

            downLabel = new FixedLabel(WIDTH_DATA, 2, PivotIndicator.this.getLabelsFont(), StockColors.PIVOT_COLOR);
            box.add(downLabel);

            add(box);

        }

        /**
         * A null point clears the three visible values. Otherwise the point's index picks one
         * entry from each level's computedValues array, and entries equal to UNDEF_VALUE show as
         * blank.
         */
        public void displayValue(IlvDisplayPoint dp) {

            if (dp == null) {
                upLabel.setText(" ");
                mediumLabel.setText("");
                downLabel.setText("");
            } else {
                int idx = dp.getIndex();
                // boundary check
                if (PivotIndicator.this.dataSource.pivotHigh.computedValues == null ||
                        idx >= PivotIndicator.this.dataSource.pivotHigh.computedValues.length) return;


                // Only the pivotHigh array is bounds-checked, so the other level arrays, read at
                // the same idx, must be at least as long.
                double value = PivotIndicator.this.dataSource.pivotHigh.computedValues[idx];
                if (value == IndicatorUtil.UNDEF_VALUE) {
                    upLabel.setText(" ");
                } else {
                    upLabel.setText(format.formatValue(value));
                }
                // the second and third levels have no label on this panel
                value = PivotIndicator.this.dataSource.pivotHigh2.computedValues[idx];
                if (upLabel2 != null) {
                    if (value == IndicatorUtil.UNDEF_VALUE) {
                        upLabel2.setText(" ");
                    } else {
                        upLabel2.setText(format.formatValue(value));
                    }
                }
                value = PivotIndicator.this.dataSource.pivotHigh3.computedValues[idx];
                if (upLabel3 != null) {
                    if (value == IndicatorUtil.UNDEF_VALUE) {
                        upLabel3.setText(" ");
                    } else {
                        upLabel3.setText(format.formatValue(value));
                    }
                }
                value = PivotIndicator.this.dataSource.pivotMedium.computedValues[idx];
                if (value == IndicatorUtil.UNDEF_VALUE) {
                    mediumLabel.setText("");
                } else {
                    mediumLabel.setText(format.formatValue(value));
                }
                value = PivotIndicator.this.dataSource.pivotLow.computedValues[idx];
                if (value == IndicatorUtil.UNDEF_VALUE) {
                    downLabel.setText("");
                } else {
                    downLabel.setText(format.formatValue(value));
                }
                value = PivotIndicator.this.dataSource.pivotLow2.computedValues[idx];
                if (downLabel2 != null) {
                    if (value == IndicatorUtil.UNDEF_VALUE) {
                        downLabel2.setText("");
                    } else {
                        downLabel2.setText(format.formatValue(value));
                    }
                }
                value = PivotIndicator.this.dataSource.pivotLow3.computedValues[idx];
                if (downLabel3 != null) {
                    if (value == IndicatorUtil.UNDEF_VALUE) {
                        downLabel3.setText("");
                    } else {
                        downLabel3.setText(format.formatValue(value));
                    }
                }
            }
        }

        /**
         * Value labels follow the main color from getColor and name labels follow the labels
         * color; the low color is not used here.
         */
        @Override
        public void notifyChange() {
            interactorName.setForeground(PivotIndicator.this.getLabelsColor());
            downLabel.setForeground(PivotIndicator.this.getColor());
            mediumLabel.setForeground(PivotIndicator.this.getColor());
            upLabel.setForeground(PivotIndicator.this.getColor());
            upName.setForeground(PivotIndicator.this.getLabelsColor());
            downName.setForeground(PivotIndicator.this.getLabelsColor());
            mediumName.setForeground(PivotIndicator.this.getLabelsColor());
        }

        /**
         * Blanks the three visible values and leaves the colors as they are.
         */
        public void clean() {
            upLabel.setText("");
            mediumLabel.setText("");
            downLabel.setText("");
        }

        /**
         * Builds a name label using the indicator's labels font and color as they are at the time
         * of the call.
         */
        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(PivotIndicator.this.getLabelsColor());
            label.setFont(PivotIndicator.this.getLabelsFont());
            return label;
        }
    }

    /**
     * Always returns null, so this accessor provides no last-value annotations for this indicator.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        return null;
    }

    /*
     * Method for handling annotation updatings
     */
    public void dataSourceChanged(DataSourceEvent event) {

    // Reads the seven data sets by position, in the same order refresh styles them. When every set
    // is present and non-empty, annotation i is moved to the last computed value of data set i.
    PivotDataSet lowDs = (PivotDataSet)dataSource.getDataSet(0);
        PivotDataSet mediumDs = (PivotDataSet)dataSource.getDataSet(1);
        PivotDataSet highDs = (PivotDataSet)dataSource.getDataSet(2);
        PivotDataSet lowDs2 = (PivotDataSet)dataSource.getDataSet(3);
        PivotDataSet lowDs3 = (PivotDataSet)dataSource.getDataSet(4);
        PivotDataSet highDs2 = (PivotDataSet)dataSource.getDataSet(5);
        PivotDataSet highDs3 = (PivotDataSet)dataSource.getDataSet(6);

        if (annotations != null && lowDs != null && highDs != null && mediumDs != null &&
        		lowDs2 != null && lowDs3 != null && highDs2 != null && highDs3 != null) {
            if ((lowDs.computedValues.length > 0)     &&
            		(highDs.computedValues.length > 0) &&
                    (mediumDs.computedValues.length > 0) &&
                    (lowDs2.computedValues.length > 0) &&
                    (lowDs3.computedValues.length > 0) &&
            		(highDs2.computedValues.length > 0) &&
            		(highDs3.computedValues.length > 0)) {

                // The last array entry is the latest level; when it equals the annotation's
                // current value, setValue is not called.
                double newLowValue = lowDs.computedValues[lowDs.computedValues.length - 1];
                if (annotations[0].getValue() != newLowValue) {
                    annotations[0].setValue(newLowValue);
                }
                double newMediumValue = mediumDs.computedValues[mediumDs.computedValues.length - 1];
                if (annotations[1].getValue() != newMediumValue) {
                    annotations[1].setValue(newMediumValue);
                }
                double newHighValue = highDs.computedValues[highDs.computedValues.length - 1];
                if (annotations[2].getValue() != newHighValue) {
                    annotations[2].setValue(newHighValue);
                }
                double newLowValue2 =  lowDs2.computedValues[lowDs2.computedValues.length - 1];
                if (annotations[3].getValue() != newLowValue2) {
                    annotations[3].setValue(newLowValue2);
                }
                double newLowValue3 =  lowDs3.computedValues[lowDs3.computedValues.length - 1];
                if (annotations[4].getValue() != newLowValue3) {
                    annotations[4].setValue(newLowValue3);
                }
                double newHighValue2 =  highDs2.computedValues[highDs2.computedValues.length - 1];
                if (annotations[5].getValue() != newHighValue2) {
                    annotations[5].setValue(newHighValue2);
                }
                double newHighValue3 =  highDs3.computedValues[highDs3.computedValues.length - 1];
                if (annotations[6].getValue() != newHighValue3) {
                    annotations[6].setValue(newHighValue3);
                }
            }
        }

    }


    /**
     * Dashed stroke one unit wide: the single dash entry of 4 draws 4 units and then skips 4. As a
     * field initializer it is set before the constructor body runs, so the medium style built
     * there already uses it.
     */
    BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[]{4}, 0.0f);
}

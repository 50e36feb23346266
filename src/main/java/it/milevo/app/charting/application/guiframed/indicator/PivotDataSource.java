/*
 * Groups seven pivot data sets, one per level from S3 to R3, as the data source behind the pivot
 * indicator and keeps the settings they share. setPriceDataSet must run first with price data: it
 * detaches any old lines, rebinds or creates the seven sets, recomputes each one and publishes
 * them to the source's data set list. The setters forward chart background, show-last-value and
 * lines cardinality once all seven exist, and showMessage lets the sets share a single
 * missing-data notice.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;

import javax.swing.JOptionPane;

class PivotDataSource extends IlvAbstractDataSource {
    IlvChart chart;
    FramedChart framedChart;

    /**
     * Type codes that PivotDataSet branches on; the numbers are not in price order (R1=0, pivot=1,
     * S1=2, S2=3, S3=4, R2=5, R3=6).
     */
    public static final int PIVOT_HIGH = 0;
    public static final int PIVOT_MEDIUM = 1;
    public static final int PIVOT_LOW = 2;
    public static final int PIVOT_LOW2 = 3;
    public static final int PIVOT_LOW3 = 4;
    public static final int PIVOT_HIGH2 = 5;
    public static final int PIVOT_HIGH3 = 6;

    PivotDataSet pivotLow;
    PivotDataSet pivotLow2;
    PivotDataSet pivotLow3;
    PivotDataSet pivotMedium;
    PivotDataSet pivotHigh;
    PivotDataSet pivotHigh2;
    PivotDataSet pivotHigh3;

    /**
     * Stored by the constructor; setPriceDataSet uses the styles passed to it instead, style for
     * the pivot and resistances and styleLow for the supports.
     */
    IlvStyle style;
    IlvStyle styleLow;

    /**
     * Set by the first showMessage call so that the notice appears at most once per
     * setPriceDataSet call.
     */
    boolean messageShowed = false;

    boolean showLastValue = true;
    /**
     * The default of 7 shows every level; 5 and 3 hide the outer levels, as PivotDataSet decides.
     */
    int linesCardinality = 7;
    PivotIndicator pivotIndicator;

    public PivotDataSource(IlvChart chart, FramedChart framedChart, IlvStyle style, IlvStyle styleLow, PivotIndicator pivotIndicator) {
        this.chart = chart;
        this.framedChart = framedChart;
        this.style = style;
        this.styleLow = styleLow;
        this.pivotIndicator = pivotIndicator;
    }

    /**
     * With null price data the data set list is emptied and existing sets stay attached; otherwise
     * old lines are removed before new ones are drawn.
     */
    public void setPriceDataSet(StockDataFramed stockDS, IlvChart chart, IlvStyle style, IlvStyle styleLow) {
        this.chart = chart;
        // Reset so that a missing-data notice can appear again for the new data.
        messageShowed = false;

        IlvDataSet[] dataSets = null;

        if (stockDS != null) {

            // Detaching first removes each set's old line from the chart; setParameters below
            // revives the sets.
            if (pivotLow != null)
                this.pivotLow.detach();
            if (pivotLow2 != null)
                this.pivotLow2.detach();
            if (pivotLow3 != null)
                this.pivotLow3.detach();
            if (pivotMedium != null)
                this.pivotMedium.detach();
            if (pivotHigh != null)
                this.pivotHigh.detach();
            if (pivotHigh2 != null)
                this.pivotHigh2.detach();
            if (pivotHigh3 != null)
                this.pivotHigh3.detach();

            // Reuse the existing data sets instead of creating new ones
            if (pivotLow != null && pivotMedium != null && pivotHigh != null && pivotLow2 != null && pivotLow3 != null &&
                    pivotHigh2 != null && pivotHigh3 != null) {
                pivotLow.setParameters(stockDS, framedChart, chart, styleLow);
                pivotLow2.setParameters(stockDS, framedChart, chart, styleLow);
                pivotLow3.setParameters(stockDS, framedChart, chart, styleLow);
                pivotMedium.setParameters(stockDS, framedChart, chart, style);
                pivotHigh.setParameters(stockDS, framedChart, chart, style);
                pivotHigh2.setParameters(stockDS, framedChart, chart, style);
                pivotHigh3.setParameters(stockDS, framedChart, chart, style);

                // Recomputing after setParameters redraws each line for the new data; each set
                // draws only its own line.
                pivotLow.computeIndicatorData();
                pivotLow2.computeIndicatorData();
                pivotLow3.computeIndicatorData();
                pivotMedium.computeIndicatorData();
                pivotHigh.computeIndicatorData();
                pivotHigh2.computeIndicatorData();
                pivotHigh3.computeIndicatorData();

                // Both branches publish the sets in the same order: S1, pivot, R1, S2, S3, R2, R3.
                dataSets = new IlvDataSet[]{pivotLow, pivotMedium, pivotHigh,
                        pivotLow2, pivotLow3, pivotHigh2, pivotHigh3};
                getDataSetList().setDataSets(dataSets);
            } else {
                pivotLow = new PivotDataSet(stockDS, PivotDataSource.PIVOT_LOW, framedChart, chart, styleLow, this, showLastValue, linesCardinality, pivotIndicator);
                pivotLow2 = new PivotDataSet(stockDS, PivotDataSource.PIVOT_LOW2, framedChart, chart, styleLow, this, showLastValue, linesCardinality, pivotIndicator);
                pivotLow3 = new PivotDataSet(stockDS, PivotDataSource.PIVOT_LOW3, framedChart, chart, styleLow, this, showLastValue, linesCardinality, pivotIndicator);
                pivotMedium = new PivotDataSet(stockDS, PivotDataSource.PIVOT_MEDIUM, framedChart, chart, style, this, showLastValue, linesCardinality, pivotIndicator);
                pivotHigh = new PivotDataSet(stockDS, PivotDataSource.PIVOT_HIGH, framedChart, chart, style, this, showLastValue, linesCardinality, pivotIndicator);
                pivotHigh2 = new PivotDataSet(stockDS, PivotDataSource.PIVOT_HIGH2, framedChart, chart, style, this, showLastValue, linesCardinality, pivotIndicator);
                pivotHigh3 = new PivotDataSet(stockDS, PivotDataSource.PIVOT_HIGH3, framedChart, chart, style, this, showLastValue, linesCardinality, pivotIndicator);
                // When a chart is set, each computeIndicatorData removes the line the set drew
                // before and then adds its own, so these calls don't stack lines on top of any the
                // constructors drew.
                pivotLow.computeIndicatorData();
                pivotLow2.computeIndicatorData();
                pivotLow3.computeIndicatorData();
                pivotMedium.computeIndicatorData();
                pivotHigh.computeIndicatorData();
                pivotHigh2.computeIndicatorData();
                pivotHigh3.computeIndicatorData();

                dataSets = new IlvDataSet[]{pivotLow, pivotMedium, pivotHigh,
                        pivotLow2, pivotLow3, pivotHigh2, pivotHigh3};

                getDataSetList().setDataSets(dataSets);
            }
        } else
            getDataSetList().setDataSets(dataSets);
    }

    /**
     * Dereferences all seven sets, so it needs an earlier setPriceDataSet call with non-null data.
     */
    public void detach() {
        this.pivotLow.detach();
        this.pivotLow2.detach();
        this.pivotLow3.detach();
        this.pivotMedium.detach();
        this.pivotHigh.detach();
        this.pivotHigh2.detach();
        this.pivotHigh3.detach();
    }

    /**
     * Called by any set that lacks the previous session's data; when several fail together, only
     * the first call opens the modal dialog, which says the pivot can't be plotted for lack of
     * data.
     */
    public void showMessage() {
        if (!messageShowed) {
            messageShowed = true;
            JOptionPane.showMessageDialog(null, "Pivot non graficabile per insufficienza di dati", "Info", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Acts only when all seven sets exist, like the other forwarders, and the colour is not stored
     * for sets created later.
     */
    public void setChartBackground(Color color) {
        if (pivotLow != null && pivotMedium != null && pivotHigh != null && pivotLow2 != null && pivotLow3 != null &&
                pivotHigh2 != null && pivotHigh3 != null) {
            pivotLow.setChartBackground(color);
            pivotLow2.setChartBackground(color);
            pivotLow3.setChartBackground(color);
            pivotMedium.setChartBackground(color);
            pivotHigh.setChartBackground(color);
            pivotHigh2.setChartBackground(color);
            pivotHigh3.setChartBackground(color);
        }
    }

    public void setShowLastValue(boolean showLastValue) {
        // Stored first so that sets created by a later setPriceDataSet start with it.
        this.showLastValue = showLastValue;

        if (pivotLow != null && pivotMedium != null && pivotHigh != null && pivotLow2 != null && pivotLow3 != null &&
                pivotHigh2 != null && pivotHigh3 != null) {
            pivotLow.setShowLastValue(showLastValue);
            pivotLow2.setShowLastValue(showLastValue);
            pivotLow3.setShowLastValue(showLastValue);
            pivotMedium.setShowLastValue(showLastValue);
            pivotHigh.setShowLastValue(showLastValue);
            pivotHigh2.setShowLastValue(showLastValue);
            pivotHigh3.setShowLastValue(showLastValue);
        }
    }

    public void setLinesCardinality(int linesCardinality) {
        // Stored for sets created later and forwarded to existing ones; lines change only at the
        // next recomputation.
        this.linesCardinality = linesCardinality;
        if (pivotLow != null && pivotMedium != null && pivotHigh != null && pivotLow2 != null && pivotLow3 != null &&
                pivotHigh2 != null && pivotHigh3 != null) {
            this.pivotLow.setLinesCardinality(linesCardinality);
            this.pivotLow2.setLinesCardinality(linesCardinality);
            this.pivotLow3.setLinesCardinality(linesCardinality);
            this.pivotMedium.setLinesCardinality(linesCardinality);
            this.pivotHigh.setLinesCardinality(linesCardinality);
            this.pivotHigh2.setLinesCardinality(linesCardinality);
            this.pivotHigh3.setLinesCardinality(linesCardinality);
        }
    }

    public int getLinesCardinality() {
        return this.linesCardinality;
    }

    /**
     * These getters return null until setPriceDataSet has run with price data.
     */
    public PivotDataSet getPivotLow() {
        return pivotLow;
    }

    public PivotDataSet getPivotLow2() {
        return pivotLow2;
    }

    public PivotDataSet getPivotLow3() {
        return pivotLow3;
    }

    public PivotDataSet getPivotMedium() {
        return pivotMedium;
    }

    public PivotDataSet getPivotHigh() {
        return pivotHigh;
    }

    public PivotDataSet getPivotHigh2() {
        return pivotHigh2;
    }

    public PivotDataSet getPivotHigh3() {
        return pivotHigh3;
    }
}

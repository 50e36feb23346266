/*
 * Computes one floor-pivot level (the central pivot, or support or resistance 1 to 3) and draws it
 * as a labelled horizontal line. The level comes from the previous session's high and low and the
 * chart's reference price. computeIndicatorData takes yesterday's and today's sessions from the
 * market calendar and returns an array holding the level only for today's bars. Each run replaces
 * the previous line. detach switches the set off until setParameters revives it. PivotDataSource
 * creates seven of these.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.decorations.HorizontalSemiLine;
import it.milevo.app.charting.util.MarketCalendarUtil;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class PivotDataSet extends IndicatorDataSet {
    StockDataFramed stockDS;
    int type;
    FramedChart framedChart;
    IlvChart chart;
    HorizontalSemiLine decorationLine;
    IlvStyle style;
    double[] computedValues;
    /**
     * Cleared by detach; while false, computeIndicatorData returns null until setParameters sets
     * it back.
     */
    boolean isAlive = true;

    PivotDataSource pivotDataSource;
    boolean showLastValue = true;
    /**
     * How many levels are shown: 5 hides R3 and S3, 3 also hides R2 and S2, and other values hide
     * none.
     */
    int linesCardinality;
    /**
     * Level of the last computed line; reset to 0 at the start of each full computation.
     */
    double yValue;
    /**
     * X value of the first close bar, read on the first computation and kept afterwards, including
     * after setParameters.
     */
    Double firstCandleTime = null;
    PivotIndicator pivotIndicator;

    public PivotDataSet(StockDataFramed stockDS, int type, FramedChart framedChart, IlvChart chart, IlvStyle style, PivotDataSource pivotDataSource, boolean showLastValue, int linesCardinality, PivotIndicator pivotIndicator) {
        // The close data set is the only input, and setMaxDataSetCount(1) caps the inputs at one.
        super(new IlvDataSet[]{stockDS.getCloseDataSet()});

        setMaxDataSetCount(1);

        this.stockDS = stockDS;
        this.type = type;
        this.framedChart = framedChart;
        this.chart = chart;
        this.style = style;
        this.pivotDataSource = pivotDataSource;
        this.showLastValue = showLastValue;
        this.linesCardinality = linesCardinality;
        this.pivotIndicator = pivotIndicator;

        // Kept last so that any computation started by the base class sees the fields assigned
        // above.
        updateIndicatorData();
    }

    /**
     * Rebinds the set to new data and a new chart and revives it after detach; type, lines
     * cardinality and the cached first candle time stay as they were.
     */
    public void setParameters(StockDataFramed stockDS, FramedChart framedChart, IlvChart chart, IlvStyle style) {
        this.stockDS = stockDS;
        this.framedChart = framedChart;
        this.chart = chart;
        this.style = style;
        this.isAlive = true;
    }

    public double getYValue() {
        return yValue;
    }

    protected String getIndicatorName() {
        if (getDataSetCount() == 0)
            return null;
        return "Pivot";
    }

    protected double[] computeIndicatorData() {
        // A pivot indicator whose chart is null, no input, no frame chart or a detached set all
        // yield null, and nothing is drawn.
        if ((pivotIndicator != null) && (pivotIndicator.getChart() == null))
            return null;

        if ((getDataSetCount() == 0) || (framedChart == null) || (!isAlive))
            return null;


        Calendar calendar = Calendar.getInstance(Locale.ITALY);
        calendar.setTime(new Date(System.currentTimeMillis()));


        // Without a market calendar, or with frame selections 9, 10 or 11, no pivot is computed.
        if ((framedChart.getMarketCalendar() == null) || (framedChart.frameSelected == 9) || (framedChart.frameSelected == 10) || (framedChart.frameSelected == 11)) {
            return null;
        }


        // Offset 0 gives today's session and -1 the previous one; each closing is derived from its
        // own opening, both based on the chart's frame time.
        long todayOpenTime = MarketCalendarUtil.getFreqBasedMarketOpening(framedChart.getMarketCalendar(), calendar, System.currentTimeMillis(), (int) framedChart.getFrameTime(), true, 0);
        long todayCloseTime = MarketCalendarUtil.getFreqBasedMarketClosing(framedChart.getMarketCalendar(), calendar, todayOpenTime, (int) framedChart.getFrameTime(), true, 0);

        long yesterdayOpenTime = MarketCalendarUtil.getFreqBasedMarketOpening(framedChart.getMarketCalendar(), calendar, System.currentTimeMillis(), (int) framedChart.getFrameTime(), true, -1);
        long yesterdayCloseTime = MarketCalendarUtil.getFreqBasedMarketClosing(framedChart.getMarketCalendar(), calendar, yesterdayOpenTime, (int) framedChart.getFrameTime(), true, 0);

        if (this.firstCandleTime == null) {
            double d = stockDS.getCloseDataSet().getXData(0);
            this.firstCandleTime = new Double(d);
        }

        // If the data begins after yesterday's open, yesterday's full range can't be gathered, so
        // the source shows its one-time notice and null is returned.
        if (this.firstCandleTime > yesterdayOpenTime) {
            this.pivotDataSource.showMessage();
            return null;
        }


        // SCELGO LA CHIUSURA DEL GIORNO PRECEDENTE, IL MASSIMO E IL MINIMO ALL'INTERNO DI QUEL GIORNO
        double dayMax = Double.MIN_VALUE;
        double dayMin = Double.MAX_VALUE;

        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();

        double lastClose = 0;

        int count = highDataSet.getDataCount();

        double res[] = new double[count];

        System.out.println("todayOpenTime=" + new Date(todayOpenTime) + " ," + "todayCloseTime=" + new Date(todayCloseTime) + " ," +
                "yesterdayOpenTime=" + new Date(yesterdayOpenTime) + " ," + "yesterdayCloseTime=" + new Date(yesterdayCloseTime));

        int len = res.length;
        for (int i = 0; i < len; i++) {

            // Yesterday's window includes both its opening and its closing time; today's window
            // below excludes the closing time.
            if ((yesterdayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) <= yesterdayCloseTime)) {
                lastClose = closeDataSet.getYData(i);
                if (highDataSet.getYData(i) > dayMax)
                    dayMax = highDataSet.getYData(i);
                if (lowDataSet.getYData(i) < dayMin)
                    dayMin = lowDataSet.getYData(i);
            }
        }


        yValue = 0;
        // Floor-pivot formulas with the reference price as the third term: R1=2P-L, S1=2P-H,
        // R2=P+(H-L), S2=P-(H-L), R3=P+2(H-L), S3=P-2(H-L). For H=110, L=100 and ref=105: P=105,
        // R1=110, S1=100, R2=115, S2=95, R3=125, S3=85.
        double PvM = (dayMax + dayMin + framedChart.getRefPriceValue()) / 3;
        double PvH = (2 * PvM) - dayMin;
        double PvL = (2 * PvM) - dayMax;
        double PvH2 = PvM - (PvL - PvH);
        double PvH3 = PvH2 + (dayMax - dayMin);
        double PvL2 = PvM - (PvH - PvL);
        double PvL3 = PvL2 - (dayMax - dayMin);

        // Only the block for this set's type runs: it stores the level in yValue and in each bar
        // inside today's window, and UNDEF_VALUE elsewhere. If the type matches none, res keeps
        // Java's default zeros.
        if (type == PivotDataSource.PIVOT_HIGH) {
            yValue = PvH;
            len = highDataSet.getDataCount();

            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvH;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        }

        if (type == PivotDataSource.PIVOT_HIGH2) {
            yValue = PvH2;
            len = highDataSet.getDataCount();

            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvH2;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        }

        if (type == PivotDataSource.PIVOT_HIGH3) {
            yValue = PvH3;
            len = highDataSet.getDataCount();

            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvH3;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        }
        if (type == PivotDataSource.PIVOT_LOW) {
            yValue = PvL;
            len = highDataSet.getDataCount();

            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvL;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        } else if (type == PivotDataSource.PIVOT_LOW2) {
            yValue = PvL2;

            len = highDataSet.getDataCount();
            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvL2;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        } else if (type == PivotDataSource.PIVOT_LOW3) {
            yValue = PvL3;

            len = highDataSet.getDataCount();
            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvL3;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        } else if (type == PivotDataSource.PIVOT_MEDIUM) {
            yValue = PvM;

            len = highDataSet.getDataCount();
            for (int i = 0; i < len; i++)
                if ((todayOpenTime <= highDataSet.getXData(i)) && (highDataSet.getXData(i) < todayCloseTime))
                    res[i] = PvM;
                else
                    res[i] = IndicatorUtil.UNDEF_VALUE;
        }


        // detach() removes the previous line but also clears isAlive, so isAlive is set again
        // here to keep later computations running.
        if (decorationLine != null) {
            detach();
            isAlive = true;
        }


        // Label drawn on the line; the central pivot goes to the default case and keeps the empty
        // prefix.
        String prefix = "";

        switch (type) {
            case PivotDataSource.PIVOT_HIGH:
                prefix = "R1";
                break;
            case PivotDataSource.PIVOT_HIGH2:
                prefix = "R2";
                break;
            case PivotDataSource.PIVOT_HIGH3:
                prefix = "R3";
                break;
            case PivotDataSource.PIVOT_LOW:
                prefix = "S1";
                break;
            case PivotDataSource.PIVOT_LOW2:
                prefix = "S2";
                break;
            case PivotDataSource.PIVOT_LOW3:
                prefix = "S3";
                break;
            default:
                break;
        }
        // Only the central pivot line gets the style's stroke; every other level passes null in
        // its place.
        if (type == PivotDataSource.PIVOT_MEDIUM) {
            decorationLine = new HorizontalSemiLine(this.style.getStrokeColor(), (DecimalFormat) framedChart.numFmt, yValue, todayOpenTime, this.style.getStroke(), framedChart.getChartsBackground(), showLastValue, prefix);
        } else {
            decorationLine = new HorizontalSemiLine(this.style.getStrokeColor(), (DecimalFormat) framedChart.numFmt, yValue, todayOpenTime,
                    null, framedChart.getChartsBackground(), showLastValue, prefix);
        }

        // Applies the pivot indicator's current show-last-value flag to the new line, so it wins
        // over the showLastValue field passed at construction.
        this.setShowLastValue(pivotIndicator.getShowLastValue());
        decorationLine.setVisible(true);

        // Hides levels beyond the chosen count: with 5, R3 and S3 are hidden; with 3, R2, R3, S2
        // and S3 are hidden, leaving S1, the pivot and R1; with 7, all are shown.
        if (((linesCardinality == 5) && ((type == PivotDataSource.PIVOT_LOW3) || (type == PivotDataSource.PIVOT_HIGH3))) ||
                ((linesCardinality == 3) && ((type == PivotDataSource.PIVOT_LOW3) || (type == PivotDataSource.PIVOT_HIGH3) ||
                        (type == PivotDataSource.PIVOT_LOW2) || (type == PivotDataSource.PIVOT_HIGH2)))) {
            decorationLine.setVisible(false);
        }


        // Without a chart the line is still built and kept in decorationLine, but it is not added.
        if (chart != null) {
            chart.addDecoration(decorationLine);
        }

        computedValues = res;
        return res;
    }

    /**
     * Takes this set's line off the chart and switches the set off; with no chart it returns at
     * once and the set stays alive.
     */
    public void detach() {
        if (chart == null)
            return;

        List decorations = chart.getDecorations();
        if (decorations.indexOf(decorationLine) != -1)
            chart.removeDecoration(decorationLine);

        decorations = chart.getDecorations();
        if (decorations instanceof HorizontalSemiLine) {
            chart.removeDecoration(decorationLine);
        }

        isAlive = false;
    }

    /**
     * Affects only the current line; a line built later takes its background from the frame chart.
     */
    public void setChartBackground(Color color) {
        if (decorationLine != null)
            decorationLine.setChartBackground(color);
    }

    /**
     * Changes only the current line and stores nothing here; the next computation reads the flag
     * from the pivot indicator.
     */
    public void setShowLastValue(boolean showLastValue) {
        if (decorationLine != null)
            decorationLine.setShowLastValue(showLastValue);
    }

    /**
     * Only stored; visibility changes at the next computeIndicatorData.
     */
    public void setLinesCardinality(int linesCardinality) {
        this.linesCardinality = linesCardinality;
    }
}

/*
 * Draws a percentage label for each swing of the linear zig-zag series of a chart: the size of one
 * leg divided by the leg before it. Each call to draw handles one display point, works out the
 * ratio that starts at that index, and keeps it with the point's screen position in the even or
 * odd fields. When a point two indices later is drawn, the kept label is painted on a filled box
 * midway between the two points. Labels therefore appear only when points of one parity are drawn
 * in rising index order.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The fields hold state that carries from one draw call to the next, so a label can be placed once
 * the point that ends its span arrives.
 */
class ZigZagAnnotation extends IlvDataLabelAnnotation {
    IlvChart chart;
    ZigZagDataSource dataSource;
    /**
     * Formats ratios with at most two decimals, e.g. 61.8034 becomes "61.8".
     */
    NumberFormat numFmt = new DecimalFormat("#.##");
    /**
     * Ratio and screen position of the last even index, painted once the even index two steps
     * later is drawn.
     */
    double prevEvenRatio;
    int prevEvenXCoord;
    int prevEvenYCoord;
    int prevEvenIdx;
    /**
     * The same state for odd indices.
     */
    double prevOddRatio;
    int prevOddXCoord;
    int prevOddYCoord;
    int prevOddIdx;
    /**
     * Scratch values for the current call, held in fields rather than locals.
     */
    double ratio;
    int yToDraw;
    Color paintRatioColor;
    Color paintRatioBackgroundColor;
    boolean retracement;

    public ZigZagAnnotation(IlvChart chart, ZigZagDataSource dataSource, Color paintRatioColor, Color paintRatioBackgroungColor, boolean retracement) {
        this.chart = chart;
        this.dataSource = dataSource;
        this.paintRatioColor = paintRatioColor;
        this.paintRatioBackgroundColor = paintRatioBackgroungColor;
        this.retracement = retracement;
    }

    public void setPaintRatioColor(Color color) {
        paintRatioColor = color;
    }

    public Color getPaintRatioColor() {
        return paintRatioColor;
    }

    public void setPaintRatioBackgroundColor(Color color) {
        paintRatioBackgroundColor = color;
    }

    public Color getPaintRatioBackgroundColor() {
        return paintRatioBackgroundColor;
    }

    public boolean isRetracement() {
        return retracement;
    }

    public void setRetracement(boolean retracement) {
        this.retracement = retracement;
    }

    /**
     * Paints nothing unless retracement display is on and the point belongs to the data set named
     * LINEAR_STRING, so points of other series are skipped.
     */
    public void draw(Graphics g, IlvDisplayPoint dp) {

        if(! isRetracement()) return;

        if(! dp.getDataSet().getName().equals(ZigZagDataSource.LINEAR_STRING))
            return;

        g.setColor(getPaintRatioColor());

        // the linear data set is the second one in the data source
        int idx = dp.getIndex();
        // A ratio needs two points after idx to form the next leg; with 6 points, indices 0 to 3
        // compute one, while 4 and 5 fall to the else-if branch.
        if (idx + 2 < dataSource.getDataSet(1).getDataCount()) {
            if (dataSource.getDataSet(1).getYData(idx) != dataSource.getDataSet(1).getYData(idx + 1)){
                // Next leg over current leg, as a percentage: Y values 10, 20, 15 give |20 - 15| /
                // |10 - 20| * 100 = 50.
                ratio = Math.abs(dataSource.getDataSet(1).getYData(idx + 1) - dataSource.getDataSet(1).getYData(idx + 2))/Math.abs(dataSource.getDataSet(1).getYData(idx) - dataSource.getDataSet(1).getYData(idx + 1))*100;
            }  else {
                // Equal Y values would make the divisor zero, so a fixed 1 is used instead.
                ratio = 1;
            }

            // Even and odd indices keep separate state, so each label joins a point to the one two
            // places before it.
            if (idx%2==0) {
                // Draws only if the kept point is exactly two indices back; otherwise the point
                // just stores its state for the next one.
                if (prevEvenIdx + 2 == idx){
                    // The label's Y is the midpoint of the two points: y 100 and a kept 60 give
                    // 100 - (100 - 60) / 2 = 80.
                    if (prevEvenYCoord > dp.getYCoord())
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevEvenYCoord)/2;
                    else
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevEvenYCoord)/2;

                    // Background box: starts 2 px left of the text, 10 px above its baseline, and
                    // is 4 px wider than the text and 12 px tall.
                    g.setColor(getPaintRatioBackgroundColor());
                    String msg = numFmt.format(prevEvenRatio);
                    FontMetrics fontmetrics = g.getFontMetrics();
                    g.fillRect((int)dp.getXCoord() - ((int)dp.getXCoord() - prevEvenXCoord)/2 - 2, yToDraw - 10, fontmetrics.stringWidth(msg) + 4, 12);
                    g.setColor(getPaintRatioColor());
                    // The text goes at the midpoint X and shows the ratio computed two indices
                    // earlier.
                    g.drawString(msg, (int)dp.getXCoord() - ((int)dp.getXCoord() - prevEvenXCoord)/2, yToDraw);
                }
                // Stored after drawing, so the next even point paints this ratio.
                prevEvenRatio = ratio;
                prevEvenXCoord = (int)dp.getXCoord();
                prevEvenYCoord = (int)dp.getYCoord();
                prevEvenIdx = idx;
            } else {
                // Odd indices follow the same steps with their own state.
                if (prevOddIdx + 2 == idx){
                    if (prevOddYCoord > dp.getYCoord())
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevOddYCoord)/2;
                    else
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevOddYCoord)/2;

                    String msg = numFmt.format(prevOddRatio);
                    FontMetrics fontmetrics = g.getFontMetrics();
                    g.setColor(getPaintRatioBackgroundColor());
                    g.fillRect((int)dp.getXCoord() - ((int)dp.getXCoord() - prevOddXCoord)/2 - 2, yToDraw - 10, fontmetrics.stringWidth(msg) + 4, 12);
                    g.setColor(getPaintRatioColor());
                    g.drawString(msg, (int)dp.getXCoord() - ((int)dp.getXCoord() - prevOddXCoord)/2, yToDraw);
                }
                prevOddRatio = ratio;
                prevOddXCoord = (int)dp.getXCoord();
                prevOddYCoord = (int)dp.getYCoord();
                prevOddIdx = idx;
            }
        } else if (idx >= 2) {
            // Near the end no next leg exists, so no new ratio is made; only the label kept from
            // two indices back is drawn, and the state is left as is.
            if (idx%2 == 0) {
                if (prevEvenIdx + 2 == idx){
                    if (prevEvenYCoord > dp.getYCoord())
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevEvenYCoord)/2;
                    else
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevEvenYCoord)/2;
                    String msg = numFmt.format(prevEvenRatio);
                    FontMetrics fontmetrics = g.getFontMetrics();
                    g.setColor(getPaintRatioBackgroundColor());
                    g.fillRect((int)dp.getXCoord() - ((int)dp.getXCoord() - prevEvenXCoord)/2 - 2, yToDraw - 10, fontmetrics.stringWidth(msg) + 4, 12);
                    g.setColor(getPaintRatioColor());
                    g.drawString(msg, (int)dp.getXCoord() - ((int)dp.getXCoord() - prevEvenXCoord)/2, yToDraw);
                }
            } else {
                if (prevOddIdx + 2 == idx){
                    if (prevOddYCoord > dp.getYCoord())
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevOddYCoord)/2;
                    else
                        yToDraw = (int)dp.getYCoord() - ((int)dp.getYCoord() - prevOddYCoord)/2;

                    String msg = numFmt.format(prevOddRatio);
                    FontMetrics fontmetrics = g.getFontMetrics();
                    g.setColor(getPaintRatioBackgroundColor());
                    g.fillRect((int)dp.getXCoord() - ((int)dp.getXCoord() - prevOddXCoord)/2 - 2, yToDraw - 10, fontmetrics.stringWidth(msg) + 4, 12);
                    g.setColor(getPaintRatioColor());
                    g.drawString(msg, (int)dp.getXCoord() - ((int)dp.getXCoord() - prevOddXCoord)/2, yToDraw);
                }
            }
        }
    }
}

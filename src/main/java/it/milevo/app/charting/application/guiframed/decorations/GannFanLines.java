package it.milevo.app.charting.application.guiframed.decorations;

import ilog.views.chart.IlvChart;

import it.milevo.app.charting.application.guiframed.BusinessTimeAxisTransformer;

import java.awt.Paint;

/**
 * Fan lines using the Gann fan coefficients.
 */
public class GannFanLines extends FanLines {

    public GannFanLines(Paint fillPaint, IlvChart main) {
        super(fillPaint,main);
        // Set after the superclass constructor has run, so it replaces whatever coefficients that
        // constructor left. There are four ratios below 1 and four above; the second is close to,
        // but not exactly, one third.
        this.coef = new double[]{.5,0.33329999446868896,.25,.125,2,3,4,8};
    }

    /**
     * Constructor for the bean construction from properties of the saved file
     * @param fillPaint stroke color
     * @param startY Y mouse start
     * @param startX X mouse start
     * @param endY  Y mouse end
     * @param endX  X mouse end
     * @param aFinal  aValue into the math function, y=a*x+b
     * @param bFinal  bValue into the math function, y=a*x+b
     * @param trans time axis transformer
     * @param isHatching hatching flag
     * @param width line width
     * @param main main chart
     */
    public GannFanLines(Paint fillPaint, Double startY, Double startX,
                     Double endY, Double endX, Double aFinal, Double bFinal,
                     BusinessTimeAxisTransformer trans, boolean isHatching,
                     int width, IlvChart main) {
        super(fillPaint, startY, startX, endY, endX, aFinal, bFinal, trans, isHatching, width, main);
        // Must stay identical to the array in the other constructor.
        this.coef = new double[]{.5,0.33329999446868896,.25,.125,2,3,4,8};
    }

}

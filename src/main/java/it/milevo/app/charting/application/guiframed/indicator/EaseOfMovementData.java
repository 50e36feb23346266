/*
 * Holds the three arrays that EaseOfMovementDataSet passes to IndicatorUtil.computeEaseOfMovement
 * on each computation. The constructor sets only the result array, and clear() sets all three to
 * null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class EaseOfMovementData {
    double[] lastMM;
    double[] lastBR; 
    double[] lastRes;

    public EaseOfMovementData(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public double[] getLastMM() {
        return lastMM;
    }

    public double[] getLastBR() {
        return lastBR;
    }

    public double[] getLastRes() {
        return lastRes;
    }

    public void setLastMM(double[] lastMM) {
        this.lastMM = lastMM;
    }

    public void setLastBR(double[] lastBR) {
        this.lastBR = lastBR;
    }

    public void setLastRes(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public void clear() {
        this.lastMM = null;
        this.lastBR = null;
        this.lastRes = null;
    }    
}

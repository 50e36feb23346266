/*
 * Holds nine double arrays: lastRes, and TR and BP arrays, each with three suffixed variants p1,
 * p2 and p3. The constructor sets only lastRes, and the others stay null until their setters run.
 * Getters and setters pass the array references straight through, and clear sets all nine back to
 * null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class UltimateOscillatorData {

    /**
     * Each field starts as null and holds whatever array reference was last set.
     */
    double[] lastRes, lastTR, lastTRp1, lastTRp2, lastTRp3, lastBP, lastBPp1, lastBPp2, lastBPp3;

    public UltimateOscillatorData(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public double[] getLastRes() {
        return lastRes;
    }

    public double[] getLastTR() {
        return lastTR;
    }

    public double[] getLastTRp1() {
        return lastTRp1;
    }

    public double[] getLastTRp2() {
        return lastTRp2;
    }

    public double[] getLastTRp3() {
        return lastTRp3;
    }

    public double[] getLastBP() {
        return lastBP;
    }

    public double[] getLastBPp1() {
        return lastBPp1;
    }

    public double[] getLastBPp2() {
        return lastBPp2;
    }

    public double[] getLastBPp3() {
        return lastBPp3;
    }

    public void setLastRes(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public void setLastTR(double[] last) {
        lastTR = last;
    }

    public void setLastTRp1(double[] last) {
        lastTRp1 = last;
    }

    public void setLastTRp2(double[] last) {
        lastTRp2 = last;
    }

    public void setLastTRp3(double[] last) {
        lastTRp3 = last;
    }

    public void setLastBP(double[] last) {
        lastBP = last;
    }

    public void setLastBPp1(double[] last) {
        lastBPp1 = last;
    }

    public void setLastBPp2(double[] last) {
        lastBPp2 = last;
    }

    public void setLastBPp3(double[] last) {
        lastBPp3 = last;
    }

    /**
     * Afterwards even lastRes is null, unlike the state right after construction.
     */
    public void clear() {
        lastRes = null;
        lastTR = null;
        lastTRp1 = null;
        lastTRp2 = null;
        lastTRp3 = null;
        lastBP = null;
        lastBPp1 = null;
        lastBPp2 = null;
        lastBPp3 = null;
    }

}

/*
 * Mutable holder for the last computed difference array. DiffDataSet reads and replaces it so it
 * can resume from earlier results, and clear() forces a full recompute.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class DiffData {
    double[] lastRes;

    public DiffData(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public double[] getLastRes() {
        return lastRes;
    }

    public void setLastRes(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public void clear() {
        lastRes = null;
    }
}

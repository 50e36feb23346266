/*
 * Holds three double arrays behind get/set pairs; ZigZagDataSet passes one instance to
 * IndicatorUtil.computeZigZag as lastRes. Setters keep the given array itself.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class ZigZagData {

    double[] maxArray;

    double[] minArray;


    double[] maxMinArray;


    public double[] getMaxArray() {
        return maxArray;
    }


    public void setMaxArray(double[] maxArray) {
        this.maxArray = maxArray;
    }


    public double[] getMinArray() {
        return minArray;
    }


    public void setMinArray(double[] minArray) {
        this.minArray = minArray;
    }


    public double[] getMaxMinArray() {
        return maxMinArray;
    }


    public void setMaxMinArray(double[] maxMinArray) {
        this.maxMinArray = maxMinArray;
    }
}

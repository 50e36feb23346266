/*
 * Holds a reference to one array of intermediate ATR values; the constructor and the setter store
 * the caller's array without copying it.
 */
package it.milevo.app.charting.application.guiframed.indicator;

public class ATRIntermediateData {

    double[]    lastATRIntermediate;
    
    public ATRIntermediateData(double[] ATR)
    {
        this.lastATRIntermediate = ATR;
    }
    
    public double[] getLastATRIntermediate() {
        return lastATRIntermediate;
    }
    
    public void setLastATRIntermediate(double[] intermediate) {
        lastATRIntermediate = intermediate;
    }            
}

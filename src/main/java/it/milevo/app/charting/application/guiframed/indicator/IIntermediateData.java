/*
 * Wraps one double array reference that callers can read or replace; the constructor and setter
 * store the given array as is, without copying it.
 */
package it.milevo.app.charting.application.guiframed.indicator;

/**
 * Holds intermediate values of the II indicator.
 */
public class IIntermediateData
{
	double [] lastIiIntermediate;
	
	public IIntermediateData(double [] ii)
	{
		lastIiIntermediate = ii;
	}
	
	
	public double[] getLastIiIntermediate()
	{
		return lastIiIntermediate;
	}
	public void setLastIiIntermediate(double [] ii)
	{
		lastIiIntermediate = ii;
	}

}

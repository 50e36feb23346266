/*
 * Maps the average names SMA, EMA and WMA to the codes 1, 2 and 3 that the indicator functions
 * switch on.
 */
package it.milevo.app.tradingsystem.historical.functions;

public class AvarageType{
	public static final String SMA="SMA";
	public static final String EMA="EMA";
	public static final String WMA="WMA";
	
	public static int getAvarageType(String avarage){
		int intValue = 0;
		if (SMA.equals(avarage)){
			intValue =1; 
		}else if (EMA.equals(avarage)){
			intValue =2;
		}else if (WMA.equals(avarage)){
			intValue =3;
		}else {
			// Null or any other name is rejected.
			throw new IllegalArgumentException("Illegal avarage type " + avarage);
		}
		return intValue;
	}
}

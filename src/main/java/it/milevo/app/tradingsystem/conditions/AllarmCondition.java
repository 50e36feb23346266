/*
 * Price alarm built on ConditionImpl, which applies the instrument filter and the latch before
 * calling calculate_0. calculate_0 keeps two flags for the side that fired last, plus the price
 * that fired. getAdHocResult turns those into a short code, and getCurrentState adds it to the
 * saved properties. checkConsistency requires priceLimit1 to be the strictly lower limit.
 */
package it.milevo.app.tradingsystem.conditions;

import it.milevo.util.IWException;

import java.util.Hashtable;

public class AllarmCondition extends ConditionImpl {

	boolean flagLimit1;
	boolean flagLimit2;
	double priceLimit1;
	double priceLimit2;
	
	/**
	 * Price of the last tick that returned true; stays 0.0 until the first alarm.
	 */
	double lastTruePrice;
	
	/**
	 * True once when the price goes below priceLimit1 or above priceLimit2,
	 * then again only after the price has crossed the other limit.
	 */
	protected boolean calculate_0(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice) {
    
		// Non-positive prices return false and leave both flags unchanged.
		if(price <= 0) return false;
		
		// Example with limits 10 and 20: 9 fires and sets flagLimit1, 8 returns false, 15 returns
		// false and keeps the flags, 21 fires and clears flagLimit1, and 9 then fires again. A
		// price equal to a limit counts as inside the band.
		if(price<priceLimit1){
			if(!flagLimit1){
				flagLimit1=true;
				flagLimit2=false;
				lastTruePrice = price;
				return true;
			} else 
				return false;
		}
		
		if(price>priceLimit2){
			if(!flagLimit2){
				flagLimit1=false;
				flagLimit2=true;
				lastTruePrice = price;
				return true;
			} else 
				return false;
		}
		
		return false;
	}
	
	public void setFlagLimit1(boolean flagLimit1) {
		this.flagLimit1 = flagLimit1;
	}
	
	public boolean getFlagLimit1() {
		return flagLimit1;
	}
	
	public void setFlagLimit2(boolean flagLimit2) {
		this.flagLimit2 = flagLimit2;
	}
	
	public boolean getFlagLimit2() {
		return flagLimit2;
	}

	public void setPriceLimit1(double priceLimit1) {
		this.priceLimit1 = priceLimit1;
	}
	
	public double getPriceLimit1() {
		return priceLimit1;
	}
	
	public void setPriceLimit2(double priceLimit2) {
		this.priceLimit2 = priceLimit2;
	}
	
	public double getPriceLimit2() {
		return priceLimit2;
	}
	


	/**
	 * @see it.milevo.app.tradingsystem.conditions.ConditionImpl#checkConsistency()
	 */
	public void checkConsistency() throws IWException {
		if(priceLimit1 >= priceLimit2)
			throw new IWException("Invalid Price limit levels:[priceLimit1:"+priceLimit1+"]>=[priceLimit2"+priceLimit2+"]",111001);
	}
	
	/**
	 * Gives m for the lower side, M for the upper side or X when no flag is set, followed by
	 * lastTruePrice, e.g. m9.0.
	 */
	public String getAdHocResult() {
		if(flagLimit1)
			return "m"+lastTruePrice;
		else if(flagLimit2)
			return "M"+lastTruePrice;
		else
			return "X"+lastTruePrice;
	}
	
	public ConditionState getCurrentState() {
		ConditionState state = super.getCurrentState();
		String adHocResult = getAdHocResult();
		if(state != null && adHocResult != null) {
			if(state.properties==null)
				state.properties = new Hashtable();
			state.getProperties().put("adHocResult", adHocResult);
		}
		return state;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		String dummy;
		
		dummy = "Condition [ type: AllarmCondition, "+
		"flagLimit1: "+flagLimit1+
		", flagLimit2: "+flagLimit2+
		", priceLimit1: "+priceLimit1+
  	    ", priceLimit2: "+priceLimit2+
		",lastTrueInfos: "+this.getLastTrueInfos() + "]";
				return dummy;
	}
	
}

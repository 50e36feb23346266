/*
 * Carries an instrument's derivative limits: the fixed margin per lot and the maximum lots for buy
 * and sell orders. They are read either from a Dictionary, whose limit keys carry an "OUT_"
 * prefix, or from explicit values.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Dictionary;

public class DerivativeDispoInfo implements Serializable {
	
	public static final String INSTRUMENT_ID = "INSTRUMENT_ID";
	public static final String FIXED_MARGIN_PER_LOT = "OUT_FIXED_MARGIN_PER_LOT";
	public static final String MAX_LOT_BUY_ORDER =    "OUT_MAX_LOT_BUY_ORDER";
	public static final String MAX_LOT_SELL_ORDER   = "OUT_MAX_LOT_SELL_ORDER";

	String instrumentId;
	Number fixedMarginPerLot;
	Number maxLotForBuyOrder;
	Number maxLotForSellOrder;
	
	/**
	 * Missing keys leave their fields null, and a value of the wrong type throws
	 * ClassCastException.
	 */
	public DerivativeDispoInfo(Dictionary dict) {
		instrumentId         = (String)dict.get(INSTRUMENT_ID);
		fixedMarginPerLot    = (Number)dict.get(FIXED_MARGIN_PER_LOT);
		maxLotForBuyOrder   = (Number)dict.get(MAX_LOT_BUY_ORDER);
		maxLotForSellOrder   = (Number)dict.get(MAX_LOT_SELL_ORDER);
	}
	
	/**
	 * Fills every field from the dictionary first, then overwrites the instrument id with the
	 * argument, even when that argument is null.
	 */
	public DerivativeDispoInfo(String instrumentId, Dictionary dict) {
		
		this(dict);		
		this.instrumentId = instrumentId;
	}

	
	public DerivativeDispoInfo(String instrumentId, Number fixedMarginPerLot, Number maxLotForBuyOrder, 
			Number maxLotForSellOrder) {
		super();
		this.instrumentId = instrumentId;
		this.fixedMarginPerLot    = fixedMarginPerLot;
		this.maxLotForBuyOrder   = maxLotForBuyOrder;
		this.maxLotForSellOrder   = maxLotForSellOrder;
	}

	public String getInstrumentId() {
		return instrumentId;
	}
	

	/**
	 * @return Returns the attribute fixed margin per lot
	 */
	public Number getFixedMarginPerLot() {
		return fixedMarginPerLot;
	}


	/**
	 * @return Returns the max lot.
	 */
	public Number getMaxLotForBuyOrder() {
		return maxLotForBuyOrder;
	}
	
	/**
	 * @return Returns the max lot.
	 */
	public Number getMaxLotForSellOrder() {
		return maxLotForSellOrder;
	}
	
	
	public String toString()
	{
		String result;
					
		// Prints one field per line, with null fields shown as "null".
		result =  "StockTradingInfo\n==================================\n"
					+ "Instrument Id: " + instrumentId + "\n"
					+ "Fixed Margin Per Lot: " + fixedMarginPerLot  + "\n"
					+ "Max Lot For Buy Order: " + maxLotForBuyOrder + "\n" 
					+ "Max Lot For Sell Order: " + maxLotForSellOrder + "\n";

		
		return result;
	}
}

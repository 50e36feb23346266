/*
 * Holds one execution entry for an instrument (instrument id, execution time, quantity, price, pmc
 * and pl), built either from a Dictionary or from explicit values.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;

public class DerivativeFifoElement implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles for as long
	 * as it stays unchanged.
	 */
	static final long serialVersionUID = 1216168906982354495L;
	public static final String INSTRUMENT_ID = "INSTRUMENT_ID";
	public static final String DATE          = "EXE_DATE";
	public static final String QUANTITY      = "QUANTITY";
	public static final String PRICE         = "PRICE";
	public static final String PMC           = "PMC";
	public static final String PL            = "PL";

	String instrumentId;
	Number dateTime;
	Number quantity;
	Number price;
	Number pmc;
	Number pl;
	
	public DerivativeFifoElement(Dictionary dict) {
		
		instrumentId         = (String)dict.get(INSTRUMENT_ID);
      	// EXE_DATE may be a java.util.Date or a Number. A Date is turned into its epoch
      	// milliseconds, so a Date at 1000 ms becomes Long 1000; any other type throws
      	// ClassCastException, which leaves dateTime either null or a Number.
      	Object dateObj = dict.get(DATE);
      	if (dateObj == null)
      		dateTime = null;
      	else if (dateObj instanceof Date) 
      		dateTime = new Long(((Date)dateObj).getTime());
      	else
      		dateTime = (Number)dict.get(DATE);
		quantity   = (Number)dict.get(QUANTITY);
		price   = (Number)dict.get(PRICE);
		pmc   = (Number)dict.get(PMC);
		pl   = (Number)dict.get(PL);
		
	}
	
	/**
	 * Reads the dictionary first, then replaces the instrument id with the argument.
	 */
	public DerivativeFifoElement(String instrumentId, Dictionary dict) {
		
		this(dict);		
		this.instrumentId = instrumentId;
	}

	
	public DerivativeFifoElement(String instrumentId, Number dateTime, Number quantity, Number price, Number pmc, 
			Number pl) {
		super();
		this.instrumentId = instrumentId;
		this.dateTime    = dateTime;
		this.quantity   = quantity;
		this.price   = price;
		this.pmc   = pmc;
		this.pl   = pl;
	}

	public String getInstrumentId() {
		return instrumentId;
	}
	

	/**
	 * @return Returns the execution date.
	 */
	public Number getDateTime() {
		return dateTime;
	}


	/**
	 * @return Returns the quantity.
	 */
	public Number getQuantity() {
		return quantity;
	}
	
	/**
	 * @return Returns the price.
	 */
	public Number getPrice() {
		return price;
	}
	
	/**
	 * @return Returns the pmc.
	 */
	public Number getPmc() {
		return pmc;
	}
	
	/**
	 * @return Returns the pl.
	 */
	public Number getPl() {
		return pl;
	}

	
	public String toString()
	{
		String result;
					
		// Prints one field per line, with null fields shown as "null".
		result =  "StockTradingInfo\n==================================\n"
					+ "Instrument Id: " + instrumentId + "\n"
					+ "Date time: " + dateTime + "\n"
					+ "Quantity: " + quantity  + "\n"
					+ "Price: " + price  + "\n"
					+ "PMC: " + pmc  + "\n"
					+ "PL: " + pl  + "\n";

		
		return result;
	}
}

/*
 * Holds one account's available amount with its description id and currency, built either from a
 * Dictionary or from explicit values and read through getters and toString.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Dictionary;

public class AvailabilityMultiInfo implements Serializable {
	
	private final String DESCRIPTION_ID   	= "DESCRIPTION";
	private final String CURRENCY         	= "CURRENCY";
	/**
	 * The amount is read from the key "AMOUNT", not "AVAILABLE_AMOUNT" as in AvailabilityInfo, so
	 * the same dictionary does not fill this field in both classes.
	 */
	private final String AVAILABLE_AMOUNT   = "AMOUNT";

	Number availableAmount;
	String accountDescriptionId;
	String currency;
	
	/**
	 * Absent keys leave their fields null, and a value of the wrong type throws
	 * ClassCastException.
	 */
	public AvailabilityMultiInfo(Dictionary dict) {
		availableAmount     = (Number)dict.get(AVAILABLE_AMOUNT);
		accountDescriptionId= (String)dict.get(DESCRIPTION_ID);
		currency            = (String)dict.get(CURRENCY);

	}

	public AvailabilityMultiInfo(String accountDescriptionId, String currency, Number availableAmount) {
		super();
		this.accountDescriptionId = accountDescriptionId;
		this.currency = currency;
		this.availableAmount = availableAmount;
	}

	public String getAccountDescriptionId() {
		return accountDescriptionId;
	}

	public String getCurrency() {
		return currency;
	}

	public Number getAvailableAmount() {
		return availableAmount;
	}

	public String toString()
	{
		String type;
		type = "AVAILABILITY_MULTI";		
		String result = type + " { Account Description Id: [" + accountDescriptionId + "] Available Amount: [" + availableAmount
						+ "] - Currency: [" + currency + "] }";
		return result;
	}


}

/*
 * Holds an account availability snapshot (available, blocked and total amounts plus currency),
 * filled either from a Dictionary keyed by the string constants or from explicit values, then read
 * through getters and toString.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Dictionary;

public class AvailabilityInfo implements Serializable {
	
	private final String AVAILABLE_AMOUNT = "AVAILABLE_AMOUNT";
	private final String BLOCKED_AMOUNT   = "BLOCKED_AMOUNT";
	private final String TOTAL_AMOUNT     = "TOTAL_AMOUNT";
	private final String CURRENCY         = "CURRENCY";

	Number availableAmount;
	Number blockedAmount;
	Number totalAmount;
	String currency;
	
	/**
	 * A missing key leaves its field null. A value of another type makes the cast throw
	 * ClassCastException, and a null dict throws NullPointerException.
	 */
	public AvailabilityInfo(Dictionary dict) {
		availableAmount     = (Number)dict.get(AVAILABLE_AMOUNT);
		blockedAmount       = (Number)dict.get(BLOCKED_AMOUNT);
		totalAmount         = (Number)dict.get(TOTAL_AMOUNT);
		currency            = (String)dict.get(CURRENCY);

	}

	public AvailabilityInfo(Number availableAmount, Number blockedAmount, Number totalAmount, String currency) {
		super();

		this.availableAmount = availableAmount;
		this.blockedAmount = blockedAmount;
		this.totalAmount = totalAmount;
		this.currency = currency;
	}

	public Number getAvailableAmount() {
		return availableAmount;
	}

	public Number getBlockedAmount() {
		return blockedAmount;
	}

	public Number getTotalAmount() {
		return totalAmount;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public String toString()
	{
		String type;
		type = "AVAILABILITY";	
		// Null fields appear as "null" in the text.
		String result = type + " { Available Amount: [" + availableAmount + "] - Bolcked Amount: [" + blockedAmount 
						+ "] - Total Amount: [" + totalAmount + "] - Currency: [" + currency + "] }";
		return result;
	}
}

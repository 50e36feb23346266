/*
 * Extends VerifyOrderResult with a sign string and a quantity, filled either from a Dictionary or
 * from positional arguments, and appends both to the parent's text form.
 */
package it.milevo.app.redux.sharedobjects;

import java.util.Dictionary;

public class VerifyClosePositionResult extends VerifyOrderResult {

	private static final String SIGN = "SIGN";
	private static final String QUANTITY = "QUANTITY";

	private String sign;
	private Number quantity;

	/**
	 * The parent reads its own keys from dict first; a missing SIGN or QUANTITY leaves that field
	 * null, and a value of another type throws ClassCastException.
	 */
	public VerifyClosePositionResult(Dictionary dict) {
		super(dict);
		sign = (String) dict.get(SIGN);
		quantity = (Number) dict.get(QUANTITY);
	}
	
	public VerifyClosePositionResult(Number orderId, Number orderNumber,
			Number stopNumber, String[] messagesIds, String phaseId,
			String localCurrency, Number exchangeRate, Number rateoLordo,
			Number impostaRateo, Number impostaScarto, Number coeffIndic,
			Number grossConsideration, String sign, Number Quantity, boolean showConfirmation,
			boolean showOrderNumber) {
		// Uses the parent constructor that takes no error code, so errCode starts null.
		super(orderId, orderNumber, stopNumber, messagesIds, phaseId, localCurrency,
				exchangeRate, rateoLordo, impostaRateo, impostaScarto, coeffIndic, grossConsideration, 
				showConfirmation, showOrderNumber);
		this.sign = sign;
		this.quantity = Quantity;
	}

	public String getSign() {
		return sign;
	}
	
	public Number getQuantity() {
		return quantity;
	}
	
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "Sign: " + sign + "\n";
		result += "Quantity: " + quantity + "\n";
		return result;
	}
}

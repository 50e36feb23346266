/*
 * Holds order search criteria: symbol, place, instrument type, order number, account, status, sign
 * and template name. The constructors normalize the symbol to trimmed upper case.
 */
package it.milevo.app.redux.application.bean;

import java.io.Serializable;

public class OrdersFilterData implements Serializable {
	/**
	 * Set only through setTemplateName; no constructor assigns it.
	 */
	protected String templateName;
	protected String symbol;
	protected String place;
	protected String instrumentType;
	protected Long orderNumber;
	protected String status;
	protected String account;
	protected String sign;

	/**
	 * Leaves every criterion null.
	 */
	public OrdersFilterData() {
	}

	public OrdersFilterData(String pSymbol, String pPlace, String pInstrumentType, Long pOrderNumber) {
		// Leading and trailing spaces are dropped and letters upper-cased, so " abc " becomes ABC;
		// a null symbol stays null.
		symbol = (pSymbol == null ? null : pSymbol.trim().toUpperCase());
		place = pPlace;
		instrumentType = pInstrumentType;
		orderNumber = pOrderNumber;
		account = null;
		status = null;
		sign = null;
	}

	/**
	 * Adds account and status to the four-argument form; sign stays null.
	 */
	public OrdersFilterData(String pSymbol, String pPlace, String pInstrumentType, Long pOrderNumber, String pAccount, String pStatus) {
		symbol = (pSymbol == null ? null : pSymbol.trim().toUpperCase());
		place = pPlace;
		instrumentType = pInstrumentType;
		orderNumber = pOrderNumber;
		account = pAccount;
		status = pStatus;
		sign = null;
	}

	/**
	 * Like the six-argument form plus sign, so this is the only constructor that sets everything
	 * except the template name.
	 */
	public OrdersFilterData(String pSymbol, String pPlace, String pInstrumentType, Long pOrderNumber, String pAccount, String pStatus, String pSign) {
		symbol = (pSymbol == null ? null : pSymbol.trim().toUpperCase());
		place = pPlace;
		instrumentType = pInstrumentType;
		orderNumber = pOrderNumber;
		account = pAccount;
		status = pStatus;
		sign = pSign;
	}

	public void setSymbol(String pSymbol) {
		// Unlike the constructors, this does not accept null: a null symbol throws
		// NullPointerException.
		symbol = pSymbol.trim().toUpperCase();
	}

	public String getSymbol() {
		return symbol;
	}

	public void setPlace(String pPlace) {
		place = pPlace;
	}

	public String getPlace() {
		return place;
	}

	public void setInstrumentType(String pInstrumentType) {
		instrumentType = pInstrumentType;
	}

	public String getInstrumentType() {
		return instrumentType;
	}

	public void setOrderNumber(Long pOrderNumber) {
		orderNumber = pOrderNumber;
	}

	public Long getOrderNumber() {
		return orderNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Prints only symbol, place, instrumentType and orderNumber; account, status, sign and
	 * template name are left out.
	 */
	public String toString() {
		return new String("symbol : " + symbol + " place : " + place + " instrumentType : " + instrumentType + " orderNumber : " + orderNumber);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

}

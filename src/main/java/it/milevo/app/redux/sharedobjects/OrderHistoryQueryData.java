/*
 * Serializable bean sent from client to server, so every field type (String, Date) has to stay
 * serializable. Changing the fields affects compatibility between the client and server copies.
 * Nothing is validated: fromDate after toDate, or every field null, is passed on exactly as given.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * Criteria of an order-history search (OrderHome.getOrderInfoHistorySTC), sent by the client to
 * the server: customer, dossier, market, symbol, order status, sign and the date range. A null
 * field is a criterion left out.
 */
public class OrderHistoryQueryData implements Serializable {

	private String customerID;
	private String dossier;
	private String market;
	private String symbol;
	private String status;
	private String sign;
	/**
	 * Date is mutable and the setter keeps the caller's instance, so changing that Date afterwards
	 * also changes the criteria held here.
	 */
	private Date fromDate;
	private Date toDate;

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getDossier() {
		return dossier;
	}

	public void setDossier(String dossier) {
		this.dossier = dossier;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}

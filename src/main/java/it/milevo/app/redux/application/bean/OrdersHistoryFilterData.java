/*
 * Holds the order-history search criteria of one named template as plain fields with getters and
 * setters, where null means a criterion is not set.
 */
package it.milevo.app.redux.application.bean;

/**
 * Criteri di ricerca dello storico ordini salvati in un template: simbolo, stato, conto, segno e
 * intervallo di date (millisecondi, null se non impostato).
 */
public class OrdersHistoryFilterData {

	/**
	 * Not set by the six-argument constructor; it comes only through setTemplateName.
	 */
	protected String templateName;
	protected String symbol;
	protected String status;
	protected String account;
	protected String sign;
	/**
	 * Long rather than long, so null can stand for no bound.
	 */
	protected Long fromDate;
	protected Long toDate;

	public OrdersHistoryFilterData() {
	}

	/**
	 * Each argument is stored as given, nulls included.
	 */
	public OrdersHistoryFilterData(String symbol, String status, String account, String sign, Long fromDate, Long toDate) {
		this.symbol = symbol;
		this.status = status;
		this.account = account;
		this.sign = sign;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public String getTemplateName() { return templateName; }
	public void setTemplateName(String templateName) { this.templateName = templateName; }
	public String getSymbol() { return symbol; }
	public void setSymbol(String symbol) { this.symbol = symbol; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public Long getFromDate() { return fromDate; }
	public void setFromDate(Long fromDate) { this.fromDate = fromDate; }
	public Long getToDate() { return toDate; }
	public void setToDate(Long toDate) { this.toDate = toDate; }
}

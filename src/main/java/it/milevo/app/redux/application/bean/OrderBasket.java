package it.milevo.app.redux.application.bean;

/**
 * One basket order line kept as plain strings. Nothing is parsed or checked here, so callers must
 * convert qta, price and the other values themselves. A new instance has every field null.
 */
public class OrderBasket {


	protected String symbol;
	protected String qta;
	protected String qtaSpin;
	protected String price;
	protected String priceSpin;
	protected String parPrice;
	protected String tradeAcc;
	protected String sign;


	public OrderBasket(){
		
	}


	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}


	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}


	/**
	 * @return the qta
	 */
	public String getQta() {
		return qta;
	}


	/**
	 * @param qta the qta to set
	 */
	public void setQta(String qta) {
		this.qta = qta;
	}


	/**
	 * @return the qtaSpin
	 */
	public String getQtaSpin() {
		return qtaSpin;
	}


	/**
	 * @param qtaSpin the qtaSpin to set
	 */
	public void setQtaSpin(String qtaSpin) {
		this.qtaSpin = qtaSpin;
	}


	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}


	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}


	/**
	 * @return the priceSpin
	 */
	public String getPriceSpin() {
		return priceSpin;
	}


	/**
	 * @param priceSpin the priceSpin to set
	 */
	public void setPriceSpin(String priceSpin) {
		this.priceSpin = priceSpin;
	}


	/**
	 * @return the parPrice
	 */
	public String getParPrice() {
		return parPrice;
	}


	/**
	 * @param parPrice the parPrice to set
	 */
	public void setParPrice(String parPrice) {
		this.parPrice = parPrice;
	}


	/**
	 * @return the tradeAcc
	 */
	public String getTradeAcc() {
		return tradeAcc;
	}


	/**
	 * @param tradeAcc the tradeAcc to set
	 */
	public void setTradeAcc(String tradeAcc) {
		this.tradeAcc = tradeAcc;
	}


	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}


	/**
	 * @param sign the sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}


}

package it.milevo.app.redux.application.bean;

/**
 * Classe che contiene tutti i dati di una richiesta di new order o modifica
 * order
 */
public class ForexOrderEntryVerify {

  /**
   * ID dello strumento finanziario
   */
  protected String instrumentId;

  /**
   * Segno dell'operazione
   */
  protected String sign;
  /**
   * Quantità
   */
  protected Long quantity;
  /**
   * Prezzo
   */
  protected Double price;
  /**
   * Tipo di prezzo
   */
  protected String priceParameter;
  /**
   * Tipo di quantità
   */
  protected String quantityParameter;


  /**Codice account forex **/
  protected String forexAccountCode;

  /**
   * Type and price are stored as given. Nothing here ties one to the other, and either may be
   * null.
   */
  protected String triggerType;
  protected Double triggerPrice;

  /**
   * Parameter order is quantity parameter, then price parameter, then trigger type, trigger price
   * and account. These are adjacent Strings, so swapping them still compiles.
   */
  public ForexOrderEntryVerify(String id,
                          String sign,
                          Long quantity,
                          Double price,
                          String quanrtityParam,
                          String priceParam,String triggerType,Double triggerPrice, String forexAccount) {
    this.instrumentId = id;
    this.sign = sign;
    this.quantity = quantity;
    // Boxed values are stored as given and may be null. Callers unboxing them must check.
    this.price = price;
    this.priceParameter = priceParam;
    this.quantityParameter = quanrtityParam;
    this.triggerType = triggerType;
    this.triggerPrice = triggerPrice;
    this.forexAccountCode = forexAccount;
  }



  /**
   * @return Returns the forexAccountCode.
   */
  public String getForexAccountCode() {
    return forexAccountCode;
  }
  /**
   * @param forexAccountCode The forexAccountCode to set.
   */
  public void setForexAccountCode(String forexAccountCode) {
    this.forexAccountCode = forexAccountCode;
  }
  /**
   * @return Returns the instrumentId.
   */
  public String getInstrumentId() {
    return instrumentId;
  }
  /**
   * @param instrumentId The instrumentId to set.
   */
  public void setInstrumentId(String instrumentId) {
    this.instrumentId = instrumentId;
  }
  /**
   * @return Returns the price.
   */
  public Double getPrice() {
    return price;
  }
  /**
   * @param price The price to set.
   */
  public void setPrice(Double price) {
    this.price = price;
  }
  /**
   * @return Returns the priceParameter.
   */
  public String getPriceParameter() {
    return priceParameter;
  }
  /**
   * @param priceParameter The priceParameter to set.
   */
  public void setPriceParameter(String priceParameter) {
    this.priceParameter = priceParameter;
  }
  /**
   * @return Returns the quantity.
   */
  public Long getQuantity() {
    return quantity;
  }
  /**
   * @param quantity The quantity to set.
   */
  public void setQuantity(Long quantity) {
    this.quantity = quantity;
  }
  /**
   * @return Returns the quantityParameter.
   */
  public String getQuantityParameter() {
    return quantityParameter;
  }
  /**
   * @param quantityParameter The quantityParameter to set.
   */
  public void setQuantityParameter(String quantityParameter) {
    this.quantityParameter = quantityParameter;
  }
  /**
   * @return Returns the sign.
   */
  public String getSign() {
    return sign;
  }
  /**
   * @param sign The sign to set.
   */
  public void setSign(String sign) {
    this.sign = sign;
  }


/**
 * May be null when the order has no trigger.
 */
public Double getTriggerPrice() {
    return triggerPrice;
}

public void  setTriggerPrice(Double triggerPrice) {
    this.triggerPrice = triggerPrice;
}
public String getTriggerType() {
    return triggerType;
}

public void  setTriggerType(String triggerType) {
    this.triggerType = triggerType;
}


}

/*
 * Lists what an order-entry view provides. This covers foreground and background values as Object
 * arrays for bid, ask and price cells, the minimum and maximum price, and the book template name
 * with its table graphics. It also covers the instrument id and border flags for bid and ask
 * prices by order type.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.application.bean.TableGraphics;

public interface OrderEntry {
  
  public static final String DEFAULT_TEMPLATE_NAME = "default_book";

  public Object[]      getBidPriceForeground(Object bidPrice, int type);
    
  public Object[]      getAskPriceForeground(Object askPrice, int type);
    
  public Object[]      getPriceForeground(Object price);
  
  public Object[]      getPriceBackground(Object price);
    
  public Number        getMinPrice();
    
  public Number        getMaxPrice();
  
  public String        getBookTemplateName();
   
  public TableGraphics[] getTemplateTableGraphics();
  
  public String        getInstrumentId();
  
  public Boolean       getBidPriceBorder(Object bidPrice, int orderType);
  
  public Boolean       getAskPriceBorder(Object askPrice, int orderType);

}

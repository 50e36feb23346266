/*
 * Sets out what a hot-key host must provide. It gives an action listener for each hot key, along
 * with the current last, ask, bid and pmc prices, the tick and the dynamic tick decoder. It also
 * gives account, market and instrument data, and operations to insert, list, modify and delete
 * orders.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.data.DataI;

import java.awt.event.ActionListener;
import java.util.Vector;

public interface HotKeyI {
  
  /**
   * These are three distinct int filter codes, and getAllOrdersOnMarket takes an int filterType.
   */
  public static final int ALL_ORDERS = 0;
  public static final int PURCHASE_ORDERS = 1;
  public static final int SALE_ORDERS = 2;
  
  public ActionListener getHotKeyActionListener(HotKey hotKey);
  public Number getLastPrice();
  public Number getAskPrice();
  public Number getBidPrice();
  public Number getPmcPrice();
  public Number getTick();
  public DynamicTickDecoder getDynamicTickDecoder();
  public String getAccount();
  public boolean isTradable();
  public Number getPFQuantity();
  public Number getDefaultQtyFromAnag();
  public String getMarket();
  public void verifyAndInsertOrders(String account, String instrumentId, long quantity,
                                    double price, String side, String deliveryType, 
                                    double minQty, String validity, String note);
  public void verifyAndInsertTwoOrders(long quantity, Double price1, Double price2, String side);
  public String getStockInstrumentId();
  public Vector getAllOrdersOnMarket(int filterType,boolean openStopOrder,boolean memoryOrder);
  
  public void modifyOrder(DataI order, Double price, Integer qty);
  public void deleteAllOrders();

}

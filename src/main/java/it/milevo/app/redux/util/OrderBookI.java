/*
 * Gives ask and bid foreground values, as ints, per book level.
 */
package it.milevo.app.redux.util;

public interface OrderBookI {
  
  public int getOrderBookAskLevelForeground(int level);
  
  public int getOrderBookBidLevelForeground(int level);

}

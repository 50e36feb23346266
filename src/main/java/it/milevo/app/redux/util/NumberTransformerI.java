/*
 * Provides the current price, bid, ask and tick together with the dynamic tick decoder. It also
 * provides a settable key character for each of the price, bid and ask, and flags telling whether
 * each shortcut, including KM, is on.
 */
package it.milevo.app.redux.util;

public interface NumberTransformerI {

  public Number         getPrice();
  
  public Number         getBid();
  
  public Number         getAsk();
  
  public Number         getTick();
  
  public DynamicTickDecoder getDynamicTickDecoder();
  
  public char           getCharOfPrice();
  
  public char           getCharOfBid();
  
  public char           getCharOfAsk();
   
  public void           setCharOfPrice(char setCharOfPrice);
  
  public void           setCharOfBid(char setCharOfBid);
  
  public void           setCharOfAsk(char setCharOfAsk);
  
  public boolean        isPriceShortcutOn();
  
  public boolean        isBidShortcutOn();
  
  public boolean        isAskShortcutOn();
  
  public boolean        isKMShortcutOn();
  
}

package it.milevo.app.redux.table;

/**
 * Estende il normale update listener per l'orderbook
 * @see UpdateListener
 */
public interface BookUpdateListener extends UpdateListener {

  /*static default values*/
  public final static int FIVE_ROW = 0;
  /**
   * These are distinct subscription modes numbered 0 to 5. Because FIVE_ROW is 0, an int left at
   * its default value reads as FIVE_ROW.
   */
  public final static int ALL_ROWS = 1;
  public final static int ORDER_BOOK_ROWS = 2;
  public final static int ONE_ROW = 3;
  public final static int NO_ROW = 4;
  public final static int FOREX_BOOK_ROWS = 5;

  /**
   * Restituisce la modalita' di sottoscrizione, uno dei valori costanti
   * definiti in questa interfaccia.
   * */
  public int getSubscribeType();
}

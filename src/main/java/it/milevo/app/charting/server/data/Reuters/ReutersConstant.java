package it.milevo.app.charting.server.data.Reuters;

/**
 * <p>Description: class for reuters values costants</p>
 */

public interface ReutersConstant {
  /**
   * Price type codes. Each value must stay distinct.
   */
  public static final int TRADE_TYPE = 0;
  public static final int BID_TYPE = 1;
  public static final int ASK_TYPE = 2;


}

/*
 * Serializable holder for an instrument's quotation data, namely tick size, reference price,
 * opening price, instrument id and market id, filled through setters.
 */
package it.milevo.app.charting.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockInfos implements Serializable {
  /** This is the price variation. */
  private BigDecimal tick;
  /** This is the id of the instrument */
  private String instrumentId;
  /** This is the reference price */
  private BigDecimal refPrice;
  /** This is the opening price */
  private BigDecimal openingPrice;
  /** This is the market id */
  private String marketId;

  /**
   * Fallback tick of 0.01 used by getTick when none was set.
   */
  public static final BigDecimal DEFAULT_TICK = new BigDecimal("0.01");

  public void setTick(BigDecimal tick) {
    this.tick = tick;
  }

  public BigDecimal getTick() {
    // The default is stored in the field, so a tick of null, whether never set or reset through
    // setTick(null), becomes 0.01 here; toString called before the first getTick still prints
    // tick=null.
    if (tick == null) {
      tick = DEFAULT_TICK;
    }
    return tick;
  }

  public String getInstrumentId() {
    return instrumentId;
  }

  public void setInstrumentId(String instrumentId) {
    this.instrumentId = instrumentId;
  }

  public BigDecimal getRefPrice() {
    return refPrice;
  }

  public void setRefPrice(BigDecimal refPrice) {
    this.refPrice = refPrice;
  }

  public BigDecimal getOpeningPrice() {
    return openingPrice;
  }

  public void setOpeningPrice(BigDecimal openingPrice) {
    this.openingPrice = openingPrice;
  }

  @Override
  public String toString() {
    return "StockInfos{" +
            "tick=" + tick +
            ", instrumentId='" + instrumentId + '\'' +
            ", refPrice=" + refPrice +
            ", openingPrice=" + openingPrice +
            '}';
  }

  public void setMarketId(String newMarketId) {
    this.marketId = newMarketId;
  }

  public String getMarketId() {
    return marketId;
  }



}

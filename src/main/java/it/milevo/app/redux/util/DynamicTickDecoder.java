/*
 * Picks a price tick from configured tick bands. setAnag selects the band list for an instrument
 * from the repository. findDinamicTick returns the tick of the first dynamic band whose range
 * contains a price, unless checkTah reports a daily time window. The static helpers do BigDecimal
 * arithmetic and rounding, returning null when an input is null.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.application.bean.DecodeTickInfo;
import it.milevo.app.redux.data.DataI;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public class DynamicTickDecoder {

  public Dictionary<String, Vector<DecodeTickInfo>> ticksRepository;
  public TimeInterfaceI timeInterface;
  public DataI anag;
  protected Vector<DecodeTickInfo> ticks = null;
  private Hashtable<String, String> exceptionsTickRepository;
  boolean checkTime = false;

  protected static final String EMPTY_VALUE = "-";

  /**
   * The repositories are stored before setAnag runs because setAnag reads both of them.
   */
  public DynamicTickDecoder(Dictionary<String, Vector<DecodeTickInfo>> ticksRepository,
          TimeInterfaceI timeInterface, DataI anag,
          Hashtable<String, String> exceptionsTickRepository) {
    this.ticksRepository = ticksRepository;
    this.timeInterface = timeInterface;
    this.exceptionsTickRepository = exceptionsTickRepository;
    setAnag(anag);
  }

  /**
   * Returns null when no band list is selected, when checkTah is true, or when no band with
   * useDynamicTick covers the price. Bounds are inclusive, so with bands 0-1 and 1-5 a price of 1
   * takes the first band's tick.
   */
  public BigDecimal findDinamicTick(Number price) {
    if (ticks == null) {
      return null;
    }
    BigDecimal tick = null;
    if (ticks != null && checkTah()) {
      return tick;
    }
    for (int i = 0; ticks != null && tick == null && i < ticks.size(); i++) {
      DecodeTickInfo dti = ticks.get(i);
      if (dti.isUseDynamicTick()
              && price.doubleValue() >= dti.getMinPrice().doubleValue()
              && price.doubleValue() <= dti.getMaxPrice().doubleValue()) {
        tick = dti.getTick();
      }
    }
    return tick;
  }

  /**
   * True only when checkTime is set and the server time, read in the default time zone, lies
   * strictly between the first band's start and end hour:minute. With 9:00 to 17:30, 9:00 gives
   * false, while 9:01 and 17:29 give true.
   */
  public boolean checkTah() {
    if (!checkTime)	{
      return false;
    }
    boolean flag = false;
    if (ticks != null && ticks.size() > 0 && timeInterface != null) {
      DecodeTickInfo dti = ticks.get(0);
      if (dti != null) {
        Long time = timeInterface.getServerTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time.longValue());
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        flag = (h > dti.getThaInitHour() || (h == dti.getThaInitHour() && m > dti.getThaInitMin()))
                && (h < dti.getThaEndHour() || (h == dti.getThaEndHour() && m < dti.getThaEndMin()));
        return flag;
      }
    }
    return flag;
  }

  public DataI getAnag() {
    return anag;
  }

  /**
   * A null anag changes nothing, and if neither key below can be built the previously selected
   * band list stays.
   */
  public void setAnag(DataI anag) {
    if (anag != null) {
      this.anag = anag;
      // field ids: market id, stock type, segment description, price format code
      String marketId        = (String)anag.getFieldValue(4);
      String stockType       = (String)anag.getFieldValue(15);
      String segmentDesc     = (String)anag.getFieldValue(26); 
      String priceformatCode = (String)anag.getFieldValue(37);
      if (priceformatCode != null) {
        // A price format code takes precedence outright; if it is absent from the repository,
        // ticks becomes null with no fallback.
        ticks = ticksRepository.get(priceformatCode);
      } else if (marketId != null && !marketId.trim().equals(EMPTY_VALUE) &&
              stockType != null && !stockType.trim().equals(EMPTY_VALUE)) {
        if (segmentDesc != null) {
          // An entry keyed by market, stock type and segment replaces the stock type; for example,
          // market M, type A and segment S look up MAS.
          String stockTypeException = exceptionsTickRepository.get(marketId+stockType+segmentDesc);
          if (stockTypeException != null) {
            stockType = stockTypeException;
          }
        }
        ticks = ticksRepository.get(marketId + stockType);
        if (ticks == null) {
          // Cerco un Default
          ticks = ticksRepository.get(marketId + 0);
        }
      }
    }
  }

  public static BigDecimal numberToBigDecimal(Number d) {
    BigDecimal result = null;
    if (d != null) {
      // Going through Double.toString keeps the short decimal form, so 0.1 stays 0.1 rather than
      // its full binary expansion.
      result = new BigDecimal(Double.toString(d.doubleValue()));
    }
    return result;
  }

  /**
   * Converts both operands as numberToBigDecimal does, so 0.1 plus 0.2 gives exactly 0.3.
   */
  public static BigDecimal sum(Number d1, Number d2) {
    BigDecimal result = null;
    if (d1 != null && d2 != null) {
      result = numberToBigDecimal(d1);
      result = result.add(numberToBigDecimal(d2));
    }
    return result;
  }

  public static BigDecimal subtract(Number d1, Number d2) {
    BigDecimal result = null;
    if (d1 != null && d2 != null) {
      result = numberToBigDecimal(d1);
      result = result.subtract(numberToBigDecimal(d2));
    }
    return result;
  }

  public static double round(double valueToRound, int decimalDigits) {
    BigDecimal bd = new BigDecimal(valueToRound);
    // HALF_DOWN rounds an exact tie toward zero; for example, 0.125 to two digits gives 0.12.
    bd = bd.setScale(decimalDigits, BigDecimal.ROUND_HALF_DOWN);
    return bd.doubleValue();
  }

}

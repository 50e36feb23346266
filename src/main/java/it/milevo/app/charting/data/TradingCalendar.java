/*
 * Holds, for one calendar id, a caller-supplied map from year strings to BitSets of trading days,
 * used as given and not copied.
 */
package it.milevo.app.charting.data;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Map;

public class TradingCalendar implements Serializable {

  private Map tradingCalendarsForYear;

  private String id;

  public TradingCalendar(String id, Map tradingCalendarsForYear) {
    this.id = id;
    this.tradingCalendarsForYear = tradingCalendarsForYear;
  }

  public BitSet getTradingDaysForYear(String year) {
    // Returns null for a year not in the map; containsYear tells that apart from a year mapped to
    // null.
    return (BitSet) tradingCalendarsForYear.get(year);
  }

  public String getId() {
    return id;
  }

  public boolean containsYear(String year) {
    return tradingCalendarsForYear.containsKey(year);
  }

  public String toString() {
    // Prints the map's size followed by the map itself, or null when no map was given.
    return "it.milevo.app.charting.data.TradingCalendar{" +
            "tradingCalendarsForYear=" + (tradingCalendarsForYear == null ? null :
            "size:" + tradingCalendarsForYear.size() + tradingCalendarsForYear) +
            ", id='" + id + '\'' +
            '}';
  }

}

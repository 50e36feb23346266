/*
 * Collects the timing marks and identifiers of one chart request as key/value pairs in a
 * Hashtable, keyed by the string constants declared here. addParameter is the one write path that
 * keeps the object consistent: it drops pairs with a null key or value and, when the
 * end-of-elaboration key is stored, marks the request as completed, which isHappyEnding then
 * reports. getId and setId read and write the request id under the chart-request-id key, and
 * toString lists every stored pair.
 */
package it.milevo.app.charting.data;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Transfer object to transport info about single chart elaboration requested.
 *
 */
public class StatisticTimeInfo {
  /**
   * Constants used as indexes when storing time info
   */
  public static final String CLIENT_REQUEST_TIME_KEY = "ServerTime";
  public static final String SERVER_RECIVED_TIME_KEY = "ServerRecivedTime";
  public static final String START_ANAG_TIME_KEY = "StartAquireAnagTime";
  public static final String END_ANAG_TIME_KEY = "EndAquireAnagTime";
  public static final String START_SOCKET_AQUIRE_TIME_KEY = "StartSocketAquireTime";
  public static final String END_SOCKET_AQUIRE_TIME_KEY = "EndSocketAquireTime";
  public static final String START_WAITING_TIME_KEY = "StartWaitingTime";
  public static final String END_WAITING_TIME_KEY = "EndWaitingTime";
  public static final String START_PARSING_TIME_KEY = "StartParsingTime";
  public static final String START_ELABORATION_TIME_KEY = "StartElaborationTime";
  public static final String END_ELABORATION_TIME_KEY = "EndElaborationTime";
  public static final String TOTAL_REQUEST_TIME_KEY = "TotalRequestTime";
  public static final String CHART_REQUEST_ID_KEY = "ChartRequestId";
  public static final String VIEW_TYPE_KEY = "ViewType";


  public static final String MARKET_ID_KEY = "MarketId";
  public static final String INSTRUMENT_ID_KEY = "InstrumentId";
  public static final String COD_RTK_KEY = "codRTK";
  public static final String SYMBOL_CODE_KEY = "symbolCode";

  /**
   * Contains one or more of the transport key defined by this class
   */
  protected Dictionary values;

  /**
   * Becomes true only when END_ELABORATION_TIME_KEY passes through addParameter; putting that key
   * straight into the dictionary returned by getValues leaves it false.
   */
  protected boolean happyEnding = false;

  public StatisticTimeInfo() {
    values = new Hashtable();
  }

  public void addParameter(String key, Object value) {
    // A Hashtable throws NullPointerException on a null key or value, so such pairs are skipped
    // here instead; storing an existing key again replaces its earlier value.
    if (key != null && value != null) {
      values.put(key, value);

      if (key.equals(END_ELABORATION_TIME_KEY)) {
        happyEnding = true;
      }
    }
  }

  public Object getParameter(String key) {

    return values.get(key);
  }

  public String getId() {

    // Returns null when no id has been set, and throws ClassCastException if a non-String was
    // stored under the id key.
    return (String)getParameter(CHART_REQUEST_ID_KEY);
  }

  public void setId(String id) {
    addParameter(CHART_REQUEST_ID_KEY, id);
  }

  public Dictionary getValues() {

    // This is the live dictionary, so changes made by the caller alter this object's state.
    return values;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("StatisticTimeInfo : \n");

    // Hashtable enumeration order does not follow insertion order, so the pairs do not appear in
    // the order the timings were recorded.
    Enumeration e = values.keys();

    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      sb.append(" key = " + k + " value = " + values.get(k) + "\n");
    }

    return sb.toString();
  }

  public boolean isHappyEnding() {
    return happyEnding;
  }


}

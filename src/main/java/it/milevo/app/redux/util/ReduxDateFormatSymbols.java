/*
 * Wraps a DateFormatSymbols filled from a seven-element array whose order is fixed. The elements
 * are am/pm strings, eras, local pattern characters as one String, months, short months, short
 * weekdays and weekdays.
 */
package it.milevo.app.redux.util;

import java.text.DateFormatSymbols;

public class ReduxDateFormatSymbols {

  DateFormatSymbols dfSymbols = new DateFormatSymbols();
  
  public ReduxDateFormatSymbols(Object[] value) {
    dfSymbols.setAmPmStrings((String[])value[0]);
    dfSymbols.setEras((String[])value[1]);
    dfSymbols.setLocalPatternChars((String)value[2]);
    dfSymbols.setMonths((String[])value[3]);
    dfSymbols.setShortMonths((String[])value[4]);
    dfSymbols.setShortWeekdays((String[])value[5]);
    dfSymbols.setWeekdays((String[])value[6]);
  }
  
  public DateFormatSymbols getDateFormatSymbols() {
    return dfSymbols;
  }
  
}

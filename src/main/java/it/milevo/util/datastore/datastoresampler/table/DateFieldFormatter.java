/*
 * Formats a Date, or a Number taken as milliseconds, through its SimpleDateFormat; null stays
 * null, and any other type is shown with a "Date?:" prefix. Two shared instances, made on first
 * request, give a date-and-time pattern and a day-plus-time pattern.
 */
package it.milevo.util.datastore.datastoresampler.table;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFieldFormatter
    implements FieldFormatter {

  SimpleDateFormat sDFormat;

  static FieldFormatter defaultDateFormatter;
  static FieldFormatter defaultTimeFormatter;

  public DateFieldFormatter(SimpleDateFormat sDFormat) {
    super();
    this.sDFormat = sDFormat;
  }

  public DateFieldFormatter(String format) {
    this(new SimpleDateFormat(format));
  }

  public DateFieldFormatter() {
    this("dd/MMM/yy HH:mm:ss");
  }

  public String toString(Object object) {
    if (object == null) {
      return null;
    }
    if (object instanceof Date) {
      return sDFormat.format( (Date) object);
    }
    else if (object instanceof Number) {
      // A number is read as milliseconds since the epoch, so 0 formats as the epoch instant in the
      // default time zone.
      return sDFormat.format(new Date( ( (Number) object).longValue()));
    }
    return "Date?:" + object;
  }

  /**
   * Made on the first call; each later call returns the same instance.
   */
  public static FieldFormatter getDefaultDateFormatter(){
            //Default date & time converter
      if (defaultDateFormatter == null){
        defaultDateFormatter = new DateFieldFormatter();
      }
      return defaultDateFormatter;

  }

  public static FieldFormatter getDefaultTimeFormatter(){
        //Default time date converter
    if (defaultTimeFormatter == null){
        defaultTimeFormatter = new DateFieldFormatter("[dd] HH:mm:ss");
    }
    return defaultTimeFormatter;
  }

}

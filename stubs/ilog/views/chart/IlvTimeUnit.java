// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.util.Calendar;

/**
 * A unit of time for time scales: floors a calendar to the unit, steps it by one unit, and gives
 * the unit's length and the date pattern of its labels.
 */
public abstract class IlvTimeUnit {
  public static final IlvTimeUnit MILLISECOND = new Fixed(Calendar.MILLISECOND, 1, "HH:mm:ss.SSS");
  public static final IlvTimeUnit SECOND = new Fixed(Calendar.SECOND, 1000, "HH:mm:ss");
  public static final IlvTimeUnit MINUTE = new Fixed(Calendar.MINUTE, 60000, "HH:mm");
  public static final IlvTimeUnit HOUR = new Fixed(Calendar.HOUR_OF_DAY, 3600000, "HH:mm");
  public static final IlvTimeUnit DAY = new Fixed(Calendar.DAY_OF_MONTH, 86400000, "dd/MM");
  public static final IlvTimeUnit MONTH = new Fixed(Calendar.MONTH, 30.0 * 86400000, "MMM yy");
  public static final IlvTimeUnit YEAR = new Fixed(Calendar.YEAR, 365.0 * 86400000, "yyyy");

  public IlvTimeUnit() {
  }

  /** Floors the calendar to the start of the unit holding it, and returns it. */
  public abstract Calendar previousUnitTime(Calendar cal);

  /** Advances the calendar by one unit, and returns it. */
  public abstract Calendar incrementTime(Calendar cal);

  /** Approximate length of the unit in milliseconds. */
  public abstract double getMillis();

  /** SimpleDateFormat pattern of the labels; empty for none. */
  public String getFormatString() {
    return "";
  }

  private static final class Fixed extends IlvTimeUnit {
    private final int field;
    private final double millis;
    private final String format;

    Fixed(int field, double millis, String format) {
      this.field = field;
      this.millis = millis;
      this.format = format;
    }

    public Calendar previousUnitTime(Calendar cal) {
      switch (field) {
        case Calendar.YEAR:
          cal.set(Calendar.MONTH, Calendar.JANUARY);
          // fall through
        case Calendar.MONTH:
          cal.set(Calendar.DAY_OF_MONTH, 1);
          // fall through
        case Calendar.DAY_OF_MONTH:
          cal.set(Calendar.HOUR_OF_DAY, 0);
          // fall through
        case Calendar.HOUR_OF_DAY:
          cal.set(Calendar.MINUTE, 0);
          // fall through
        case Calendar.MINUTE:
          cal.set(Calendar.SECOND, 0);
          // fall through
        case Calendar.SECOND:
          cal.set(Calendar.MILLISECOND, 0);
          break;
        default:
          break;
      }
      return cal;
    }

    public Calendar incrementTime(Calendar cal) {
      cal.add(field, 1);
      return cal;
    }

    public double getMillis() { return millis; }

    public String getFormatString() { return format; }
  }
}

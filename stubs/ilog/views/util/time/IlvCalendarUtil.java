// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.util.time;

import java.util.Calendar;

/** Calendar helpers: floor a calendar in place to the start of its minute, hour or day. */
public final class IlvCalendarUtil {
  private IlvCalendarUtil() {
  }

  public static void minuteFloor(Calendar cal) {
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
  }

  public static void hourFloor(Calendar cal) {
    cal.set(Calendar.MINUTE, 0);
    minuteFloor(cal);
  }

  public static void dayFloor(Calendar cal) {
    cal.set(Calendar.HOUR_OF_DAY, 0);
    hourFloor(cal);
  }
}

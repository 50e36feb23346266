// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.util.IlvDoubleArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Steps of a time scale (values in milliseconds), one per time unit. */
public class IlvTimeStepsDefinition extends IlvStepsDefinition {
  private static final int MAX_STEPS = 1000;
  private IlvTimeUnit unit;

  public IlvTimeStepsDefinition() {
  }

  public IlvTimeUnit getUnit() { return unit; }

  public void setUnit(IlvTimeUnit unit) { this.unit = unit; }

  private IlvTimeUnit unitFor(IlvDataInterval range) {
    if (unit != null) return unit;
    double len = range.getLength();
    IlvTimeUnit[] units = {IlvTimeUnit.SECOND, IlvTimeUnit.MINUTE, IlvTimeUnit.HOUR, IlvTimeUnit.DAY, IlvTimeUnit.MONTH, IlvTimeUnit.YEAR};
    for (IlvTimeUnit u : units) {
      if (len / u.getMillis() <= 12) return u;
    }
    return IlvTimeUnit.YEAR;
  }

  public IlvDoubleArray computeSteps(IlvDataInterval range) {
    IlvDoubleArray a = new IlvDoubleArray();
    if (range.isEmpty() || Double.isInfinite(range.getLength())) return a;
    IlvTimeUnit u = unitFor(range);
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis((long) range.getMin());
    u.previousUnitTime(cal);
    for (int i = 0; i < MAX_STEPS; i++) {
      double t = cal.getTimeInMillis();
      if (t > range.getMax()) break;
      if (t >= range.getMin()) a.add(t);
      long before = cal.getTimeInMillis();
      u.incrementTime(cal);
      if (cal.getTimeInMillis() <= before) break;
    }
    return a;
  }

  public IlvDoubleArray computeSubSteps(IlvDataInterval range) {
    return new IlvDoubleArray();
  }

  public String computeLabel(double value) {
    IlvTimeUnit u = unit != null ? unit : IlvTimeUnit.MINUTE;
    String f = u.getFormatString();
    if (f == null || f.length() == 0) f = "dd/MM/yy HH:mm";
    return new SimpleDateFormat(f).format(new Date((long) value));
  }
}

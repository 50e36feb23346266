// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** A closed range [min, max] of data values; empty when min > max. Mutable, compared by value. */
public class IlvDataInterval implements Cloneable, java.io.Serializable {
  public double min;
  public double max;

  public IlvDataInterval() {
    this(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
  }

  public IlvDataInterval(double min, double max) {
    this.min = min;
    this.max = max;
  }

  public double getMin() { return min; }
  public double getMax() { return max; }
  public void setMin(double min) { this.min = min; }
  public void setMax(double max) { this.max = max; }

  public void set(double min, double max) {
    this.min = min;
    this.max = max;
  }

  public boolean isEmpty() { return min > max; }

  public double getLength() { return isEmpty() ? 0 : max - min; }

  public boolean isInside(double v) { return v >= min && v <= max; }

  public boolean isOutside(double v) { return !isInside(v); }

  /** True when the value lies after (above) the interval. */
  public boolean isAfter(double v) { return v > max; }

  public boolean contains(IlvDataInterval itv) {
    return itv != null && !itv.isEmpty() && itv.min >= min && itv.max <= max;
  }

  /** Widens the interval so that it holds the value. */
  public void add(double v) {
    if (v < min) min = v;
    if (v > max) max = v;
  }

  public Object clone() {
    return new IlvDataInterval(min, max);
  }

  public boolean equals(Object o) {
    if (!(o instanceof IlvDataInterval)) return false;
    IlvDataInterval i = (IlvDataInterval) o;
    return Double.compare(min, i.min) == 0 && Double.compare(max, i.max) == 0;
  }

  public int hashCode() {
    return Double.hashCode(min) * 31 + Double.hashCode(max);
  }

  public String toString() {
    return "[" + min + ", " + max + "]";
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.util;

/** A growable array of doubles. */
public class IlvDoubleArray {
  private double[] data;
  private int size;

  public IlvDoubleArray() {
    this(8);
  }

  public IlvDoubleArray(int capacity) {
    data = new double[Math.max(1, capacity)];
  }

  public int size() { return size; }

  public double get(int i) {
    if (i < 0 || i >= size) throw new ArrayIndexOutOfBoundsException(i);
    return data[i];
  }

  public void add(double v) {
    if (size == data.length) data = java.util.Arrays.copyOf(data, size * 2);
    data[size++] = v;
  }

  public void clear() { size = 0; }

  public double[] toArray() { return java.util.Arrays.copyOf(data, size); }
}

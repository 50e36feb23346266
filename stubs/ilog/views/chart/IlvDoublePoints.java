// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** A list of (x, y) double pairs. The value arrays handed out are exactly size() long. */
public class IlvDoublePoints {
  protected double[] xValues;
  protected double[] yValues;
  protected int size;

  public IlvDoublePoints() {
    this(0);
  }

  public IlvDoublePoints(int capacity) {
    xValues = new double[capacity];
    yValues = new double[capacity];
  }

  public IlvDoublePoints(double x, double y) {
    this(1);
    add(x, y);
  }

  public IlvDoublePoints(double[] x, double[] y, int count) {
    xValues = new double[count];
    yValues = new double[count];
    System.arraycopy(x, 0, xValues, 0, count);
    System.arraycopy(y, 0, yValues, 0, count);
    size = count;
  }

  public int size() { return size; }

  public double getX(int i) { check(i); return xValues[i]; }
  public double getY(int i) { check(i); return yValues[i]; }

  public void set(int i, double x, double y) {
    check(i);
    xValues[i] = x;
    yValues[i] = y;
  }

  public void add(double x, double y) {
    if (size == xValues.length) {
      int n = Math.max(8, size * 2);
      xValues = java.util.Arrays.copyOf(xValues, n);
      yValues = java.util.Arrays.copyOf(yValues, n);
    }
    xValues[size] = x;
    yValues[size] = y;
    size++;
  }

  public double[] getXValues() { trim(); return xValues; }
  public double[] getYValues() { trim(); return yValues; }

  private void trim() {
    if (xValues.length != size) {
      xValues = java.util.Arrays.copyOf(xValues, size);
      yValues = java.util.Arrays.copyOf(yValues, size);
    }
  }

  private void check(int i) {
    if (i < 0 || i >= size) throw new ArrayIndexOutOfBoundsException(i);
  }
}

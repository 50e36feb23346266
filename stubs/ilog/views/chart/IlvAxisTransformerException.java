// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Thrown when an axis transformer cannot map a value. */
public class IlvAxisTransformerException extends Exception {
  public IlvAxisTransformerException(String msg) {
    super(msg);
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Turns a value into the text of a label. */
public interface IlvValueFormat {
  String formatValue(double value);
}

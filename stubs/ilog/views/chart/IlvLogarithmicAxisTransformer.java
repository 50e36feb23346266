// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Logarithm of the given base. */
public class IlvLogarithmicAxisTransformer extends IlvAxisTransformer {
  private double logBase;

  public IlvLogarithmicAxisTransformer(double base) {
    this.logBase = Math.log(base);
  }

  public double apply(double value) throws IlvAxisTransformerException {
    if (value <= 0) throw new IlvAxisTransformerException("Not a positive value: " + value);
    return Math.log(value) / logBase;
  }

  public double inverse(double value) throws IlvAxisTransformerException {
    return Math.exp(value * logBase);
  }

  public boolean validateInterval(IlvDataInterval itv) {
    return itv.getMin() > 0 && itv.getMax() > 0;
  }
}

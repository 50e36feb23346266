// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** Maps the data values of an axis into another space (log, business time, ...) and back. */
public abstract class IlvAxisTransformer implements java.io.Serializable {
  private transient IlvAxis axis;

  protected IlvAxisTransformer() {
  }

  public abstract double apply(double value) throws IlvAxisTransformerException;

  public abstract double inverse(double value) throws IlvAxisTransformerException;

  /** Whether the interval can be transformed; it may be narrowed in place. */
  public boolean validateInterval(IlvDataInterval itv) {
    return true;
  }

  public IlvAxis getAxis() { return axis; }

  void setAxis(IlvAxis axis) { this.axis = axis; }

  /** Tells the axis (if any) that the mapping changed. */
  protected void transformerChanged() {
    if (axis != null) axis.transformerChanged();
  }
}

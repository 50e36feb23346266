// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.util.IlvDoubleArray;

/**
 * Numeric steps: a fixed step unit when one is set, else a round unit (1, 2 or 5 times a power of
 * ten) giving about 6 steps over the range; the sub-step unit is a fixed one or a fifth of the step.
 */
public class IlvDefaultStepsDefinition extends IlvStepsDefinition {
  static final IlvValueFormat NUMBER_FORMAT = new IlvValueFormat() {
    public String formatValue(double value) {
      java.text.NumberFormat f = java.text.NumberFormat.getNumberInstance();
      f.setMaximumFractionDigits(4);
      return f.format(value);
    }
  };

  private static final int MAX_STEPS = 1000;

  private Double stepUnit;
  private Double subStepUnit;
  private double lastStep = 1;
  private double lastSubStep = 0.2;

  public IlvDefaultStepsDefinition() {
  }

  public void setStepUnit(Double step, Double subStep) {
    this.stepUnit = step != null && step.doubleValue() > 0 ? step : null;
    this.subStepUnit = subStep;
  }

  public boolean isAutoStepUnit() { return stepUnit == null; }

  public double getStepUnit() { return lastStep; }

  public double getSubStepUnit() { return lastSubStep; }

  private void computeUnits(IlvDataInterval range) {
    double len = range.getLength();
    if (stepUnit != null) {
      lastStep = stepUnit.doubleValue();
    } else if (len > 0) {
      double raw = len / 6;
      double p = Math.pow(10, Math.floor(Math.log10(raw)));
      double m = raw / p;
      lastStep = (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * p;
    } else {
      lastStep = 1;
    }
    if (subStepUnit != null) lastSubStep = subStepUnit.doubleValue();
    else lastSubStep = lastStep / 5;
  }

  private static IlvDoubleArray values(IlvDataInterval range, double unit) {
    IlvDoubleArray a = new IlvDoubleArray();
    if (range.isEmpty() || !(unit > 0) || Double.isInfinite(range.getLength())) return a;
    double v = Math.ceil(range.getMin() / unit) * unit;
    for (int i = 0; v <= range.getMax() && i < MAX_STEPS; i++, v += unit) a.add(v);
    return a;
  }

  public IlvDoubleArray computeSteps(IlvDataInterval range) {
    computeUnits(range);
    return values(range, lastStep);
  }

  public IlvDoubleArray computeSubSteps(IlvDataInterval range) {
    computeUnits(range);
    return values(range, lastSubStep);
  }
}

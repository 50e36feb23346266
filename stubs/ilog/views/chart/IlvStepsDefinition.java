// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import ilog.views.chart.util.IlvDoubleArray;

/** Where the major and minor ticks of a scale fall over a range. */
public abstract class IlvStepsDefinition {
  private IlvScale scale;

  public IlvScale getScale() { return scale; }

  void setScale(IlvScale scale) { this.scale = scale; }

  /** Major step values inside the range. */
  public abstract IlvDoubleArray computeSteps(IlvDataInterval range);

  /** Minor step values inside the range. */
  public abstract IlvDoubleArray computeSubSteps(IlvDataInterval range);

  /** Label text of a step value when the scale has no label format. */
  public String computeLabel(double value) {
    return IlvDefaultStepsDefinition.NUMBER_FORMAT.formatValue(value);
  }
}

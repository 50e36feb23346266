// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

/** A labelled value shown on a scale. */
public class IlvScaleAnnotation {
  private double value;
  private String text;
  private final IlvLabelRenderer labelRenderer = new IlvLabelRenderer();
  private IlvScale scale;

  public IlvScaleAnnotation(double value, String text) {
    this.value = value;
    this.text = text;
  }

  public double getValue() { return value; }

  public void setValue(double value) {
    this.value = value;
    if (scale != null) scale.repaint();
  }

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public IlvLabelRenderer getLabelRenderer() { return labelRenderer; }

  public IlvScale getScale() { return scale; }

  void setScale(IlvScale scale) { this.scale = scale; }

  /** The text shown: the own text, else the value formatted by the scale. */
  public String getLabel() {
    if (text != null) return text;
    return scale != null ? scale.computeLabel(value) : String.valueOf(value);
  }
}

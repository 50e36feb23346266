// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.action;

import ilog.views.chart.IlvChart;

import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/** A Swing action acting on a chart, enabled according to computeEnabled. */
public abstract class IlvChartAction extends AbstractAction {
  private IlvChart chart;

  protected IlvChartAction(String name, Icon icon, KeyStroke accelerator, String shortDescription, String longDescription) {
    super(name, icon);
    if (accelerator != null) putValue(ACCELERATOR_KEY, accelerator);
    if (shortDescription != null) putValue(SHORT_DESCRIPTION, shortDescription);
    if (longDescription != null) putValue(LONG_DESCRIPTION, longDescription);
  }

  public IlvChart getChart() { return chart; }

  public void setChart(IlvChart chart) {
    this.chart = chart;
    computeEnabled();
  }

  /** Sets the enabled state; by default enabled when attached to a chart. */
  protected void computeEnabled() {
    setEnabled(chart != null);
  }

  /** Loads the icon resource of the given class; a missing resource leaves the action without icon. */
  public void setIcon(Class<?> cls, String resource) {
    URL url = cls.getResource(resource);
    if (url != null) putValue(SMALL_ICON, new ImageIcon(url));
  }
}

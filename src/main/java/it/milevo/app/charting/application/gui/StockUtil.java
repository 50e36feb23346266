/*
 * Static chart helpers: icons loaded from resources next to this class, panels with fixed insets,
 * roll-over icon listeners, and an animated zoom that fits the y axis to the data in a new x range
 * using getYDataRange.
 */
package it.milevo.app.charting.application.gui;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Static helpers of the charts: icons and images loaded from this package, panels with fixed
 * insets, roll-over buttons, the y range of the data shown in an x range and the zoom to it.
 */
public class StockUtil {

  private static final Logger log = LoggingService.getDefaultLogger();

  /**
   * No instances can be made; all members are static.
   */
  private StockUtil() {
  }

  /**
   * The icon of the given image file of this package, null when there is no such file.
   */
  public static ImageIcon loadIcon(String name) {
    // A relative name resolves against this class's package and a name starting with / against the
    // classpath root; a null name is treated as missing.
    URL url = name != null ? StockUtil.class.getResource(name) : null;
    if (url == null) {
      // A missing icon is logged rather than thrown, so callers must accept null.
      log.logError(StockUtil.class, "Icon not found: " + name);
      return null;
    }
    return new ImageIcon(url);
  }

  /**
   * The image of the given file of this package, null when there is no such file.
   */
  public static Image loadImage(String name) {
    ImageIcon icon = loadIcon(name);
    return icon != null ? icon.getImage() : null;
  }

  /**
   * A panel whose insets are always the given ones.
   */
  public static JPanel createPanelWithInsets(final Insets insets) {
    return new JPanel() {
      public Insets getInsets() {
        // The same Insets object is returned on every call, overriding whatever a border would
        // give.
        return insets;
      }
    };
  }

  /**
   * A listener showing overIconName on the button while the mouse is over it and iconName
   * otherwise.
   */
  public static MouseListener createMouseOverButtonListener(final AbstractButton button, String iconName,
      String overIconName) {
    final ImageIcon icon = loadIcon(iconName);
    // Both icons are loaded once, when the listener is created.
    final ImageIcon overIcon = loadIcon(overIconName);
    return new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        // A disabled button keeps its icon when the mouse enters, but leaving always restores the
        // normal icon.
        if (button.isEnabled())
          button.setIcon(overIcon);
      }

      public void mouseExited(MouseEvent e) {
        button.setIcon(icon);
      }
    };
  }

  /**
   * The smallest and largest y value of the visible renderers of the y axis yAxisIndex whose x
   * lies in xRange; undefined values are skipped. Empty when no such value exists.
   */
  public static IlvDataInterval getYDataRange(IlvChart chart, int yAxisIndex, IlvDataInterval xRange) {
    // Starts empty and widens with each accepted y value.
    IlvDataInterval range = new IlvDataInterval();
    Iterator it = chart.getRenderers().iterator();
    while (it.hasNext()) {
      IlvChartRenderer renderer = (IlvChartRenderer) it.next();
      // Only visible renderers scaled on the requested y axis count.
      if (!renderer.isVisible() || renderer.getYAxisIndex() != yAxisIndex)
        continue;
      IlvDataSource source = renderer.getDataSource();
      for (int i = 0; i < source.getDataSetCount(); i++) {
        IlvDataSet ds = source.getDataSet(i);
        if (ds == null)
          continue;
        int count = ds.getDataCount();
        for (int j = 0; j < count; j++) {
          if (!xRange.isInside(ds.getXData(j)))
            continue;
          if (ds instanceof IlvAbstractDataSet && ((IlvAbstractDataSet) ds).isUndefined(j))
            continue;
          double y = ds.getYData(j);
          // Example: y values 5, NaN and 9 inside the x range give the interval 5 to 9.
          if (!Double.isNaN(y) && !Double.isInfinite(y))
            range.add(y);
        }
      }
    }
    return range;
  }

  /**
   * Shows xRange on the x axis and fits the y axis yAxisIndex to the data inside it, in
   * animationStep intermediate steps from the ranges shown now (none when animationStep is 0).
   * The y axis keeps its range when no data lies in xRange.
   */
  public static void performAnimatedZoom(IlvChart chart, int yAxisIndex, IlvDataInterval xRange,
      int animationStep) {
    // A null or empty target leaves the chart untouched.
    if (xRange == null || xRange.isEmpty())
      return;
    IlvDataInterval yRange = getYDataRange(chart, yAxisIndex, xRange);
    IlvAxis yAxis = chart.getYAxis(yAxisIndex);
    if (yRange.isEmpty())
      yRange = yAxis.getVisibleRange();
    IlvDataInterval xFrom = chart.getXAxis().getVisibleRange();
    IlvDataInterval yFrom = yAxis.getVisibleRange();
    for (int step = 1; step <= animationStep; step++) {
      // Example: animationStep 3 gives f = 0.25, 0.5 and 0.75, so x going from 0..100 to 40..60
      // passes through 10..90, 20..80 and 30..70 before the final zoom lands on 40..60.
      double f = (double) step / (animationStep + 1);
      IlvDataInterval x = new IlvDataInterval(xFrom.getMin() + (xRange.getMin() - xFrom.getMin()) * f,
          xFrom.getMax() + (xRange.getMax() - xFrom.getMax()) * f);
      IlvDataInterval y = new IlvDataInterval(yFrom.getMin() + (yRange.getMin() - yFrom.getMin()) * f,
          yFrom.getMax() + (yRange.getMax() - yFrom.getMax()) * f);
      chart.zoom(new IlvDataWindow(x, y), yAxisIndex);
      // Each frame is painted at once so the intermediate steps are seen; if this loop runs on the
      // event thread, a queued repaint could not run until it ends.
      chart.paintImmediately(chart.getVisibleRect());
    }
    // The last step uses the exact target, with a clone of xRange so the chart does not share the
    // caller's interval.
    chart.zoom(new IlvDataWindow((IlvDataInterval) xRange.clone(), yRange), yAxisIndex);
  }
}

// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

/** Scales the fonts of a component with its size; the stand-in scales none, so no component has one. */
public class IlvScalableFontManager {
  private static final Map<Component, IlvScalableFontManager> managers = new WeakHashMap<Component, IlvScalableFontManager>();
  private Component component;

  private IlvScalableFontManager(Component component) {
    this.component = component;
  }

  public static synchronized IlvScalableFontManager getFontManager(Component c) {
    return managers.get(c);
  }

  public Component getComponent() { return component; }

  /** Detaches the manager from its component. */
  public void dispose() {
    synchronized (IlvScalableFontManager.class) {
      if (component != null) managers.remove(component);
    }
    component = null;
  }
}

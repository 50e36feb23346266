// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart;

import java.awt.Color;

/** Colour helpers. */
public final class IlvColor {
  private IlvColor() {
  }

  /** The colour with its alpha set to the given fraction (0..1) of full opacity. */
  public static Color setAlpha(Color c, float alpha) {
    int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
  }

  /** A darker shade of the colour, keeping its alpha. */
  public static Color darker(Color c) {
    final double f = 0.7;
    return new Color((int) (c.getRed() * f), (int) (c.getGreen() * f), (int) (c.getBlue() * f), c.getAlpha());
  }
}

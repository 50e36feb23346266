package it.milevo.app.charting.application.configuration.editor;

import ilog.views.chart.beans.editor.IlvIntEnumEditor;

// Editor for the Y axis transformer (default or logarithmic scale).
public class YAxisTransformerEditor extends IlvIntEnumEditor {

  static public final int DEFAULT     = 0;
  static public final int LOGARITHMIC = 1;

  /**
   * These codes must stay equal to DEFAULT and LOGARITHMIC, which are in the same order.
   */
  static public int [] ENUM_INT_VALUES = { 0, 1 };
  static public String [] ENUM_STRING_VALUES = { "DEFAULT", "LOGARITHMIC" };
  static public String [] ENUM_TAGS = { "DEFAULT", "LOGARITHMIC" };
}

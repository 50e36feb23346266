/*
 * Offers pivot sizes 3, 5 and 7; each code's label is its own digits, paired by array index.
 */
package it.milevo.app.charting.application.configuration.editor;

import ilog.views.chart.beans.editor.IlvIntEnumEditor;

// Editor for the pivot size.
public class PivotEditor extends IlvIntEnumEditor {

  static public int [] ENUM_INT_VALUES = { 3, 5, 7 };
  static public String [] ENUM_STRING_VALUES = { "3", "5", "7" };
  static public String [] ENUM_TAGS = { "3", "5", "7" };
}

/*
 * Maps codes 1, 2 and 3 to the labels Simple, Exponential and Weighted through parallel arrays.
 */
package it.milevo.app.charting.application.configuration.editor;

import ilog.views.chart.beans.editor.IlvIntEnumEditor;

// Editor for the moving average computation type.
public class MovingAverageEditor extends IlvIntEnumEditor {

  /**
   * Code 2 pairs with "Exponential" because both sit at index 1.
   */
  static public int [] ENUM_INT_VALUES = { 1, 2, 3 };
  static public String [] ENUM_STRING_VALUES = { "Simple", "Exponential", "Weighted" };
  static public String [] ENUM_TAGS = { "Simple", "Exponential", "Weighted" };

}

package it.milevo.app.charting.application.configuration.editor;

import ilog.views.chart.beans.editor.IlvIntEnumEditor;

// Editor for the moving average computation type, without the weighted variant.
public class MovingAverageEditorSimple extends IlvIntEnumEditor {

  /**
   * Uses the same codes 1 and 2 as MovingAverageEditor; code 3 is left out.
   */
  static public int [] ENUM_INT_VALUES =
  {
    1,
    2,
  };

  static public String [] ENUM_STRING_VALUES = {
    "Simple",
    "Exponential",
  };

  static public String [] ENUM_TAGS =
  {
    "Simple",
    "Exponential",
  };
}

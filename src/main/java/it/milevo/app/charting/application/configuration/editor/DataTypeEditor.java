/*
 * Supplies the choices for a moving average's price field as three parallel arrays, with each code
 * and label taken from MovingAverageIndicator constants.
 */
package it.milevo.app.charting.application.configuration.editor;

import ilog.views.chart.beans.editor.IlvIntEnumEditor;

import it.milevo.app.charting.application.guiframed.indicator.MovingAverageIndicator;

// Editor for the data type of the MovingAverageIndicator beans.
public class DataTypeEditor extends IlvIntEnumEditor {

  /**
   * Entry i here, in ENUM_STRING_VALUES and in ENUM_TAGS describes the same choice, so reordering
   * one array alone pairs codes with the wrong labels.
   */
  static public int [] ENUM_INT_VALUES =
  {
    MovingAverageIndicator.CLOSE_DATA_TYPE,
    MovingAverageIndicator.HIGH_DATA_TYPE,
    MovingAverageIndicator.LOW_DATA_TYPE,
    MovingAverageIndicator.OPEN_DATA_TYPE,
  };

  static public String [] ENUM_STRING_VALUES =
  {
    MovingAverageIndicator.CLOSE_DATA_TYPE_STR,
    MovingAverageIndicator.HIGH_DATA_TYPE_STR,
    MovingAverageIndicator.LOW_DATA_TYPE_STR,
    MovingAverageIndicator.OPEN_DATA_TYPE_STR,
  };

  /**
   * Holds the same labels as ENUM_STRING_VALUES, in the same order.
   */
  static public String [] ENUM_TAGS =
  {
    MovingAverageIndicator.CLOSE_DATA_TYPE_STR,
    MovingAverageIndicator.HIGH_DATA_TYPE_STR,
    MovingAverageIndicator.LOW_DATA_TYPE_STR,
    MovingAverageIndicator.OPEN_DATA_TYPE_STR
  };

}

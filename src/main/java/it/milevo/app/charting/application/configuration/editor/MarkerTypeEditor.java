/*
 * Lists the six marker shapes offered for a candlestick analysis indicator as three parallel
 * arrays, with codes and labels taken from CandlestickAnalysisIndicator constants.
 */
package it.milevo.app.charting.application.configuration.editor;

import ilog.views.chart.beans.editor.IlvIntEnumEditor;

import it.milevo.app.charting.application.guiframed.indicator.CandlestickAnalysisIndicator;

// Editor for the marker type of the CandlestickAnalysisIndicator beans.
public class MarkerTypeEditor extends IlvIntEnumEditor {

  /**
   * Entry i here matches entry i in ENUM_STRING_VALUES and ENUM_TAGS; e.g. index 0 pairs
   * CIRCLE_MARKER_TYPE with CIRCLE_MARKER_TYPE_STR. All three arrays must keep the same length and
   * order, or a label maps to the wrong marker code.
   */
  static public int [] ENUM_INT_VALUES =
  {
    CandlestickAnalysisIndicator.CIRCLE_MARKER_TYPE,
    CandlestickAnalysisIndicator.CROSS_MARKER_TYPE,
    CandlestickAnalysisIndicator.DIAMOND_MARKER_TYPE,
    CandlestickAnalysisIndicator.TRIANGLE_MARKER_TYPE,
    CandlestickAnalysisIndicator.SQUARE_MARKER_TYPE,
    CandlestickAnalysisIndicator.PLUS_MARKER_TYPE,
  };

  static public String [] ENUM_STRING_VALUES =
  {
    CandlestickAnalysisIndicator.CIRCLE_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.CROSS_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.DIAMOND_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.TRIANGLE_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.SQUARE_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.PLUS_MARKER_TYPE_STR,
  };

  /**
   * Holds the same labels as ENUM_STRING_VALUES, in the same order.
   */
  static public String [] ENUM_TAGS =
  {
    CandlestickAnalysisIndicator.CIRCLE_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.CROSS_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.DIAMOND_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.TRIANGLE_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.SQUARE_MARKER_TYPE_STR,
    CandlestickAnalysisIndicator.PLUS_MARKER_TYPE_STR,
  };
}

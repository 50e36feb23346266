package it.milevo.app.charting.util;

/**
 * The Class ChartingExceptionsConstants.
 */
public class ChartingExceptionsConstants
{

    // Code starts from 333100 up

    /** The Constant COD_TRANSLATION_FAIL. */
    final static public int COD_TRANSLATION_FAIL = 333100;

    /** The Constant COD_TAH_FAIL. */
    final static public int COD_TAH_FAIL = 333101;

    /** The Constant COD_CHART_BACKEND_TOOBUSY. */
    final static public int COD_CHART_BACKEND_TOOBUSY = 333102;

    /** The Constant COD_DATABACKEND_FAIL. */
    final static public int COD_DATABACKEND_FAIL = 333103;

    /** The Constant COD_REUTERS_TCL_SCRIPT_UNAVAILABLE. */
    final static public int COD_REUTERS_TCL_SCRIPT_UNAVAILABLE = 333104;

    /** The Constant COD_REUTERS_ERROR_PROCESSING_TCL_SCRIPT. */
    final static public int COD_REUTERS_ERROR_PROCESSING_TCL_SCRIPT = 333105;

}

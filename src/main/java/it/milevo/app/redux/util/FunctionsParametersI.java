/*
 * Supplies shared presentation resources: data formats looked up by name, the resource bundle,
 * images by id, decimal formats for fixed and minimum digit counts, date and time formats, and
 * general number and integer formats.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.data.DataFormatI;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public interface FunctionsParametersI {
  /**
   * Returns the format registered under the given name.
   */
  public DataFormatI getDataFormat(String name);
  public ResourceBundle getResourseBundle();
  public ImageIcon getImage(String id);
  public DecimalFormat getDecimal5digitFormat();
  public DecimalFormat getDecimal4digitFormat();
  public DecimalFormat getDecimal3digitFormat();
  public DecimalFormat getDecimal2digitFormat();
  public DecimalFormat getDecimal1MinDigitFormat();
  public DecimalFormat getDecimal2MinDigitFormat();
  public DecimalFormat getDecimal3MinDigitFormat();
  public DecimalFormat getDecimal4MinDigitFormat();
  public DecimalFormat getDecimal5MinDigitFormat();
  public DateFormat getDateFormat();
  public DateFormat getLongTimeFormat();
  public DateFormat getShortTimeFormat();
  public DateFormat getMonthTimeFormat();
  
  public NumberFormat getNumberFormat();
  public NumberFormat getIntegerFormat();

}

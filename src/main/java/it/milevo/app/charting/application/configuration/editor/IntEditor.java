/*
 * Integer property editor; text that does not parse throws NumberFormatException, a subclass of
 * IllegalArgumentException.
 */
package it.milevo.app.charting.application.configuration.editor;

public class IntEditor extends NumberEditor {

  public IntEditor() {
    super();
  }

   public void setAsText (String text) throws IllegalArgumentException {
    setValue (Integer.valueOf (text));
   }
}

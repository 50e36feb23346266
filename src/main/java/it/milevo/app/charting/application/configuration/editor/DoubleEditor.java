/*
 * Double property editor that parses text with Double.valueOf and keeps NumberEditor's plain Java
 * source form.
 */
package it.milevo.app.charting.application.configuration.editor;

public class DoubleEditor extends NumberEditor {

  public DoubleEditor() {
    super();
  }

   public void setAsText (String text) throws IllegalArgumentException {
    setValue (Double.valueOf (text));
   }
}

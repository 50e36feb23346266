/*
 * Float property editor whose Java source appends F, so 1.5 becomes "1.5F", a float literal.
 */
package it.milevo.app.charting.application.configuration.editor;

public class FloatEditor extends NumberEditor {

  public FloatEditor() {
    super();
  }

  public String getJavaInitializationString () {
    return "" + getValue () + "F";
  }

   public void setAsText (String text) throws IllegalArgumentException {
    setValue (Float.valueOf (text));
   }
}

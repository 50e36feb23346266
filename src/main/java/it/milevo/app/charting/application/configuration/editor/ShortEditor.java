/*
 * Short property editor whose Java source wraps the value in a short cast, e.g. "((short)12)",
 * since Java has no short literal.
 */
package it.milevo.app.charting.application.configuration.editor;

public class ShortEditor extends NumberEditor {

  public ShortEditor() {
    super();
  }

   public String getJavaInitializationString () {
     return "((short)" + getValue () + ")";
  }

   public void setAsText (String text) throws IllegalArgumentException {
    setValue (Short.valueOf (text));
   }

}

/*
 * Byte property editor whose Java source wraps the value in a byte cast, e.g. 5 becomes
 * "((byte)5)".
 */
package it.milevo.app.charting.application.configuration.editor;

public class ByteEditor extends NumberEditor {

  public ByteEditor() {
    super();
  }
  
  public String getJavaInitializationString () {
    return "((byte)" + getValue () + ")";
  }

   public void setAsText (String text) throws IllegalArgumentException {
    setValue (Byte.valueOf (text));
   }
}

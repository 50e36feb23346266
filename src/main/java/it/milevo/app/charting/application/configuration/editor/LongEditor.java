/*
 * Long property editor whose Java source appends L, e.g. "42L", so values beyond int range
 * compile.
 */
package it.milevo.app.charting.application.configuration.editor;

public class LongEditor extends NumberEditor {

  public LongEditor() {
    super();
  }

  public String getJavaInitializationString () {
    return "" + getValue () + "L";
  }

  public void setAsText (String text) throws IllegalArgumentException {
    setValue (Long.valueOf (text));
  }

}

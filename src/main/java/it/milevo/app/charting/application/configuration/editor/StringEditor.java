/*
 * String property editor: text is stored unchanged, and Java source wraps the value in double
 * quotes, so abc becomes "abc".
 */
package it.milevo.app.charting.application.configuration.editor;

import java.beans.PropertyEditorSupport;

public class StringEditor extends PropertyEditorSupport {

  public StringEditor() {
    super();
   }

  public String getJavaInitializationString () {
    return "\"" + getValue () + "\"";
  }

  public void setAsText(String text) {
     setValue (text);
  }

}

/*
 * Edits a Boolean property: it shows the value as "True" or "False", writes Java source as
 * lowercase literals and reads text without regard to case.
 */
package it.milevo.app.charting.application.configuration.editor;

import java.beans.PropertyEditorSupport;

public class BoolEditor extends PropertyEditorSupport {

  public BoolEditor() {
    super();
  }

  public String getJavaInitializationString () {
    // Assumes the value is a non-null Boolean; anything else makes the cast or the unboxing throw.
    if (((Boolean) getValue ()).booleanValue ())
      return "true";
    else
      return "false";
  }

  public String getAsText () {
    if (((Boolean) getValue ()).booleanValue ())
      return "True";
    else
      return "False";
  }

  public void setAsText (String text) throws IllegalArgumentException {
    // Case is ignored, so "TRUE" sets Boolean.TRUE, while other text such as "yes" throws, with
    // that text as the message.
    if (text.toLowerCase ().equals ("true"))
      setValue (Boolean.TRUE);
    else
    if (text.toLowerCase ().equals ("false"))
      setValue (Boolean.FALSE);
    else
      throw new IllegalArgumentException (text);
  }

  public String [] getTags () {
    String [] tags = { "True", "False" };
    return tags;
  }

}

/*
 * Base for the numeric editors: Java source defaults to the value's string form, and subclasses
 * add casts or suffixes.
 */
package it.milevo.app.charting.application.configuration.editor;

import java.beans.PropertyEditorSupport;

public abstract class NumberEditor extends PropertyEditorSupport {

  protected NumberEditor() {
    super();
  }

  public String getJavaInitializationString () {
    return "" + getValue ();
  }

}

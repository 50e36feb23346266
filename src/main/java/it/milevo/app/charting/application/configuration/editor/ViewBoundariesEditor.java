/*
 * Property editor that gives its value no text form at all.
 */
package it.milevo.app.charting.application.configuration.editor;

import java.beans.PropertyEditorSupport;

/**
 * Editor of the chart's view time (ViewBoundaries): the value has no text form, so the property
 * table edits it in the bean's own customizer (ViewBoundariesCustomizer).
 */
public class ViewBoundariesEditor extends PropertyEditorSupport {

  public String getAsText() {
    // Null is the JavaBeans signal that the value cannot be expressed as text.
    return null;
  }
}

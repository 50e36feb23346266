/*
 * Describes five editable properties of HorizontalLine to bean tools, with display names, numeric
 * short descriptions in array order and an error message for line width. Each descriptor binds to
 * the get and set methods of the same name on HorizontalLine.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class HorizontalLineBeanInfo extends SimpleBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Binds to getValue and setValue(double); the getter rounds to four decimals, so 1.234567
      // reads back as 1.2346.
      PropertyDescriptor value = new PropertyDescriptor("value", HorizontalLine.class); //$NON-NLS-1$
      value.setDisplayName("Value");
      value.setShortDescription("1"); //$NON-NLS-1$

      PropertyDescriptor showLabel = new PropertyDescriptor("showLabel", HorizontalLine.class); //$NON-NLS-1$
      showLabel.setDisplayName("Show values");
      showLabel.setShortDescription("2"); //$NON-NLS-1$

      PropertyDescriptor color = new PropertyDescriptor("color", HorizontalLine.class); //$NON-NLS-1$
      color.setDisplayName("Color");
      color.setShortDescription("3"); //$NON-NLS-1$

      PropertyDescriptor hatching = new PropertyDescriptor("hatching", HorizontalLine.class); //$NON-NLS-1$
      hatching.setDisplayName("Cross-hatch");
      hatching.setShortDescription("4"); //$NON-NLS-1$

      PropertyDescriptor lineWidth = new PropertyDescriptor("lineWidth", HorizontalLine.class); //$NON-NLS-1$
      lineWidth.setDisplayName("Line thickness");
      lineWidth.setShortDescription("5"); //$NON-NLS-1$
      // The message matches setLineWidth, which throws IllegalArgumentException for any width
      // outside 1 to 4, such as 0 or 5.
      lineWidth.setValue("ERROR_PROPERTIES", new ErrorProperties( //$NON-NLS-1$
          "Lo spessore della linea deve essere compreso tra 1 e 4"));

      return new PropertyDescriptor[] { value, showLabel, color, hatching, lineWidth };
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      // A null result makes the Introspector fall back to plain reflection, dropping these names
      // and the error message.
      return null;
    }
  }
}

/*
 * Describes five editable properties of GannFanLines to bean tools: each gets a display name and a
 * numeric short description, and line width also gets an error message. The array is rebuilt on
 * every call and keeps the order shown.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class GannFanLinesBeanInfo extends SimpleBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The constructor finds the accessors by introspection on GannFanLines, so a renamed getter
      // or setter throws and sends the whole method to the catch.
      PropertyDescriptor startValue = new PropertyDescriptor("startValue", GannFanLines.class); //$NON-NLS-1$
      startValue.setDisplayName("Initial value");
      startValue.setShortDescription("1"); //$NON-NLS-1$

      PropertyDescriptor endValue = new PropertyDescriptor("endValue", GannFanLines.class); //$NON-NLS-1$
      endValue.setDisplayName("Final value");
      endValue.setShortDescription("2"); //$NON-NLS-1$

      PropertyDescriptor color = new PropertyDescriptor("color", GannFanLines.class); //$NON-NLS-1$
      color.setDisplayName("Color");
      color.setShortDescription("3"); //$NON-NLS-1$

      PropertyDescriptor hatching = new PropertyDescriptor("hatching", GannFanLines.class); //$NON-NLS-1$
      hatching.setDisplayName("Cross-hatch");
      hatching.setShortDescription("4"); //$NON-NLS-1$

      PropertyDescriptor lineWidth = new PropertyDescriptor("lineWidth", GannFanLines.class); //$NON-NLS-1$
      lineWidth.setDisplayName("Line thickness");
      lineWidth.setShortDescription("5"); //$NON-NLS-1$
      // Stores, under the key ERROR_PROPERTIES, an Italian message saying the thickness must lie
      // between 1 and 4.
      lineWidth.setValue("ERROR_PROPERTIES", new ErrorProperties( //$NON-NLS-1$
          "Lo spessore della linea deve essere compreso tra 1 e 4"));

      return new PropertyDescriptor[] { startValue, endValue, color, hatching, lineWidth };
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      // A null result makes the Introspector fall back to plain reflection, so every display name
      // set above is lost.
      return null;
    }
  }
}

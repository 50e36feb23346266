/*
 * Describes the five RectangleLine properties that a bean editor may change: start value, end
 * value, colour, hatching and line width. Each one has a display name and a short description set
 * to the digits 1 to 5. The width property also carries an ErrorProperties entry.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class RectangleLineBeanInfo extends SimpleBeanInfo
{
  /**
   * Overrides getPropertyDescriptors to define your own set of property
   * descriptors.
   * returns an array of PropertyDescriptors describing the editable
   * properties supported by this bean.<BR>
   */
  @Override
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try {
      PropertyDescriptor propertyDescriptor =
        new PropertyDescriptor("startValue", RectangleLine.class);
      propertyDescriptor.setDisplayName("Initial value");
      propertyDescriptor.setShortDescription("1");
      PropertyDescriptor propertyDescriptor1 =
        new PropertyDescriptor("endValue", RectangleLine.class);
      propertyDescriptor1.setDisplayName("Final value");
      propertyDescriptor1.setShortDescription("2");
      PropertyDescriptor propertyDescriptor2 =
        new PropertyDescriptor("color", RectangleLine.class);
      propertyDescriptor2.setDisplayName("Color");
      propertyDescriptor2.setShortDescription("3");
      PropertyDescriptor propertyDescriptor3 =
        new PropertyDescriptor("hatching", RectangleLine.class);
      propertyDescriptor3.setDisplayName("Cross-hatch");
      propertyDescriptor3.setShortDescription("4");
      PropertyDescriptor propertyDescriptor4 =
        new PropertyDescriptor("lineWidth", RectangleLine.class);
      propertyDescriptor4.setDisplayName("Line thickness");
      propertyDescriptor4.setShortDescription("5");
      // The attached message states the same 1 to 4 range that setLineWidth enforces.
      propertyDescriptor4.setValue("ERROR_PROPERTIES",new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));
      
      return new PropertyDescriptor[] {propertyDescriptor, propertyDescriptor1, propertyDescriptor2, propertyDescriptor3, propertyDescriptor4};
    }
    catch (IntrospectionException e) {
      e.printStackTrace();
      // Returning null makes the Introspector fall back to reflection for this bean's properties.
      return null;
    }
  }
}

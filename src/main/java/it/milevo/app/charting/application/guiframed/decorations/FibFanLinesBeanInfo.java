/*
 * Describes five FibFanLines bean properties for a property editor: startValue, endValue, color,
 * hatching and lineWidth. Each gets a display name and a short description numbered 1 to 5 in that
 * order.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FibFanLinesBeanInfo extends SimpleBeanInfo
{

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
          // Each descriptor finds its getter and setter by name, so every property needs both on
          // FibFanLines or its superclass; a missing one raises IntrospectionException.
          PropertyDescriptor propertyDescriptor = new PropertyDescriptor("startValue",FibFanLines.class);
          propertyDescriptor.setDisplayName("Initial value");
          propertyDescriptor.setShortDescription("1");

          PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor("endValue",FibFanLines.class);
          propertyDescriptor1.setDisplayName("Final value");
          propertyDescriptor1.setShortDescription("2");

          PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("color",FibFanLines.class);
          propertyDescriptor2.setDisplayName("Color");
          propertyDescriptor2.setShortDescription("3");

          PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("hatching",FibFanLines.class);
          propertyDescriptor3.setDisplayName("Cross-hatch");
          propertyDescriptor3.setShortDescription("4");

          PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor("lineWidth",FibFanLines.class);
          propertyDescriptor4.setDisplayName("Line thickness");
          propertyDescriptor4.setShortDescription("5");
          // Only lineWidth carries an ErrorProperties value under the ERROR_PROPERTIES key; its
          // text states the 1 to 4 range that setLineWidth enforces.
          propertyDescriptor4.setValue("ERROR_PROPERTIES",new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));

          return new PropertyDescriptor[] { propertyDescriptor,propertyDescriptor1,propertyDescriptor2,
                    propertyDescriptor3,propertyDescriptor4};
        }
        catch(IntrospectionException e)
        {
          // On failure the trace is printed and null is returned, which tells
          // java.beans.Introspector to fall back to reflection.
          e.printStackTrace();
        }
        return null;
    }
}

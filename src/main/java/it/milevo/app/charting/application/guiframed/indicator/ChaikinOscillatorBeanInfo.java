/*
 * Describes ChaikinOscillator to bean introspection with three editable properties: the line
 * colour and the two EMA periods. When isStampaDebug is true it also adds the stampa and copia
 * properties, which trigger the print and copy exports. Each descriptor is resolved through the
 * is, get and set methods named after its property.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * A bean info customization for the ChaikinOscillator indicator.
 */
public class ChaikinOscillatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Binds to getPaintLineColor and setPaintLineColor.
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor("paintLineColor", ChaikinOscillator.class);
            propertyDescriptor.setDisplayName("Chaikin color");
            propertyDescriptor.setShortDescription("1");
            PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor("ema1Period", ChaikinOscillator.class);
            propertyDescriptor1.setDisplayName("EMA1 period");
            propertyDescriptor1.setShortDescription("2");
            PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("ema2Period", ChaikinOscillator.class);
            propertyDescriptor2.setDisplayName("EMA2 period");
            propertyDescriptor2.setShortDescription("3");

            // The export actions appear only when the debug flag from the base class is on.
            if (isStampaDebug()) {

                // Binds to isStampa and setStampa; setting the value to true prints the data.
                PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("stampa", ChaikinOscillator.class);
                propertyDescriptor3.setDisplayName("Print Data");

                PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor("copia", ChaikinOscillator.class);
                propertyDescriptor4.setDisplayName("Copy Data");
                return new PropertyDescriptor[] { propertyDescriptor, propertyDescriptor1, propertyDescriptor2,
                    propertyDescriptor3, propertyDescriptor4 };
            } else
                return new PropertyDescriptor[] { propertyDescriptor, propertyDescriptor1, propertyDescriptor2 };

        } catch (IntrospectionException ex) {
            // If introspection fails, the trace is printed and null is returned in place of the
            // descriptors.
            ex.printStackTrace();
            return null;
        }
    }
}

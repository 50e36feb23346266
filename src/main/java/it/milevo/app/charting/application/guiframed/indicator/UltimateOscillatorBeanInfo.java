/*
 * Describes UltimateOscillator's editable properties to java.beans introspection: the three
 * periods and the line color, plus the print and copy triggers when isStampaDebug is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class UltimateOscillatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The name-and-class constructor looks for getPeriod1 and setPeriod1 on
            // UltimateOscillator (isX for booleans such as stampa), so renaming an accessor throws
            // IntrospectionException.
            PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor("period1", UltimateOscillator.class);
            propertyDescriptor1.setDisplayName("Period1");//TODO localize everything
            propertyDescriptor1.setShortDescription("2");

            PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("period2", UltimateOscillator.class);
            propertyDescriptor2.setDisplayName("Period2");//TODO localize everything
            propertyDescriptor2.setShortDescription("3");

            PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("period3", UltimateOscillator.class);
            propertyDescriptor3.setDisplayName("Period3");//TODO localize everything
            propertyDescriptor3.setShortDescription("4");

            PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor("paintLineColor", UltimateOscillator.class);
            propertyDescriptor4.setDisplayName("Color");
            propertyDescriptor4.setShortDescription("1");

            // In debug mode the two trigger properties extend the array from four entries to six.
            if (isStampaDebug()) {
                PropertyDescriptor propertyDescriptor5 = new PropertyDescriptor("stampa", UltimateOscillator.class);
                propertyDescriptor5.setDisplayName("Print Data");//TODO localize everything
                PropertyDescriptor propertyDescriptor6 = new PropertyDescriptor("copia", UltimateOscillator.class);
                propertyDescriptor6.setDisplayName("Copy Data");//TODO localize everything

                return new PropertyDescriptor[]{propertyDescriptor1, propertyDescriptor2, propertyDescriptor3, propertyDescriptor4, propertyDescriptor5, propertyDescriptor6};
            }

            return new PropertyDescriptor[]{propertyDescriptor1, propertyDescriptor2, propertyDescriptor3, propertyDescriptor4};

        } catch (IntrospectionException e) {
            // If introspection fails, the caller receives null rather than an array.
            e.printStackTrace();  
            return null;
        }
    }



}

/*
 * Declares the bean properties editable on AvarageTrueRangeIndicator: period, line color, and
 * moving average, which uses MovingAverageEditor. When isStampaDebug is true, the boolean stampa
 * and copia properties are added; setting them true triggers a file export or a clipboard copy.
 * Each property name must match getter/setter pairs on the indicator, such as getPeriod/setPeriod
 * or isStampa/setStampa. Otherwise introspection fails and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class AvarageTrueRangeIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor("period", AvarageTrueRangeIndicator.class);
            propertyDescriptor.setDisplayName("Period");
            propertyDescriptor.setShortDescription("3");

            PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor("paintLineColor", AvarageTrueRangeIndicator.class);
            propertyDescriptor1.setDisplayName("Momentum color");
            propertyDescriptor1.setShortDescription("1");

            // The editor class lets the SMA/EMA/WMA code be chosen rather than typed.
            PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("movingAverage", AvarageTrueRangeIndicator.class);
            propertyDescriptor2.setDisplayName("Moving average");
            propertyDescriptor2.setShortDescription("2");
            propertyDescriptor2.setPropertyEditorClass(MovingAverageEditor.class);

            // Without the debug flag, only the first three descriptors are returned.
            if (isStampaDebug()) {
                PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("stampa", AvarageTrueRangeIndicator.class);
                propertyDescriptor3.setDisplayName("Print Data");
                propertyDescriptor3.setShortDescription("5");

                PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor("copia", AvarageTrueRangeIndicator.class);
                propertyDescriptor4.setDisplayName("Copy Data");
                propertyDescriptor4.setShortDescription("4");
                return new PropertyDescriptor[]{propertyDescriptor, propertyDescriptor1, propertyDescriptor2, propertyDescriptor3, propertyDescriptor4};
            }
            return new PropertyDescriptor[]{propertyDescriptor, propertyDescriptor1, propertyDescriptor2};
        } catch (IntrospectionException ie) {
            ie.printStackTrace();
            // Introspection failures are printed and return null instead of an array.
            return null;
        }
    }

}

/*
 * Describes the bean properties of AroonUpDownIndicator that a property editor can show: the
 * period, both line colours, the band colour and the two band limits. When isStampaDebug is true,
 * it adds two more properties, "stampa" and "copia", whose setters export the series data to a
 * file or to the clipboard. Each descriptor gets a display name and a digit string as its short
 * description.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Bean info exposing the editable properties of AroonUpDownIndicator.
 */
public class AroonUpDownIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The property name is resolved through bean naming to getPeriod/setPeriod, and an
            // IntrospectionException is thrown if either is missing.
            PropertyDescriptor periodDescriptor = new PropertyDescriptor("period", AroonUpDownIndicator.class);
            periodDescriptor.setDisplayName("Period");
            periodDescriptor.setShortDescription("6");
            PropertyDescriptor colordescriptor = new PropertyDescriptor("colorDown",
                                                                        AroonUpDownIndicator.class);
            colordescriptor.setDisplayName("Color Down");
            colordescriptor.setShortDescription("1");

            PropertyDescriptor coloruppescriptor = new PropertyDescriptor("colorUp",
                                                                          AroonUpDownIndicator.class);
            coloruppescriptor.setDisplayName("Color Up");
            coloruppescriptor.setShortDescription("2");
            PropertyDescriptor intervalPatternDescriptor = new PropertyDescriptor("intervalColor",
                AroonUpDownIndicator.class);
            intervalPatternDescriptor.setDisplayName("Interval Color");
            intervalPatternDescriptor.setShortDescription("3");
            PropertyDescriptor iperSellDescriptor = new PropertyDescriptor("iperSellValue",
                                                                           AroonUpDownIndicator.class);
            iperSellDescriptor.setDisplayName("Iper sell");
            iperSellDescriptor.setShortDescription("4");
            PropertyDescriptor iperBuyDescriptor = new PropertyDescriptor("iperBuyValue",
                                                                          AroonUpDownIndicator.class);
            iperBuyDescriptor.setDisplayName("Iper buy");
            iperBuyDescriptor.setShortDescription("5");
            PropertyDescriptor iperColorDescriptor = new PropertyDescriptor("intervalColor",
                                                                            AroonUpDownIndicator.class);
            iperColorDescriptor.setDisplayName("Iper color ");
            iperColorDescriptor.setShortDescription("2");
            // The export properties are added only in debug-print mode; the boolean getters
            // isStampa and isCopia serve as their read methods.
            if (isStampaDebug()) {

                PropertyDescriptor descriptor = new PropertyDescriptor("stampa", AroonUpDownIndicator.class);
                descriptor.setDisplayName("Print Data");

                PropertyDescriptor descriptor1 = new PropertyDescriptor("copia", AroonUpDownIndicator.class);
                descriptor1.setDisplayName("Copy Data");

                // The array order sets the order of the descriptors; the debug branch is the
                // normal list with the two export entries added at the end.
                return new PropertyDescriptor[] {
                        periodDescriptor, colordescriptor, iperSellDescriptor, iperBuyDescriptor,
                        iperColorDescriptor, coloruppescriptor, intervalPatternDescriptor, descriptor, descriptor1};

            } else {
                return new PropertyDescriptor[] { periodDescriptor, colordescriptor, iperSellDescriptor,
                                                  iperBuyDescriptor, iperColorDescriptor, coloruppescriptor,
                                                  intervalPatternDescriptor};
            }
        } catch (IntrospectionException e) {
            e.printStackTrace();
            // Returning null from getPropertyDescriptors tells the bean Introspector to find the
            // properties by automatic analysis instead.
            return null;
        }
    }
}

/*
 * Lists the indicator's editable bean properties: period, line color and multiplier, plus the
 * print and copy triggers when isStampaDebug() is true. Returns null if any descriptor cannot be
 * built.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class StandardDeviationIndicatorBeanInfo
    extends BaseTechnicalIndicatorBeanInfo
{
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor propertyDescriptor;
        PropertyDescriptor propertyDescriptor1;
        PropertyDescriptor propertyDescriptor2;
        PropertyDescriptor propertyDescriptor3;
        PropertyDescriptor propertyDescriptor4;
        try
        {
            // Each descriptor finds the getter and setter pair on StandardDeviationIndicator by
            // property name, so "period" maps to getPeriod/setPeriod and a boolean such as
            // "stampa" maps to isStampa/setStampa. A missing pair throws IntrospectionException.
            propertyDescriptor = new PropertyDescriptor("period", StandardDeviationIndicator.class);
            propertyDescriptor.setDisplayName("Period");
            propertyDescriptor.setShortDescription("2");
            
            propertyDescriptor1 = new PropertyDescriptor("paintLineColor",
                    StandardDeviationIndicator.class);
            propertyDescriptor1.setDisplayName("Color");
            propertyDescriptor1.setShortDescription("1");
            
            propertyDescriptor4 = new PropertyDescriptor("moltiplicatore", 
                    StandardDeviationIndicator.class);
            propertyDescriptor4.setDisplayName("n");
            propertyDescriptor4.setShortDescription("3");
            
            if(isStampaDebug())
            {
                propertyDescriptor2 = new PropertyDescriptor("stampa",
                        StandardDeviationIndicator.class);
                propertyDescriptor2.setDisplayName("Print Data");
    
                propertyDescriptor3 = new PropertyDescriptor("copia",
                        StandardDeviationIndicator.class);
                propertyDescriptor3.setDisplayName("Copy Data");
                // In debug mode the order is period, color, print, copy, multiplier; otherwise,
                // period, color, multiplier.
                return new PropertyDescriptor[] { propertyDescriptor, propertyDescriptor1,
                    propertyDescriptor2, propertyDescriptor3, propertyDescriptor4 };
            }
            else
                return new PropertyDescriptor[] { propertyDescriptor, propertyDescriptor1, propertyDescriptor4 };
        }
        catch (IntrospectionException e)
        {
            e.printStackTrace();
        }
        // Reached only after an IntrospectionException.
        return null;
        
    }
}

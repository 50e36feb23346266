/*
 * Supplies the JavaBeans descriptors for AccumulationDistibutionIndicator: a color property shown
 * as "ADL color", plus the stampa and copia trigger properties when the inherited debug check is
 * on.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class AccumulationDistibutionIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
	
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            
            // Resolves to getColor and setColor on the indicator; a missing accessor throws
            // IntrospectionException.
            PropertyDescriptor color = new PropertyDescriptor("color",
           		 it.milevo.app.charting.application.guiframed.indicator.AccumulationDistibutionIndicator.class);
            color.setDisplayName("ADL color");
            
            if( isStampaDebug() )
            {
	            PropertyDescriptor stampa = new PropertyDescriptor("stampa",
	            		it.milevo.app.charting.application.guiframed.indicator.AccumulationDistibutionIndicator.class);
	            stampa.setDisplayName("Print Data");
	            
	            PropertyDescriptor copia = new PropertyDescriptor("copia",
	            		it.milevo.app.charting.application.guiframed.indicator.AccumulationDistibutionIndicator.class);
	            copia.setDisplayName("Copy Data");
	            
    			return new PropertyDescriptor[]{ color , stampa , copia };
            }
    		else
    			return new PropertyDescriptor[]{ color };
        } 
        catch (IntrospectionException ex) { 
            // On that exception the stack trace is printed and null is returned instead of any
            // descriptors.
            ex.printStackTrace(); 
            return null; 
        } 
    }
}

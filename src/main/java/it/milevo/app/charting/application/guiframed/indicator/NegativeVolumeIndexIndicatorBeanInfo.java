/*
 * Lists the bean properties editable on a negative volume index indicator: its color always, plus
 * "stampa" and "copia" when the inherited isStampaDebug returns true, with copy placed after
 * print.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class NegativeVolumeIndexIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor[] descriptors = null;
        try
        {
        	// The "color" property needs matching accessors on NegativeVolumeIndexIndicator or its
        	// superclasses, otherwise IntrospectionException ends the method here.
        	PropertyDescriptor pd0 = new PropertyDescriptor ("color", NegativeVolumeIndexIndicator.class);
            pd0.setDisplayName("NVI color");
            pd0.setShortDescription("1");
            if (isStampaDebug())
            {
	        	PropertyDescriptor pdStampa = new PropertyDescriptor ("stampa", NegativeVolumeIndexIndicator.class);
	            pdStampa.setDisplayName("Print Data");
	            pdStampa.setShortDescription("3");
	            
	            PropertyDescriptor pdCopia = new PropertyDescriptor ("copia", NegativeVolumeIndexIndicator.class);
	            pdCopia.setDisplayName("Copy Data");
	            pdCopia.setShortDescription("2");
	            
	            descriptors = new PropertyDescriptor[]{
	            		pd0,
	            		pdStampa,
	            		pdCopia};
            } 
            else 
	            descriptors = new PropertyDescriptor[]{
	            		pd0};
 
            
        }
        catch(IntrospectionException ex)
        {
            ex.printStackTrace();
            // A null result makes the Introspector analyse the class by itself instead of using
            // these names.
            return null;
        }
        return descriptors;
    }	
}

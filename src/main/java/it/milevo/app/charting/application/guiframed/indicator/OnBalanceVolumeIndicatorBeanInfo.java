/*
 * Lists the OBV indicator's properties for a property editor. The "color" property is always
 * listed, while "stampa" and "copia" are added as Print Data and Copy Data only when isStampaDebug
 * is true. Their short descriptions hold "1", "3" and "2".
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class OnBalanceVolumeIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo{
	
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
			try {
					
				PropertyDescriptor pd1 = new PropertyDescriptor("color",
						  OnBalanceVolumeIndicator.class);
				pd1.setDisplayName("OBV color");
				pd1.setShortDescription("1");
				
                if(isStampaDebug()){
                    PropertyDescriptor pd2 = new PropertyDescriptor("stampa",
    						  OnBalanceVolumeIndicator.class);
    				pd2.setDisplayName("Print Data"); //$NON-NLS-1$
    				pd2.setShortDescription("3");
    				
                    PropertyDescriptor pd3 = new PropertyDescriptor("copia",
    						  OnBalanceVolumeIndicator.class);
    				pd3.setDisplayName("Copy Data"); //$NON-NLS-1$
    				pd3.setShortDescription("2");
                    return new PropertyDescriptor[] { pd1, pd2, pd3 };
                }
                else
                    return new PropertyDescriptor[] { pd1 };
				
			} catch (IntrospectionException e) {
		    e.printStackTrace();
		} 
		// Reached only when a PropertyDescriptor cannot be built; the trace is printed and the
		// caller gets null.
		return null;

	}
	
}

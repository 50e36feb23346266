/*
 * Describes the editable bean properties of IntradayIntensityIndicator: line color and period,
 * plus the print and copy triggers when isStampaDebug is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class IntradayIntensityIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	/**
	 * The first two descriptors always lead the array; short descriptions are set only on them.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
	        PropertyDescriptor propertyDescriptor = new PropertyDescriptor("paintLineColor", IntradayIntensityIndicator.class);
	        propertyDescriptor.setDisplayName("II color");
	        propertyDescriptor.setShortDescription("1");
	        
	        PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("period", IntradayIntensityIndicator.class);
	        propertyDescriptor3.setDisplayName("Period");
	        propertyDescriptor3.setShortDescription("2");
	        
	        // The export triggers are offered only in this mode.
	        if (isStampaDebug()){
	        	PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor("stampa", IntradayIntensityIndicator.class);
	        	propertyDescriptor1.setDisplayName("Print Data");
	        	
	        	PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("copia", IntradayIntensityIndicator.class);
	        	propertyDescriptor2.setDisplayName("Copy Data");
	        	return new PropertyDescriptor[] {propertyDescriptor,propertyDescriptor3,propertyDescriptor1,propertyDescriptor2};
	        	}
			return new PropertyDescriptor[] {propertyDescriptor,propertyDescriptor3};
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
	    return null;
	}
	

}

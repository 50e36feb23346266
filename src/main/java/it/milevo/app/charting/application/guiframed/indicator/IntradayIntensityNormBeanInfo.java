/*
 * Lists the properties of IntradayIntensityNorm that can be edited: the line color and the period,
 * which carry short descriptions "1" and "2". When isStampaDebug is true it adds the print and
 * copy action properties. If introspection fails, the error is printed and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class IntradayIntensityNormBeanInfo extends BaseTechnicalIndicatorBeanInfo {
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor propertyDescriptor = new PropertyDescriptor(
					"paintLineColor", IntradayIntensityNorm.class);
			propertyDescriptor.setDisplayName("II color");
			propertyDescriptor.setShortDescription("1");	
			PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor(
			"period", IntradayIntensityNorm.class);
			propertyDescriptor3.setDisplayName("Period");
			propertyDescriptor3.setShortDescription("2");

			// The stampa and copia descriptors are built only in this branch, so they appear only
			// when isStampaDebug is true.
			if(isStampaDebug()){
				PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor(
						"stampa", IntradayIntensityNorm.class);
				propertyDescriptor1.setDisplayName("Print Data");
				
				PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor(
						"copia", IntradayIntensityNorm.class);
				propertyDescriptor2.setDisplayName("Copy Data");

				return new PropertyDescriptor[] { propertyDescriptor,propertyDescriptor3, propertyDescriptor1,propertyDescriptor2 };
			}
			else{
				return new PropertyDescriptor[] { propertyDescriptor,propertyDescriptor3};
			}
		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
	}
}

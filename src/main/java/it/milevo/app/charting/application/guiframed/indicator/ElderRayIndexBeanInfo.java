/*
 * Lists the editable bean properties of ElderRayIndex: period and the bull and bear colours, plus
 * print and copy triggers when the inherited isStampaDebug flag is on. Each descriptor binds by
 * name to the class's getter and setter pair, so renaming those methods makes construction throw.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class ElderRayIndexBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor period = new PropertyDescriptor("period", ElderRayIndex.class);

			period.setDisplayName("Period");

			period.setShortDescription("3");
			
			PropertyDescriptor colorBull = new PropertyDescriptor("colorBull", ElderRayIndex.class);
			colorBull.setDisplayName("Color Bull power");
			colorBull.setShortDescription("1");


			PropertyDescriptor colorBear = new PropertyDescriptor("colorBear", ElderRayIndex.class);
			colorBear.setDisplayName("Color Bear power");
			colorBear.setShortDescription("2");
			
			
			if (isStampaDebug()){
				PropertyDescriptor stampa = new PropertyDescriptor("stampa", ElderRayIndex.class);
				stampa.setDisplayName("Print Data");
				PropertyDescriptor copia = new PropertyDescriptor("copia", ElderRayIndex.class);
				copia.setDisplayName("Copy Data");	
				return new PropertyDescriptor[] { period, colorBull, colorBear, stampa, copia} ;
			}
			return new PropertyDescriptor[] { period, colorBull, colorBear} ;

			
		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}

	}

}

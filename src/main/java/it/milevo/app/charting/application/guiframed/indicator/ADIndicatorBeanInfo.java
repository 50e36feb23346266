/*
 * Lists the bean properties of ADIndicator: color is always listed, while the stampa and copia
 * export triggers are listed only when isStampaDebug is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class ADIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor colorDescriptor = new PropertyDescriptor("color", ADIndicator.class);
			colorDescriptor.setDisplayName("AD color");
			if (isStampaDebug()) {
				PropertyDescriptor stampaDescriptor = new PropertyDescriptor("stampa", ADIndicator.class);
				stampaDescriptor.setDisplayName("Print Data");

				PropertyDescriptor copiaDescriptor = new PropertyDescriptor("copia", ADIndicator.class);
				copiaDescriptor.setDisplayName("Copy Data");
				return new PropertyDescriptor[] { colorDescriptor, stampaDescriptor, copiaDescriptor };
			}
			return new PropertyDescriptor[] { colorDescriptor };
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		// Reached only when building a descriptor throws, in which case no properties are exposed.
		return null;
	}
}

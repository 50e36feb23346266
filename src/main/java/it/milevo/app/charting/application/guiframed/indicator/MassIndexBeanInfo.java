/*
 * Describes the bean properties an editor shows for MassIndex: period and line color always, plus
 * the print and copy triggers when isStampaDebug() is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo class for the Mass Index technical indicator.
 */
public class MassIndexBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] props = null;

		try {

			// PropertyDescriptor finds getPeriod and setPeriod by bean naming, and for the boolean
			// stampa and copia it uses isStampa/setStampa and isCopia/setCopia.
			PropertyDescriptor period = new PropertyDescriptor("period", MassIndex.class);
			period.setDisplayName("Period");
			period.setShortDescription("2");
			PropertyDescriptor paintLineColor = new PropertyDescriptor("paintLineColor", MassIndex.class);
			paintLineColor.setDisplayName("Momentum color");
			paintLineColor.setShortDescription("1");

			if (isStampaDebug()) {

				PropertyDescriptor stampa = new PropertyDescriptor("stampa", MassIndex.class);
				stampa.setDisplayName("Print Data");
				stampa.setShortDescription("4");
				PropertyDescriptor copia = new PropertyDescriptor("copia", MassIndex.class);
				copia.setDisplayName("Copy Data");
				copia.setShortDescription("3");

				props = new PropertyDescriptor[] { period, paintLineColor, stampa, copia, };
			} else {
				props = new PropertyDescriptor[] { period, paintLineColor, };
			}
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return props;
	}

}

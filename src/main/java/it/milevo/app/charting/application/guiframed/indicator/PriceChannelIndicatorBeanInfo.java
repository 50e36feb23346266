/*
 * Declares the editable bean properties of PriceChannelIndicator: period, line colour and tooltip
 * display. The two export actions, stampa and copia, are added only when isStampaDebug is true.
 * Each PropertyDescriptor needs matching getter and setter methods on the indicator. If
 * introspection fails, the error is printed and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class PriceChannelIndicatorBeanInfo extends
		BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor propertyPeriod = new PropertyDescriptor("period",
					PriceChannelIndicator.class);
			propertyPeriod.setDisplayName("Period");
			// The short descriptions are set to plain digit strings rather than descriptive text.
			propertyPeriod.setShortDescription("2");

			PropertyDescriptor propertyPaintLineColor = new PropertyDescriptor(
					"paintLineColor", PriceChannelIndicator.class);
			propertyPaintLineColor.setDisplayName("Color");
			propertyPaintLineColor.setShortDescription("1");

			PropertyDescriptor propertyShowTooltip = new PropertyDescriptor(
					"showTooltip", PriceChannelIndicator.class);
			propertyShowTooltip.setDisplayName("Show Info in Tooltip");
			if(isStampaDebug()){
			PropertyDescriptor propertyStampa = new PropertyDescriptor(
					"stampa", PriceChannelIndicator.class);
			propertyStampa.setDisplayName("Print Data");
			propertyStampa.setShortDescription("4");

			PropertyDescriptor propertyCopia = new PropertyDescriptor("copia",
					PriceChannelIndicator.class);
			propertyCopia.setDisplayName("Copy Data");
			propertyCopia.setShortDescription("3");

				return new PropertyDescriptor[] { propertyPeriod,
						propertyPaintLineColor, propertyStampa, propertyCopia,propertyShowTooltip };
			}else{
				return new PropertyDescriptor[] { propertyPeriod,
						propertyPaintLineColor,propertyShowTooltip };

			}			
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return null;
	}

}

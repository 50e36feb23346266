/*
 * Describes AroonOscillator's editable properties to JavaBeans introspection: period, line color,
 * the two band thresholds and the band color, with print and copy actions added when the inherited
 * isStampaDebug() is true. The five main properties carry numeric short-description strings from 1
 * to 5, assigned in an order different from the order of the returned array. If any property lacks
 * matching get and set methods on AroonOscillator, IntrospectionException is caught and printed,
 * and null is returned instead of an array.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class AroonOscillatorBeanInfo extends BaseTechnicalIndicatorBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor prop_Period = new PropertyDescriptor("period", AroonOscillator.class);
			prop_Period.setDisplayName("Period");
			prop_Period.setShortDescription("5");
			
			PropertyDescriptor prop_PaintLineColor = new PropertyDescriptor("paintLineColor", AroonOscillator.class);
			prop_PaintLineColor.setDisplayName("Color");
			prop_PaintLineColor.setShortDescription("1");
			
			PropertyDescriptor prop_IperSellPeriod = new PropertyDescriptor("iperSellPeriod", AroonOscillator.class);
			prop_IperSellPeriod.setDisplayName("Iper sell");
			prop_IperSellPeriod.setShortDescription("4");

			PropertyDescriptor prop_IperBuyPeriod = new PropertyDescriptor("iperBuyPeriod", AroonOscillator.class);
			prop_IperBuyPeriod.setDisplayName("Iper buy");
			prop_IperBuyPeriod.setShortDescription("3");

			PropertyDescriptor prop_IntervalColor = new PropertyDescriptor("intervalColor", AroonOscillator.class);
			prop_IntervalColor.setDisplayName("Iper color ");
			prop_IntervalColor.setShortDescription("2");
			
			if (isStampaDebug()) {
				PropertyDescriptor prop_Stampa = new PropertyDescriptor("stampa", AroonOscillator.class);
				prop_Stampa.setDisplayName("Print Data");
				
				PropertyDescriptor prop_Copia = new PropertyDescriptor("copia", AroonOscillator.class);
				prop_Copia.setDisplayName("Copy Data");				

				// Debug mode appends the two actions after the five main properties, giving seven
				// descriptors instead of five.
				return new PropertyDescriptor[] { prop_Period, prop_PaintLineColor, prop_IperSellPeriod, prop_IperBuyPeriod,prop_IntervalColor,prop_Stampa,prop_Copia};
			} else
				return new PropertyDescriptor[] { prop_Period, prop_PaintLineColor, prop_IperSellPeriod, prop_IperBuyPeriod,prop_IntervalColor};

		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}

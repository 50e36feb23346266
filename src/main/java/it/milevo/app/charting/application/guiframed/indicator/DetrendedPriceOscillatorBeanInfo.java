/*
 * Exposes the oscillator's period and line color for JavaBeans property editing. The print and
 * copy trigger properties are added only when isStampaDebug() returns true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class DetrendedPriceOscillatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	/**
	 * Each descriptor needs a matching getter and setter on DetrendedPriceOscillator, such as
	 * isStampa and setStampa. If introspection fails, the trace is printed and null is returned.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor period = new PropertyDescriptor(
					"period", DetrendedPriceOscillator.class);
			period.setDisplayName("Period");
			period.setShortDescription("2");
			PropertyDescriptor paintLine = new PropertyDescriptor(
					"paintLineColor", DetrendedPriceOscillator.class);
			paintLine.setDisplayName("Detrended price color");
			paintLine.setShortDescription("1");
			
			if (isStampaDebug()){
				PropertyDescriptor stampa = new PropertyDescriptor(
						"stampa", DetrendedPriceOscillator.class);
				stampa.setDisplayName("Print Data");
				stampa.setShortDescription("4");
				PropertyDescriptor copia = new PropertyDescriptor(
						"copia", DetrendedPriceOscillator.class);
				copia.setDisplayName("Copy Data");
				copia.setShortDescription("3");
				// The array order is period, color, print, copy, which does not follow the short
				// description numbers.
				return new PropertyDescriptor[] { period, paintLine, stampa, copia };
			}
			return new PropertyDescriptor[] { period, paintLine };
		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
	}
}

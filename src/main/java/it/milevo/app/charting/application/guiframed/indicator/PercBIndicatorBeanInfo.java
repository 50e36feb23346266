/*
 * Tells bean introspection which PercBIndicator properties to expose and under what display names:
 * line color, band multiplier and period, plus the stampa and copia export triggers only when
 * isStampaDebug() is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class PercBIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
	
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
        try {
        	PropertyDescriptor paintLineColor = new PropertyDescriptor("paintLineColor", PercBIndicator.class);
        	paintLineColor.setDisplayName("Color");
        	paintLineColor.setShortDescription("1");
            PropertyDescriptor coeff = new PropertyDescriptor("coeff", PercBIndicator.class);
            coeff.setDisplayName("Bollinger Bands StDev");
            coeff.setShortDescription("3");
            // The short-description strings do not follow array order: period carries "2" but
            // comes after coeff, which carries "3".
            PropertyDescriptor period = new PropertyDescriptor("period", PercBIndicator.class);
            period.setDisplayName("Bollinger Bands Period");
            period.setShortDescription("2");
            if (isStampaDebug()) {
            	PropertyDescriptor stampa = new PropertyDescriptor("stampa", PercBIndicator.class);
                stampa.setDisplayName("Print Data");
                // stampa carries "5" and copia "4", again the reverse of their order in the array.
                stampa.setShortDescription("5");
                PropertyDescriptor copia = new PropertyDescriptor("copia", PercBIndicator.class);
                copia.setDisplayName("Copy Data");
                copia.setShortDescription("4");
                return new PropertyDescriptor[] { paintLineColor, coeff, period, stampa, copia };
            } else {
            	return new PropertyDescriptor[] { paintLineColor, coeff, period };
            }
        } catch (IntrospectionException e) {
            // A missing accessor for any of the names aborts the whole list, and the method
            // returns null.
            e.printStackTrace();
            return null;
        }
	}
}

/*
 * Lists the properties an editor shows for an Ease of Movement indicator: the period and the line
 * colour, plus the print and copy debug triggers when isStampaDebug() returns true. Any
 * IntrospectionException is printed, and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class EaseOfMovementIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor period_pd = new PropertyDescriptor("period", EaseOfMovementIndicator.class);
            period_pd.setDisplayName("Period");
            period_pd.setShortDescription("2");
            
            PropertyDescriptor color_pd = new PropertyDescriptor("paintLineColor", EaseOfMovementIndicator.class);
            color_pd.setDisplayName("Color Ease of Movement");
            color_pd.setShortDescription("1");
            
            // The debug descriptors are built only in this branch, so without the flag the stampa
            // and copia properties stay hidden.
            if(isStampaDebug()) {
            	PropertyDescriptor stampa_pd = new PropertyDescriptor("stampa", EaseOfMovementIndicator.class);
            	stampa_pd.setDisplayName("Print Data");
            	PropertyDescriptor copia_pd = new PropertyDescriptor("copia", EaseOfMovementIndicator.class);
            	copia_pd.setDisplayName("Copy Data");
            	return new PropertyDescriptor[]{ period_pd, color_pd, stampa_pd, copia_pd };
            }
            
            return new PropertyDescriptor[]{ period_pd, color_pd};
            
        }
        catch(IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

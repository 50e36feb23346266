package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * Questa classe estende <CODE>BaseTechnicalIndicatorBeanInfo</CODE>
 * ed introduce alcune proprieta` nella lista per la PropertySheet. 
 */
public class ChaikinMFIndicatorBeanInfo
      extends BaseTechnicalIndicatorBeanInfo {

    /**
     * Metodo sempre invocato dall'introspector. Lo sovrascrivo per agire sulla
     * proprieta' "displayName".
     * @return Array di PropertyDescriptor
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Only paintLineColor and period are exposed. Their short descriptions carry "1" and
            // "2" in the order they are listed.
            PropertyDescriptor pdColor =
                  new PropertyDescriptor("paintLineColor",
                          ChaikinMFIndicator.class);
            pdColor.setDisplayName("Chaikin color");
            pdColor.setShortDescription("1");
            PropertyDescriptor pdPeriod =
                new PropertyDescriptor("period", ChaikinMFIndicator.class);
            pdPeriod.setDisplayName("period");
            pdPeriod.setShortDescription("2");
            return new PropertyDescriptor[]{pdColor, pdPeriod};
      } catch (IntrospectionException e) {
         e.printStackTrace();
         // Returning null makes the introspector fall back to its own reflection-based analysis.
         return null;
      }
   }

}

/*
 * Lists the editable properties of MFIIndicator for a bean editor: the period, line color, the two
 * band bounds and the band color, plus the stampa and copia export triggers when isStampaDebug is
 * true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class MFIIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

    /**
     * Returns a <code>PropertyDescriptor</code>
     * describing all the relevant properties of the
     * <code>MFIIndicator</code>.
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor pd;
            PropertyDescriptor pd1;

            PropertyDescriptor pd3;
            PropertyDescriptor pd4;
            PropertyDescriptor pd5;


            // Each descriptor needs a matching getter and setter on MFIIndicator under JavaBeans
            // naming; otherwise the constructor throws IntrospectionException.
            pd = new PropertyDescriptor("period", MFIIndicator.class);
            pd.setDisplayName("Period");
            pd.setShortDescription("5");

            pd1 = new PropertyDescriptor("paintLineColor", MFIIndicator.class);
            pd1.setDisplayName("MFI color");
            pd1.setShortDescription("1");

            pd3 = new PropertyDescriptor("iperSellPeriod", MFIIndicator.class);
            pd3.setDisplayName("Iper sell");
            pd3.setShortDescription("4");

            pd4 = new PropertyDescriptor("iperBuyPeriod", MFIIndicator.class);
            pd4.setDisplayName("Iper buy");
            pd4.setShortDescription("3");
           
            pd5 = new PropertyDescriptor("intervalColor", MFIIndicator.class);
            pd5.setDisplayName("Iper color ");
            pd5.setShortDescription("2");

            
            // The stampa and copia properties appear only in debug print mode; their setters
            // export data instead of storing a value.
            if (isStampaDebug()) {
                PropertyDescriptor pdStampa = new PropertyDescriptor("stampa", MFIIndicator.class);
                pdStampa.setDisplayName("Print Data");
                
                PropertyDescriptor pdCopia = new PropertyDescriptor("copia", MFIIndicator.class);
                pdCopia.setDisplayName("Copy Data");
               
                return  new  PropertyDescriptor[] { pd,  pd1, pd3,pd4,pd5,pdStampa,pdCopia };
                
            }else{
            return new PropertyDescriptor[] { pd,  pd1, pd3,pd4,pd5 };
            }
        } catch (IntrospectionException e) {
            // On failure the trace is printed and null is returned instead of a descriptor array.
            e.printStackTrace();
            return null;
        }

    }

}

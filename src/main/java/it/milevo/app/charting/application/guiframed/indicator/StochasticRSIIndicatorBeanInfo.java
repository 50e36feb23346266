/*
 * Describes the Stochastic RSI indicator's editable properties for JavaBeans introspection, giving
 * each one a display name and the numeric string set here as its short description. Each
 * PropertyDescriptor(name, class) looks up a getter and a setter on StochasticRSIIndicator from
 * the property name. Renaming an accessor there makes the lookup fail, and the whole method then
 * returns null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class StochasticRSIIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor("rsiPeriod",StochasticRSIIndicator.class);
            propertyDescriptor.setDisplayName("RSI Period");
            propertyDescriptor.setShortDescription("6");

            PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor("paintLineColor",StochasticRSIIndicator.class);
            propertyDescriptor1.setDisplayName("StochasticRSI color");
            propertyDescriptor1.setShortDescription("1");

            PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("iperSellPeriod",StochasticRSIIndicator.class);
            propertyDescriptor2.setDisplayName("Iper sell");
            propertyDescriptor2.setShortDescription("4");

            PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("iperBuyPeriod",StochasticRSIIndicator.class);
            propertyDescriptor3.setDisplayName("Iper buy");
            propertyDescriptor3.setShortDescription("3");
            
            PropertyDescriptor propertyDescriptor5 = new PropertyDescriptor("intervalColor",StochasticRSIIndicator.class);
            propertyDescriptor5.setDisplayName("Iper color ");
            propertyDescriptor5.setShortDescription("2");
            
            PropertyDescriptor propertyDescriptor6 = new PropertyDescriptor("movingAverage",StochasticRSIIndicator.class);
            propertyDescriptor6.setDisplayName("RSI Moving average");
            propertyDescriptor6.setShortDescription("5");
            // The moving-average code gets MovingAverageEditor rather than a plain integer field.
            propertyDescriptor6.setPropertyEditorClass(MovingAverageEditor.class);
            
            PropertyDescriptor propertyDescriptor7 = new PropertyDescriptor("stkPeriod",StochasticRSIIndicator.class);
            propertyDescriptor7.setDisplayName("STK Period");
            propertyDescriptor7.setShortDescription("7");
                                                          
            // The export triggers stampa and copia are offered only when isStampaDebug is true;
            // they bind to isStampa/setStampa and isCopia/setCopia.
            if (isStampaDebug()) {
                PropertyDescriptor propertyDescriptor8 = new PropertyDescriptor("stampa",StochasticRSIIndicator.class);
       			propertyDescriptor8.setDisplayName("Print Data");
           		
                PropertyDescriptor propertyDescriptor9 = new PropertyDescriptor("copia",StochasticRSIIndicator.class);
            	propertyDescriptor9.setDisplayName("Copy Data");
            	
                return new PropertyDescriptor[]{propertyDescriptor, propertyDescriptor1, propertyDescriptor2, 
    					propertyDescriptor3, propertyDescriptor5, propertyDescriptor6, propertyDescriptor7, propertyDescriptor8, propertyDescriptor9};

            }
            
            return new PropertyDescriptor[]{propertyDescriptor,propertyDescriptor1,propertyDescriptor2,propertyDescriptor3,propertyDescriptor5,propertyDescriptor6,propertyDescriptor7};

        } catch (IntrospectionException e) {
            // If any descriptor fails to resolve its accessors, the trace is printed and null is
            // returned instead of a partial array.
            e.printStackTrace();
        }
        return null;
    }
}

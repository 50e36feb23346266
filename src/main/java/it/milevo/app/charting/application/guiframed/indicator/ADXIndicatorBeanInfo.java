/*
 * Supplies the JavaBeans property descriptors for ADXIndicator, so a property sheet can edit its
 * three line colors, its period and its moving-average type, with two more entries added in debug
 * mode. Each descriptor is built from a property name plus the bean class, so the indicator class
 * must expose matching accessors.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class ADXIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
	
    /**
     * Each PropertyDescriptor(name, class) looks for the getter and setter named after the
     * property with its first letter upper-cased, for instance getPeriod and setPeriod, and throws
     * IntrospectionException if either is missing.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // DI- color
            PropertyDescriptor diMinusColor =  new PropertyDescriptor("DiMinusColor", it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
            diMinusColor.setDisplayName("DI- color");
            diMinusColor.setShortDescription("3");   
            
            // ADX color
            PropertyDescriptor adxColor =  new PropertyDescriptor("AdxColor", it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
            adxColor.setDisplayName("ADX color");
            adxColor.setShortDescription("1");
            
            // DI+ color
            PropertyDescriptor diPlusColor =  new PropertyDescriptor("DiPlusColor", it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
            diPlusColor.setDisplayName("DI+ color");
            diPlusColor.setShortDescription("2");   
                     
            // period
            PropertyDescriptor period = new PropertyDescriptor("period", it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
            period.setDisplayName("Period");
            period.setShortDescription("5");
            
            // moving average data smoothed
            PropertyDescriptor maType = new PropertyDescriptor("movingAverage",it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
            maType.setDisplayName("Moving average");
            maType.setShortDescription("4");
            // The moving-average type is edited through MovingAverageEditor instead of a default
            // editor for its type.
            maType.setPropertyEditorClass(MovingAverageEditor.class);
            // When the inherited debug check is on, the stampa and copia trigger properties are
            // appended after the five normal ones.
            if( isStampaDebug() )
            {
            	PropertyDescriptor stampa = new PropertyDescriptor("stampa", it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
                stampa.setDisplayName("Print Data");
                
                PropertyDescriptor copia = new PropertyDescriptor("copia", it.milevo.app.charting.application.guiframed.indicator.ADXIndicator.class);
                copia.setDisplayName("Copy Data");
                return new PropertyDescriptor[] { diMinusColor, adxColor, diPlusColor, period, maType , stampa , copia};
            }	
            else
            	return new PropertyDescriptor[] { diMinusColor, adxColor, diPlusColor, period, maType };
        } 
        catch (IntrospectionException ex) { 
            // A missing accessor for any property ends up here, and the method returns null
            // instead of a partial array.
            ex.printStackTrace(); 
            return null; 
        } 
    }
}

/*
 * Lists the indicator's editable bean properties: line colour and period always, plus the print
 * and copy triggers when isStampaDebug is true. Each descriptor gets a display name and a digit
 * string as its short description. If introspection fails, the stack trace is printed and null is
 * returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo di {@link ChandeTrendscoreIndicator}.
 * 
 */
public class ChandeTrendscoreIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
    	    	
    	try {
    		
            // Introspection needs matching getPaintLineColor and setPaintLineColor methods on the
            // indicator, or it throws IntrospectionException.
            final PropertyDescriptor lineColor = new PropertyDescriptor("paintLineColor",
            		ChandeTrendscoreIndicator.class
    		);
    		
            lineColor.setDisplayName("ChandeTrendscore color");
            lineColor.setShortDescription("1");
            
            final PropertyDescriptor pd = new PropertyDescriptor("period",
                    ChandeTrendscoreIndicator.class);
        pd.setDisplayName("Period");
        pd.setShortDescription("2");    
              
        // Only in this mode are the export triggers exposed; they rely on the isStampa/setStampa
        // and isCopia/setCopia boolean accessor pairs.
        if(isStampaDebug()){
            final PropertyDescriptor stampa = new PropertyDescriptor("stampa", ChandeTrendscoreIndicator.class);
            stampa.setDisplayName("Print Data");      
            stampa.setShortDescription("4");          
        	
        	final PropertyDescriptor copia = new PropertyDescriptor("copia", ChandeTrendscoreIndicator.class);
            copia.setDisplayName("Copy Data");   
            copia.setShortDescription("3");    
            
            return new PropertyDescriptor[] { 	
            								lineColor,  
            								pd ,
            								stampa,
            								copia                          
            								};
        }
            
        return new PropertyDescriptor[]{
        								lineColor,   
        								pd
        								};

    	} catch (final IntrospectionException ex) {
    		ex.printStackTrace();
    	}
    
    	// Reached only after an IntrospectionException, so callers can receive null here.
    	return null;
    }
    
}

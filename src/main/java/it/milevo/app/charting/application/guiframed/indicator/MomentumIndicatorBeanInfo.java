/*
 * Lists the properties that a bean editor offers for MomentumIndicator: period and line color,
 * plus the print and copy triggers when isStampaDebug is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class MomentumIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {



	public PropertyDescriptor[] getPropertyDescriptors() {

		try{

			// PropertyDescriptor looks up getPeriod and setPeriod on MomentumIndicator by name and
			// throws IntrospectionException if either is missing.
			PropertyDescriptor periodPropertyDescriptor = new PropertyDescriptor("period",MomentumIndicator.class);
			periodPropertyDescriptor.setDisplayName("Period");
			// Each descriptor's short description is a digit string, different for each one.
			periodPropertyDescriptor.setShortDescription("2");

			PropertyDescriptor colorPropertyDescriptor = new PropertyDescriptor("paintLineColor", MomentumIndicator.class);
			colorPropertyDescriptor.setDisplayName("Momentum color");
			colorPropertyDescriptor.setShortDescription("1");
			
			if(isStampaDebug()){
	
	      // The boolean properties stampa and copia resolve to the is-prefixed getters isStampa
	      // and isCopia.
	      PropertyDescriptor stampaPropertyDescriptor = new PropertyDescriptor("stampa", MomentumIndicator.class);
	      stampaPropertyDescriptor.setDisplayName("Print Data");
	      stampaPropertyDescriptor.setShortDescription("4");
        
        PropertyDescriptor copiaPropertyDescriptor = new PropertyDescriptor("copia", MomentumIndicator.class);
        copiaPropertyDescriptor.setDisplayName("Copy Data");
        copiaPropertyDescriptor.setShortDescription("3");
        
	      return new PropertyDescriptor[]{ 
	      periodPropertyDescriptor,
	      colorPropertyDescriptor,
	      stampaPropertyDescriptor,
	      copiaPropertyDescriptor};
			}
			else{
	      return new PropertyDescriptor[]{ 
	      periodPropertyDescriptor,
	      colorPropertyDescriptor};
			}
			
		}catch(IntrospectionException e){
			e.printStackTrace();
		}
		// Reached only after an introspection failure, so callers get null instead of descriptors.
		return null;
	}

}

/*
 * Describes the bean properties an editor shows for RocIndicator: the period and the line colour,
 * plus the print and copy triggers when isStampaDebug is true. Each descriptor binds to the
 * matching getter and setter on RocIndicator.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class RocIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {


  public  RocIndicatorBeanInfo() {
    super();
  }

  @Override
public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Binds to getPeriod and setPeriod, so editing the value recomputes the ROC through
      // setPeriod.
      PropertyDescriptor pd1 = new PropertyDescriptor("period", RocIndicator.class);
      pd1.setDisplayName("Period");
      pd1.setShortDescription("2");
      PropertyDescriptor pd3d2 = new PropertyDescriptor("paintLineColor", RocIndicator.class);
      pd3d2.setDisplayName("Momentum color");
      pd3d2.setShortDescription("1");


      //3) eventuale proprieta' di stampa
      if (isStampaDebug()){
	      	      
    	  // Requires isStampa/setStampa and isCopia/setCopia on RocIndicator; each true value
    	  // written by the editor exports the data once.
    	  PropertyDescriptor stampa = new PropertyDescriptor("stampa", RocIndicator.class);
    	  stampa.setDisplayName("Print Data");
    	  stampa.setShortDescription("4");
          PropertyDescriptor copia = new PropertyDescriptor("copia", RocIndicator.class);
          copia.setDisplayName("Copy Data");
          copia.setShortDescription("3");
    	  return new PropertyDescriptor[] {pd1, pd3d2,stampa,copia };
    	  
      }
      else
    	  return new PropertyDescriptor[] {pd1, pd3d2};
    }
    catch (IntrospectionException ex) {
      // Returns null when a descriptor cannot be bound to its accessor methods.
      ex.printStackTrace();
      return null;
    }
  }


}

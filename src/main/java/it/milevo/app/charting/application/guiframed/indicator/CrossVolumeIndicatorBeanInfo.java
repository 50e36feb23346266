/*
 * Describes the indicator's editable bean properties: color always, plus the Print Data and Copy
 * Data triggers only when debug printing is switched on. If a descriptor cannot be built, the
 * stack trace is printed and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CrossVolumeIndicatorBeanInfo extends SimpleBeanInfo
{
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try {
      PropertyDescriptor prop1 = new PropertyDescriptor(
            "color",CrossVolumeIndicator.class);
      prop1.setDisplayName("Color");
      
      boolean stampaDebug = isStampaDebug();
      
      if(stampaDebug){
	      PropertyDescriptor prop2 = new PropertyDescriptor(
	      			"stampa",CrossVolumeIndicator.class);
	      prop2.setDisplayName("Print Data");
	      PropertyDescriptor prop3 = new PropertyDescriptor(
	      			"copia",CrossVolumeIndicator.class);
	      prop3.setDisplayName("Copy Data");
	      return new PropertyDescriptor[] { prop1,prop2,prop3};
      } else {
    	  return new PropertyDescriptor[] { prop1};
      }
      
      

    } catch(IntrospectionException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  
  
  
  /**
   * True only when the system property redux.printDebug is set and Boolean parses it as true,
   * which ignores case; an unset property or any other text gives false.
   */
  public boolean isStampaDebug(){
	  String condizione = System.getProperty("redux.printDebug");
		
		boolean stampaDebug = false;
		
		if(condizione != null){
			stampaDebug= new Boolean(condizione).booleanValue();
		}
		return stampaDebug;
	}
  
  
}

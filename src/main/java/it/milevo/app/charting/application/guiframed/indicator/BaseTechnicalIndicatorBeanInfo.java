package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for all the Technical Indicators
 */
public class BaseTechnicalIndicatorBeanInfo extends SimpleBeanInfo {

   /**
    * Merges the common TechnicalIndicatorBeanInfo properties into those of every subclass.
    */
   public BeanInfo[] getAdditionalBeanInfo() {
      return new BeanInfo[] { new TechnicalIndicatorBeanInfo() };
    }

    /**
     * Tells whether the print/copy options of the indicator are shown,
     * as set by the system property redux.printDebug (false when not set).
     * @return true if the options are shown
     */
    public boolean isStampaDebug() {
       String condizione = System.getProperty("redux.printDebug");
       boolean stampaDebug ;
       
       if(condizione!=null){
           // Only "true", in any letter case, turns the options on; any other value turns them
           // off.
           stampaDebug=  new Boolean(condizione).booleanValue();
       }else{
    	  stampaDebug = false;
       }
       return stampaDebug;
    }
    
    
}

/*
 * Declares the editable bean properties of ZigZagIndicator along with their display names. The
 * numeric strings set as short descriptions are kept as they are. The print and copy properties
 * are included only when the redux.printDebug system property parses as true. If a descriptor
 * cannot be built, the stack trace is printed and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZigZagIndicatorBeanInfo extends SimpleBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {

    try {
      // Each name must match a getter and setter pair on ZigZagIndicator, or the constructor
      // throws IntrospectionException.
      PropertyDescriptor rsiIntructionPD = new PropertyDescriptor("minimumVariationRate", ZigZagIndicator.class);  //NON-NLS
      rsiIntructionPD.setDisplayName("Variation");  //NON-NLS
      rsiIntructionPD.setShortDescription("3");
      
      PropertyDescriptor paintIntructionPD = new PropertyDescriptor("paintLinearColor", ZigZagIndicator.class);  //NON-NLS
      paintIntructionPD.setDisplayName("Linear color");  //NON-NLS
      paintIntructionPD.setShortDescription("1");
      
      PropertyDescriptor retracementIntructionPD = new PropertyDescriptor("retracement", ZigZagIndicator.class);  //NON-NLS
      retracementIntructionPD.setDisplayName("Retracement");  //NON-NLS
      retracementIntructionPD.setShortDescription("2");
      
      
      PropertyDescriptor showHeaderPD = new PropertyDescriptor("showHeader", ZigZagIndicator.class);  //NON-NLS
      showHeaderPD.setDisplayName("Show Info in Header");  //NON-NLS

      PropertyDescriptor showTooltipPD = new PropertyDescriptor("showTooltip", ZigZagIndicator.class);  //NON-NLS
      showTooltipPD.setDisplayName("Show Info in Tooltip");  //NON-NLS



        
        // The debug entries are placed after retracement and before the two show flags.
        if(isStampaDebug()) {
          PropertyDescriptor stampaIntructionPD = new PropertyDescriptor("stampa", ZigZagIndicator.class);  //NON-NLS
          stampaIntructionPD.setDisplayName("Print Data");  //NON-NLS
      
          PropertyDescriptor copiaIntructionPD = new PropertyDescriptor("copia", ZigZagIndicator.class);  //NON-NLS
          copiaIntructionPD.setDisplayName("Copy Data");  //NON-NLS
            return new PropertyDescriptor[] {rsiIntructionPD, paintIntructionPD, retracementIntructionPD,stampaIntructionPD, copiaIntructionPD, showHeaderPD,showTooltipPD};
        } else {
          return new PropertyDescriptor[] {rsiIntructionPD, paintIntructionPD, retracementIntructionPD, showHeaderPD, showTooltipPD};
        }
      
    } catch (IntrospectionException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Boolean.valueOf gives true only for "true" in any letter case; an absent property gives false.
   */
  public boolean isStampaDebug() {
    String condizione = System.getProperty("redux.printDebug");
    boolean stampaDebug;
    if(condizione != null) {
      stampaDebug = (Boolean.valueOf(condizione)).booleanValue();
    } else {
      stampaDebug = false;
    }
    return stampaDebug;
  }
}

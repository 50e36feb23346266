/*
 * Lists the bean properties that can be edited on BollingerBandsIndicator: color, coeff, period
 * and showTooltip, plus the stampa and copia export actions when isStampaDebug returns true. Each
 * descriptor gets a display name, and all but showTooltip also get a numeric short description.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class BollingerBandsIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // java.beans builds each descriptor from an accessor pair such as getColor/setColor, or
      // isShowTooltip for a boolean, and throws IntrospectionException if the pair is missing.
      PropertyDescriptor colorAccessor = new PropertyDescriptor("color", BollingerBandsIndicator.class);
      colorAccessor.setDisplayName("Color");
      colorAccessor.setShortDescription("1");

      PropertyDescriptor coeffPropertyAccessor = new PropertyDescriptor("coeff", BollingerBandsIndicator.class);
      coeffPropertyAccessor.setDisplayName("Standard deviation");
      coeffPropertyAccessor.setShortDescription("3");

      PropertyDescriptor periodPropertyAccessor = new PropertyDescriptor("period", BollingerBandsIndicator.class);
      periodPropertyAccessor.setDisplayName("Period");
      periodPropertyAccessor.setShortDescription("2");
      
      PropertyDescriptor showToolTipPropertyAccessor = new PropertyDescriptor("showTooltip", BollingerBandsIndicator.class);
      showToolTipPropertyAccessor.setDisplayName("Show Info in Tooltip");

      // The two export actions are offered only when the debug print flag from the base bean info
      // is set.
      if(isStampaDebug())
      {
        PropertyDescriptor stampaPropertyAccessor = new PropertyDescriptor("stampa", BollingerBandsIndicator.class);
        stampaPropertyAccessor.setDisplayName("Print Data");
        stampaPropertyAccessor.setShortDescription("5");
        
        PropertyDescriptor copiaPropertyAccessor = new PropertyDescriptor("copia", BollingerBandsIndicator.class);
        copiaPropertyAccessor.setDisplayName("Copy Data");
        copiaPropertyAccessor.setShortDescription("4");
        
        return new PropertyDescriptor[]{colorAccessor, coeffPropertyAccessor, periodPropertyAccessor,stampaPropertyAccessor,copiaPropertyAccessor, showToolTipPropertyAccessor};
      }
      
      return new PropertyDescriptor[]{colorAccessor, coeffPropertyAccessor, periodPropertyAccessor,showToolTipPropertyAccessor};
    } catch (IntrospectionException ex) {
      ex.printStackTrace();
      return null;
    }
  }
}

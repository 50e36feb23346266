/*
 * Lists the editable properties of KeltnerChannelsIndicator: color, coeff under the display name
 * K, period and the tooltip switch, plus the Print Data and Copy Data triggers only when
 * isStampaDebug is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class KeltnerChannelsIndicatorBeanInfo extends
  BaseTechnicalIndicatorBeanInfo {

  /**
  * @see java.beans.SimpleBeanInfo#getPropertyDescriptors()
  */
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    // Each PropertyDescriptor finds the getter and setter pair for its name by reflection. If
    // either is missing, the IntrospectionException is printed and null is returned instead of an
    // array.
    try {
      PropertyDescriptor color = new PropertyDescriptor("color", KeltnerChannelsIndicator.class);
      color.setDisplayName("Color");
      color.setShortDescription("1");

      PropertyDescriptor coeff = new PropertyDescriptor("coeff", KeltnerChannelsIndicator.class);
      coeff.setDisplayName("K");
      coeff.setShortDescription("3");

      PropertyDescriptor period = new PropertyDescriptor("period", KeltnerChannelsIndicator.class);
      period.setDisplayName("Period");
      period.setShortDescription("2");

      PropertyDescriptor showTooltip = new PropertyDescriptor(
          "showTooltip", KeltnerChannelsIndicator.class);
      showTooltip.setDisplayName("Show Info in Tooltip");

      if (isStampaDebug()) {
        PropertyDescriptor stampa = new PropertyDescriptor(
            "stampa", KeltnerChannelsIndicator.class);
        stampa.setDisplayName("Print Data");

        PropertyDescriptor copia = new PropertyDescriptor(
            "copia", KeltnerChannelsIndicator.class);
        copia.setDisplayName("Copy Data");
        // Array order is the order in which the properties are returned, with the debug triggers
        // placed before showTooltip.
        return new PropertyDescriptor[] {color, coeff, period, stampa,
          copia, showTooltip};
      } else {
        return new PropertyDescriptor[] {color, coeff, period, showTooltip};
      }

    } catch (IntrospectionException e) {
      e.printStackTrace();
    }
    return null;
  }
}

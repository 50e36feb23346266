/*
 * Describes WilliamsRIndicator's editable properties for JavaBeans introspection, giving each a
 * display name and a short-description string, and adds two data-output properties when the
 * inherited isStampaDebug check is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class WilliamsRIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Each constructor finds the property's getter and setter on WilliamsRIndicator by JavaBeans
      // naming and throws IntrospectionException if either is absent.
      PropertyDescriptor period = new PropertyDescriptor("period", WilliamsRIndicator.class);
      period.setDisplayName("Period");
      period.setShortDescription("5");
      PropertyDescriptor line = new PropertyDescriptor("paintLineColor", WilliamsRIndicator.class);
      line.setDisplayName("Color");
      line.setShortDescription("1");
      PropertyDescriptor sellPeriod = new PropertyDescriptor("iperSellPeriod",
          WilliamsRIndicator.class);
      sellPeriod.setDisplayName("Iper buy");
      sellPeriod.setShortDescription("4");
      PropertyDescriptor buyPeriod = new PropertyDescriptor("iperBuyPeriod",
          WilliamsRIndicator.class);
      buyPeriod.setDisplayName("Iper sell");
      buyPeriod.setShortDescription("3");
      PropertyDescriptor intColor = new PropertyDescriptor("intervalColor", WilliamsRIndicator.class);
      intColor.setDisplayName("Iper color ");
      intColor.setShortDescription("2");
      // When this is true the array grows from five to seven entries, with the two extra
      // properties placed after the first five.
      if (isStampaDebug()) {
        PropertyDescriptor parameters = new PropertyDescriptor("stampa", WilliamsRIndicator.class);
        parameters.setDisplayName("Print Data");
        PropertyDescriptor valoreStampa = new PropertyDescriptor("copia", WilliamsRIndicator.class);
        valoreStampa.setDisplayName("Copy Data");
        return new PropertyDescriptor[]{period, line, sellPeriod, buyPeriod, intColor, parameters, valoreStampa};

      } else {
        return new PropertyDescriptor[]{period, line, sellPeriod, buyPeriod, intColor};
      }
    } catch (IntrospectionException e) {
      // One failed lookup discards every descriptor; a null result makes the Introspector fall
      // back to reflection.
      e.printStackTrace();
      return null;
    }
  }
}

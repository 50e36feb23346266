/*
 * Bean metadata for VSIndicator: period and line colour are always exposed, and the Print Data and
 * Copy Data actions are added only when isStampaDebug returns true. Each descriptor needs a
 * matching getter and setter pair in VSIndicator; if introspection fails, the stack trace is
 * printed and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class VSIndicatorBeanInfo
    extends BaseTechnicalIndicatorBeanInfo {
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Needs getPeriod and setPeriod on VSIndicator; renaming either makes this constructor throw
      // IntrospectionException.
      PropertyDescriptor periodDescriptor = new PropertyDescriptor("period", VSIndicator.class);
      periodDescriptor.setDisplayName("Period");
      periodDescriptor.setShortDescription("2");

      PropertyDescriptor paintLineColorDescriptor = new PropertyDescriptor("paintLineColor", VSIndicator.class);
      paintLineColorDescriptor.setDisplayName("Historical Volatility color");
      paintLineColorDescriptor.setShortDescription("1");

      if (isStampaDebug()) {
	PropertyDescriptor stampaDescriptor = new PropertyDescriptor("stampa", VSIndicator.class);
	stampaDescriptor.setDisplayName("Print Data");
	stampaDescriptor.setShortDescription("4");

	PropertyDescriptor copiaDescriptor = new PropertyDescriptor("copia", VSIndicator.class);
	copiaDescriptor.setDisplayName("Copy Data");
	copiaDescriptor.setShortDescription("3");

	return new PropertyDescriptor[]{
	    periodDescriptor, paintLineColorDescriptor, stampaDescriptor, copiaDescriptor};
      }

      return new PropertyDescriptor[]{
	  periodDescriptor, paintLineColorDescriptor};

    }
    catch (IntrospectionException ex) {
      ex.printStackTrace();
      return null;
    }
  }
}

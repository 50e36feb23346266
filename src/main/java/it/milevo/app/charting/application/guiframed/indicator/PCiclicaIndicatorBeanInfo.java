/*
 * Describes the indicator's editable bean properties: both periods, the line color, and the
 * moving-average kind with its own editor. Print and copy actions are added only when
 * isStampaDebug() is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class PCiclicaIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

  /**
   * Each name must match an accessor pair on PCiclicaIndicator (for example periodSMA1 maps to
   * getPeriodSMA1 and setPeriodSMA1). Any mismatch raises IntrospectionException, which is
   * printed, and the method returns null.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {

    try {
      PropertyDescriptor periodSMA1Prop = new PropertyDescriptor("periodSMA1", PCiclicaIndicator.class);
      periodSMA1Prop.setDisplayName("SMA 1 period");
      periodSMA1Prop.setShortDescription("3");
      
      PropertyDescriptor periodSMA2Prop = new PropertyDescriptor("periodSMA2", PCiclicaIndicator.class);
      periodSMA2Prop.setDisplayName("SMA 2 period");
      periodSMA2Prop.setShortDescription("4");
      
      PropertyDescriptor colorProp = new PropertyDescriptor("paintLineColor", PCiclicaIndicator.class);
      colorProp.setDisplayName("Color");
      colorProp.setShortDescription("1");
      
      PropertyDescriptor maProp = new PropertyDescriptor("movingAverage", PCiclicaIndicator.class);
      maProp.setDisplayName("Moving avarage");
      maProp.setPropertyEditorClass(MovingAverageEditor.class);
      maProp.setShortDescription("2");

      // stampa and copia are boolean properties, so the isStampa and isCopia getters satisfy
      // introspection; setting them true triggers the export.
      if (isStampaDebug()) {
	      PropertyDescriptor propertyDesc5 = new PropertyDescriptor("stampa", PCiclicaIndicator.class);
		    propertyDesc5.setDisplayName("Print Data");
		    propertyDesc5.setShortDescription("6");
	
	      PropertyDescriptor propertyDesc6 = new PropertyDescriptor("copia", PCiclicaIndicator.class);
		    propertyDesc6.setDisplayName("Copy Data");
		    propertyDesc6.setShortDescription("5");
		    

		    // restituisce le proprietà relative
		    return new PropertyDescriptor[] {periodSMA1Prop, periodSMA2Prop,  colorProp, maProp, propertyDesc5, propertyDesc6};
      }
		    return new PropertyDescriptor[] {periodSMA1Prop, periodSMA2Prop,  colorProp, maProp};
      
    } catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }

}

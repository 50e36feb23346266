/*
 * Describes the editable properties of CCIIndicator for a JavaBeans property sheet.
 * getPropertyDescriptors builds six descriptors (period, paintLineColor, iperSellPeriod,
 * iperBuyPeriod, intervalColor and movingAverage), with movingAverage edited through
 * MovingAverageEditor. When isStampaDebug() is true, it adds two more, "stampa" and "copia",
 * labelled Print Data and Copy Data. The display names are what users see; each short description
 * holds a digit string rather than prose.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class CCIIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The two-argument PropertyDescriptor constructor finds the accessors by JavaBeans naming
      // (getPeriod/setPeriod here), so renaming an accessor in CCIIndicator makes it throw
      // IntrospectionException.
      PropertyDescriptor period = new PropertyDescriptor("period", 
          CCIIndicator.class);
      period.setDisplayName("Period");
      period.setShortDescription("6");

      PropertyDescriptor paintLineColor = new PropertyDescriptor("paintLineColor", 
          CCIIndicator.class);
      paintLineColor.setDisplayName("CCI color");
      paintLineColor.setShortDescription("1");
      
      PropertyDescriptor iperSellPeriod = new PropertyDescriptor("iperSellPeriod", CCIIndicator.class);
      iperSellPeriod.setDisplayName("Iper sell");
      iperSellPeriod.setShortDescription("4");

      PropertyDescriptor iperBuyPeriod = new PropertyDescriptor("iperBuyPeriod", CCIIndicator.class);
      iperBuyPeriod.setDisplayName("Iper buy");
      iperBuyPeriod.setShortDescription("3");

      PropertyDescriptor intervalColor = new PropertyDescriptor("intervalColor",
          CCIIndicator.class);
      intervalColor.setDisplayName("Iper color ");
      intervalColor.setShortDescription("2");
      
      PropertyDescriptor pmovingAverage = new PropertyDescriptor("movingAverage",
          CCIIndicator.class);
      pmovingAverage.setDisplayName("Moving average");
      pmovingAverage.setShortDescription("5");
      // Property sheets open MovingAverageEditor for this property instead of the default editor
      // for its type.
      pmovingAverage.setPropertyEditorClass(MovingAverageEditor.class);

      // in debug mode add the "Print Data" and "Copy Data" buttons
      if(isStampaDebug()){
    	  PropertyDescriptor pstampa = new PropertyDescriptor("stampa", CCIIndicator.class);
          pstampa.setDisplayName("Print Data");
          
          PropertyDescriptor pCopia = new PropertyDescriptor("copia", CCIIndicator.class);
          pCopia.setDisplayName("Copy Data");
          
          return new PropertyDescriptor[] { 
                                            period,paintLineColor
                                            ,iperSellPeriod,iperBuyPeriod,
                                            intervalColor,pmovingAverage,pstampa,pCopia};
      }
      else return new PropertyDescriptor[] { 
    		  							period,paintLineColor
    		  							,iperSellPeriod,iperBuyPeriod,
    		  							intervalColor ,pmovingAverage };

    }
    catch (IntrospectionException e) {
      e.printStackTrace();
    }
    // This is reached only after an IntrospectionException. Returning null tells the Introspector
    // to fall back to automatic analysis of CCIIndicator, so the custom labels are lost.
    return null;
  }
}

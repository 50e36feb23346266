/*
 * Lists the properties a bean editor shows for BandWidthIndicator: line colour, deviation
 * multiplier and period. The print and copy triggers are added only when isStampaDebug is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * The BandWidthIndicator's BeanInfo.
 */
public class BandWidthIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo
{

  /**
   * Returns the PropertyDescriptor of the BandWidthIndicator bean.
   * 
   * @return PropertyDescriptor[].
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {

      // Each descriptor needs a getter and setter with the bean name on BandWidthIndicator;
      // getPaintLineColor and setPaintLineColor satisfy this one.
      PropertyDescriptor propertyDescriptor = new PropertyDescriptor( "paintLineColor",
          BandWidthIndicator.class );
      propertyDescriptor.setDisplayName( "Color" );
      propertyDescriptor.setShortDescription( "1" );

      PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor( "coeff",
          BandWidthIndicator.class );
      propertyDescriptor1.setDisplayName( "Bollinger Bands StDev" );
      propertyDescriptor1.setShortDescription( "3" );

      PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor( "period",
          BandWidthIndicator.class );
      propertyDescriptor2.setDisplayName( "Bollinger Bands Period" );
      propertyDescriptor2.setShortDescription( "2" );

      
      if (isStampaDebug())
      {

        // stampa and copia resolve through isStampa/setStampa and isCopia/setCopia, the boolean
        // getter form.
        PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor( "stampa",
            BandWidthIndicator.class );
        propertyDescriptor3.setDisplayName( "Print Data" );
        propertyDescriptor3.setShortDescription( "5" );

        PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor( "copia",
            BandWidthIndicator.class );
        propertyDescriptor4.setDisplayName( "Copy Data" );
        propertyDescriptor4.setShortDescription( "4" );

        return new PropertyDescriptor[] { propertyDescriptor, propertyDescriptor1,
            propertyDescriptor2, propertyDescriptor3, propertyDescriptor4 };

      }
      else
      {
        return new PropertyDescriptor[] { propertyDescriptor, propertyDescriptor1,
            propertyDescriptor2 };
      }

    }
    catch (IntrospectionException e)
    {
      // A missing accessor raises IntrospectionException. The trace is printed and null is
      // returned, which under the BeanInfo contract means properties are found by automatic
      // introspection.
      e.printStackTrace();
      return null;
    }
  }

}

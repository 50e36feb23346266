/*
 * Exposes four editable properties of BearishEngulfingPattern to bean tools, in this order:
 * colour, marker, header info and tooltip info.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The BearishEngulfingPattern's BeanInfo.
 */
public class BearishEngulfingPatternBeanInfo extends SimpleBeanInfo
{
    
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
        
        PropertyDescriptor propertyDescriptor1 = new PropertyDescriptor( "color",
            BearishEngulfingPattern.class );
        propertyDescriptor1.setDisplayName( "Color" );
        propertyDescriptor1.setShortDescription( "1" );
        
        PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor( "markerType",
            BearishEngulfingPattern.class );
        // The marker type is edited through MarkerTypeEditor rather than a plain numeric field.
        propertyDescriptor3.setPropertyEditorClass(MarkerTypeEditor.class);
        propertyDescriptor3.setDisplayName( "Marker" );
        
        propertyDescriptor3.setShortDescription( "3" );
        
        // The header and tooltip descriptors carry only a display name, with no short description.
        PropertyDescriptor propertyDescriptor5 = new PropertyDescriptor( "showHeader",
            BearishEngulfingPattern.class );
        propertyDescriptor5.setDisplayName( "Show Info in Header" );
        
        PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor( "showTooltip",
            BearishEngulfingPattern.class );
        propertyDescriptor4.setDisplayName( "Show Info in Tooltip" );
        
        
        return new PropertyDescriptor[] { propertyDescriptor1,propertyDescriptor3,propertyDescriptor5,propertyDescriptor4 };
        
    }
    catch (IntrospectionException e)
    {
      // A missing accessor pair raises an IntrospectionException that ends the whole list. Null is
      // returned, so bean tools fall back to automatic introspection.
      e.printStackTrace();
      return null;
    }
  }
  
}

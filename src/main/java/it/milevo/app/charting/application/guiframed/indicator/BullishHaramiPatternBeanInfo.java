/*
 * Lists the editable properties of BullishHaramiPattern: color, markerType, showHeader and
 * showTooltip. The class extends SimpleBeanInfo directly, so no base descriptors are added. Each
 * name must match accessors on the class or its superclasses, or the method prints the error and
 * returns null.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BullishHaramiPatternBeanInfo extends SimpleBeanInfo
{
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      PropertyDescriptor colorAccessor = new PropertyDescriptor("color", BullishHaramiPattern.class);
      colorAccessor.setDisplayName("Color");
      colorAccessor.setShortDescription("1");

      PropertyDescriptor markerPropertyAccessor = new PropertyDescriptor("markerType", BullishHaramiPattern.class);
      markerPropertyAccessor.setDisplayName("Marker");
      // Marker values are edited through MarkerTypeEditor instead of the default editor for the
      // property type.
      markerPropertyAccessor.setPropertyEditorClass(MarkerTypeEditor.class);
      markerPropertyAccessor.setShortDescription("3");
      
      PropertyDescriptor showHeaderPropertyAccessor = new PropertyDescriptor("showHeader", BullishHaramiPattern.class);
      showHeaderPropertyAccessor.setDisplayName("Show Info in Header");

      PropertyDescriptor showTooltipPropertyAccessor = new PropertyDescriptor("showTooltip", BullishHaramiPattern.class);
      showTooltipPropertyAccessor.setDisplayName("Show Info in Tooltip");

      // The array order is the order in which the descriptors are returned to the caller.
      return new PropertyDescriptor[]{
          colorAccessor, markerPropertyAccessor, showHeaderPropertyAccessor, showTooltipPropertyAccessor};
    }
    catch (IntrospectionException ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
}

/*
 * Lists four editable properties of GapUpPattern for the JavaBeans introspector: colour, marker
 * type, and the header and tooltip flags. The descriptors are rebuilt on every call, and one
 * missing accessor on GapUpPattern discards the whole list.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides a description of all properties available for the
 * {@link GapUpPattern}.
 */
public class GapUpPatternBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor colorDescriptor = new PropertyDescriptor(
					"color", GapUpPattern.class);
			colorDescriptor.setDisplayName("Color");
			colorDescriptor.setShortDescription("1");

			// Select Marker
			PropertyDescriptor markerTypeDescriptor = new PropertyDescriptor(
					"markerType", GapUpPattern.class);
			markerTypeDescriptor.setDisplayName("Marker");
			// The marker type property uses MarkerTypeEditor instead of a default editor chosen by
			// type.
			markerTypeDescriptor
					.setPropertyEditorClass(MarkerTypeEditor.class);
			markerTypeDescriptor.setShortDescription("3");

			// Show in Header or not
			PropertyDescriptor headerDescriptor = new PropertyDescriptor(
					"showHeader", GapUpPattern.class);
			headerDescriptor.setDisplayName("Show Info in Header");
			
			PropertyDescriptor tooltipDescriptor = new PropertyDescriptor(
					"showTooltip", GapUpPattern.class);
			// Neither the header flag nor the tooltip flag is given a short description.
			tooltipDescriptor.setDisplayName("Show Info in Tooltip");

			return new PropertyDescriptor[] { colorDescriptor,
					markerTypeDescriptor, headerDescriptor, tooltipDescriptor };
		} catch (IntrospectionException ex)
		{
			ex.printStackTrace();
		}

		// Only reached after an IntrospectionException; null lets the introspector work out
		// properties by reflection.
		return null;
	}
}

/*
 * Lists four editable properties of GapDownPattern for the JavaBeans introspector: colour, marker
 * type, and the header and tooltip flags. Each call rebuilds every descriptor, and one missing
 * accessor on GapDownPattern discards the whole list.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides a description of all properties available for the
 * {@link GapDownPattern}.
 */
public class GapDownPatternBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor colorDescriptor = new PropertyDescriptor(
					"color", GapDownPattern.class);
			colorDescriptor.setDisplayName("Color");
			colorDescriptor.setShortDescription("1");

			// Select Marker
			PropertyDescriptor markerTypeDescriptor = new PropertyDescriptor(
					"markerType", GapDownPattern.class);
			markerTypeDescriptor.setDisplayName("Marker");
			// Marker type is edited with MarkerTypeEditor rather than an editor picked from the
			// property type.
			markerTypeDescriptor
					.setPropertyEditorClass(MarkerTypeEditor.class);
			markerTypeDescriptor.setShortDescription("3");

			// Show in Header or not
			PropertyDescriptor headerDescriptor = new PropertyDescriptor(
					"showHeader", GapDownPattern.class);
			// The header and tooltip flags carry only a display name and no short description.
			headerDescriptor.setDisplayName("Show Info in Header");
			
			PropertyDescriptor tooltipDescriptor = new PropertyDescriptor(
					"showTooltip", GapDownPattern.class);
			tooltipDescriptor.setDisplayName("Show Info in Tooltip");
			
			return new PropertyDescriptor[] { colorDescriptor,
					markerTypeDescriptor, headerDescriptor, tooltipDescriptor };
		} catch (IntrospectionException ex)
		{
			ex.printStackTrace();
		}

		// Returned only when a descriptor failed to build; null makes the introspector fall back
		// to reflection.
		return null;
	}
}

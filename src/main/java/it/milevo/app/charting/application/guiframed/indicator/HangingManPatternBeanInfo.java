/*
 * Lists five editable properties of HangingManPattern for the JavaBeans introspector: colour,
 * tolerance, marker type, and the header and tooltip flags. Tolerance also carries an
 * ErrorProperties message under the key ERROR_PROPERTIES, which code reading that key can show.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides a description of all properties available for the
 * {@link HangingManPattern}.
 */
public class HangingManPatternBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor colorDescriptor = new PropertyDescriptor(
					"color", HangingManPattern.class);
			colorDescriptor.setDisplayName("Color");
			colorDescriptor.setShortDescription("1");

			PropertyDescriptor toleranceDescriptor = new PropertyDescriptor(
					"tolerance", HangingManPattern.class);
			toleranceDescriptor.setDisplayName("Tolerance(0-10%)");
			// Storing the message does not validate anything; the 0-10% range in the display name
			// is not enforced by this method.
			toleranceDescriptor.setValue("ERROR_PROPERTIES", new ErrorProperties(
					"Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
			toleranceDescriptor.setShortDescription("2");

			// Select Marker
			PropertyDescriptor markerTypeDescriptor = new PropertyDescriptor(
					"markerType", HangingManPattern.class);
			markerTypeDescriptor.setDisplayName("Marker");
			// The marker type property is edited through MarkerTypeEditor rather than a default
			// editor.
			markerTypeDescriptor
					.setPropertyEditorClass(MarkerTypeEditor.class);
			markerTypeDescriptor.setShortDescription("3");

			// Show in Header or not
			PropertyDescriptor headerDescriptor = new PropertyDescriptor(
					"showHeader", HangingManPattern.class);
			headerDescriptor.setDisplayName("Show Info in Header");
			
			PropertyDescriptor tooltipDescriptor = new PropertyDescriptor(
					"showTooltip", HangingManPattern.class);
			// As with the header flag, the tooltip flag has no short description.
			tooltipDescriptor.setDisplayName("Show Info in Tooltip");

			return new PropertyDescriptor[] { colorDescriptor,
					toleranceDescriptor, markerTypeDescriptor, headerDescriptor, tooltipDescriptor };
		} catch (IntrospectionException ex)
		{
			ex.printStackTrace();
		}

		// Only reached after an IntrospectionException; a null result makes the introspector fall
		// back to reflection.
		return null;
	}
}

/*
 * Lists five editable properties of HammerPattern for the JavaBeans introspector: colour,
 * tolerance, marker type, and the header and tooltip flags. Tolerance is the only one that carries
 * an extra named attribute, an ErrorProperties message stored under the key ERROR_PROPERTIES for
 * any code that reads that key.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class provides a description of all properties available for the
 * {@link HammerPattern}.
 */
public class HammerPatternBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor colorDescriptor = new PropertyDescriptor(
					"color", HammerPattern.class);
			colorDescriptor.setDisplayName("Color");
			colorDescriptor.setShortDescription("1");

			PropertyDescriptor toleranceDescriptor = new PropertyDescriptor(
					"tolerance", HammerPattern.class);
			toleranceDescriptor.setDisplayName("Tolerance(0-10%)");
			// The descriptor only stores this message; this method does not check the value
			// against the 0-10% range shown in the display name.
			toleranceDescriptor.setValue("ERROR_PROPERTIES", new ErrorProperties(
					"Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
			toleranceDescriptor.setShortDescription("2");

			// Select Marker
			PropertyDescriptor markerTypeDescriptor = new PropertyDescriptor(
					"markerType", HammerPattern.class);
			markerTypeDescriptor.setDisplayName("Marker");
			// MarkerTypeEditor is used for the marker type in place of an editor picked from the
			// property type.
			markerTypeDescriptor
					.setPropertyEditorClass(MarkerTypeEditor.class);
			markerTypeDescriptor.setShortDescription("3");

			// Show in Header or not
			PropertyDescriptor headerDescriptor = new PropertyDescriptor(
					"showHeader", HammerPattern.class);
			headerDescriptor.setDisplayName("Show Info in Header");
			
			PropertyDescriptor tooltipDescriptor = new PropertyDescriptor(
					"showTooltip", HammerPattern.class);
			// The header and tooltip flags get a display name only, with no short description.
			tooltipDescriptor.setDisplayName("Show Info in Tooltip");

			return new PropertyDescriptor[] { colorDescriptor,
					toleranceDescriptor, markerTypeDescriptor, headerDescriptor, tooltipDescriptor };
		} catch (IntrospectionException ex)
		{
			ex.printStackTrace();
		}

		// Returned only when building a descriptor threw IntrospectionException; null makes the
		// introspector use reflection.
		return null;
	}
}

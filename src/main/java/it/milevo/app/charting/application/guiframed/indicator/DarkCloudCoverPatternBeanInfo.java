/*
 * Describes DarkCloudCoverPattern properties to JavaBeans introspection: three editable settings
 * (color, tolerance, marker) and two boolean display toggles, each with a display label. The short
 * descriptions hold the numeric strings "1" to "3" rather than prose, and the tolerance descriptor
 * carries an ErrorProperties message as an extra attribute.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DarkCloudCoverPatternBeanInfo extends SimpleBeanInfo {

	/**
	 * Returns five descriptors in a fixed order. Each PropertyDescriptor needs a matching getter
	 * and setter on DarkCloudCoverPattern. If any is missing, the IntrospectionException is
	 * printed and null is returned, so callers must cope with a null array.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {

		try {
			PropertyDescriptor color = new PropertyDescriptor(
					"color", DarkCloudCoverPattern.class);
			color.setDisplayName("Color");
			color.setShortDescription("1");

			PropertyDescriptor tolerance = new PropertyDescriptor(
					"tolerance", DarkCloudCoverPattern.class);
			tolerance.setDisplayName("Tolerance(0-10%)");
			// The message is stored under the "ERROR_PROPERTIES" attribute key, so this string
			// must match whatever reads the attribute.
			tolerance
					.setValue(
							"ERROR_PROPERTIES",
							new ErrorProperties(
									"Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
			tolerance.setShortDescription("2");

			PropertyDescriptor marker = new PropertyDescriptor(
					"markerType", DarkCloudCoverPattern.class);
			marker.setDisplayName("Marker");
			// Marker values are edited through MarkerTypeEditor instead of the default editor for
			// the property type.
			marker.setPropertyEditorClass(MarkerTypeEditor.class);
			marker.setShortDescription("3");

			// The last two descriptors get no short description.
			PropertyDescriptor tooltip = new PropertyDescriptor(
					"showHeader", DarkCloudCoverPattern.class);
			tooltip.setDisplayName("Show Info in Header");
			PropertyDescriptor header = new PropertyDescriptor(
					"showTooltip", DarkCloudCoverPattern.class);
			header.setDisplayName("Show Info in Tooltip");
									
			return new PropertyDescriptor[] { color, tolerance, marker, tooltip,
					header};
			

		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
	}
}

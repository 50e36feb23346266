/*
 * Lists the editable properties of ShootingStarPattern: colour, tolerance, marker type, and
 * whether to show the information in the header and the tooltip. The tolerance descriptor carries
 * an ErrorProperties value under "ERROR_PROPERTIES" with the message shown for an out-of-range
 * margin. The marker type uses MarkerTypeEditor. Null is returned when any descriptor cannot be
 * bound to its accessors.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ShootingStarPatternBeanInfo extends SimpleBeanInfo {
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {

			PropertyDescriptor pd = new PropertyDescriptor("color", ShootingStarPattern.class);
			pd.setDisplayName("Color");
			pd.setShortDescription("1");

			PropertyDescriptor pd1 = new PropertyDescriptor("tolerance", ShootingStarPattern.class);
			pd1.setDisplayName("Tolerance(0-10%)");
			pd1.setValue("ERROR_PROPERTIES", new ErrorProperties(
					"Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
			pd1.setShortDescription("2");

			PropertyDescriptor pd2 = new PropertyDescriptor("markerType", ShootingStarPattern.class);
			pd2.setDisplayName("Marker");
			pd2.setPropertyEditorClass(MarkerTypeEditor.class);
			pd2.setShortDescription("3");

			// The header and tooltip flags get no short description, unlike the three descriptors
			// above.
			PropertyDescriptor pd6 = new PropertyDescriptor("showHeader", ShootingStarPattern.class);
			pd6.setDisplayName("Show Info in Header");

			PropertyDescriptor pd7 = new PropertyDescriptor("showTooltip", ShootingStarPattern.class);
			pd7.setDisplayName("Show Info in Tooltip");
			
			return new PropertyDescriptor[] { pd, pd1, pd2, pd6, pd7 };
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}

/*
 * Lists the editable properties of InvertedHammerPattern in this order: color, tolerance, marker,
 * show-in-header and show-in-tooltip. Only the first three carry short descriptions, "1" to "3".
 * Tolerance carries an ErrorProperties message under "ERROR_PROPERTIES", and marker uses
 * MarkerTypeEditor. If introspection fails, the error is printed and null is returned.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class InvertedHammerPatternBeanInfo extends SimpleBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		
		try {
			PropertyDescriptor propertyDescriptor = new PropertyDescriptor("color",InvertedHammerPattern.class);
			propertyDescriptor.setDisplayName("Color");  
			
			propertyDescriptor.setShortDescription("1");	
				
			PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor(
					"tolerance", InvertedHammerPattern.class);
			
			propertyDescriptor2.setDisplayName("Tolerance(0-10%)");
			// The message is stored as a named descriptor attribute, so it is available to
			// whatever reads that key.
			propertyDescriptor2.setValue("ERROR_PROPERTIES",new ErrorProperties("Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
			propertyDescriptor2.setShortDescription("2");	
			
			PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor(
			"markerType", InvertedHammerPattern.class);
			propertyDescriptor3.setDisplayName("Marker");  
			propertyDescriptor3.setPropertyEditorClass(MarkerTypeEditor.class);
			propertyDescriptor3.setShortDescription("3");	
			
			// The header and tooltip flags get display names only, with no short description.
			PropertyDescriptor propertyDescriptor5 = new PropertyDescriptor(
			"showHeader", InvertedHammerPattern.class);
			propertyDescriptor5.setDisplayName("Show Info in Header");
			
			PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor(
			"showTooltip", InvertedHammerPattern.class);
			propertyDescriptor4.setDisplayName("Show Info in Tooltip");
			
			
			return new PropertyDescriptor[] { propertyDescriptor,propertyDescriptor2,propertyDescriptor3, propertyDescriptor5,propertyDescriptor4 };

		} catch (IntrospectionException e) {
			e.printStackTrace();
			return null;
		}
	}
}

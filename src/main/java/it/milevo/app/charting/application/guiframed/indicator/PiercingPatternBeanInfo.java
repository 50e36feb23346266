/*
 * Describes five editable bean properties of PiercingPattern for a property sheet, giving each a
 * display label, plus an error message for tolerance and a custom editor for the marker.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PiercingPatternBeanInfo extends SimpleBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each PropertyDescriptor looks for a matching getter and setter on PiercingPattern
            // and throws IntrospectionException if either is missing, which ends in the catch
            // below.
            PropertyDescriptor color = new PropertyDescriptor("color", PiercingPattern.class);
            color.setDisplayName("Color");
            // The first three properties get the digits 1 to 3 as short descriptions rather than
            // prose; the last two get none.
            color.setShortDescription("1");
            PropertyDescriptor tolerance = new PropertyDescriptor("tolerance", PiercingPattern.class);
            tolerance.setDisplayName("Tolerance(0-10%)");
            // Stores an ErrorProperties value under the key ERROR_PROPERTIES, a named attribute
            // that code reading this descriptor can fetch with getValue.
            tolerance.setValue("ERROR_PROPERTIES", new ErrorProperties("Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
            tolerance.setShortDescription("2");
            PropertyDescriptor markerType = new PropertyDescriptor("markerType", PiercingPattern.class);
            markerType.setDisplayName("Marker");
            markerType.setPropertyEditorClass(MarkerTypeEditor.class);
            markerType.setShortDescription("3");
            PropertyDescriptor showHeader = new PropertyDescriptor("showHeader", PiercingPattern.class);
            showHeader.setDisplayName("Show Info in Header");
            PropertyDescriptor showTooltip = new PropertyDescriptor("showTooltip", PiercingPattern.class);
            showTooltip.setDisplayName("Show Info in Tooltip");
            PropertyDescriptor[] pds = {color, tolerance, markerType, showHeader, showTooltip};
            return pds;
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

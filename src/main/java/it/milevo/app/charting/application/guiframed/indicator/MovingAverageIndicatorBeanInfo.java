/*
 * Describes the editable properties of a moving-average indicator for java.beans introspection,
 * giving each one a display name, a short description and, for the data type, a custom editor. The
 * array is built anew on each call, and the "stampa" and "copia" entries are included only when
 * isStampaDebug, inherited from the base class, returns true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.DataTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class MovingAverageIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors()
    {
        PropertyDescriptor[] descriptors = null;
        try
        {
            // Each PropertyDescriptor constructor looks up the matching getter and setter on
            // MovingAverageIndicator, so renaming an accessor there makes this throw
            // IntrospectionException.
            PropertyDescriptor pd0 = new PropertyDescriptor ("paintLineColor", MovingAverageIndicator.class);
            pd0.setDisplayName("Color");
            pd0.setShortDescription("1");
            
            PropertyDescriptor pdPeriod = new PropertyDescriptor ("period", MovingAverageIndicator.class);
            pdPeriod.setDisplayName("Period");
            pdPeriod.setShortDescription("3");
            
            PropertyDescriptor pdDataType = new PropertyDescriptor ("dataType", MovingAverageIndicator.class);
            pdDataType.setDisplayName("Data");
            // The dataType value is edited with DataTypeEditor rather than the default editor
            // found for its type.
            pdDataType.setPropertyEditorClass(DataTypeEditor.class);
            pdDataType.setShortDescription("2");
            
            PropertyDescriptor pdHatching = new PropertyDescriptor ("hatching", MovingAverageIndicator.class);
            pdHatching.setDisplayName("Cross-hatch");
            pdHatching.setShortDescription("4");
            
            // Unlike the other entries, this one gets no short description.
            PropertyDescriptor pdShowTooltip = new PropertyDescriptor ("showTooltip", MovingAverageIndicator.class);
            pdShowTooltip.setDisplayName("Show Info in Tooltip");
            
            if (isStampaDebug())
			{
            	PropertyDescriptor pdStampa = new PropertyDescriptor ("stampa", MovingAverageIndicator.class);
	            pdStampa.setDisplayName("Print Data");
	            pdStampa.setShortDescription("6");
	            
	            PropertyDescriptor pdCopia = new PropertyDescriptor ("copia", MovingAverageIndicator.class);
	            pdCopia.setDisplayName("Copy Data");
	            pdCopia.setShortDescription("5");
	            
	            // In debug mode the two extra entries sit between the data type and the
	            // cross-hatch entry, so the array holds seven descriptors instead of five.
	            descriptors = new PropertyDescriptor[]{
	            		pd0,
	            		pdPeriod,
	            		pdDataType,
	            		pdStampa,
	            		pdCopia,
	            		pdHatching,
	            		pdShowTooltip};
            	
			}
            else
            	descriptors = new PropertyDescriptor[]{
                		pd0,
	            		pdPeriod,
	            		pdDataType,
	            		pdHatching,
	            		pdShowTooltip};

            	
        }
        catch(IntrospectionException ex)
        {
            ex.printStackTrace();
            // Returning null tells the Introspector to fall back to its own analysis of the class,
            // so one failing descriptor drops every display name set here.
            return null;
        }
        return descriptors;
    }
	
}

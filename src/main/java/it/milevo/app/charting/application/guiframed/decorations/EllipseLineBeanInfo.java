/*
 * Describes five editable properties of EllipseLine: startValue, endValue, color, hatching and
 * lineWidth, numbered "1" to "5" in their short descriptions.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** 
 * Classe di descrizione delle properties di EllipseLine
 * @see EllipseLine
 */
public class EllipseLineBeanInfo extends SimpleBeanInfo
{

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try		
		{
			// startValue maps to getStartValue/setStartValue. The setter ignores values of zero or
			// less, and the getter rounds to two decimals, so 12.345 becomes 12.35.
			PropertyDescriptor pd = new PropertyDescriptor("startValue",EllipseLine.class);
		
			pd.setDisplayName("Initial value");
			pd.setShortDescription("1");
			
			PropertyDescriptor pd1 = new PropertyDescriptor("endValue",EllipseLine.class);
			pd1.setDisplayName("Final value");
			pd1.setShortDescription("2");
			
			PropertyDescriptor pd2 = new PropertyDescriptor("color",EllipseLine.class);
		
			pd2.setDisplayName("Color");
			pd2.setShortDescription("3");
			
			PropertyDescriptor pd3 = new PropertyDescriptor("hatching",EllipseLine.class);
			pd3.setDisplayName("Cross-hatch");
			pd3.setShortDescription("4");
			
			PropertyDescriptor pd4 = new PropertyDescriptor("lineWidth",EllipseLine.class);
			pd4.setDisplayName("Line thickness");
			pd4.setShortDescription("5");
			// This error text gives the same 1 to 4 range that setLineWidth enforces by throwing
			// IllegalArgumentException.
			pd4.setValue("ERROR_PROPERTIES", new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));
			
			PropertyDescriptor[] result = {pd,pd1,pd2,pd3,pd4};
		
			return result;
		}
		catch ( IntrospectionException ex ) 
		{
			ex.printStackTrace();
			return null;
		}
	}
}

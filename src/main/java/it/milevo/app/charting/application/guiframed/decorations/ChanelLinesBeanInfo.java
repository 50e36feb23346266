/*
 * Describes three editable properties of ChanelLines (color, hatching and lineWidth), each with an
 * English display name and a short description numbered "1" to "3" in list order.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** 
 * Classe di descrizione delle properties di ChanelLines
 * @see ChanelLines
 */
public class ChanelLinesBeanInfo extends SimpleBeanInfo
{

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try		
		{
		
			PropertyDescriptor pd = new PropertyDescriptor("color",ChanelLines.class);
		
			pd.setDisplayName("Color");
			pd.setShortDescription("1");
			
			PropertyDescriptor pd1 = new PropertyDescriptor("hatching",ChanelLines.class);
			pd1.setDisplayName("Cross-hatch");
			pd1.setShortDescription("2");
			
			PropertyDescriptor pd2 = new PropertyDescriptor("lineWidth",ChanelLines.class);
			pd2.setDisplayName("Line thickness");
			// The error text attached under "ERROR_PROPERTIES" states the allowed thickness range
			// of 1 to 4.
			pd2.setValue("ERROR_PROPERTIES", new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));
			pd2.setShortDescription("3");


			PropertyDescriptor[] result = {pd,pd1,pd2};
		
			return result;
		}
		catch ( IntrospectionException ex ) 
		{
			// If ChanelLines lacks matching accessors, the descriptor constructor throws, and
			// returning null lets java.beans introspection fall back to finding properties by
			// reflection.
			ex.printStackTrace();
			return null;
		}
	}
}

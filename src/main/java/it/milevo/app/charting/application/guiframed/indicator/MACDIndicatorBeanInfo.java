/*
 * Describes the MACD indicator's editable bean properties for introspection. There are three
 * periods and three colors, plus a moving-average choice edited through MovingAverageEditor. Print
 * and copy entries are added when isStampaDebug returns true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class MACDIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {


	/**
	 * Returns the property descriptors.
	 * 
	 * @return the property descriptors.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Each PropertyDescriptor(name, class) looks up that property's getter and setter on
		// MACDIndicator and throws IntrospectionException if they are absent. Any such failure
		// drops the whole array, not just the one entry.
		try {
			PropertyDescriptor f = new PropertyDescriptor("fastPeriod", MACDIndicator.class);
			f.setDisplayName("Fast SMA period");
			// Short descriptions here are digit strings rather than prose.
			f.setShortDescription("5");

			PropertyDescriptor s = new PropertyDescriptor("slowPeriod", MACDIndicator.class);
			s.setDisplayName("Slow SMA period");
			s.setShortDescription("6");

			PropertyDescriptor ss = new PropertyDescriptor("signalPeriod", MACDIndicator.class);
			ss.setDisplayName("Signal period");
			ss.setShortDescription("7");

			PropertyDescriptor macdColor = new PropertyDescriptor("macdColor",  MACDIndicator.class);
			macdColor.setDisplayName("MACD color");
			macdColor.setShortDescription("2");

			PropertyDescriptor divColor = new PropertyDescriptor("divColor",  MACDIndicator.class);
			divColor.setDisplayName("Div. color");
			divColor.setShortDescription("1");

			PropertyDescriptor signalColor = new PropertyDescriptor("signalColor",  MACDIndicator.class);
			signalColor.setDisplayName("Signal color");
			signalColor.setShortDescription("3");
			
			PropertyDescriptor signalMA = new PropertyDescriptor("movingAverage",  MACDIndicator.class);
			signalMA.setDisplayName("Moving average");
			signalMA.setShortDescription("4");
			signalMA.setPropertyEditorClass(MovingAverageEditor.class);
			
			// The debug descriptors are appended after the seven regular ones, so the regular
			// entries keep the same positions in both arrays.
			if(isStampaDebug())
			{
				PropertyDescriptor s1 = new PropertyDescriptor("stampa", MACDIndicator.class);
				s1.setDisplayName("Print Data");

				PropertyDescriptor c1 = new PropertyDescriptor("copia", MACDIndicator.class);
				c1.setDisplayName("Copy Data");

				return new PropertyDescriptor[] {f, s,ss,macdColor,divColor,signalColor,signalMA,s1,c1};		
				
			}
			
			return new PropertyDescriptor[] {f, s,ss,macdColor,divColor,signalColor,signalMA};
		} catch (IntrospectionException e) {
			e.printStackTrace();

			// Callers receive null, not an empty array, when introspection fails.
			return null;
		}
	}
}

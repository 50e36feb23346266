/*
 * Describes the editable properties of StochasticIndicator for JavaBeans introspection. It gives
 * each property a display label and a short description string, and attaches a custom editor to
 * the moving-average property. getPropertyDescriptors builds the descriptors in a fixed order. It
 * returns eight of them, or ten when the debug flag from the base class is set, which adds print
 * and copy entries.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class  StochasticIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// The PropertyDescriptor constructor finds the getter and setter on
			// StochasticIndicator from the property name, so renaming an accessor there makes it
			// throw IntrospectionException.
			PropertyDescriptor period1 = new PropertyDescriptor(
					"period1", StochasticIndicator.class);
			period1.setDisplayName("%K period");
			period1.setShortDescription("8");
			PropertyDescriptor period3 = new PropertyDescriptor(
					"period3", StochasticIndicator.class);
			period3.setDisplayName("%D period");
			period3.setShortDescription("7");
			PropertyDescriptor iper1 = new PropertyDescriptor(
					"iperSellPeriod", StochasticIndicator.class);
			iper1.setDisplayName("Iper sell");
			iper1.setShortDescription("5"); 
			PropertyDescriptor iper2 = new PropertyDescriptor(
					"iperBuyPeriod", StochasticIndicator.class);
			iper2.setDisplayName("Iper buy");
			iper2.setShortDescription("4"); 
			
			PropertyDescriptor color1 = new PropertyDescriptor(
					"color1", StochasticIndicator.class);
			color1.setDisplayName("%K color");
			color1.setShortDescription("2");
			PropertyDescriptor color2 = new PropertyDescriptor(
					"color2", StochasticIndicator.class);
			color2.setDisplayName("%D color");
			color2.setShortDescription("1");
			PropertyDescriptor color3 = new PropertyDescriptor(
					"intervalColor", StochasticIndicator.class);
			color3.setDisplayName("Iper color ");
			color3.setShortDescription("3");
				
			PropertyDescriptor mvaType = new PropertyDescriptor("movingAverage",StochasticIndicator.class);
					mvaType.setDisplayName("Moving average");
					mvaType.setShortDescription("6");
					// Editing of this property goes through MovingAverageEditor instead of the
					// default editor for its type.
					mvaType.setPropertyEditorClass(MovingAverageEditor.class);
			
			// The print and copy entries are exposed only in debug mode, and they get no short
			// description.
			if (isStampaDebug()) {
				PropertyDescriptor stampa = new PropertyDescriptor("stampa",
						StochasticIndicator.class);
				stampa.setDisplayName("Print Data");
				PropertyDescriptor copia = new PropertyDescriptor(
						"copia", StochasticIndicator.class);
				copia.setDisplayName("Copy Data");
	
				return new PropertyDescriptor[] { period1, period3,iper1, iper2,
						color1, color2, color3, mvaType, stampa, copia };
			} else
				return new PropertyDescriptor[] { period1, period3, iper1, iper2,
						color1, color2, color3,  mvaType };
		} catch (IntrospectionException exc) {
			// On any introspection failure the stack trace is printed and the method falls through
			// to return null, so callers get no partial array.
			exc.printStackTrace();
		}
		return null;
	}
}

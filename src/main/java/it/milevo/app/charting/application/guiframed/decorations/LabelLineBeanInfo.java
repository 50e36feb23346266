/*
 * Describes six LabelLine properties to JavaBeans introspection, each with a display name and a
 * short description set to a digit from 1 to 6 in array order. The font size descriptor also
 * carries an ErrorProperties message under the key ERROR_PROPERTIES for any reader of the
 * descriptor.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LabelLineBeanInfo extends SimpleBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor pd[] = null;
		try {

			// Each name must match a getter and setter pair on LabelLine, such as getStartValue
			// and setStartValue, or the constructor throws IntrospectionException.
			PropertyDescriptor pdsd = new PropertyDescriptor("startValue",LabelLine.class);
			pdsd.setDisplayName("Value");
			pdsd.setShortDescription("1");

			PropertyDescriptor fgcd = new  PropertyDescriptor("fgColor",LabelLine.class);
			fgcd.setDisplayName("Color");
			fgcd.setShortDescription("2");


			PropertyDescriptor bgcd = new PropertyDescriptor("bgColor",LabelLine.class);
			bgcd.setDisplayName("Background color");
			bgcd.setShortDescription("3");

			PropertyDescriptor trd = new PropertyDescriptor("transparent",LabelLine.class);
			trd.setDisplayName("Transparent");
			trd.setShortDescription("4");


			PropertyDescriptor fsd = new PropertyDescriptor("fontSize",LabelLine.class);
			fsd.setDisplayName("Font dimension");
			fsd.setShortDescription("5");
			fsd.setValue("ERROR_PROPERTIES", new ErrorProperties("La dimensione del font deve essere compresa tra 6 e 100"));


			// The spelling must match getDysplayText and setDysplayText, or introspection fails.
			PropertyDescriptor dpd = new PropertyDescriptor("dysplayText",LabelLine.class);
			dpd.setDisplayName("Text");
			dpd.setShortDescription("6");

			pd = new PropertyDescriptor[] {
					pdsd,
					fgcd,
					bgcd,
					trd,
					fsd,
					dpd}; }
		catch (IntrospectionException ie) {

			// If any descriptor fails, the stack trace is printed and the method returns null.
			ie.printStackTrace();
		}
		return pd;
	}

}

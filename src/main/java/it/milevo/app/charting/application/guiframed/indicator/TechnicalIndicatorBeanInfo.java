/*
 * Bean info for TechnicalIndicator that exposes only showLastValue and showHeader to bean
 * introspection, with readable display names. The read methods resolve to getShowLastValue and
 * isShowHeader.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TechnicalIndicatorBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor showLastValue = new PropertyDescriptor("showLastValue", TechnicalIndicator.class);
			showLastValue.setDisplayName("Show last value");

			PropertyDescriptor showHeader = new PropertyDescriptor("showHeader", TechnicalIndicator.class);
			showHeader.setDisplayName("Show Info in Header");

			return new PropertyDescriptor[] { showLastValue, showHeader };
		}
		catch (IntrospectionException e)
		{
			// A null return tells the bean Introspector to fall back to its automatic property
			// analysis.
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Tells the JavaBeans Introspector which properties of FibTimePeriodLines a property editor should
 * list, and gives each one an English display label. getPropertyDescriptors builds one
 * PropertyDescriptor per property and returns them in a fixed array. Each descriptor is bound by
 * name to that class's getter and setter. If any of those lookups fails, the method returns null
 * instead of a partial list.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FibTimePeriodLinesBeanInfo extends SimpleBeanInfo {

	/**
	 * Each PropertyDescriptor constructor capitalises the name to find the accessors, so showLabel
	 * needs isShowLabel or getShowLabel plus setShowLabel. It throws IntrospectionException if
	 * either accessor is missing, so a single bad name discards all fourteen descriptors.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pds = null;
		try {

			PropertyDescriptor p1 = new PropertyDescriptor("showLabel", FibTimePeriodLines.class);
			p1.setDisplayName("Show values");
			p1.setShortDescription("1");

			PropertyDescriptor p2 = new PropertyDescriptor("color", FibTimePeriodLines.class);
			p2.setDisplayName("Color");
			p2.setShortDescription("2");

			PropertyDescriptor p3 = new PropertyDescriptor("hatching", FibTimePeriodLines.class);
			p3.setDisplayName("Cross-hatch");
			p3.setShortDescription("3");

			PropertyDescriptor p4 = new PropertyDescriptor("lineWidth", FibTimePeriodLines.class);
			p4.setDisplayName("Line thickness");
			p4.setShortDescription("4");
			// Stores an ErrorProperties object under the attribute key ERROR_PROPERTIES, which
			// code reading this descriptor can fetch with getValue. Its message says the thickness
			// must lie between 1 and 4.
			p4.setValue("ERROR_PROPERTIES", new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));

			// The ten period properties have zero-based names, period0 to period9, while their
			// labels count from 1, so period0 is shown as period 1 and period9 as period 10.
			PropertyDescriptor p05 = new PropertyDescriptor("period0", FibTimePeriodLines.class);
			p05.setDisplayName("% period 1 line");
			p05.setShortDescription("70");

			PropertyDescriptor p06 = new PropertyDescriptor("period1", FibTimePeriodLines.class);
			p06.setDisplayName("% period 2 line");
			p06.setShortDescription("71");

			PropertyDescriptor p07 = new PropertyDescriptor("period2", FibTimePeriodLines.class);
			p07.setDisplayName("% period 3 line");
			p07.setShortDescription("72");

			PropertyDescriptor p08 = new PropertyDescriptor("period3", FibTimePeriodLines.class);
			p08.setDisplayName("% period 4 line");
			p08.setShortDescription("73");

			PropertyDescriptor p09 = new PropertyDescriptor("period4", FibTimePeriodLines.class);
			p09.setDisplayName("% period 5 line");
			p09.setShortDescription("74");

			PropertyDescriptor p10 = new PropertyDescriptor("period5", FibTimePeriodLines.class);
			p10.setDisplayName("% period 6 line");
			p10.setShortDescription("75");

			PropertyDescriptor p11 = new PropertyDescriptor("period6", FibTimePeriodLines.class);
			p11.setDisplayName("% period 7 line");
			p11.setShortDescription("76");

			PropertyDescriptor p12 = new PropertyDescriptor("period7", FibTimePeriodLines.class);
			p12.setDisplayName("% period 8 line");
			p12.setShortDescription("77");

			PropertyDescriptor p13 = new PropertyDescriptor("period8", FibTimePeriodLines.class);
			p13.setDisplayName("% period 9 line");
			p13.setShortDescription("78");

			PropertyDescriptor p14 = new PropertyDescriptor("period9", FibTimePeriodLines.class);
			p14.setDisplayName("% period 10 line");
			p14.setShortDescription("79");

			// Array position sets the order in which the properties are returned: the four general
			// settings come first, then the ten periods in ascending index.
			pds = new PropertyDescriptor[]{p1, p2, p3, p4, p05, p06, p07, p08, p09, p10, p11, p12, p13, p14};

		} catch (IntrospectionException ex) {
			// After the trace is printed pds is still null, and a null result tells the
			// Introspector to fall back to reflection-based discovery, so none of these labels or
			// attributes apply.
			ex.printStackTrace();
		}
		return pds;
	}
}

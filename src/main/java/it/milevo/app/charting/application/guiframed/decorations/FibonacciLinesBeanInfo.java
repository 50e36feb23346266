/*
 * Supplies JavaBeans metadata for FibonacciLines, naming the properties a property editor should
 * show and giving each an English display label. getPropertyDescriptors binds each property name
 * to the class's getter and setter through a PropertyDescriptor. It collects the descriptors into
 * one ordered array: the start and end values first, then display settings, then ten pivot
 * percentages. Any failed accessor lookup yields null.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FibonacciLinesBeanInfo extends SimpleBeanInfo {

	/**
	 * Every constructor call below looks up accessors derived from the property name, for example
	 * startValue needs getStartValue and setStartValue. The first one that cannot be found throws
	 * IntrospectionException and skips the rest of the block.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pds = null;
		try {

			PropertyDescriptor p1 = new PropertyDescriptor("startValue", FibonacciLines.class);
			p1.setDisplayName("Initial value");
			p1.setShortDescription("1");

			PropertyDescriptor p2 = new PropertyDescriptor("endValue", FibonacciLines.class);
			p2.setDisplayName("Final value");
			p2.setShortDescription("2");

			PropertyDescriptor p3 = new PropertyDescriptor("showLabel", FibonacciLines.class);
			p3.setDisplayName("Show values");
			p3.setShortDescription("3");

			PropertyDescriptor p4 = new PropertyDescriptor("color", FibonacciLines.class);
			p4.setDisplayName("Color");
			p4.setShortDescription("4");

			PropertyDescriptor p5 = new PropertyDescriptor("hatching", FibonacciLines.class);
			p5.setDisplayName("Cross-hatch");
			p5.setShortDescription("5");

			PropertyDescriptor p6 = new PropertyDescriptor("lineWidth", FibonacciLines.class);
			p6.setDisplayName("Line thickness");
			p6.setShortDescription("6");
			// Stores an ErrorProperties object under the attribute key ERROR_PROPERTIES on the
			// lineWidth descriptor only, where readers of the descriptor can fetch it with
			// getValue. Its message states that the thickness must be between 1 and 4.
			p6.setValue("ERROR_PROPERTIES", new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));

			// Pivot property names are zero-based, pivot0 to pivot9, while the labels count from
			// 1, so pivot0 is labelled pivot 1 and pivot9 pivot 10.
			PropertyDescriptor p05 = new PropertyDescriptor("pivot0", FibonacciLines.class);
			p05.setDisplayName("% pivot 1 line");
			p05.setShortDescription("70");

			PropertyDescriptor p06 = new PropertyDescriptor("pivot1", FibonacciLines.class);
			p06.setDisplayName("% pivot 2 line");
			p06.setShortDescription("71");

			PropertyDescriptor p07 = new PropertyDescriptor("pivot2", FibonacciLines.class);
			p07.setDisplayName("% pivot 3 line");
			p07.setShortDescription("72");

			PropertyDescriptor p08 = new PropertyDescriptor("pivot3", FibonacciLines.class);
			p08.setDisplayName("% pivot 4 line");
			p08.setShortDescription("73");

			PropertyDescriptor p09 = new PropertyDescriptor("pivot4", FibonacciLines.class);
			p09.setDisplayName("% pivot 5 line");
			p09.setShortDescription("74");

			PropertyDescriptor p10 = new PropertyDescriptor("pivot5", FibonacciLines.class);
			p10.setDisplayName("% pivot 6 line");
			p10.setShortDescription("75");

			PropertyDescriptor p11 = new PropertyDescriptor("pivot6", FibonacciLines.class);
			p11.setDisplayName("% pivot 7 line");
			p11.setShortDescription("76");

			PropertyDescriptor p12 = new PropertyDescriptor("pivot7", FibonacciLines.class);
			p12.setDisplayName("% pivot 8 line");
			p12.setShortDescription("77");

			PropertyDescriptor p13 = new PropertyDescriptor("pivot8", FibonacciLines.class);
			p13.setDisplayName("% pivot 9 line");
			p13.setShortDescription("78");

			PropertyDescriptor p14 = new PropertyDescriptor("pivot9", FibonacciLines.class);
			p14.setDisplayName("% pivot 10 line");
			p14.setShortDescription("79");

			// The variables p05 to p14 follow p6 here, giving sixteen entries in total: six
			// general properties and then ten pivots. Array position is the order the properties
			// are returned in.
			pds = new PropertyDescriptor[]{p1, p2, p3, p4, p5, p6, p05, p06, p07, p08, p09, p10, p11, p12, p13, p14};

		} catch (IntrospectionException ex) {
			// Execution continues with pds still null, and a null array tells the Introspector to
			// discover properties by reflection, so the display names and the ERROR_PROPERTIES
			// attribute are lost.
			ex.printStackTrace();
		}
		return pds;
	}
}

/*
 * Describes the editable properties of AlligatorIndicator to JavaBeans introspection, so a
 * property editor can show its three line colors, the period and shift of each of its three lines,
 * a tooltip switch and, in debug mode, two data-dump actions. Each descriptor gets a display
 * label. The nine line properties also get a numeric short-description string, counting 1 to 9 in
 * the same order as the returned array.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class AlligatorIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo
{

	/**
	 * Each PropertyDescriptor built from a name and AlligatorIndicator.class needs matching get/is
	 * and set methods on that class. If any is missing, the constructor throws
	 * IntrospectionException and the whole method returns null rather than a partial array. The
	 * result holds 10 descriptors normally, or 12 when the inherited isStampaDebug() is true.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {

			PropertyDescriptor prop_JowsColor = new PropertyDescriptor("jowsColor", AlligatorIndicator.class);
			prop_JowsColor.setDisplayName("Jows Color");
			prop_JowsColor.setShortDescription("1");

			PropertyDescriptor prop_TeethColor = new PropertyDescriptor("teethColor", AlligatorIndicator.class);
			prop_TeethColor.setDisplayName("Teeth Color");
			prop_TeethColor.setShortDescription("2");

			PropertyDescriptor prop_LipsColor = new PropertyDescriptor("lipsColor", AlligatorIndicator.class);
			prop_LipsColor.setDisplayName("Lips Color");
			prop_LipsColor.setShortDescription("3");

			PropertyDescriptor prop_JowsPeriod = new PropertyDescriptor("jowsPeriod", AlligatorIndicator.class);
			prop_JowsPeriod.setDisplayName("Jows Period");
			prop_JowsPeriod.setShortDescription("4");

			PropertyDescriptor prop_JowsShift = new PropertyDescriptor("jowsShift", AlligatorIndicator.class);
			prop_JowsShift.setDisplayName("Jows Shift");
			prop_JowsShift.setShortDescription("5");

			PropertyDescriptor prop_TeethPeriod = new PropertyDescriptor("teethPeriod", AlligatorIndicator.class);
			prop_TeethPeriod.setDisplayName("Teeth Period");
			prop_TeethPeriod.setShortDescription("6");

			PropertyDescriptor prop_TeethShift = new PropertyDescriptor("teethShift", AlligatorIndicator.class);
			prop_TeethShift.setDisplayName("Teeth Shift");
			prop_TeethShift.setShortDescription("7");

			PropertyDescriptor prop_LipsPeriod = new PropertyDescriptor("lipsPeriod", AlligatorIndicator.class);
			prop_LipsPeriod.setDisplayName("Lips Period");
			prop_LipsPeriod.setShortDescription("8");

			PropertyDescriptor prop_LipsShift = new PropertyDescriptor("lipsShift", AlligatorIndicator.class);
			prop_LipsShift.setDisplayName("Lips Shift");
			prop_LipsShift.setShortDescription("9");

			// The tooltip property gets no short-description string, unlike the nine line
			// properties above it.
			PropertyDescriptor prop_ShowTooltip = new PropertyDescriptor("showTooltip", AlligatorIndicator.class);
			prop_ShowTooltip.setDisplayName("Show Info in Tooltip");	
			
			// Debug mode inserts the print and copy actions between the line properties and the
			// tooltip switch, so showTooltip stays last in both arrays.
			if (isStampaDebug()) {
				PropertyDescriptor prop_Stampa = new PropertyDescriptor("stampa", AlligatorIndicator.class);
				prop_Stampa.setDisplayName("Print Data");
				
				PropertyDescriptor prop_Copia = new PropertyDescriptor("copia", AlligatorIndicator.class);
				prop_Copia.setDisplayName("Copy Data");				
								
				return new PropertyDescriptor[] { prop_JowsColor, prop_TeethColor, prop_LipsColor, prop_JowsPeriod, prop_JowsShift, prop_TeethPeriod, prop_TeethShift,prop_LipsPeriod,prop_LipsShift,prop_Stampa,prop_Copia,prop_ShowTooltip };
			} else {
				return new PropertyDescriptor[] { prop_JowsColor, prop_TeethColor, prop_LipsColor, prop_JowsPeriod, prop_JowsShift, prop_TeethPeriod, prop_TeethShift,prop_LipsPeriod,prop_LipsShift,prop_ShowTooltip };
			}

		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}

	}
	
}

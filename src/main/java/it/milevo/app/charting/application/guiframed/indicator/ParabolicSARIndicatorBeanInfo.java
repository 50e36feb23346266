/*
 * Lists the ParabolicSARIndicator properties that bean introspection exposes, each with a display
 * name: rise and fall colors, MaxAF, Step and showTooltip, with stampa and copia added only when
 * isStampaDebug() is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class ParabolicSARIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
	
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// The (name, class) constructor looks for isX/getX and setX accessors on
			// ParabolicSARIndicator and throws IntrospectionException if any is absent.
			PropertyDescriptor colorUp = new PropertyDescriptor("riseColor", ParabolicSARIndicator.class);
			colorUp.setDisplayName("Up Color");
			colorUp.setShortDescription("1");
			PropertyDescriptor colorDown = new PropertyDescriptor("fallColor", ParabolicSARIndicator.class);
            colorDown.setDisplayName("Down Color");
            colorDown.setShortDescription("2");
            PropertyDescriptor maxAF = new PropertyDescriptor("MaxAF", ParabolicSARIndicator.class);
            maxAF.setDisplayName("Max AF");
            maxAF.setShortDescription("3");
            PropertyDescriptor step = new PropertyDescriptor("Step", ParabolicSARIndicator.class);
            step.setDisplayName("Step");
            step.setShortDescription("4");
            PropertyDescriptor show= new PropertyDescriptor("showTooltip", ParabolicSARIndicator.class);
			show.setDisplayName("Show Info in Tooltip");
            
			if (isStampaDebug()) {
				PropertyDescriptor stampa = new PropertyDescriptor("stampa", ParabolicSARIndicator.class);
		        stampa.setDisplayName("Print Data");
	            PropertyDescriptor copia = new PropertyDescriptor("copia", ParabolicSARIndicator.class);
	            copia.setDisplayName("Copy Data");
				// In debug mode the two actions sit between step and show, so show stays last in
				// both arrays.
				return new PropertyDescriptor[] { colorUp, colorDown, maxAF, step, stampa, copia, show };	
			}
			else return new PropertyDescriptor[] { colorUp, colorDown, maxAF, step, show };
        } catch (IntrospectionException e) {
            // One failing descriptor discards the whole list, and the method returns null instead
            // of a partial array.
            e.printStackTrace();
            return null;
        }
	}

}

/*
 * Lists the bean properties of `VolumeIndicator` that can be edited: bull and bear colours, two
 * averages with an on/off switch, colour and period each, and the moving-average choice. The short
 * descriptions run through the strings "1" to "9". The print and copy triggers are added only when
 * `isStampaDebug()` is true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditorSimple;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * {@link java.beans.BeanInfo} associated to <code>VolumeIndicator</code>.
 */
public class VolumeIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
	
	/**
	 * Returns this <code>VolumeIndicator</code> <code>PropertyDescriptor</code> array.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// An `IntrospectionException`, for example when `VolumeIndicator` lacks an accessor for a
		// property, is printed and the method returns null.
		try {
			PropertyDescriptor p;
			p = new PropertyDescriptor("raiseTrendColor", VolumeIndicator.class);
			p.setDisplayName("Bull color ");
			p.setShortDescription("1");
			PropertyDescriptor p1;
			p1 = new PropertyDescriptor("fallTrendColor", VolumeIndicator.class);
			p1.setDisplayName("Bear color");
			p1.setShortDescription("2");

			PropertyDescriptor p2;
			p2 = new PropertyDescriptor("average1Enabled", VolumeIndicator.class);
			p2.setDisplayName("Average 1 enabled");
			p2.setShortDescription("3");

			PropertyDescriptor p3;
			p3 = new PropertyDescriptor("average1Color", VolumeIndicator.class);
			p3.setDisplayName("Average 1 color");
			p3.setShortDescription("4");
			PropertyDescriptor p5;
			p5 = new PropertyDescriptor("average1Period", VolumeIndicator.class);
			p5.setDisplayName("Average 1 period");
			p5.setShortDescription("5");

			PropertyDescriptor p6;
			p6 = new PropertyDescriptor("average2Enabled", VolumeIndicator.class);
			p6.setDisplayName("Average 2 enabled");
			p6.setShortDescription("6");
			PropertyDescriptor p7;
			p7 = new PropertyDescriptor("average2Color", VolumeIndicator.class);
			p7.setDisplayName("Average 2 color");
			p7.setShortDescription("7");
			PropertyDescriptor p8;
			p8 = new PropertyDescriptor("average2Period", VolumeIndicator.class);
			p8.setDisplayName("Average 2 period");
			p8.setShortDescription("8");

			PropertyDescriptor p9;
			p9 = new PropertyDescriptor("movingAverage", VolumeIndicator.class);
			p9.setDisplayName("Moving average");
			p9.setShortDescription("9");
			// The moving-average property is edited with `MovingAverageEditorSimple` instead of
			// the default editor.
			p9.setPropertyEditorClass(MovingAverageEditorSimple.class);
			// In debug mode the `stampa` and `copia` triggers are appended last, without short
			// descriptions.
			if (isStampaDebug()) {

			 PropertyDescriptor stampa1;
			 stampa1 = new PropertyDescriptor("stampa", VolumeIndicator.class);
			 stampa1.setDisplayName("Print Data");
			 
			 PropertyDescriptor copia;
			 copia = new PropertyDescriptor("copia", VolumeIndicator.class);
			 copia.setDisplayName("Copy Data");
			 
			   return new PropertyDescriptor[]{ p, p1, p2, p3, p5, p6, p7, p8, p9,stampa1,copia };
			
			}
			else
			     return new PropertyDescriptor[]{ p, p1, p2, p3, p5, p6, p7, p8, p9 };

		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return null;
	}


}

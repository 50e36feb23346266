/*
 * Describes the editable properties of EnvelopesIndicator to the JavaBeans introspector: five
 * normally, or seven when the base class's isStampaDebug reports true. Each call builds new
 * descriptors, so edits to names, editors or order show up on the next introspection.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MovingAverageEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * This class provides a description of all properties available for the
 * {@link EnvelopesIndicator}.
 */
public class EnvelopesIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Each PropertyDescriptor constructor throws IntrospectionException when
			// EnvelopesIndicator has no matching read and write method for the name, so renaming
			// one accessor loses the whole array, not just that entry.
			PropertyDescriptor colorDescriptor = new PropertyDescriptor(
					"color", EnvelopesIndicator.class);
			colorDescriptor.setDisplayName("Color");
			colorDescriptor.setShortDescription("1");

			PropertyDescriptor coeffDescriptor = new PropertyDescriptor(
					"coeff", EnvelopesIndicator.class);
			coeffDescriptor.setDisplayName("%");
			coeffDescriptor.setShortDescription("3");

			PropertyDescriptor periodDescriptor = new PropertyDescriptor(
					"period", EnvelopesIndicator.class);
			periodDescriptor.setDisplayName("Period");
			periodDescriptor.setShortDescription("2");

			PropertyDescriptor movingAverageDescriptor = new PropertyDescriptor(
					"movingAverage", EnvelopesIndicator.class);
			movingAverageDescriptor.setDisplayName("Moving average");
			movingAverageDescriptor.setShortDescription("4");
			// MovingAverageEditor replaces the editor that would otherwise be chosen from the
			// property's type.
			movingAverageDescriptor
					.setPropertyEditorClass(MovingAverageEditor.class);

			// Unlike the four properties above, showTooltip gets only a display name and no short
			// description.
			PropertyDescriptor tooltipDescriptor = new PropertyDescriptor(
					"showTooltip", EnvelopesIndicator.class);
			tooltipDescriptor.setDisplayName("Show Info in Tooltip");

			// Debug
			if (isStampaDebug())
			{
				PropertyDescriptor printDescriptor = new PropertyDescriptor(
						"stampa", EnvelopesIndicator.class);
				printDescriptor.setDisplayName("Print Data");
			
				// Copy
				PropertyDescriptor copyDescriptor = new PropertyDescriptor(
						"copia", EnvelopesIndicator.class);
				copyDescriptor.setDisplayName("Copy Data");
				
				// In debug mode the stampa and copia descriptors are placed between movingAverage
				// and showTooltip.
				return new PropertyDescriptor[] { colorDescriptor,
						coeffDescriptor, periodDescriptor,
						movingAverageDescriptor, printDescriptor, copyDescriptor, tooltipDescriptor };
			}

			return new PropertyDescriptor[] { colorDescriptor,
					coeffDescriptor, periodDescriptor, movingAverageDescriptor, tooltipDescriptor};
		} catch (IntrospectionException ex)
		{
			ex.printStackTrace();
		}

		// Reached only after an IntrospectionException; a null array makes the introspector derive
		// properties by reflection instead.
		return null;

	}
}

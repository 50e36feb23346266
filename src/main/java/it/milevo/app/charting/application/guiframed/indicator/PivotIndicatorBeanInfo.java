/*
 * Describes three editable bean properties of PivotIndicator: the high color, the low color and
 * the line count, with a dedicated editor class for the count.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.PivotEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class PivotIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each descriptor needs a matching getter and setter pair on PivotIndicator, such as
            // getColor and setColor; if a pair is missing, IntrospectionException is raised.
            PropertyDescriptor prop1 = new PropertyDescriptor("color", PivotIndicator.class);
            prop1.setDisplayName("Pivot High color");
            prop1.setShortDescription("1");

            PropertyDescriptor prop2 = new PropertyDescriptor("colorLow", PivotIndicator.class);
            prop2.setDisplayName("Pivot Low color");
            prop2.setShortDescription("2");

            PropertyDescriptor prop3 = new PropertyDescriptor("linesCardinality", PivotIndicator.class);
            prop3.setDisplayName("Lines number");
            prop3.setShortDescription("3");
            prop3.setPropertyEditorClass(PivotEditor.class);

            return new PropertyDescriptor[]{prop1, prop2, prop3};
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
        return null;
    }
}

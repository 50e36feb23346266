/*
 * Lists the bean properties an editor shows for the PVI indicator: its color always, plus the
 * print-data and copy-data properties only when isStampaDebug returns true.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class PositiveVolumeIndexIndicatorBeanInfo extends BaseTechnicalIndicatorBeanInfo {
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor prop1 = new PropertyDescriptor("color", PositiveVolumeIndexIndicator.class);
            prop1.setDisplayName("PVI color");
            prop1.setShortDescription("1");
            // The two extra descriptors are created only in this branch, so when it is skipped no
            // stampa or copia accessors are looked up.
            if (isStampaDebug()) {
                PropertyDescriptor prop3 = new PropertyDescriptor("stampa", PositiveVolumeIndexIndicator.class);
                prop3.setDisplayName("Print Data");
                prop3.setShortDescription("3");

                PropertyDescriptor prop2 = new PropertyDescriptor("copia", PositiveVolumeIndexIndicator.class);
                prop2.setDisplayName("Copy Data");
                prop2.setShortDescription("2");
                // The array order is color, print, copy, which matches short descriptions 1, 3 and
                // 2.
                return new PropertyDescriptor[]{prop1, prop3, prop2};
            } else {
                return new PropertyDescriptor[]{prop1};
            }
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * JavaBeans introspection data for ViewBoundaries. It exposes only the active, startView and
 * endView properties, with Italian display names. It names ViewBoundariesCustomizer as the class
 * that edits the bean.
 */
package it.milevo.app.charting.application.guiframed;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ViewBoundariesBeanInfo extends SimpleBeanInfo {


    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] result;
        try {
            PropertyDescriptor active = new PropertyDescriptor("active", ViewBoundaries.class);
            active.setDisplayName("Attiva");
            active.setShortDescription("1");

            // Binds to the String pair getStartView/setStartView, so editors read and write
            // "hh:mm" text rather than separate bytes.
            PropertyDescriptor startView = new PropertyDescriptor("startView", ViewBoundaries.class);
            startView.setDisplayName("Inizio");
            // Attaches an ErrorProperties object under the key ERROR_PROPERTIES, carrying a
            // message that the start must fall between market open and close.
            startView.setValue("ERROR_PROPERTIES",new ErrorProperties("La data visualizzazione deve essere compresa tra l'apertura e la chiusura del mercato"));
            startView.setShortDescription("2");

            PropertyDescriptor endView = new PropertyDescriptor("endView", ViewBoundaries.class);
            endView.setDisplayName("Fine");
            endView.setShortDescription("3");


            result = new PropertyDescriptor[]{ active, startView, endView};
        } catch (IntrospectionException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor(ViewBoundaries.class, ViewBoundariesCustomizer.class);
    }
}

/*
 * Describes FreeLine to the JavaBeans introspector so that nine of its properties can be edited by
 * name. Each descriptor binds a property name to FreeLine's accessor pair and sets a display name
 * and a numeric short-description string. The lineWidth descriptor also carries an ErrorProperties
 * value.
 */
package it.milevo.app.charting.application.guiframed.decorations;

import it.milevo.app.charting.application.configuration.ErrorProperties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FreeLineBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors( ) {
        PropertyDescriptor startValueDescriptor;
        PropertyDescriptor endValueDescriptor;
        PropertyDescriptor startValueXDescriptor;
        PropertyDescriptor endValueXDescriptor;
        PropertyDescriptor colorDescriptor;
        PropertyDescriptor hatchingDescriptor;
        PropertyDescriptor lineWidthDescriptor;
        PropertyDescriptor infinityStartDescriptor;
        PropertyDescriptor infinityEndDescriptor;

        try {
            // The PropertyDescriptor constructor looks up getStartValue and setStartValue by name
            // and throws IntrospectionException if either is absent; FreeLine's setter ignores
            // values of zero or less.
            startValueDescriptor = new PropertyDescriptor("startValue", FreeLine.class);
            startValueDescriptor.setDisplayName("Initial value Y");
            startValueDescriptor.setShortDescription("1");

            endValueDescriptor = new PropertyDescriptor("endValue", FreeLine.class);
            endValueDescriptor.setDisplayName("Final value Y");
            endValueDescriptor.setShortDescription("2");


            // Both X properties are Strings: FreeLine's getter formats the stored time and its
            // setter parses the dd/MM/yyyy HH:mm pattern.
            startValueXDescriptor = new PropertyDescriptor("startValueX", FreeLine.class);
            startValueXDescriptor.setDisplayName("Initial value X");
            startValueXDescriptor.setShortDescription("3");
            
            endValueXDescriptor = new PropertyDescriptor("endValueX", FreeLine.class);
            endValueXDescriptor.setDisplayName("Final value X");
            endValueXDescriptor.setShortDescription("4");


            colorDescriptor = new PropertyDescriptor("color", FreeLine.class);
            colorDescriptor.setDisplayName("Color");
            colorDescriptor.setShortDescription("5");

            hatchingDescriptor = new PropertyDescriptor("hatching", FreeLine.class);
            hatchingDescriptor.setDisplayName("Cross-hatch");
            hatchingDescriptor.setShortDescription("6");

            lineWidthDescriptor = new PropertyDescriptor("lineWidth", FreeLine.class);
            lineWidthDescriptor.setDisplayName("Line thickness");
            lineWidthDescriptor.setShortDescription("7");
            // The attached message states the same 1 to 4 range that setLineWidth enforces by
            // throwing IllegalArgumentException.
            lineWidthDescriptor.setValue("ERROR_PROPERTIES",new ErrorProperties("Lo spessore della linea deve essere compreso tra 1 e 4"));


            // Boolean properties still resolve here because FreeLine exposes getInfinityStart and
            // getInfinityEnd, and the introspector accepts a get prefix for booleans.
            infinityStartDescriptor = new PropertyDescriptor("infinityStart", FreeLine.class);
            infinityStartDescriptor.setDisplayName("infinityStart");
            infinityStartDescriptor.setShortDescription("8");

            infinityEndDescriptor = new PropertyDescriptor("infinityEnd", FreeLine.class);
            infinityEndDescriptor.setDisplayName("infinityEnd");
            infinityEndDescriptor.setShortDescription("9");

            // The array order differs from the short-description numbering: color is third here
            // but carries "5", ahead of the X values "3" and "4".
            PropertyDescriptor[] rv = {startValueDescriptor,
                                       endValueDescriptor,
                                       colorDescriptor,
                                       startValueXDescriptor,
                                       endValueXDescriptor,
                                       hatchingDescriptor,
                                       lineWidthDescriptor,
                                       infinityStartDescriptor,
                                       infinityEndDescriptor};

            return rv;
        } catch (IntrospectionException e) {
            e.printStackTrace();
            // Returning null makes the introspector fall back to automatic analysis of FreeLine
            // instead of these descriptors.
            return null;
        }
    }

}

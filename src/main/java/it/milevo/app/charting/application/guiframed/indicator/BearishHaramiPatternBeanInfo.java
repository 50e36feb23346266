/*
 * Tells the JavaBeans introspector which BearishHaramiPattern properties a property sheet shows,
 * with a display name for each: color, marker type, header flag and tooltip flag, in that order.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BearishHaramiPatternBeanInfo extends SimpleBeanInfo {
    
    private static String COLOR_SHORT_DESC="1";
    private static String MARKER_SHORT_DESC="3";

    public PropertyDescriptor[] getPropertyDescriptors(){
        try{

            // Each descriptor constructor throws IntrospectionException if BearishHaramiPattern
            // lacks a matching getter and setter, and a single failure drops all four descriptors.
            PropertyDescriptor bullishHaramiColor = new PropertyDescriptor("color",BearishHaramiPattern.class);
            bullishHaramiColor.setDisplayName("Color");
            bullishHaramiColor.setShortDescription(COLOR_SHORT_DESC);

            PropertyDescriptor bullishHaramiMarker = new PropertyDescriptor("markerType",BearishHaramiPattern.class);
            bullishHaramiMarker.setDisplayName("Marker");
            // The marker value is edited with MarkerTypeEditor instead of the editor the
            // introspector would pick for its type.
            bullishHaramiMarker.setPropertyEditorClass(MarkerTypeEditor.class);
            bullishHaramiMarker.setShortDescription(MARKER_SHORT_DESC);
            
            PropertyDescriptor bullishHaramiHeader = new PropertyDescriptor("showHeader",BearishHaramiPattern.class);
            bullishHaramiHeader.setDisplayName("Show Info in Header");
            
            PropertyDescriptor bullishHaramiTooltip = new PropertyDescriptor("showTooltip",BearishHaramiPattern.class);
            bullishHaramiTooltip.setDisplayName("Show Info in Tooltip");            
            

            PropertyDescriptor result[] = {bullishHaramiColor,
                                           bullishHaramiMarker,
                                           bullishHaramiHeader,
                                           bullishHaramiTooltip};
            return result;
        }
        catch(IntrospectionException ex){
            ex.printStackTrace();
        }
        // Reached only after a failure and its printed trace. A null array makes the Introspector
        // fall back to plain reflection over the class.
        return null;
    }

}

/*
 * Tells the JavaBeans introspector which DojiPattern properties an editor shows: colour,
 * tolerance, marker type and the header and tooltip flags, each with a display label. The
 * tolerance descriptor carries an ErrorProperties message under the "ERROR_PROPERTIES" key, and
 * the marker descriptor names MarkerTypeEditor as its property editor.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.configuration.ErrorProperties;
import it.milevo.app.charting.application.configuration.editor.MarkerTypeEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DojiPatternBeanInfo extends SimpleBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
          // Each PropertyDescriptor constructor looks up the matching getter and setter on
          // DojiPattern and throws IntrospectionException if either is missing, which abandons the
          // whole array.
          PropertyDescriptor dojiColor_pd = new PropertyDescriptor("color", DojiPattern.class);
          dojiColor_pd.setDisplayName("Color");
          dojiColor_pd.setShortDescription("1");
          
          PropertyDescriptor dojiTol_pd = new PropertyDescriptor("tolerance", DojiPattern.class);
          dojiTol_pd.setDisplayName("Tolerance(0-10%)");
          dojiTol_pd.setValue("ERROR_PROPERTIES", new ErrorProperties("Please insert an error margin lower than 10%, in order to implement correctly the indicator"));
          dojiTol_pd.setShortDescription("2");
          PropertyDescriptor dojiMarker_pd = new PropertyDescriptor("markerType", DojiPattern.class);
          dojiMarker_pd.setDisplayName("Marker");
          dojiMarker_pd.setPropertyEditorClass(MarkerTypeEditor.class);
          dojiMarker_pd.setShortDescription("3");
          PropertyDescriptor header_pd = new PropertyDescriptor("showHeader", DojiPattern.class);
          header_pd.setDisplayName("Show Info in Header");
          PropertyDescriptor tip_pd = new PropertyDescriptor("showTooltip", DojiPattern.class);
          tip_pd.setDisplayName("Show Info in Tooltip");
          
                    
          return new PropertyDescriptor[] { dojiColor_pd, dojiTol_pd, dojiMarker_pd,
        		  header_pd, tip_pd
        		  };

        }
        catch(IntrospectionException ex) {
            ex.printStackTrace();
            // A null result tells the introspector to fall back to its own reflection-based
            // discovery of properties.
            return null;
        }
    }
}

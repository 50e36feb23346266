/*
 * Describes fifteen FramedChart properties for bean introspection. Each one gets a display name
 * and a short code string in its short description, and three of them get custom editor classes.
 * If any descriptor cannot be built because FramedChart lacks the matching accessors, an
 * IntrospectionException occurs and the whole method yields null.
 */
package it.milevo.app.charting.application.guiframed;

import it.milevo.app.charting.application.configuration.editor.ViewBoundariesEditor;
import it.milevo.app.charting.application.configuration.editor.YAxisTransformerEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FramedChartBeanInfo extends SimpleBeanInfo
{

  /**
   * Each PropertyDescriptor(name, class) follows JavaBeans naming. For example, "chartsBackground"
   * needs isChartsBackground or getChartsBackground plus setChartsBackground on FramedChart, so
   * renaming an accessor there breaks this lookup.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      PropertyDescriptor property0 = new PropertyDescriptor("chartsBackground", FramedChart.class);
      property0.setDisplayName("Background color");
      // The short description holds a code string rather than readable text, and the codes do not
      // follow the variable numbering: property13 carries "5" while property5 carries "7".
      property0.setShortDescription("6");

      PropertyDescriptor property1 = new PropertyDescriptor("plotForegroundColorUp", FramedChart.class);
      property1.setDisplayName("Up background chart color");
      property1.setShortDescription("1");

      PropertyDescriptor property2 = new PropertyDescriptor("plotForegroundColorDown", FramedChart.class);
      property2.setDisplayName("Down background chart color");
      property2.setShortDescription("2");

      PropertyDescriptor property3 = new PropertyDescriptor("plotOutlineColorUp", FramedChart.class);
      property3.setDisplayName("Up outline chart color");
      property3.setShortDescription("3");

      PropertyDescriptor property4 = new PropertyDescriptor("plotOutlineColorDown", FramedChart.class);
      property4.setDisplayName("Down outline chart color");
      property4.setShortDescription("4");

      PropertyDescriptor property13 = new PropertyDescriptor("annotationColor", FramedChart.class);
      property13.setDisplayName("Last Price Color");
      property13.setShortDescription("5");

      PropertyDescriptor property5 = new PropertyDescriptor("chartsAxisColor", FramedChart.class);
      property5.setDisplayName("Axis color");
      property5.setShortDescription("7");

      PropertyDescriptor property6 = new PropertyDescriptor("axisIndicatorColor", FramedChart.class);
      property6.setDisplayName("Cross color");
      property6.setShortDescription("8");

      PropertyDescriptor property11 = new PropertyDescriptor("viewBoundaries", FramedChart.class);
      property11.setDisplayName("View time");
      property11.setShortDescription("9");
      // This editor class replaces the default one a property sheet would choose for the
      // property's type.
      property11.setPropertyEditorClass(ViewBoundariesEditor.class);
      
      PropertyDescriptor property7 = new PropertyDescriptor("refPriceVisible", FramedChart.class);
      property7.setDisplayName("Reference price");
      property7.setShortDescription("90");
      property7.setPropertyEditorClass(ViewBoundariesEditor.class);
      
      PropertyDescriptor property8 = new PropertyDescriptor("yAxisTransformer", FramedChart.class);
      property8.setDisplayName("Y axis transformation");
      property8.setShortDescription("91");
      property8.setPropertyEditorClass(YAxisTransformerEditor.class);
      
      PropertyDescriptor property9 = new PropertyDescriptor("xGridColor", FramedChart.class);
      property9.setDisplayName("X Grid color");
      property9.setShortDescription("92");
      
      PropertyDescriptor property10 = new PropertyDescriptor("yGridColor", FramedChart.class);
      property10.setDisplayName("Y Grid color");
      property10.setShortDescription("93");
      
      PropertyDescriptor property12 = new PropertyDescriptor("drawCrossTooltip", FramedChart.class);
      property12.setDisplayName("Draw cross tooltip");
      property12.setShortDescription("94");
      
      PropertyDescriptor property14 = new PropertyDescriptor("automaticColor", FramedChart.class);
      property14.setDisplayName("Automatic color adjustment");
      property14.setShortDescription("95");
      
      // The array order is what gets returned, not the variable numbering: property11 comes before
      // property7, and property13 sits second to last.
      PropertyDescriptor[] bg = new PropertyDescriptor[] {property0,property1,property2, property3,property4,property5,property6,property11,property7,property8,property9,property10,property12,property13,property14};
      return bg;
    } catch (IntrospectionException e)
    {
      // A BeanInfo method returning null tells the Introspector to fall back to reflection-based
      // analysis, so one bad property name drops every custom display name and editor.
      e.printStackTrace();
      return null;
    }
  }

}

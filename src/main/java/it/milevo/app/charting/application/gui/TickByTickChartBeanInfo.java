/*
 * Tells JavaBeans introspection which TickByTickChart properties to expose: the colours, the grid
 * colours, the Y axis transformer and the three line visibility flags. Each has a display label
 * and a numeric string as its short description.
 */
package it.milevo.app.charting.application.gui;

import it.milevo.app.charting.application.configuration.editor.YAxisTransformerEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the TickByTickChart class.
 */

public class TickByTickChartBeanInfo extends SimpleBeanInfo {
  /**
   * Property descriptors
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Each descriptor looks up the getter and setter for the named property on TickByTickChart
      // by bean naming rules, and throws IntrospectionException if they are missing.
      PropertyDescriptor _backgroundColor = new PropertyDescriptor("backgroundColor",
                                                                   TickByTickChart.class);
      _backgroundColor.setDisplayName("Background");
      _backgroundColor.setShortDescription("1");

      PropertyDescriptor _plotLastLineColor = new PropertyDescriptor("plotLastLineColor",
                                                                     TickByTickChart.class);
      _plotLastLineColor.setDisplayName("Plot Last color");
      _plotLastLineColor.setShortDescription("91");

      PropertyDescriptor _plotBidLineColor = new PropertyDescriptor("plotBidLineColor",
                                                                    TickByTickChart.class);
      _plotBidLineColor.setDisplayName("Plot Bid color");
      _plotBidLineColor.setShortDescription("92");

      PropertyDescriptor _plotAskLineColor = new PropertyDescriptor("plotAskLineColor",
                                                                    TickByTickChart.class);
      _plotAskLineColor.setDisplayName("Plot Ask color");
      _plotAskLineColor.setShortDescription("93");


      PropertyDescriptor _axisColor = new PropertyDescriptor("axisColor", TickByTickChart.class);
      _axisColor.setDisplayName("Axis color");
      _axisColor.setShortDescription("2");

      PropertyDescriptor xGridColor = new PropertyDescriptor("xGridColor", TickByTickChart.class);
      xGridColor.setDisplayName("X Grid color");
      xGridColor.setShortDescription("3");

      PropertyDescriptor yGridColor = new PropertyDescriptor("yGridColor", TickByTickChart.class);
      yGridColor.setDisplayName("Y Grid color");
      yGridColor.setShortDescription("4");

      PropertyDescriptor yAxisTransformer = new PropertyDescriptor("yAxisTransformer",
                                                                   TickByTickChart.class);
      yAxisTransformer.setDisplayName("Y axis transformation");
      // This property is edited with YAxisTransformerEditor instead of an editor chosen by its
      // type.
      yAxisTransformer.setPropertyEditorClass(YAxisTransformerEditor.class);
      yAxisTransformer.setShortDescription("5");

      PropertyDescriptor showLast = new PropertyDescriptor("showLast", TickByTickChart.class);
      showLast.setDisplayName("Show Last line");
      showLast.setShortDescription("6");

      PropertyDescriptor showBid = new PropertyDescriptor("showBid", TickByTickChart.class);
      showBid.setDisplayName("Show Bid line");
      showBid.setShortDescription("7");

      PropertyDescriptor showAsk = new PropertyDescriptor("showAsk", TickByTickChart.class);
      showAsk.setDisplayName("Show Ask line");
      showAsk.setShortDescription("8");


      // Only these eleven properties are returned, so tools using this BeanInfo leave out any
      // other TickByTickChart property; the bid and ask colours come last rather than next to the
      // last colour.
      PropertyDescriptor rv[] = {
          _backgroundColor, _plotLastLineColor, _axisColor,
          xGridColor, yGridColor, yAxisTransformer, showLast, showBid, showAsk,
          _plotBidLineColor, _plotAskLineColor};

      return rv;
    } catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }
}

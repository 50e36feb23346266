/*
 * Returning null from getPropertyDescriptors makes the Introspector fall back to reflection on
 * BeanTest's accessors.
 */
package it.milevo.app.charting.application.configuration;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BeanTestBeanInfo extends SimpleBeanInfo {

   public PropertyDescriptor [] getPropertyDescriptors() {
       return null;

   }



}

/*
 * Keeps bean descriptors by name and creates bean instances by reflection from a class name. A
 * request-scope descriptor builds a new instance on every getBeanObject call. A global-scope one
 * builds its instance once and then returns that same object.
 */
package it.milevo.app.beans;

import java.util.HashMap;
import java.util.Map;

public class BeansRepository {	
	
	public static final int GLOBAL_SCOPE = 0;
	public static final int REQUEST_SCOPE = 1;
	
	private Map beansInfo = new HashMap();	
	
	public void addBeanMetaData(BeanMetaData beanInfo){
		beansInfo.put(beanInfo.getName(), beanInfo);
	}
	
	public BeanMetaData getBeanMetaData(String beanName){
		return (BeanMetaData)beansInfo.get(beanName);
	}
	
	public Object getBean(String beanName) 
		throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		
		// Throws NullPointerException when no descriptor was added under beanName.
		return getBeanMetaData(beanName).getBeanObject();
	}
	
	public static class BeanMetaData{
		private int scope; 
		private String name;
		private String className;
		private Object beanObject;
		
		public BeanMetaData(int scope, String name, String className){	
			this.scope = scope;
			this.name = name;
			this.className = className;			
		}
		
		public Object getBeanObject() 
			throws ClassNotFoundException, IllegalAccessException, InstantiationException{
			
			// A scope value other than the two constants creates nothing and returns null, since
			// beanObject is only ever set by the branches below.
			if(scope == REQUEST_SCOPE)
				beanObject = Class.forName(className).newInstance();
			else if(scope == GLOBAL_SCOPE && beanObject == null)
				beanObject = Class.forName(className).newInstance();
			
			return beanObject;
		}
		
		public int getScope(){
			return scope;
		}
		
		public String getName(){
			return name;
		}
	}
}

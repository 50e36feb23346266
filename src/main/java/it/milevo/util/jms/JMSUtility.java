package it.milevo.util.jms;

import it.milevo.dynamo.service.MilevoLog;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.TopicSession;

public class JMSUtility {
    //Types for JMS Message properties
	public static final String SUBJECT_PROPERTY = "IW_SUBJECT";
	public static final String IW_UPDATE_TYPE_PROPERTY = "IW_UPDATE_TYPE";
	public static final String IW_MARKET_PROPERTY = "IW_MARKET";
	public static final String DATA_PROPERTY = "IW_DATA";
	public static final String PUBLISHER_ID_PROPERTY = "IW_PUBLISHER_ID";
	public static final String OBJ_TYPE_PROPERTY = "IW_OBJ_TYPE";
	
	/**
	 * Shared by the writer and the reader, so both sides use this pattern. It has second
	 * precision: milliseconds of a Timestamp are lost on the round trip.
	 */
	public static final SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Commas inside elements are not escaped. {"a","b,c"} is written as "a,b,c" and read back as
	 * three elements.
	 */
	public static final String separator=",";
	
	/**
	 * Legge le proprieta' di un oggetto da un MapMessage
	 * 
	 * @param message
	 * @param classObj
	 * @param app
	 * @throws JMSException
	 */
	public static Object readFromJMSMap(Message message,Class classObj,Object app) throws JMSException {
		String idm="readFromJMSMap ";
		Object result=null;
		try{
			// The class needs a public no-argument constructor. Otherwise the error is logged and
			// null is returned.
			result=classObj.newInstance();
		}
		catch(Exception ex){
			MilevoLog.logError(app,idm+ex.toString());
			return result;
		}
		readFromJMSMap(message,result,app);
		return result;
	}

	public static void readFromJMSMap(Message message,Object obj,Object app) throws JMSException {
		
		String idm="readFromJMSMap ";
		
		// Each map entry is matched to a bean property by name. Entries with no setter or a
		// mismatched type are logged and skipped, and the rest are still applied.
		if ( message instanceof MapMessage ) {
			MapMessage mapMsg = (MapMessage)message;
			
			PropertyDescriptor pd=null;
			Enumeration e=((MapMessage)message).getMapNames();
		    while (e.hasMoreElements()) {
		      String propertyName=(String)e.nextElement();
		      Object propertyValue=((MapMessage)message).getObject(propertyName);
		      try{
			    pd=new PropertyDescriptor(propertyName,obj.getClass());	
			    // Timestamps travel as strings in the dateFmt format and are parsed back here.
			    if (pd.getPropertyType()==Timestamp.class){
                    Date date;
                    synchronized(dateFmt){
                        date=dateFmt.parse((String)propertyValue);
                    }
                    pd.getWriteMethod().invoke(obj,new Timestamp(date.getTime()));
                }
			    else if (pd.getPropertyType()==String[].class){
			    	// StringTokenizer drops empty tokens, so "a,,b" becomes {"a","b"}.
			    	StringTokenizer st=new StringTokenizer((String)propertyValue,separator);
			    	String[] array=new String[st.countTokens()];
			    	int i=0;
			    	while (st.hasMoreElements()){
			    		array[i++]=(String)st.nextElement();
			    	}
			    	pd.getWriteMethod().invoke(obj,new Object[]{array});
			    }
			    else{	
			    	pd.getWriteMethod().invoke(obj,propertyValue);
			    }
			  }
			  catch(Exception exc){
				  MilevoLog.logError(app,idm+exc.toString()+" "+propertyName+" = "+propertyValue);
			  }
		    }

			
		}
		else{
			MilevoLog.logError(app,idm+"Message must be a MapMessage!!");
		}
	}

	
   /**
	* Create am MapMesage containing obj properties and return it. Return null if obj is null.
	* The MapMessage is full with all the object properties that are not null.
	*
	* @param app Object
	* @param session TopicSession
	* @param writingObj JMSObject
	* @throws JMSException
	* @return MapMessage
	*/
 	public static MapMessage writeToJMSMap(Object app,TopicSession session,JMSObject writingObj) throws JMSException {
		return writeToJMSMap( app, session, writingObj,(String)null,(String)null);
	}
 	/**
	 * Create am MapMesage containing obj properties and return it. Return null if obj is null.
	 * If an exception occurs during objects properties iteration it is logged and the
	 * MapMessage built so far is returned.
	 *
	 * @param app Object
	 * @param session TopicSession
	 * @param writingObj JMSObject
	 * @param iwUpdateType String
	 * @param iwMarket String
	 * @throws JMSException
	 * @return MapMessage
	 */
	public static MapMessage writeToJMSMap(Object app,TopicSession session,JMSObject writingObj,String iwUpdateType,String iwMarket) throws JMSException {
		String idm="writeToJMSMap ";
		MapMessage result=null;
		
		if ( writingObj != null )	{
			result = session.createMapMessage();
			
			// The header properties are set before the body entries.
			result.setStringProperty(OBJ_TYPE_PROPERTY, writingObj.getClass().getName());
				
			if (iwUpdateType != null){
				result.setStringProperty(JMSUtility.IW_UPDATE_TYPE_PROPERTY, iwUpdateType);
			}
			if (iwMarket != null){
				result.setStringProperty(JMSUtility.IW_MARKET_PROPERTY, iwMarket);
			}
			result.setStringProperty(JMSUtility.SUBJECT_PROPERTY, writingObj.getSubject());
			
			try {
				// Covers every readable non-null bean property, including getSubject and getClass.
				// A Class value is not a JMS type, so its MessageFormatException skips it in
				// writePropertyToJMSMap.
				Hashtable properties=getPropertiesHash(writingObj);
				Enumeration e=properties.keys();
				while (e.hasMoreElements()){
					String propertyName=(String)e.nextElement();
					Object propertyValue=properties.get(propertyName);
					writePropertyToJMSMap(result,propertyName,propertyValue);
				}
			}
			catch (Exception ex) {
				MilevoLog.logError(app,idm+ex.toString());
			}
			
		}
		return result;
	}
	
	public static Hashtable readProperties(PropertyDescriptor[] pd){
		Hashtable properties=new Hashtable();
		for (int propCount=pd.length;propCount>0;){
			// The index is decremented first, so both uses refer to the same element. Example:
			// with length 3 the loop visits entries 2, 1, 0. Properties without a getter are skipped.
			Method readMethod=pd[--propCount].getReadMethod();
			if (readMethod!=null){
				properties.put(pd[propCount].getName(),readMethod);
			}
		}
		return properties;
	}
	
	/**
	 * Create am MapMesage containing obj properties and return it. Return null if obj is null.
	 * The MapMessage is full with all the object properties present in fieldsToPublish that are not null.
	 *
	 * @param app Object
	 * @param session TopicSession
	 * @param writingObj JMSObject
	 * @param fieldsToPublish String[]
	 * @throws JMSException
	 * @return MapMessage
	 */
	public static MapMessage writeToJMSMap(Object app,TopicSession session,JMSObject writingObj,String[] fieldsToPublish) throws JMSException{
		return writeToJMSMap( app, session, writingObj, fieldsToPublish,(String)null,(String)null);
	}
	/**
	 * Create am MapMesage containing obj properties and return it. Return null if obj is null.
	 * The MapMessage is full with all the object properties present in fieldsToPublish that are not null.
	 * Properties that cannot be read are logged and skipped.
	 *
	 * @param app Object
	 * @param session TopicSession
	 * @param writingObj JMSObject
	 * @param fieldsToPublish String[]
	 * @param iwUpdateType String
	 * @param iwMarket String
	 * @throws JMSException
	 * @return MapMessage
	 */
	public static MapMessage writeToJMSMap(Object app,TopicSession session,JMSObject writingObj,String[] fieldsToPublish,String iwUpdateType,String iwMarket) throws JMSException{
		String idm="writeToJMSMap ";
		MapMessage result=null;
		if ( writingObj != null)	{
			result = session.createMapMessage();
			result.setStringProperty(OBJ_TYPE_PROPERTY, writingObj.getClass().getName());
			if (iwUpdateType != null){
				result.setStringProperty(JMSUtility.IW_UPDATE_TYPE_PROPERTY, iwUpdateType);
			}
			if (iwMarket != null){
				result.setStringProperty(JMSUtility.IW_MARKET_PROPERTY, iwMarket);
			}
			result.setStringProperty(JMSUtility.SUBJECT_PROPERTY, writingObj.getSubject());
			
			PropertyDescriptor pd=null;
			
			
			// fieldsToPublish must not be null. Each name needs a getter on the object's class;
			// names without one are logged and skipped.
			for (int i=0;i<fieldsToPublish.length;i++){
				String propertyName=fieldsToPublish[i];	
				try{
					pd=new PropertyDescriptor(propertyName,writingObj.getClass());
					// A null argument array means the getter is called with no arguments.
					Object propertyValue=pd.getReadMethod().invoke(writingObj,null);
					writePropertyToJMSMap(result,propertyName,propertyValue);
				}
				catch (IntrospectionException e){
					MilevoLog.logError(app,"Property "+propertyName+" not found in object "+writingObj.getClass().getName()+"\n"+e.toString());
				}
				catch (InvocationTargetException e){
					MilevoLog.logError(app,idm+e.toString());
				}
				catch (IllegalAccessException e){
					MilevoLog.logError(app,idm+e.toString());
				}
			}
		}
		return result;
	}
	/**
	 * This method create and put a property in the MapMesage from the object property value.
	 * Timestamps are written as formatted strings, String arrays as separator-joined strings.
	 * 
	 * @param mapMessage MapMessage
	 * @param propertyName String
	 * @param propertyValue Object a set of java object type allowed by the JMS specs
	 * @exception JMSException
	 */
	public static void writePropertyToJMSMap(MapMessage mapMessage,String propertyName,Object propertyValue) throws JMSException{
	    // Null values are never written, so the reader leaves those properties untouched.
	    if (propertyValue!=null){
	    	try{
	    		if (propertyValue instanceof java.sql.Timestamp){
	    			String dateStr;
	    			synchronized(dateFmt){
	    				dateStr=dateFmt.format((java.sql.Timestamp)propertyValue);
	    			}
	    			mapMessage.setObject(propertyName,dateStr);
	    		}
	    		else if (propertyValue instanceof String[]){
	    			String[] array=(String[])propertyValue;
	    			StringBuffer buf=new StringBuffer();
	    			if (array!=null){
	    				// An empty array writes no entry. {"a","b"} is written as "a,b".
	    				if (array.length>0) {
		    				for (int i=0;i<array.length-1;i++){
		    					buf.append(array[i]).append(separator);
		    				}
		    				buf.append(array[array.length-1]);
	    					mapMessage.setObject(propertyName,buf.toString());
	    				}
	    			}
	    		}
	    		else{
	    			mapMessage.setObject(propertyName,propertyValue);
	    		}
	    		
	    	}
	    	catch(javax.jms.MessageFormatException e){
	    		// values of types not allowed by JMS are skipped
	    	}
	    }
	}


	
	/**
	 * @param message Message
	 * @param app Object
	 */
	public static void printMessage(Message message,Object app){
		StringBuffer buf=new StringBuffer();
		buf.append("MAP HEADER:\n");
		buf.append(message.toString());
		try {
			if ( message instanceof MapMessage ) {
				MapMessage mapMessage = (MapMessage)message;	
				Enumeration e=mapMessage.getMapNames();
				buf.append("\nMAP CONTENT:\n[");
				while (e.hasMoreElements()) {
					String propertyName=(String)e.nextElement();
					Object propertyValue=((MapMessage)message).getObject(propertyName);
					buf.append(propertyName+": "+propertyValue+"\n");
				}
				buf.append("]");
			}
		}
		catch(JMSException ex){
			MilevoLog.logError(app,ex.toString());
		}
		MilevoLog.logDebug(app,buf.toString());
	}
	
	public static Hashtable getPropertiesHash(Object obj) throws Exception {
		Hashtable retVal = new Hashtable();
		if (obj == null)
			return retVal;
		
		BeanInfo beanInfo = Introspector.getBeanInfo(obj.getClass());
		PropertyDescriptor[] pd = beanInfo.getPropertyDescriptors();
		Hashtable properties = JMSUtility.readProperties(pd);
		
		Method readMethod = null;
		Object propertyValue = null;

		Enumeration en = properties.keys();
		while (en.hasMoreElements()) {
			String propertyName = (String) en.nextElement();
			readMethod = (Method) properties.get(propertyName);
			try {
				// A getter that throws counts as null and is left out. IllegalAccessException
				// reaches the caller.
				propertyValue = readMethod.invoke(obj, null);
			} catch (InvocationTargetException x){
				propertyValue = null;
			}
			if (propertyValue!= null){
				retVal.put(propertyName, propertyValue);
			}
		}
		return retVal;
	}

	 
	/**
	 * @param args String[]
	 */
	public static void main(String[] args) {
	}
}

/*
 * Wraps a BrokerRTRecordService. The constructor reads HOST_NAME, PORT and SERVICE_NAME from the
 * given properties, creates the service from them and enables it, in that order, since initService
 * needs the fields and enableService needs the service. finalize disables the service, so the
 * owner must keep a reference to this object while it uses getService().
 */
package it.milevo.util.datastore.impl.reuters;

import com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService;
import com.reuters.utility.ObjectId;

import java.util.Properties;

public class ReutersService  {
	
	/**
	 * A new service is created only when none exists or the current one is disabled.
	 */
	public void initService() {
		/**
		 * Inizialize service
		 */
		
		if (service != null && service.isEnabled())
			return;
		
		// Host nome e porta
		ObjectId context = new ObjectId("ReutersDataFeeder");
		service = new  BrokerRTRecordService(context, getServiceName(), getHostName(), getPort(), 1);
	}
	
	
	/**
	 * Does nothing when already enabled; initService must have run first, or service is null.
	 */
	public void enableService() {
		if (service != null && service.isEnabled())
			return;
		service.enable();
	}
	
	public void stopService() {
		/**
		 * Stop service
		 */
		service.disable();
	}
	
	/**
	 * PORT is parsed with new Integer, so a missing or non-numeric value throws
	 * NumberFormatException out of the constructor.
	 */
	public void initProperties() {
		setHostName((String)getProperties().get("HOST_NAME"));
		setPort((String)getProperties().get("PORT"));
		setServiceName((String)getProperties().get("SERVICE_NAME"));
	}
	
	public ReutersService(Properties p_prop) {
		
		setProperties(p_prop);
		initProperties();
		initService();
		enableService();
	}
	
	/**
	 * Disables the service when this object is collected, even if others still hold it.
	 */
	public void finalize() {
		stopService();
	}
	
	
	private BrokerRTRecordService service = null;
	
	public BrokerRTRecordService getService() {
		
		return service;
		
	}
	
	
	
	private Properties properties = null;
	public void setProperties(Properties p_newProperties) {
		properties = p_newProperties;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	
	private String serviceName;
	
	
	public String getServiceName() {
		return serviceName;
	}
	
	public void setServiceName(String p_newVal) {
		serviceName = p_newVal;
	}
	
	
	private String hostName;
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String p_newVal) {
		hostName = p_newVal;
	}
	
	
	private int port;
	public int getPort() {
		return port;
	}
	public void setPort(int p_newVal) {
		port = p_newVal;
	}
	public void setPort(String p_newVal) {
		port = new Integer(p_newVal).intValue();
	}
	
	boolean logError = true;
	public boolean getLogError() {
		return logError; 
	}
	public void setLogError(boolean b) {
		logError= b;
	}
	boolean logDebug = true;
	public boolean getLogDebug() {
		return logDebug; 
	}
	public void setLogDebug(boolean b) {
		logDebug= b;
	}
	
	
}

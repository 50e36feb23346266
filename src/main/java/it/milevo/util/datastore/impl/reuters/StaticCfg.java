/*
 * Loads a properties file into a static Properties shared by the package: constructing StaticCfg
 * reads the file, and each later getProperties call returns the last set loaded. Each key and
 * value is written to the debug log.
 */
package it.milevo.util.datastore.impl.reuters;

import it.milevo.dynamo.service.MilevoLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class StaticCfg  {
	
	static Properties properties = null;
	
	static Properties getProperties() {		
		return properties;		
	}		
	
	String filePropertiesPath = null;
	
	public StaticCfg(String p_filePropertiesPath) {			
		filePropertiesPath = p_filePropertiesPath;		
		loadConfig(filePropertiesPath);		 
	}
	
	/**
	 * A new Properties replaces the static one only after the file opens; if opening fails the
	 * earlier set, or null, remains, and a read error after that leaves a partly filled set.
	 */
	public void loadConfig(String p_filePropertiesPath) {
		MilevoLog.logDebug(this, "loadConfig() " + p_filePropertiesPath);
		try {
			FileInputStream fProp = new FileInputStream(p_filePropertiesPath);
			properties = new Properties();
			properties.load(fProp);
			MilevoLog.logDebug(this, "Load property file-----------------------------.");
			for (Enumeration keyProp = properties.propertyNames(); keyProp.hasMoreElements();) {
				Object key = keyProp.nextElement();
				MilevoLog.logDebug(this,key.toString() + "=" + "\t\t\t"+ properties.get(key).toString());
			}
			MilevoLog.logDebug(this, "------------------------------------------------");
		} catch (FileNotFoundException fE) {
			fE.printStackTrace();
		} catch (IOException ioE) {
			ioE.printStackTrace();
		}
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

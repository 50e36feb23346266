/*
 * Signals an unusable chart configuration; handlers that catch GenericValuesException also catch
 * it.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.util.GenericValuesException;

public class ConfigurationException extends GenericValuesException{
	public ConfigurationException(){
		super();
	}
	public ConfigurationException(String s){
		super(s);
	}
}

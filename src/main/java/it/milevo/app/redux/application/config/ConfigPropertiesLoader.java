/*
 * Creates and returns a new ConfigProperties on every call.
 */
package it.milevo.app.redux.application.config;

public class ConfigPropertiesLoader
{
	public static ConfigProperties load(String environemnt)
	{
		ConfigProperties configProperties = new ConfigProperties();
		return configProperties;
	}

}

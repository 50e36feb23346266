/*
 * Instantiates a DataProvider by reflection from a configuration array whose first element names
 * the class, handing the whole array to a constructor that accepts it, and turns every failure
 * into a DataProviderException.
 */
package it.milevo.dataprovider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates DataProviders from their configuration: an array whose first element is the name of the
 * implementation class, followed by that implementation's own settings (see the
 * SimpleArrayBeanI configuration beans).
 */
public class ProvidersManager {

	/**
	 * Builds the provider named by cfg[0] through its public (Object[]) constructor, which receives
	 * the whole configuration, or else its public no-argument constructor, and sets its debug log.
	 */
	public static DataProvider getProvider(Object[] cfg, boolean logDebug) throws DataProviderException {
		if (cfg == null || cfg.length == 0 || cfg[0] == null)
			throw new DataProviderException("No DataProvider implementation class in the configuration");
		// toString().trim() lets cfg[0] be any object and ignores surrounding spaces.
		String className = cfg[0].toString().trim();
		DataProvider provider;
		try {
			Class cls = Class.forName(className);
			if (!DataProvider.class.isAssignableFrom(cls))
				throw new DataProviderException(className + " is not a DataProvider");
			Constructor c;
			try {
				// Only a missing (Object[]) constructor falls back to the no-argument one; cfg
				// goes in whole, so the provider's own settings start at cfg[1].
				c = cls.getConstructor(new Class[] { Object[].class });
				provider = (DataProvider) c.newInstance(new Object[] { cfg });
			} catch (NoSuchMethodException e) {
				provider = (DataProvider) cls.getConstructor(new Class[0]).newInstance(new Object[0]);
			}
		} catch (DataProviderException e) {
			// Rethrown as is, so the "not a DataProvider" message is not rewrapped by the generic
			// catch below.
			throw e;
		} catch (InvocationTargetException e) {
			// Unwrapped so message and cause show the constructor's own exception rather than the
			// reflection wrapper.
			throw new DataProviderException("Cannot create DataProvider " + className + ": " + e.getTargetException(), e.getTargetException());
		} catch (Exception e) {
			throw new DataProviderException("Cannot create DataProvider " + className + ": " + e, e);
		}
		provider.setLogDebug(logDebug);
		return provider;
	}
}

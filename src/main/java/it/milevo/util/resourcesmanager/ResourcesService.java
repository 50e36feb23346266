/*
 * Static registry of ResourcesManager instances. Named managers live in a Hashtable. Any lookup by
 * a null or unregistered name falls back to the default manager, which is created on first use as
 * a root-less SimpleResourcesManager unless one was set.
 */
package it.milevo.util.resourcesmanager;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * This class let you setup and retrieve a {@link ResourcesManager}
 * to be used for multiple purposes.<br>
 * It contains a reference to a default ResourcesManager,
 * which is by default an instance of SimpleResourcesManager.<br>
 * 
 * @see ResourcesManager
 */
public class ResourcesService {

	/**
	 * The default ResourcesManager.
	 */
	private static ResourcesManager resManager;

	/**
	 * Maps names to managers; Hashtable rejects null keys and values, which setManager checks
	 * before the put.
	 */
	private static Dictionary dict = new Hashtable();

	/**
	 * Returns the default ResourcesManager,
	 * which is by default a new instance of {@link SimpleResourcesManager}.
	 */
	public static ResourcesManager getDefaultManager() {
		if (resManager == null) {
			resManager = new SimpleResourcesManager();
		}
		return resManager;
	}

	/**
	 * Sets the default ResourcesManager.
	 */
	public static void setDefaultManager(ResourcesManager resManager) {
		ResourcesService.resManager = resManager;
	}
 
	public static void setManager(String resManagerName, ResourcesManager resManager) {
		if (resManagerName == null || resManager == null) {
			throw new NullPointerException();
		}
		dict.put(resManagerName, resManager);
	}

	public static void removeManager(String resManagerName) {
		if (resManagerName == null) {
			return;
		}
		dict.remove(resManagerName);
	}
	
	public static ResourcesManager getResourcesManager(String resManagerName) {
		if (resManagerName == null) {
			return getDefaultManager();
		}
		// Unknown names also get the default, and getDefaultManager always creates one when none
		// is set, so this method never returns null.
		ResourcesManager resManager = (ResourcesManager) dict.get(resManagerName);
		if (resManager == null) {
			return getDefaultManager();
		}
		return resManager;
	}
	
}
